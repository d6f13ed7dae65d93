/*
 * Shows the registration-explanation page in a web view and leads on to role selection. initData
 * sets up the web view for JavaScript, zoom and fit-to-width layout. A background task then
 * fetches the server's list of named URLs and loads the entry named 注册说明 into the view. The Next
 * button opens ChooseRoleActivity, and the title-bar back area finishes this screen.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyvovex.carrier.R;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.UrlJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 注册说明
 */
public class LoginIntroduceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 私有成员变量
	 */
	private Dialog mLoadingDialog;

	/**
	 * 视图变量命名
	 */
	private LinearLayout llNext;
	private WebView wvOrgPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_introduce);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {
		llNext = (LinearLayout) findViewById(R.id.llNext);
		wvOrgPage = (WebView) findViewById(R.id.wvOrgPage);
	}

	@Override
	public void initClick() {
		// The back area has no field, so its view is looked up directly to attach the listener.
		findViewById(R.id.llTitleLeft).setOnClickListener(this);
		llNext.setOnClickListener(this);
	}

	// 获取网络数据
	@Override
	public void initData() {
		mContext = this;

		mLoadingDialog = new DialogUtil(mContext).loading();
		// The settings are applied before GetUrl starts, so the page loads with them in effect.
		wvOrgPage.getSettings().setJavaScriptEnabled(true);// 支持js代码  
		wvOrgPage.getSettings().setSupportZoom(true); // 支持缩放

		wvOrgPage.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		wvOrgPage.getSettings().setUseWideViewPort(true);// 自适应屏幕

		// With a wide viewport and overview mode, the page opens zoomed out to fit its width, and
		// SINGLE_COLUMN reflows content into the screen width.
		wvOrgPage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvOrgPage.getSettings().setLoadWithOverviewMode(true);
		new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.llNext:
				// This screen stays on the back stack beneath role selection.
				Intent intent =  new Intent(mContext , ChooseRoleActivity.class);
				startActivity(intent);
				break;
			case R.id.llTitleLeft:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 功能：获取网页url
	 */
	private class GetUrl extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// url and Arguments
			String httpUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/url";
			// result
			String json = null;
			// Http
			HttpUtil httpUtil = new HttpUtil();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// 返回url接口的结果
				json = httpUtil.httpPost(httpUrl, nameValuePairs);
				LogUtil.Log("url地址: " + httpUrl + "参数: " + nameValuePairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// LogCat
			LogUtil.Log("url地址-JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValueUtils.isStrNotEmpty(json)) {
				JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
				List<Map<String, Object>> listDatas = jsonAnalysisTool.getJsonToData(json, null, "data",
						UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
				if (ValueUtils.isListNotEmpty(listDatas)) {
					for (Map<String, Object> mapTem : listDatas) {
						// Every entry with this name triggers loadUrl, so with duplicates the last
						// one wins; if none matches, the web view stays blank.
						if (mapTem.get("name").toString().equals("注册说明")) {
							String url1 = mapTem.get("url").toString();
							wvOrgPage.loadUrl(url1);
						}
					}
				} else {
					LogUtil.Log("没有获得url信息");
				}
			} else {
				// LogCat
				LogUtil.Log("没有获得url信息");
			}
		}
	}
}
