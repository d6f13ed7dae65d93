/*
 * Lets a user sign in with a phone number and an SMS verification code. onClick reads the phone
 * field into mUserName, which the two background tasks read. The send-code button runs
 * GetIdentifyCode and starts a 60-second countdown on the button, driven by handler and runnable.
 * The login button runs UserLogin, which posts the name and code, stores the returned token and
 * profile in the user-info preferences, registers a JPush alias and tag, and opens IndexActivity.
 * initData pre-fills the phone field from the login name that a successful sign-in stored.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.ActivityManagerTool;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginOneKeyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts back presses since the activity was created; the press that brings it to 2 exits
     * every activity through ActivityManagerTool, and the earlier one only shows a toast.
     */
    private int mKeyBack = 0;//监听返回键： 0：初始值，1：第一次，2：第二次

    private TextView tvTitleLeft;//标题左边文字
    private TextView tvTitleName;//标题名字
    private LinearLayout llTitleLeft;//标题左边按钮

    private EditText etUserLoginName;// 用户名称
    private EditText etUserLoginPassword;// 验证码
    private Button btnSendVerificationCode;//倒计时控件
    private TextView tvUserLoginRegister;// 注册
    private LinearLayout llUserLogin;// 登录
    private ImageView ivPwdLogin;

    private Dialog mLoginDialog;//用户登录dialog
    private Dialog mLoadingDialog;//加载数据dialog
    private String mUserName;//用户名称
    private String mUserPwd;//验证码
    private String mUserID;//用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_onekey);
        super.onCreate(savedInstanceState);
        // JPush is set up with the application context here so the setAlias and setTags calls
        // after a successful login have an initialised client.
        JPushInterface.init(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held key, so holding back counts
        // once; returning true consumes the event so the default back handling does not finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mKeyBack++;
            if (mKeyBack == 2) {
                ActivityManagerTool.getInstance().exit();
            } else {
                ToastTool.toastByString(mContext, "再按一次退出程序");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the runnable does not run against this activity's
        // button after it is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 初始化标题
     */
    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleLeft.setText("返回");
        tvTitleName.setText("登录");
    }

    /**
     * 初始化布局view
     */
    @Override
    public void initLayout() {
        etUserLoginName = (EditText) findViewById(R.id.etUserLoginName);
        etUserLoginPassword = (EditText) findViewById(R.id.etUserLoginPassword);
        llUserLogin = (LinearLayout) findViewById(R.id.llUserLogin);
        tvUserLoginRegister = (TextView) findViewById(R.id.tvUserLoginRegister);
        ivPwdLogin = (ImageView) findViewById(R.id.ivPwdLogin);
        btnSendVerificationCode = (Button) findViewById(R.id.btnSendVerificationCode);

    }

    /**
     * 初始化监听事件
     */
    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llUserLogin.setOnClickListener(this);
        tvUserLoginRegister.setOnClickListener(this);
        ivPwdLogin.setOnClickListener(this);
        btnSendVerificationCode.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // mContext is set here before the dialogs and all later toasts use it.
        mContext = this;
        // Two separate dialogs: the login one is shown by UserLogin and the loading one by
        // GetIdentifyCode, so each task dismisses only its own.
        mLoginDialog = new DialogUtil(mContext).login();
        mLoadingDialog = new DialogUtil(mContext).loading();

        //获取用户存储数据
        SharedPreferences mUserSP = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
        // Pre-fills the phone number from "user_login_name", which UserLogin writes on success; on
        // first launch the empty default leaves the field blank.
        etUserLoginName.setText(mUserSP.getString("user_login_name", ""));


    }

    /**
     * 按钮点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendVerificationCode:// 获取验证码
                mUserName = etUserLoginName.getText().toString();
                // The button stays disabled until the countdown reaches zero, which blocks
                // repeated code requests; unlike login, no network check is made before the
                // request.
                if (ValueUtils.isStrNotEmpty(mUserName)) {
                    //点击不可使用
                    btnSendVerificationCode.setEnabled(false);
                    //获取验证码
                    new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    //点击时开始倒计时
                    recLen = 60;
                    // recLen is reset to 60 and the first tick comes after one second, where it
                    // drops to 59 and the button shows "59秒"; the 60th tick brings it to 0 and
                    // re-enables the button.
                    handler.postDelayed(runnable, 1000);
                } else {
                    ToastTool.toastByString(mContext, "请填写手机号");
                }

                break;
            case R.id.tvUserLoginRegister:// 用户注册
                Intent mRegisterIntent = new Intent(mContext, ChooseRoleActivity.class);
                startActivity(mRegisterIntent);
                break;
            case R.id.ivPwdLogin:// 密码登录
                Intent mLoginIntent = new Intent(mContext, LoginActivity.class);
                startActivity(mLoginIntent);
                break;
            case R.id.llTitleLeft:// 返回
                this.finish();
                break;
            case R.id.llUserLogin:// 登录
                // Both values are copied into fields because UserLogin's background thread reads
                // mUserName and mUserPwd rather than the views.
                mUserName = etUserLoginName.getText().toString();
                mUserPwd = etUserLoginPassword.getText().toString();
                // Checks run in order name, code, network; the first one that fails shows its
                // toast and no request is sent.
                if (ValueUtils.isStrNotEmpty(mUserName)) {// 判断登录名称是否为空
                    //判断验证码是否为空
                    if (ValueUtils.isStrNotEmpty(mUserPwd)) {
                        if (HttpUtil.checkNetWorkStatus(this)) {
                            // 登录
                            new UserLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {//无网络连接情况
                            ToastTool.toastByNoAvailableNetwork(mContext);
                        }
                    } else {
                        ToastTool.toastByString(mContext, "请填写验证码");
                    }
                } else {
                    ToastTool.toastByLoginNotName(mContext);
                }

                return;
        }
    }

    /**
     * 用户登录 URL路径
     */
    private class UserLogin extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before the request, so the login dialog is visible for the whole
         * network call.
         */
        @Override
        protected void onPreExecute() {
            mLoginDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The endpoint is built by appending a fixed path to the server_url string resource.
            String LoginPath = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/auth/sms-code";
            HttpUtil util = new HttpUtil();
            String mData = null;
            try {
                // Sent as form fields "username" and "code", with the authorization string
                // resource passed to httpPost alongside them.
                List nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username", mUserName));
                nameValuePairs.add(new BasicNameValuePair("code",
                        mUserPwd));
                LogUtil.Log("用户登录: " + LoginPath);
                mData = util.httpPost(LoginPath, nameValuePairs, getString(R.string.authorization));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {// 返回数据不为空

                // A "code" of 0 means success; any other value shows the server's "desc" text
                // after "登录失败:".
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
                    ToastTool.toastByString(mContext, "登录成功");

                    //用户信息获取
                    String mUserData = new JsonAnalysisTool().getStrValueByKey(result, "data");
                    String mUserToken = new JsonAnalysisTool().getStrValueByKey(mUserData, "access_token");//用户token值
                    String mUserTokenType = new JsonAnalysisTool().getStrValueByKey(mUserData, "token_type");//用户tokentype值
                    String mUserTokenTime = new JsonAnalysisTool().getStrValueByKey(mUserData, "expires_in");//用户token有效期
                    String mUserExpand = new JsonAnalysisTool().getStrValueByKey(mUserData, "expand");
                    String mUserID = new JsonAnalysisTool().getStrValueByKey(mUserExpand, "id");//用户ID
                    //获取存储登录数据
                    SharedPreferences mUserSP = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                    //存储登录数据
                    SharedPreferences.Editor mUserEditor = mUserSP.edit();
                    mUserEditor.putString("access_token", mUserToken);//用户token
                    mUserEditor.putString("token_type", mUserTokenType);//用户tokentype
                    mUserEditor.putString("user_id", mUserID);//用户ID
                    mUserEditor.putInt("user_type", new JsonAnalysisTool().getIntValueByKey(mUserExpand, "ownerType"));//车主类型 1个人 2企业
                    mUserEditor.putString("user_name", new JsonAnalysisTool().getStrValueByKey(mUserExpand, "name"));//车主名称
                    mUserEditor.putInt("whetherTrailer", new JsonAnalysisTool().getIntValueByKey(mUserExpand, "whetherTrailer"));//是否挂车
                    mUserEditor.putInt("rootCargoType", new JsonAnalysisTool().getIntValueByKey(mUserExpand, "rootCargoType"));//货物大类
                    mUserEditor.putString("user_login_name", mUserName);//用户登录名
                    // The login time is stored as a string of epoch milliseconds next to the
                    // "expires_in" value saved below.
                    mUserEditor.putString("USER_LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
                    mUserEditor.putString("expires_in", mUserTokenTime);//用户有效期
                    // commit writes synchronously, so every value is saved before IndexActivity is
                    // started a few lines later.
                    mUserEditor.commit();

                    // 调用JPush API设置Alias别名
                    if (JPushInterface.isPushStopped(mContext)) {
                        JPushInterface.resumePush(mContext);
                    }
                    // The alias is the user id from "expand"; the sequence numbers 0 and 1 tell
                    // the alias and tag results apart in JPush callbacks.
                    JPushInterface.setAlias(mContext, 0, mUserID);

                    //设置标签
                    Set<String> set = new HashSet<String>();
                    set.add("carrier");

                    JPushInterface.setTags(mContext, 1, set);

                    //登录成功之后跳转至内部界面
                    Intent mIndexIntent = new Intent(mContext, IndexActivity.class);
                    // This activity is not finished here, so it stays on the back stack under
                    // IndexActivity.
                    startActivity(mIndexIntent);

                } else {
                    String mUserError = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "登录失败:" + mUserError);
                }

            } else {
                ToastTool.toastByString(mContext, "登录失败");
            }
            // Reached on every path, including failure and a null reply, so the login dialog is
            // always dismissed.
            mLoginDialog.dismiss();

        }
    }

    /**
     * 用户注册获取验证码URL路径
     */
    private class GetIdentifyCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The loading dialog covers the code request and is dismissed in onPostExecute
            // whatever the outcome.
            mLoadingDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {
            // This endpoint takes a JSON body through httpPostConnection, not the form fields and
            // authorization value that login uses.
            String LoginPath = getResources().getString(R.string.server_url) + "/api/carrier/v1/validate-code/authentication";
            HttpUtil util = new HttpUtil();
            String mData = null;
            try {
                JSONObject Urljson = new JSONObject();
                Urljson.put("username", mUserName);
                LogUtil.Log("用户注册获取验证码: " + LoginPath + "参数: " + Urljson.toString());
                mData = util.httpPostConnection(LoginPath, Urljson.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("用户注册获取验证码JSON数据: " + mData);
            return mData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {// 返回数据不为空

                // As with login, a "code" of 0 means the SMS was sent; otherwise the server's
                // "desc" is appended to the failure toast.
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String mSMSCodeError = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + mSMSCodeError);
                }

            } else {
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            mLoadingDialog.dismiss();
        }

    }


    /**
     * Seconds left in the resend countdown; each send-code click resets it to 60. The handler
     * below is created with the activity on the main thread, so runnable runs on the UI thread and
     * may update the button.
     */
    private int recLen = 60;//60秒
    // 创建事件处理器对象
    Handler handler = new Handler();

    // 倒计时任务
    Runnable runnable = new Runnable() {
        public void run() {
            // 每隔1秒运行一次
            recLen--;
            // Using <= rather than == also stops the countdown if the value ever starts at or
            // below 1.
            if (recLen <= 0) {
                btnSendVerificationCode.setEnabled(true);
                // 为该按钮设置文字
                btnSendVerificationCode.setText("获取验证码");
                handler.removeCallbacks(runnable);// 停止执行
            } else {
                btnSendVerificationCode.setText(recLen + "秒");
                // The runnable posts itself again for the next second, so one post from onClick
                // starts the whole countdown.
                handler.postDelayed(this, 1000);
            }
        }
    };

}
