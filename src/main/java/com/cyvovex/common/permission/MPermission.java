package com.cyvovex.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvovex.common.permission.annotation.OnMPermissionDenied;
import com.cyvovex.common.permission.annotation.OnMPermissionGranted;
import com.cyvovex.common.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 动态权限申请：
 * MPermission.with(activity).setRequestCode(code).permissions(...).request();
 * the activity hands its onRequestPermissionsResult to {@link #onRequestPermissionsResult}, which
 * calls the activity's public method annotated {@link OnMPermissionGranted},
 * {@link OnMPermissionDenied} or {@link OnMPermissionNeverAskAgain} with that code.
 */
public class MPermission {

    /**
     * Requests waiting while one is open, per activity: Android cancels a second request made
     * before the first is answered, and screens make two in a row.
     */
    private static final Map<Activity, LinkedList<MPermission>> waiting =
            new WeakHashMap<Activity, LinkedList<MPermission>>();

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks Android for the permissions not yet granted; when all are granted already, the
     * granted method is called at once.
     */
    public void request() {
        List<String> denied = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
            return;
        }
        LinkedList<MPermission> queue = waiting.get(activity);
        if (queue != null) {
            // the waiting copy keeps no activity, so the map's weak key can be released
            queue.add(new MPermission(null).setRequestCode(requestCode).permissions(permissions));
            return;
        }
        waiting.put(activity, new LinkedList<MPermission>());
        activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
    }

    /**
     * 权限申请的结果：calls the annotated method of the activity, then makes the next waiting
     * request.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        LinkedList<MPermission> queue = waiting.remove(activity);

        // an empty result means the request was cancelled: nothing was granted
        if (grantResults.length > 0 && denied.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else if (isNeverAskAgain(activity, denied)) {
            invoke(activity, OnMPermissionNeverAskAgain.class, requestCode);
        } else {
            invoke(activity, OnMPermissionDenied.class, requestCode);
        }

        while (queue != null && !queue.isEmpty() && !waiting.containsKey(activity)) {
            MPermission next = queue.removeFirst();
            with(activity).setRequestCode(next.requestCode).permissions(next.permissions).request();
        }
        if (queue != null && !queue.isEmpty()) {
            waiting.get(activity).addAll(queue);
        }
    }

    /** A denied permission whose rationale Android no longer shows was refused for good. */
    private static boolean isNeverAskAgain(Activity activity, List<String> denied) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Calls every public no-argument method (inherited ones too) annotated with the code. */
    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        for (Method method : activity.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null || codeOf(annotation) != requestCode) {
                continue;
            }
            try {
                method.invoke(activity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    private static int codeOf(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        }
        if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
