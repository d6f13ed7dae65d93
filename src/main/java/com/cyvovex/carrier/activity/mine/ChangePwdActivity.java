/*
 * Lets a user reset the password with an SMS code. The login name is prefilled from the user-info
 * preferences. The code button requests a code and starts a 60-second countdown driven by a
 * Handler. The OK button checks the inputs, then posts the code, new password and user name. Click
 * handlers copy field values into activity fields that the two AsyncTask subclasses read on a
 * background thread, so the fields must be set before a task starts. Both tasks share one loading
 * dialog, shown before the request and dismissed after any result.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private Button btnValid;
    private Button btnOK;
    private Dialog mLoadingDialog;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private ListItemLayout lilPwd1;
    private ListItemLayout lilPwd2;
    private ListItemLayout lilUserName;
    private EditText etInfoCode;
    /**
     * Login name sent with both requests; filled from preferences in initData and overwritten from
     * the field on every button click.
     */
    private String USER_LOGIN_NAME;
    /**
     * These three are set on the UI thread just before VerifyIdentifyCode starts and are read from
     * its background thread.
     */
    private String verification;
    private String pwd1;
    private String pwd2;

    //倒计时时间
    private int recLen = 60;

    Handler handler = new Handler();
    /**
     * Ticks once a second while a code request is pending. It decrements recLen and either reposts
     * itself or, at zero, restores the button. Example: the first tick turns 60 into 59 and shows
     * "59秒"; the sixtieth tick turns 1 into 0 and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            recLen--;
            if (recLen <= 0) {
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                // Resetting to 60 lets the next code request count down from the start again.
                recLen = 60;
                handler.removeCallbacks(runnable);
            } else {

                btnValid.setText(recLen + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup the base class does during
        // it finds these views.
        setContentView(R.layout.activity_change_pwd);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the runnable does not update the button after the activity is
        // gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleLeft.setText("返回");
        tvTitleName.setText("重置密码");
    }

    @Override
    public void initLayout() {
        lilPwd1 = (ListItemLayout) findViewById(R.id.lilPwd1);
        lilPwd2 = (ListItemLayout) findViewById(R.id.lilPwd2);
        btnValid = (Button) findViewById(R.id.btnValid);
        btnOK = (Button) findViewById(R.id.btnOK);
        etInfoCode = (EditText) findViewById(R.id.etInfoCode);
        lilUserName = (ListItemLayout) findViewById(R.id.lilUserName);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        btnValid.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;

        mLoadingDialog = new DialogUtil(mContext).loading();

        SharedPreferences preferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);

        // Defaults to an empty string when no login name was stored, which the click checks then
        // reject with a toast.
        USER_LOGIN_NAME = preferences.getString("user_login_name", "");

        lilUserName.setInfoText(USER_LOGIN_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.btnOK:
                // Re-read from the field because the user may have edited the prefilled name.
                USER_LOGIN_NAME = lilUserName.getInfoText();
                verification = etInfoCode.getText().toString();
                pwd1 = lilPwd1.getInfoText();
                pwd2 = lilPwd2.getInfoText();
                // Checks run in this order and only the first failure is shown; the request is
                // sent only when the code and both passwords are non-empty, the passwords match
                // and the user name is non-empty.
                if (ValueUtils.isStrEmpty(verification)) {
                    ToastTool.toastByString(mContext, "请填写短信验证码");
                } else if (ValueUtils.isStrEmpty(pwd1)) {
                    ToastTool.toastByString(mContext, "请设置密码");
                } else if (ValueUtils.isStrEmpty(pwd2)) {
                    ToastTool.toastByString(mContext, "请设置密码");
                } else if (!pwd1.equals(pwd2)) {
                    ToastTool.toastByString(mContext, "两次密码不一致");
                } else if (ValueUtils.isStrEmpty(USER_LOGIN_NAME)) {
                    ToastTool.toastByString(mContext, "请填写用户账户");
                } else {
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting in the default serial queue.
                    new VerifyIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.btnValid:
                USER_LOGIN_NAME = lilUserName.getInfoText();
                if (ValueUtils.isStrEmpty(USER_LOGIN_NAME)) {
                    ToastTool.toastByString(mContext, "请填写用户账户");
                } else {
                    // The button stays disabled for the whole countdown, whatever the request
                    // returns; only the runnable re-enables it.
                    btnValid.setEnabled(false);

                    new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The first tick comes one second from now, so the label first changes to
                    // "59秒".
                    handler.postDelayed(runnable, 1000); //每一秒执行一次runnable.
                }
                break;
        }
    }

    /**
     * 提交短信验证码和新密码，重置密码
     */
    private class VerifyIdentifyCode
            extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String
        doInBackground(String... params) {

            // Endpoint is the server base URL from resources with the change-password path
            // appended.
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/change-password";

            SharedPreferences preferences =
                    getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);

            String token_type = preferences.getString("token_type", "");
            String access_token = preferences.getString("access_token", "");

            HttpUtil httpUtil = new HttpUtil();
            String jsonStr = null;
            try {
                JSONObject params_object = new JSONObject();
                params_object.put("code", verification);
                params_object.put("password", pwd1);
                params_object.put("username", USER_LOGIN_NAME);
                // The authorization value is the stored token type and access token joined by a
                // single space.
                jsonStr = httpUtil.httpPostConnection(url, params_object.toString(),
                        token_type + " " + access_token);
                LogUtil.Log("重置密码: " + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("重置密码-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            // A code of 0 in the response means success; any other code shows the server's "desc"
            // text.
            if (ValueUtils.isStrNotEmpty(response)) {
                int code = new JsonAnalysisTool().getIntValueByKey(response, "code");
                if (code == 0) {
                    ToastTool.toastByString(mContext, "重置密码成功，前去登录");
                    // Opens the login screen on success so the user can sign in with the new
                    // password.
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(response, "desc");
                    ToastTool.toastByString(mContext, "错误:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "请稍后再试");
            }
            // Dismissed on every path so the shared dialog never stays open after a result.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 获取短信验证码
     */
    private class GetIdentifyCode
            extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String
        doInBackground(String... params) {

            // Same base URL and authorization scheme as the reset request, but this path asks the
            // server to send an SMS code for the user name.
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/validate-code/change-password";

            SharedPreferences preferences =
                    getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);

            String token_type = preferences.getString("token_type", "");
            String access_token = preferences.getString("access_token", "");

            HttpUtil httpUtil = new HttpUtil();
            String jsonStr = null;
            try {
                JSONObject params_object = new JSONObject();
                params_object.put("username", USER_LOGIN_NAME);

                LogUtil.Log("获取验证码: " + url + "参数: " + params_object.toString());

                jsonStr = httpUtil.httpPostConnection(url, params_object.toString(),
                        token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取验证码-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            if (ValueUtils.isStrNotEmpty(response)) {
                int code = new JsonAnalysisTool().getIntValueByKey(response, "code");
                if (code == 0) {
                    // Success only reports that the code was sent; the countdown is already
                    // running from the click.
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(response, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            mLoadingDialog.dismiss();
        }
    }
}
