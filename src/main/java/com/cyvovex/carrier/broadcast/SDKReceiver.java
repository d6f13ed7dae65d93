package com.cyvovex.carrier.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.LogUtil;

/**
 * 百度地图SDK广播接收器: tells the user whether the map key check passed. OrderDetailActivity
 * registers it for the two actions the map SDK broadcasts after its key check.
 */
public class SDKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.Log("百度地图SDK广播: " + action);
        if ("permission check error".equals(action)) {
            // key 验证失败
            ToastTool.toastByString(context, "地图key验证出错,地图不可用");
        } else if ("permission check ok".equals(action)) {
            // key 验证成功
            ToastTool.toastByString(context, "地图key验证成功");
        }
    }
}
