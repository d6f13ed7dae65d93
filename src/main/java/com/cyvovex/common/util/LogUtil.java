/*
 * Static debug logging to Logcat under one fixed tag while DEBUG is true; also holds the first
 * context given to initialize.
 */
package com.cyvovex.common.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static boolean DEBUG = true;
    private static String TAG = "output";

    private static Context mContext;

    public static void initialize(Context context) {
        // Only the first context is kept; later calls change nothing.
        if(mContext== null) {
            mContext = context;
        }
    }

    public static void Log(final String str) {
        try {
            if(DEBUG == true) {
                Log.d(TAG, str);
            }
        }catch (final Exception ex){
            ex.printStackTrace();
        }
    }
}
