/*
 * Shows one private message whose fields arrive as a serializable map in the launching intent's
 * extras, and declares a task that marks a message as read on the server. The init methods fill
 * the title, sender, time and body from that map and hide the detail button. The back area closes
 * the screen. The read task reuses the message id stored by initData and the shared loading
 * dialog.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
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

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llTitleLeft;
    private Dialog mLoadingDialog;
    private TextView tvTitleName;
    private TextView tvTitleLeft;
    private TextView tvTitle;
    private TextView tvSender;
    private TextView tvTime;
    private TextView tvDetail;
    private Button btnDetail;
    /**
     * Message data from the intent; initData expects the keys "id", "senderTime", "content",
     * "title" and "sender".
     */
    private Map<String, Object> mMap;
    /**
     * Server id of the message, taken from the map and appended to the read URL.
     */
    private String messageID;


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
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleName.setText("消息");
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
        Bundle bundle = getIntent().getExtras();
        // Unchecked cast: the extra under "map" must be a Map, and a missing extras bundle or key
        // makes the following lookups fail.
        mMap = (Map<String, Object>) bundle.getSerializable("map");

        // Every one of these keys must be present with a non-null value, because toString is
        // called on each result.
        messageID = mMap.get("id").toString();
        tvTime.setText(mMap.get("senderTime").toString());
        tvDetail.setText(mMap.get("content").toString());
        tvTitle.setText(mMap.get("title").toString());
        tvSender.setText(mMap.get("sender").toString());
        // The detail button is hidden, so only the back area responds to clicks in this screen.
        btnDetail.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }

    /**
     * 私信签收
     */
    private class Read
            extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String
        doInBackground(String... params) {
            // The message id is part of the path, so messageID must be set by initData before this
            // task runs.
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/messages/private-message/read/" + messageID;

            SharedPreferences preferences =
                    mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);

            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");

            HttpUtil httpUtil = new HttpUtil();
            String jsonStr = null;
            try {
                JSONObject params_object = new JSONObject();

                LogUtil.Log("私信签收: " + url + "参数: " + params_object.toString());

                // Sends a PATCH with an empty JSON object as the body, using the same "token_type
                // access_token" authorization as other requests.
                jsonStr = httpUtil.httpPatch(url, params_object.toString(),
                        token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.Log("私信签收-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            // Results are only logged: code 0 means read, -2 logs the server's "desc" and "data",
            // and any other code or an empty response logs a failure.
            if (ValueUtils.isStrNotEmpty(response)) {
                int code = new JsonAnalysisTool().getIntValueByKey(response, "code");
                if (code == 0) {
                    LogUtil.Log("已读");
                } else if (code == -2) {
                    LogUtil.Log(new JsonAnalysisTool().getStrValueByKey(response, "desc") + ":"
                            + new JsonAnalysisTool().getStrValueByKey(response, "data"));
                } else {
                    LogUtil.Log("私信签收失败:" + new JsonAnalysisTool().getStrValueByKey(response, "desc"));
                }
            } else {
                LogUtil.Log("私信签收失败");
            }
            // The loading dialog is dismissed whatever the outcome.
            mLoadingDialog.dismiss();
        }
    }
}
