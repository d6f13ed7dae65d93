/*
 * Resets the user's password with an SMS code. Tapping the code button disables it, asks the
 * server to send a code on a background task, and starts a 60-second countdown on the main-thread
 * handler. Tapping OK checks the code and both password fields locally, then posts the code,
 * password and stored login name to the change-password endpoint. Both tasks read the login name
 * and token from shared preferences, share one loading dialog and report through toasts. onClick
 * sets verification and pwd1 before starting VerifyIdentifyCode, whose background step reads them.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Context;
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

/**
 * 忘记密码页面
 * */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;

	private ListItemLayout lilPwd1, lilPwd2;
	private Button btnValid, btnOK;
	private EditText etInfoCode;
	private String verification;
	private String pwd1;
	private String pwd2;
	private Dialog mLoadingDialog;

	//验证码读秒
	private int recLen = 60;
	/**
	 * Created when the activity is built on the main thread, so the countdown runnable runs there
	 * and may touch btnValid.
	 */
	Handler handler = new Handler();

	/**
	 * Each tick decrements recLen first: starting from 60 the first tick shows "59秒", and the tick
	 * that reaches 0 re-enables the button instead of reposting.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			recLen--;
			if(recLen <= 0){
				btnValid.setEnabled(true);
				btnValid.setText("获取验证码");
				handler.removeCallbacks(runnable);
				// 为下次获取验证码重置读秒
				recLen = 60;
			}else{
				btnValid.setText(recLen+"秒");
				// Reposting is what keeps the countdown going; the final branch does not repost,
				// so the chain stops.
				handler.postDelayed(this, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the countdown does not update btnValid after the activity is
		// destroyed.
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
		// The same dialog is shown and dismissed by both tasks.
		mLoadingDialog = new DialogUtil(mContext).loading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.llTitleLeft:
				finish();
				break;
			case R.id.btnValid:
				// The button stays disabled until the countdown ends, even if the code request
				// fails, which blocks repeated requests.
				btnValid.setEnabled(false);
				new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// The first tick runs one second after the tap.
				handler.postDelayed(runnable, 1000);
				break;
			case R.id.btnOK:
				verification = etInfoCode.getText().toString();
				pwd1 = lilPwd1.getInfoText();
				pwd2 = lilPwd2.getInfoText();

				// Checks run in order and only the first failing one is reported; the request
				// starts only when all pass.
				if(ValueUtils.isStrEmpty(verification)){
					ToastTool.toastByString(mContext, "请填写短信验证码");
				}else if(ValueUtils.isStrEmpty(pwd1)){
					ToastTool.toastByString(mContext, "请设置密码");
				}else if(ValueUtils.isStrEmpty(pwd2)){
					ToastTool.toastByString(mContext, "请设置密码");
				}else if(!pwd1.equals(pwd2)){
					ToastTool.toastByString(mContext, "两次密码不一致");
				}else{
					new VerifyIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			default:
				break;
		}
	}

	//获取验证码
	private class GetIdentifyCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/validate-code/change-password";
			SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
					Context.MODE_PRIVATE);
			// Missing preferences give empty strings, so with no stored token the auth value sent
			// is a single space.
			String name = sharedPreferences.getString("user_login_name", "");
			String tokenType = sharedPreferences.getString("token_type", "");
			String accessToken = sharedPreferences.getString("access_token", "");
			HttpUtil http = new HttpUtil();
			// Stays null if building the JSON or the request throws, which onPostExecute reports
			// as a send failure.
			String responseJson = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", name);
				LogUtil.Log("获取验证码: "+url+"参数: "+jsonObject.toString());
				// The third argument joins token type and access token with one space.
				responseJson = http.httpPostConnection(url, jsonObject.toString(), tokenType + " " + accessToken);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.Log("获取验证码-JSON数据: "+responseJson);
			return responseJson;
		}

		@Override
		protected void onPostExecute(String responseJson) {
			if (ValueUtils.isStrNotEmpty(responseJson)) {
				// A code of 0 means the SMS was sent; any other code shows the server's desc text.
				int code = new JsonAnalysisTool().getIntValueByKey(responseJson, "code");

				if (code == 0) {
					ToastTool.toastByString(mContext, "短信验证码已发送");
				} else {
					String desc = new JsonAnalysisTool().getStrValueByKey(responseJson, "desc");
					ToastTool.toastByString(mContext, "短信验证码发送失败:"+desc);
				}
			} else {
				ToastTool.toastByString(mContext, "短信验证码发送失败");
			}
			// Dismissed after every branch, so the dialog closes whether the request succeeded or
			// not.
			mLoadingDialog.dismiss();
		}
	}

	//重置密码
	private class VerifyIdentifyCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/change-password";
			SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
					Context.MODE_PRIVATE);
			String name = sharedPreferences.getString("user_login_name", "");
			String tokenType = sharedPreferences.getString("token_type", "");
			String accessToken = sharedPreferences.getString("access_token", "");
			HttpUtil http = new HttpUtil();
			String responseJson = null;
			try {
				JSONObject jsonObject = new JSONObject();
				// verification and pwd1 were read from the fields on the UI thread just before
				// this task started.
				jsonObject.put("code", verification);
				jsonObject.put("password", pwd1);
				jsonObject.put("username", name);

				responseJson = http.httpPostConnection(url, jsonObject.toString(), tokenType + " " + accessToken);
				LogUtil.Log("重置密码: "+url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("重置密码-JSON数据: "+responseJson);
			return responseJson;
		}

		@Override
		protected void onPostExecute(String responseJson) {
			if (ValueUtils.isStrNotEmpty(responseJson)) {
				int code = new JsonAnalysisTool().getIntValueByKey(responseJson, "code");

				// On success the activity finishes, returning the user to the previous screen to
				// log in.
				if (code == 0) {
					ToastTool.toastByString(mContext, "重置密码成功，前去登录");
					((ForgetPwdActivity) mContext).finish();
				} else {
					String desc = new JsonAnalysisTool().getStrValueByKey(responseJson, "desc");
					ToastTool.toastByString(mContext, "错误:"+desc);
				}
			} else {
				ToastTool.toastByString(mContext, "请稍后再试");
			}
			mLoadingDialog.dismiss();
		}
	}
}
