/*
 * Opens the app's launcher activity under Robolectric with native graphics, prints each visible
 * non-empty text on its first screen and saves the whole window as target/start-screen.png. The
 * launcher is found by asking the package manager for a MAIN/LAUNCHER activity in the app's
 * package and taking the first match.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (README): Robolectric is the host. It opens the manifest's launcher
 * activity with the Application, prints the texts the first screen shows and writes target/start-screen.png.
 * Not a test: run it with `mvn -B -q test -Dtest=StartApp`; the backend stand-in should run first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Run as a JUnit test so that Robolectric sets up the application, but it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().get();
        // A real two-second sleep lets the first screen's background work finish before idling the
        // main looper delivers its results.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("started " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children; the rest are
        // printed depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
