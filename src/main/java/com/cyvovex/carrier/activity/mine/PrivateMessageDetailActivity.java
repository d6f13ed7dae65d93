/*
 * Shows one private message passed in as a map and tells the server it has been read. initData
 * fills the views from the map's keys and shows the detail button only for an order type of "2"
 * combined with message type 33, 34 or 35. onClick checks the same condition again before it opens
 * the order screen. The Read task sends a PATCH to the read endpoint with the stored token and
 * only logs the outcome.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.order.OrderDetailActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class PrivateMessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitleName;
    private TextView tvTitleLeft;
    private LinearLayout llTitleLeft;

    private TextView tvTitle;
    private TextView tvSender;
    private TextView tvTime;
    private TextView tvDetail;
    private Button btnDetail;

    /**
     * Filled from the "map" extra; every key read in initData must be present with a non-null
     * value, since toString is called on each.
     */
    private Map<String, Object> mMap;
    private Dialog mLoadingDialog;

    private String messageID;
    private String messageType;
    private String orderId;
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog so it is not left attached when the screen goes away before
        // Read finishes.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleName.setText("私信");
    }

    @Override
    public void initLayout() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSender = (TextView) findViewById(R.id.tvSender);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        btnDetail = (Button) findViewById(R.id.btnDetail);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        // Requires the intent to carry extras with a serializable map under "map".
        mMap = (Map<String, Object>) getIntent().getExtras().getSerializable("map");
        messageID = mMap.get("id").toString();
        tvTime.setText(mMap.get("sendTime").toString());
        tvDetail.setText(mMap.get("content").toString());
        tvTitle.setText(mMap.get("title").toString());
        // The sender line is always hidden on this screen.
        tvSender.setVisibility(View.GONE);
        messageType = mMap.get("messageType").toString();
        orderId = mMap.get("orderId").toString();
        orderType = mMap.get("orderType").toString();

        // The button appears only when orderType is "2" and messageType is 33, 34 or 35; every
        // other combination hides it.
        if (orderType.equals("2")) {
            if (messageType.equals("33") || messageType.equals("34") || messageType.equals("35")) {
                btnDetail.setVisibility(View.VISIBLE);
            } else {
                btnDetail.setVisibility(View.GONE);
            }
        } else {
            btnDetail.setVisibility(View.GONE);
        }

        // Marking as read starts every time initData runs, with no network check first.
        new Read().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.btnDetail:
                if (orderType.equals("2")) {
                    if (messageType.equals("33") || messageType.equals("34") || messageType.equals("35")) {
                        Intent intent = new Intent(mContext, OrderDetailActivity.class);
                        // The message's orderId is passed to the order screen under the key
                        // "carrierID".
                        intent.putExtra("carrierID", orderId);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the message read on the server and logs the reply code.
     */
    private class Read extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String baseURL = getResources().getString(R.string.server_url);
            // The message id from the map is the last path segment of the read address.
            String urlPath = "/api/carrier/v1/messages/private-message/read/" + messageID;
            String url = baseURL + urlPath;

            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");

            HttpUtil hu = new HttpUtil();
            String jsonData = null;

            try {
                // The body is an empty JSON object, "{}".
                JSONObject json = new JSONObject();
                LogUtil.Log("私信签收: " + url + "参数: " + json.toString());
                jsonData = hu.httpPatch(url, json.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            }

            LogUtil.Log("私信签收-JSON数据: " + jsonData);
            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Code 0 means read, and -2 logs both desc and data. Every outcome is only logged;
                // the screen does not change beyond closing the dialog, which onDestroy has
                // already closed when the screen went first.
                int mSuccess = new JsonAnalysisTool().getIntValueByKey(result, "code");
                if (mSuccess == 0) {
                    LogUtil.Log("已读");
                } else if (mSuccess == -2) {
                    LogUtil.Log(new JsonAnalysisTool().getStrValueByKey(result, "desc") + ":" + new JsonAnalysisTool().getStrValueByKey(result, "data"));
                } else {
                    LogUtil.Log("私信签收失败:" + new JsonAnalysisTool().getStrValueByKey(result, "desc"));
                }
            } else {
                LogUtil.Log("私信签收失败");
            }
            mLoadingDialog.dismiss();
        }

    }

}
