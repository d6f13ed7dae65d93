package com.cyvovex.carrier;

import android.Manifest;
import android.app.Activity;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.io.File;
import org.robolectric.shadows.ShadowDialog;
import android.provider.MediaStore;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.app.Dialog;
import java.time.Duration;
import android.widget.ListView;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person would: the backend stand-in in-process, the launcher activity resolved from the
 * manifest, taps and typing on its views, and a bounded wait for the app's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The seeded carrier of stubs/backend/seed.json. */
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";

    protected Backend backend;

    static {
        allowPatch();
    }

    /**
     * Under Robolectric the app's HttpURLConnection is the JDK's, which refuses PATCH (Android's takes it):
     * let it take PATCH in place of TRACE, which the app never sends (needs --add-opens java.base/java.net).
     */
    private static void allowPatch() {
        try {
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            String[] methods = (String[]) field.get(null);
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].equals("TRACE")) methods[i] = "PATCH";
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void startBackend() throws Exception {
        // the user has granted what the app asks for (the manifest's permissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE);
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Opens the activity that the manifest names as MAIN/LAUNCHER. */
    protected Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return open(cls, main.setClassName(RuntimeEnvironment.getApplication(), cls.getName()));
    }

    /** Builds, creates, starts and resumes an activity for an intent. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the activity that `from` started last, after checking that it is of the class expected. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = waitForStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** Waits for the next activity that `from` starts and gives its intent. */
    protected static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs the seeded carrier in from the launcher and opens the screen that login starts. */
    protected Activity login() throws Exception {
        return login(MOBILE, PASSWORD);
    }

    protected Activity login(String mobile, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.etUserLoginName, mobile);
        type(login, R.id.etUserLoginPassword, password);
        click(login, R.id.llUserLogin);
        Intent intent = waitForStarted(login);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for 20 seconds at the most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("waited 20 s in vain");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A private field of a screen, for what it keeps off the views. */
    protected static Object field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Waits for a toast whose text contains the words given, and gives its whole text. */
    protected static String waitForToast(String words) {
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(words));
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Scrolls the list to its end with the finger, then pulls past the end (load more). */
    protected static void pullUp(ListView list) {
        View frame = (View) list.getParent();
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
        }
        drag(frame, frame.getHeight() * 0.8f, frame.getHeight() * 0.1f);
    }

    /** Scrolls the list back to its start with the finger, then pulls past the start (refresh). */
    protected static void pullDown(ListView list) {
        View frame = (View) list.getParent();
        for (int i = 0; i < 30 && list.getFirstVisiblePosition() > 0; i++) {
            drag(list, list.getHeight() * 0.2f, list.getHeight() * 0.8f);
        }
        drag(frame, frame.getHeight() * 0.1f, frame.getHeight() * 0.8f);
    }

    /** A slow finger drag (no fling), a second between moves. */
    protected static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 1000L, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 11000L, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a photo view, picks a picture from the gallery (the test's gallery app) and waits for the upload. */
    protected static void pickPhoto(Activity activity, int id) throws Exception {
        click(activity, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLocalPhoto).performClick();
        idle();
        Intent pick = waitForStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("gallery", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        Uri picked = Uri.parse("content://" + Gallery.AUTHORITY + "/images").buildUpon()
                .appendQueryParameter("path", file.getAbsolutePath()).build();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
    }

    /** A gallery app: a picked picture's file path in the media store's DATA column. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "com.cyvovex.carrier.test.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
