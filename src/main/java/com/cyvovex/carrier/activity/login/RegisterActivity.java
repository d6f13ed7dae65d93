/*
 * Handles sign-up: the user enters a phone number, requests an SMS code, confirms it and picks a
 * password twice before moving on to VehicleInfoActivity. Three AsyncTasks share the activity's
 * fields. GetUrl runs once from initData, replaces the default agreement URLs and opens the
 * agreement dialog. GetIdentifyCode runs when a code is requested, alongside a one-second
 * countdown Runnable on the main Handler. VerifyIdentifyCode runs on submit and, on success,
 * forwards phone, password and role. The fields userPhone, verification and password are written
 * in onClick before a task starts, and the tasks read them on a worker thread.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.UrlJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the launching intent in initData and passed through unchanged to
	 * VehicleInfoActivity.
	 */
	private int selectRole;// 角色

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private ImageView ivTitleLeft;
	/**
	 * One loading dialog is shared by GetIdentifyCode and VerifyIdentifyCode; each shows it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private Dialog mLoadingDialog;// 提示用

	private LinearLayout llUserLogin;
	private Button btnSendVerificationCode;

	private EditText etUserLoginName;
	private EditText etUserLoginPassword;

	private RadioButton rbAgree;
	private EditText etPwd1;
	private EditText etPwd2;

	private TextView tvLicense1;
	private TextView tvLicense2;

	private String userPhone;
	private String verification;
	private String password;

	/**
	 * Seconds left before another code can be requested; the runnable resets it to 60 when it
	 * reaches 0.
	 */
	private int recLen = 60;
	Handler handler = new Handler();

	/**
	 * Agreement dialog whose content view is mPhotoView, inflated in initLayout; it is shown only
	 * by GetUrl after a successful fetch.
	 */
	private Dialog mPhotoDialog;
	private View mPhotoView;

	private TextView tvAgree;
	private TextView tvCancel;
	private WebView wvWeb;
	/**
	 * url1 is the service agreement and url2 the privacy policy; they start as string resources
	 * and GetUrl may overwrite them.
	 */
	private String url1;
	private String url2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending countdown tick so it cannot touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);

		tvTitleLeft.setText("返回");
		tvTitleName.setText("注册");
		ivTitleLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_left_2));
	}

	@Override
	public void initLayout() {
		llUserLogin = (LinearLayout) findViewById(R.id.llUserLogin);
		btnSendVerificationCode = (Button) findViewById(R.id.btnSendVerificationCode);

		etUserLoginName = (EditText) findViewById(R.id.etUserLoginName);
		etUserLoginPassword = (EditText) findViewById(R.id.etUserLoginPassword);

		rbAgree = (RadioButton) findViewById(R.id.rbAgree);
		etPwd1 = (EditText) findViewById(R.id.etPwd1);
		etPwd2 = (EditText) findViewById(R.id.etPwd2);

		tvLicense1 = (TextView) findViewById(R.id.tvLicense1);
		tvLicense2 = (TextView) findViewById(R.id.tvLicense2);

		mPhotoView = View.inflate(mContext, R.layout.dialog_register_agree, null);

		tvAgree = (TextView) mPhotoView.findViewById(R.id.tvAgree);
		tvCancel = (TextView) mPhotoView.findViewById(R.id.tvCancel);

		wvWeb = (WebView) mPhotoView.findViewById(R.id.wvWeb);
	}

	@Override
	public void initClick() {
		llTitleLeft.setOnClickListener(this);

		btnSendVerificationCode.setOnClickListener(this);
		llUserLogin.setOnClickListener(this);

		tvLicense1.setOnClickListener(this);
		tvLicense2.setOnClickListener(this);

		tvAgree.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mContext = this;
		mLoadingDialog = new DialogUtil(mContext).loading();

		// 角色
		selectRole = getIntent().getExtras().getInt("selectRole");

		if (DEBUG) {
			etPwd1.setText("123456");
			etPwd2.setText("123456");

			etUserLoginName.setText("13800000000");
			etUserLoginPassword.setText("123456");
		}

		url1 = getResources().getString(R.string.yhfwxy);
		url2 = getResources().getString(R.string.yszc);

		// If this request fails or returns no list, the agreement dialog never appears and the
		// user must tick rbAgree by hand.
		new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendVerificationCode: {
			userPhone = etUserLoginName.getText().toString();// 电话号码
			if (ValueUtils.isStrNotEmpty(userPhone)) {
				if (ValueUtils.isPhoneRight(userPhone)) {// 格式正确

					// The button stays disabled for the full countdown even if the code request
					// fails; only the runnable re-enables it.
					btnSendVerificationCode.setEnabled(false);
					new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// The first tick comes one second later, so the label first reads "59秒"; the
					// runnable then reposts itself.
					handler.postDelayed(runnable, 1000);// 每秒执行一次runnable.

				} else {
					ToastTool.toastByString(mContext, "请确认电话号码格式正确");
				}
			} else {
				ToastTool.toastByString(mContext, "请填写电话号码");
			}
			break;
		}

		case R.id.llTitleLeft: {
			finish();
			break;
		}

		case R.id.llUserLogin: {
			// Checks run in a fixed order: agreement, phone, code, first password, second
			// password, match. Only the first failure is toasted.
			if (rbAgree.isChecked()) {
				userPhone = etUserLoginName.getText().toString();
				verification = etUserLoginPassword.getText().toString();
				String psw1 = etPwd1.getText().toString();
				String psw2 = etPwd2.getText().toString();
				// Assigned before validation; it is used only once both entries are non-empty and
				// equal.
				password = psw1;

				if (ValueUtils.isStrEmpty(userPhone)) {
					ToastTool.toastByString(mContext, "请填写电话号码");
				} else if (ValueUtils.isStrEmpty(verification)) {
					ToastTool.toastByString(mContext, "请填写电话号码短信验证码");
				} else if (ValueUtils.isStrEmpty(psw1)) {
					ToastTool.toastByString(mContext, "请设置密码");
				} else if (ValueUtils.isStrEmpty(psw2)) {
					ToastTool.toastByString(mContext, "请设置密码");
				} else if (!psw1.equals(psw2)) {
					ToastTool.toastByString(mContext, "两次密码不一致");
				} else {
					// In DEBUG builds the SMS code is not checked with the server and the next
					// screen opens directly.
					if (DEBUG) {// 跳过验证码
						Intent it = new Intent(mContext, VehicleInfoActivity.class);
						it.putExtra("userPhone", userPhone);
						it.putExtra("password", password);
						it.putExtra("selectRole", selectRole);
						startActivity(it);
					} else {
						// 验证码
						new VerifyIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			} else {
				ToastTool.toastByString(mContext, "请同意软件使用信息服务协议");
			}
			break;
		}

		case R.id.tvAgree: {
			mPhotoDialog.dismiss();
			// Accepting in the dialog has the same effect as ticking the agreement radio button by
			// hand.
			rbAgree.setChecked(true);
			break;
		}

		case R.id.tvCancel: {
			mPhotoDialog.dismiss();
			break;
		}

		case R.id.tvLicense1: {
			Intent it = new Intent(mContext, CommonWebActivity.class);
			it.putExtra("title", "用户服务协议");
			it.putExtra("url", url1);
			it.putExtra("hastitlebar", 1);
			startActivity(it);
			break;
		}

		case R.id.tvLicense2: {
			Intent it = new Intent(mContext, CommonWebActivity.class);
			it.putExtra("title", "隐私政策");
			it.putExtra("url", url2);
			it.putExtra("hastitlebar", 1);
			startActivity(it);
			break;
		}
		}

	}

	/**
	 * 获取验证码----异步任务类
	 */
	private class GetIdentifyCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;

			String url = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/validate-code/register";

			HttpUtil httpUtil = new HttpUtil();

			JSONObject jb = new JSONObject();
			try {
				// The request body is JSON of the form {"mobile": phone}, using the phone captured
				// in onClick.
				jb.put("mobile", userPhone);

				LogUtil.Log("用户注册获取验证码: " + url + "参数: " + jb.toString());
				// On an IOException or JSONException, json stays null, and onPostExecute shows the
				// generic failure toast.
				json = httpUtil.httpPostConnection(url, jb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.Log("用户注册获取验证码JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValueUtils.isStrNotEmpty(json)) {
				JsonAnalysisTool jat = new JsonAnalysisTool();

				// A server "code" of 0 means success; any other value is shown together with the
				// server's "desc" text.
				int code = jat.getIntValueByKey(json, "code");
				if (code == 0) {
					ToastTool.toastByString(mContext, "短信验证码已发送");
				} else {
					String desc = jat.getStrValueByKey(json, "desc");

					ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
				}
			} else {
				ToastTool.toastByString(mContext, "短信验证码发送失败");
			}
			mLoadingDialog.dismiss();
		}

	}

	/**
	 * 验证验证码----异步任务类
	 */
	private class VerifyIdentifyCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;

			String url = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/validate-code/validate/" + Uri.encode(userPhone) + "/" + Uri.encode(verification);

			HttpUtil httpUtil = new HttpUtil();

			try {
				JSONObject jb = new JSONObject();

				// The body is the empty object "{}"; all data is in the URL.
				json = httpUtil.httpPostConnection(url, jb.toString());
				LogUtil.Log("验证验证码: " + url + "参数: " + jb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("验证验证码JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValueUtils.isStrNotEmpty(json)) {
				JsonAnalysisTool jat = new JsonAnalysisTool();

				int code = jat.getIntValueByKey(json, "code");
				// On success this activity is not finished, so Back from VehicleInfoActivity
				// returns to the filled-in form.
				if (code == 0) {
					Intent it = new Intent(mContext, VehicleInfoActivity.class);
					it.putExtra("userPhone", userPhone);
					it.putExtra("password", password);
					it.putExtra("selectRole", selectRole);
					startActivity(it);
				} else {
					String desc = jat.getStrValueByKey(json, "desc");

					ToastTool.toastByString(mContext, "短信验证码错误:" + desc);
				}
			} else {
				ToastTool.toastByString(mContext, "请稍后再试");
			}
			mLoadingDialog.dismiss();
		}

	}

	/**
	 * 计时器
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Trace: 60 goes to 59 on the first tick and shows "59秒"; on the 60th tick it reaches
			// 0 and the button is restored.
			recLen--;
			if (recLen <= 0) {

				btnSendVerificationCode.setEnabled(true);
				btnSendVerificationCode.setText("获取验证码");
				// The runnable is not reposted in this branch, so this call only guards against a
				// stray queued copy.
				handler.removeCallbacks(runnable);
				// Reset so the next request starts a fresh 60-second countdown.
				recLen = 60;
			} else {
				btnSendVerificationCode.setText(recLen + "秒");
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 获取数据
	 */
	private class GetUrl extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;

			String url = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/user-center/url";

			HttpUtil httpUtil = new HttpUtil();

			try {
				// No form parameters are sent; the endpoint is called with an empty list.
				ArrayList parameter = new ArrayList<>();

				json = httpUtil.httpPost(url, parameter);
				LogUtil.Log("url地址: " + url + "参数: " + parameter.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("url地址-JSON数据: " + json);

			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValueUtils.isStrNotEmpty(json)) {
				JsonAnalysisTool jat = new JsonAnalysisTool();
				// Reads the "data" array into maps keyed by the fields named in
				// UrlJsonEntity.UrlListJson.
				List<Map<String, Object>> listData = jat.getJsonToData(json, null, "data",
						UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
				if (ValueUtils.isListNotEmpty(listData)) {

					for (Map<String, Object> singleData : listData) {
						// Entries are matched by their display name; other names are ignored, and
						// a repeated name keeps the last URL.
						if (singleData.get("name").toString().equals("用户服务协议")) {
							url1 = singleData.get("url").toString();
						} else if (singleData.get("name").toString().equals("隐私政策")) {
							url2 = singleData.get("url").toString();
						}
					}

					// The dialog's WebView shows the privacy policy URL, which is the server's
					// value if one was returned.
					wvWeb.loadUrl(url2);
					// Showing a dialog for a finishing activity fails on Android, so it is skipped
					// when the user has already left.
					if (!isFinishing()) {
						mPhotoDialog.show();
					}

				} else {
					LogUtil.Log("没有获得url信息");
				}
			} else {
				LogUtil.Log("没有获得url信息");
			}

		}
	}
}
