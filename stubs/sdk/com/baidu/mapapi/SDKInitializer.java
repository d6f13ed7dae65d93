// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. initialize() stands for the
// map's key check, a licence check that cannot pass here: it always refuses, by broadcasting the
// action "permission check error" as the SDK does when the key is refused.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public class SDKInitializer {
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";

    public static void initialize(Context context) {
        context.sendBroadcast(new Intent(SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR));
    }
}
