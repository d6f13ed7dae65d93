/*
 * Lets a signed-in carrier user replace their phone number in three steps. First an SMS code is
 * requested for the current number, then one for the new number typed into lilPhone. Both codes
 * and the new number are then submitted, and the login screen opens on success. Each step is an
 * AsyncTask that posts JSON to the server with the token type and access token stored in shared
 * preferences. All three share one loading dialog. Each code button is locked for a 60-second
 * countdown driven by a Handler, and those callbacks are removed in onDestroy.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private EditText etInfo1, etInfo2;
    private Button btnValid1, btnValid2, btnOK;
    private ListItemLayout lilPhone;

    /**
     * Written by onClick on the UI thread just before VerifyIdentifyCode starts, and read in its
     * doInBackground.
     */
    private String verification1; //原验证码
    private String verification2; //新验证码
    /**
     * Set on both the new-number code tap and the OK tap; GetIdentifyCode2 puts it into its URL
     * path and VerifyIdentifyCode sends it in the body.
     */
    private String newPhone; //新手机号
    /**
     * One dialog shared by all three tasks, each showing it before its request and dismissing it
     * afterwards; if two tasks overlap, the first to finish dismisses it while the other is still
     * running.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_phone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so neither runnable updates a button after the activity
        // is gone.
        handler1.removeCallbacks(runnable1);
        handler2.removeCallbacks(runnable2);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleLeft.setText("返回");
        tvTitleName.setText("更换手机号");
    }

    @Override
    public void initLayout() {
        etInfo1 = (EditText) findViewById(R.id.etInfo1);
        etInfo2 = (EditText) findViewById(R.id.etInfo2);
        btnValid1 = (Button) findViewById(R.id.btnValid1);
        btnValid2 = (Button) findViewById(R.id.btnValid2);
        btnOK = (Button) findViewById(R.id.btnOK);
        lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        btnValid1.setOnClickListener(this);
        btnValid2.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mContext is the context every toast in the tasks uses.
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:  //返回按钮
                finish();
                break;
            case R.id.btnValid1:  //获取短信验证码按钮
                // Disabled before the request so repeated taps cannot send more codes; runnable1
                // enables it again when the countdown ends.
                btnValid1.setEnabled(false);
                //获取验证码
                GetIdentifyCode1 getIdentifyCode1 = new GetIdentifyCode1();
                getIdentifyCode1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Reset to 60 on each tap; the first tick fires after one second and shows "59秒",
                // and after 60 ticks the count reaches 0 and the button is restored.
                recLen1 = 60;
                handler1.postDelayed(runnable1, 1000); // 打开定时器，执行操作
                break;
            case R.id.btnValid2:  //获取短信验证码按钮
                // Read fresh on each tap so the code goes to whatever number is currently entered;
                // an empty field stops here and the button stays enabled.
                newPhone = lilPhone.getInfoText();
                if (ValueUtils.isStrEmpty(newPhone)) {
                    ToastTool.toastByString(mContext, "请设置新手机号");
                } else {
                    btnValid2.setEnabled(false);
                    //获取验证码
                    GetIdentifyCode2 getIdentifyCode2 = new GetIdentifyCode2();
                    getIdentifyCode2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    recLen2 = 60;
                    handler2.postDelayed(runnable2, 1000); // 打开定时器，执行操作
                }
                break;
            case R.id.btnOK:
                verification1 = etInfo1.getText().toString();
                verification2 = etInfo2.getText().toString();
                newPhone = lilPhone.getInfoText();
                // Both codes are checked before the phone number, so with everything empty only
                // the code message is shown.
                if (ValueUtils.isStrEmpty(verification1) || ValueUtils.isStrEmpty(verification2)) {
                    ToastTool.toastByString(mContext, "请填写短信验证码");
                } else if (ValueUtils.isStrEmpty(newPhone)) {
                    ToastTool.toastByString(mContext, "请设置新手机号");
                } else {
                    VerifyIdentifyCode verifyIdentifyCode = new VerifyIdentifyCode();
                    verifyIdentifyCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Seconds left on the old-number button, shared between onClick, which resets it, and
     * runnable1, which counts it down.
     */
    private int recLen1 = 60;
    Handler handler1 = new Handler();
    Runnable runnable1 = new Runnable() {

        @Override
        public void run() {
            recLen1--;
            // At 0 the loop ends because the runnable does not post itself again, and the button
            // gets back its original label.
            if (recLen1 <= 0) {
                btnValid1.setEnabled(true);
                btnValid1.setText("获取验证码");
                handler1.removeCallbacks(runnable1);
            } else {
                btnValid1.setText(recLen1 + "秒");
                // Each tick reposts the same runnable, so the countdown keeps itself going one
                // second at a time.
                handler1.postDelayed(this, 1000); // 1s后再执行
            }
        }
    };

    /**
     * Same countdown as recLen1, but for the new-number button and driven by runnable2.
     */
    private int recLen2 = 60;
    Handler handler2 = new Handler();
    Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            recLen2--;
            // As with runnable1, reaching 0 re-enables btnValid2 and stops the reposting.
            if (recLen2 <= 0) {
                btnValid2.setEnabled(true);
                btnValid2.setText("获取验证码");
                handler2.removeCallbacks(runnable2);
            } else {
                btnValid2.setText(recLen2 + "秒");
                handler2.postDelayed(this, 1000); // 1s后再执行
            }
        }
    };

    /**
     * Requests an SMS code for the current phone number.
     */

    private class GetIdentifyCode1 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up while the request
            // is in flight.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, which sends onPostExecute to the generic failure
            // toast.
            String result = null;
            String org = getResources().getString(R.string.server_url);
            //拼接访问某类数据URL
            String uri1 = "/api/carrier/v1/validate-code/change-mobile/old-mobile";
            String url1 = org + uri1;
            // Missing preference keys give empty strings, so with no stored token the auth header
            // is a single space.
            SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String username = userInfo.getString("user_login_name", "");//司机手机号
            String tokenType = userInfo.getString("token_type", "");//获取令牌类型
            String accessToken = userInfo.getString("access_token", "");//获取验证令牌

            HttpUtil httpUtil = new HttpUtil();
            try {
                JSONObject json = new JSONObject();
                // Only the login name is sent; no phone number is given for this request.
                json.put("username", username);
                LogUtil.Log("获取验证码: " + url1 + "参数: " + json.toString());
                result = httpUtil.httpPostConnection(url1, json.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取验证码-JSON数据: " + result);

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result means the request failed or returned nothing.
            if (ValueUtils.isStrNotEmpty(result)) {

                JsonAnalysisTool jsonTool = new JsonAnalysisTool();

                // A code of 0 is taken as success; any other value shows the server's "desc" text.
                int indResult = jsonTool.getIntValueByKey(result, "code");

                //返回成功，提示已发送，否则显示错误
                if (indResult == 0) {

                    ToastTool.toastByString(mContext, "短信验证码已发送");

                } else {

                    String desc = jsonTool.getStrValueByKey(result, "desc");

                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
                }

            } else {

                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            // Dismissed after every branch, so the dialog never stays up once the task ends.
            mLoadingDialog.dismiss();
        }


    }

    /**
     * Requests an SMS code for the new phone number.
     */

    private class GetIdentifyCode2 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the POST throws IOException, which leads to the generic failure toast.
            String result = null;

            SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String username = userInfo.getString("user_login_name", "");//司机手机号
            String tokenType = userInfo.getString("token_type", "");//获取令牌类型
            String accessToken = userInfo.getString("access_token", "");//获取验证令牌

            String org = getResources().getString(R.string.server_url);
            //拼接访问某类数据URL
            String uri1 = "/api/carrier/v1/validate-code/change-mobile/new-mobile/";
            // The new number is percent-encoded into the path and the login name is appended as a
            // query parameter as it stands; for example, "13800000000" gives
            // ".../new-mobile/13800000000?username=..." because digits are unchanged by encoding.
            String url1 = org + uri1 + Uri.encode(newPhone) + "?username=" + username;
            HttpUtil httpUtil = new HttpUtil();
            try {
                // The body is an empty object, "{}", because both values travel in the URL.
                JSONObject json = new JSONObject();
                LogUtil.Log("获取验证码: " + url1 + "参数: " + json.toString());
                result = httpUtil.httpPostConnection(url1, json.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                // Only IOException can arise here, since nothing is put into the JSON object.
                e.printStackTrace();
            }
            LogUtil.Log("获取验证码-JSON数据: " + result);

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Same handling as GetIdentifyCode1: an empty result, code 0 and any other code each
            // get their own toast.
            if (ValueUtils.isStrNotEmpty(result)) {

                JsonAnalysisTool jsonTool = new JsonAnalysisTool();

                int indResult = jsonTool.getIntValueByKey(result, "code");

                //返回成功，提示已发送，否则显示错误
                if (indResult == 0) {

                    ToastTool.toastByString(mContext, "短信验证码已发送");

                } else {

                    String desc = jsonTool.getStrValueByKey(result, "desc");

                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
                }

            } else {

                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            // The dialog is dismissed after every outcome.
            mLoadingDialog.dismiss();
        }


    }

    /**
     * SMS Verify
     */

    private class VerifyIdentifyCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Left null on any exception, which produces the "请稍后再试" toast.
            String result = null;
            String org = getResources().getString(R.string.server_url);
            //拼接访问某类数据URL
            String uri = "/api/carrier/v1/user-center/carrier-change-mobile";
            String url = org + uri;
            SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String username = userInfo.getString("user_login_name", "");//司机手机号
            String tokenType = userInfo.getString("token_type", "");//获取令牌类型
            String accessToken = userInfo.getString("access_token", "");//获取验证令牌
            HttpUtil httpUtil = new HttpUtil();

            try {
                JSONObject json = new JSONObject();
                // The server gets both codes together with the new number and the current login
                // name in a single request.
                json.put("oldCode", verification1);//原验证码
                json.put("newCode", verification2);//新验证码
                json.put("newMobile", newPhone);//新手机号
                json.put("username", username);//司机手机号
                result = httpUtil.httpPostConnection(url, json.toString(), tokenType + " " + accessToken);
                LogUtil.Log("更换手机号: " + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("更换手机号-JSON数据: " + result);

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {

                JsonAnalysisTool jsonTool = new JsonAnalysisTool();

                // Code 0 counts as a successful change; any other code shows the server's
                // description after "错误:".
                int indResult = jsonTool.getIntValueByKey(result, "code");

                //返回成功，前去登录，否则显示错误
                if (indResult == 0) {

                    ToastTool.toastByString(mContext, "修改手机号成功,前去登录");
                    //跳转到登录
                    startActivity(new Intent(mContext, LoginActivity.class));


                } else {
                    String desc = jsonTool.getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "错误:" + desc);
                }

            } else {

                // Shown when the request threw or returned an empty body.
                ToastTool.toastByString(mContext, "请稍后再试");
            }
            // Dismissing here, after both branches, keeps the dialog from staying up whatever the
            // result.
            mLoadingDialog.dismiss();
        }


    }
}
