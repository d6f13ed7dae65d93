/*
 * Keeps one process-wide list of activities through weak references so exit() can finish whichever
 * are still alive. getInstance creates the single instance lazily under the class lock;
 * addActivity appends, and exit finishes the live activities, then empties the list.
 */
package com.cyvovex.common.tool;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理器：记录打开的Activity，退出程序时全部关闭。
 * Nothing removes an activity when it is destroyed, so they are held weakly.
 */
public class ActivityManagerTool {

    private static ActivityManagerTool instance;

    private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    private ActivityManagerTool() {
    }

    public static synchronized ActivityManagerTool getInstance() {
        if (instance == null) {
            instance = new ActivityManagerTool();
        }
        return instance;
    }

    /**
     * 加入到Activity管理器
     */
    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<Activity>(activity));
    }

    /**
     * 退出程序：关闭所有记录的Activity
     */
    public void exit() {
        for (WeakReference<Activity> ref : activityList) {
            Activity activity = ref.get();
            // A collected activity reads as null, and one already finishing is not finished again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
