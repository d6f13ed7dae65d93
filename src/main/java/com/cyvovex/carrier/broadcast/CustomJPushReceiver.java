package com.cyvovex.carrier.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.mine.MessageActivity;
import com.cyvovex.carrier.activity.order.OrderDetailActivity;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class CustomJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG";

    private NotificationManager notificationManager;

    /**
     * Dispatches on the JPush broadcast action. Any other action is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 接受推送消息
     */
    private void receivingNotification(Context context, Bundle bundle) {
        // Only reads and logs the title, alert text and extras. Nothing is shown or started from
        // here.
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "extras : " + extras);
    }

    /**
     * 用户点击打开消息
     */
    private void openNotification(Context context, Bundle bundle) {
        // Routes a tapped notification using messageType and orderType from the extras JSON.
        // optString yields "" for a missing key, so the equals checks never see null, and a
        // message without messageType falls through to MessageActivity.
        String mExtras = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject extrasJson = new JSONObject(mExtras);
            String messageType = extrasJson.optString("messageType");
            String orderId     = extrasJson.optString("orderId");

            // The orderType "2" test comes first. So messageType 33 to 35 with any other orderType
            // opens MessageActivity, while 31 and 32 route the same way for every orderType.
            String orderType = extrasJson.optString("orderType");

            //不取消竞价订单的详情的消息类型
            if (orderType.equals("2") &&
                    (messageType.equals("33") || messageType.equals("34")|| messageType.equals("35"))) {
                Log.d(TAG, "OrderDetailActivity : " + orderId);
                Intent i = new Intent(context, OrderDetailActivity.class);
                // All JPush extras are copied before carrierID is put, so the explicit carrierID
                // replaces any extra with the same name.
                i.putExtras(bundle);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("carrierID", orderId);
                context.startActivity(i);
            }else if(messageType.equals("31")) { //新订单跳到首页新订单页面
                Log.d(TAG, "IndexActivity : " + orderId);
                Intent i = new Intent(context, IndexActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("carrierID", orderId);
                // pushType 1 marks a new-order push. The 32 branch below sends 2 for an assigned
                // order.
                i.putExtra("pushType", 1);
                context.startActivity(i);
            }else if(messageType.equals("32")) { //指派订单跳到首页指派页面
                Log.d(TAG, "IndexActivity : " + orderId);
                Intent i = new Intent(context, IndexActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("carrierID", orderId);
                i.putExtra("pushType", 2);
                context.startActivity(i);
            }else {
                Log.d(TAG, "MessageActivity : " + orderId);
                Intent i = new Intent(context, MessageActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception e) {
            // Extras that are not valid JSON open nothing, and the tap is only logged.
            Log.w(TAG, "Unexpected: extras is not a valid json");
            return;
        }
    }


}
