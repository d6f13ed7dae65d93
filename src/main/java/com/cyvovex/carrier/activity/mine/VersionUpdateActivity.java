/*
 * Shows the installed app version and checks it against the latest Android version that the server
 * publishes. Each onResume writes versionName into both version labels, stores versionCode in the
 * version field and, if the network is up, starts InitVersion. InitVersion fetches the version
 * JSON off the main thread, then fills the labels, stores the download url and sets tvTitle to one
 * of two messages. A tap on the check row uses tvTitle's text and the url field to choose between
 * a toast and opening the url.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvovex.carrier.R;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft, tvTitleName;

	private TextView tvVersionCode;
	private Dialog mLoadingDialog;
	private RelativeLayout rlVersionUpdateCheck;

	/**
	 * Download address from the last successful fetch; only InitVersion.onPostExecute assigns it,
	 * so until then it is null.
	 */
	private String url;
	private TextView tvVersionUpdateCode;
	private TextView tvTitle;
	private TextView tvInfo;

	/**
	 * Installed versionCode, set in onResume and compared with the server's versionCode when the
	 * fetch completes.
	 */
	private int version;
	private final int BASIC_PERMISSION_REQUEST_CODE = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_version_update);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen repeats the server check; a failed
		// package lookup is only printed and skips the fetch.
		try {
			String versionName = getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
			tvVersionCode.setText("v " + versionName);
			tvVersionUpdateCode.setText("v " + versionName);
			version = getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
			if (HttpUtil.checkNetWorkStatus(mContext)) {
				new InitVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastTool.toastByNoAvailableNetwork(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);

		tvTitleLeft.setText("返回");
		tvTitleName.setText("版本更新");


		tvTitleLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_blue));
	}


	@Override
	public void initLayout() {
		tvVersionCode = (TextView) findViewById(R.id.tvVersionCode);
		rlVersionUpdateCheck = (RelativeLayout) findViewById(R.id.rlVersionUpdateCheck);
		tvVersionUpdateCode = (TextView) findViewById(R.id.tvVersionUpdateCode);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
	}

	@Override
	public void initClick() {
		llTitleLeft.setOnClickListener(this);
		rlVersionUpdateCheck.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mContext = this;
		mLoadingDialog = new DialogUtil(mContext).loading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:

				finish();
				break;
			case R.id.rlVersionUpdateCheck:
				// The label text written in onPostExecute doubles as the up-to-date flag, so this
				// string must match it exactly.
				if (tvTitle.getText().toString().equals("已经是最新版本")) {
					ToastTool.toastByString(mContext, "已是最新版本");
				} else if (ValueUtils.isStrEmpty(url)) {
					ToastTool.toastByQueryDataFailure(mContext);
				} else if (HttpUtil.checkNetWorkStatus(mContext)) {
					// open the download address in an external viewer
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);

				} else {
					ToastTool.toastByNoAvailableNetwork(mContext);
				}

				break;
		}
	}

	private class InitVersion extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// This local url is the request endpoint and hides the download url field.
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/app-version/android";
			HttpUtil data = new HttpUtil();

			// Holds the raw JSON response text and hides the int version field that onPostExecute
			// compares against; it stays null if the request throws.
			String version = null;
			try {
				ArrayList params1 = new ArrayList<>();
				version = data.httpGet(url, params1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("JSON数据: " + version);

			return version;
		}

		@Override
		protected void onPostExecute(String result) {


			// Expects a top-level "data" object with url, versionCode, versionShow and updateMsg;
			// a response that isStrNotEmpty rejects leaves the labels and url unchanged and shows
			// a failure toast.
			if (ValueUtils.isStrNotEmpty(result)) {
				String data = new JsonAnalysisTool().getStrValueByKey(result, "data");

				//地址
				url = new JsonAnalysisTool().getStrValueByKey(data, "url");
				//版本号
				int versionCode = new JsonAnalysisTool().getIntValueByKey(data, "versionCode");
				//版本名称
				String versionShow = new JsonAnalysisTool().getStrValueByKey(data, "versionShow");
				//更新信息
				String updateMsg = new JsonAnalysisTool().getStrValueByKey(data, "updateMsg");


				tvVersionUpdateCode.setText(versionShow);
				tvInfo.setText(updateMsg);

				// Only a strictly greater server code counts as an update: server 12 against
				// installed 11 shows the update prompt, and 11 against 11 shows up to date.
				if (versionCode > version) {
					tvTitle.setText("有新版本，点击更新");
				} else {
					tvTitle.setText("已经是最新版本");
				}
			} else {
				ToastTool.toastByQueryDataFailure(mContext);
			}
			// Dismissed after both branches, so the dialog shown in onPreExecute closes either
			// way.
			mLoadingDialog.dismiss();
		}

	}
}
