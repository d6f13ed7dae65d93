/*
 * Shows the carrier's drivers in a list and returns the tapped driver's id to the caller. initData
 * sets mContext, attaches an empty DriverListAdapter and, when the network is available, starts
 * GetListData, which fetches the driver list with the stored token, parses it into mListData and
 * hands that same list to the adapter. A tap on row n reads the id of mListData entry n, puts it
 * in the result intent as driverID with RESULT_OK and finishes. The back button and the title's
 * left area finish without calling setResult, so the caller sees RESULT_CANCELED.
 */
package com.cyvovex.carrier.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.DriverListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.DriverJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***********************************************************************************************************
 * 类说明: 选择司机
 **********************************************************************************************************/
public class ChooseDriverActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvList;
	private LinearLayout llTitleLeft;
	private ImageView ivTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private Button btnBack, btnDone;
	private Map<String, Object> map;
	private DriverListAdapter mDriverListAdapter;
	/**
	 * The same list object is handed to the adapter, so a row position indexes it directly in
	 * onItemClick.
	 */
	private List<Map<String, Object>> mListData;
	private String checkID;
	private Dialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_driver);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);

		tvTitleName.setText("补全选择司机");
	}

	@Override
	public void initLayout() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDone = (Button) findViewById(R.id.btnDone);
		lvList = (ListView) findViewById(R.id.lvList);
	}

	@Override
	public void initClick() {
		llTitleLeft.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id is converted with toString, so the caller receives it as text whatever
				// type the parser stored.
				intent.putExtra("driverID", mListData.get(position).get("id").toString());
				((ChooseDriverActivity)mContext).setResult(RESULT_OK, intent);
				((ChooseDriverActivity)mContext).finish();
			}
		});
	}

	@Override
	public void initData() {
		// mContext is set here, before the loading dialog and GetListData use it; the item click
		// handler casts it back to this activity.
		mContext = this;
		mLoadingDialog = new DialogUtil(mContext).loading();

		mListData = new ArrayList<Map<String, Object>>();
		mDriverListAdapter = new DriverListAdapter(mContext);
		lvList.setAdapter(mDriverListAdapter);
		// 判断网络是否可用  若有网请求数据
		if (HttpUtil.checkNetWorkStatus(mContext)) {
			// Without a network no request is made and the list stays empty.
			new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastTool.toastByNoAvailableNetwork(mContext);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
			// The back button and the title's left area share one branch.
			case R.id.llTitleLeft:
				finish();
				break;
		}
	}

	/*
	 * 异步任务-获取数据
	 * */
	private class GetListData extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String apiName = "/api/carrier/v1/user-center/driver";
			String addressStr = getResources().getString(R.string.server_url) + apiName;
			String strJson = null;
			HttpUtil httpUtil = new HttpUtil();
			try {
				SharedPreferences sharePref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
				String accessToken = sharePref.getString("access_token", "");
				String tokenType = sharePref.getString("token_type", "");
				// Authorization value is the token type, a space and the access token; with
				// nothing stored it is a single space.
				String token = tokenType + " " + accessToken;

				// The GET request carries no query parameters; the empty list only fills httpGet's
				// parameter.
				ArrayList valueParam = new ArrayList<>();
				LogUtil.Log("获取数据-地址: " + addressStr + ", 参数: " + valueParam.toString());
				strJson = httpUtil.httpGet(addressStr, valueParam, token);
			} catch (Exception e) {
				// Any exception leaves strJson null, which onPostExecute reports as a query
				// failure.
				e.printStackTrace();
			}
			LogUtil.Log("获取数据-JSON数据: " + strJson);
			return strJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// 判断是否解析到数据
			if (ValueUtils.isStrNotEmpty(result)) {
				// An empty response, a non-zero code and an empty parsed list each show the same
				// query-failure toast; the loading dialog is closed after every branch.
				if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
					String strJson = new JsonAnalysisTool().getStrValueByKey(result, "data");
					// 解析数据
					mListData = new JsonAnalysisTool().getJsonToData(strJson, null, "content", DriverJsonEntity.DriverInfoJson, DriverJsonEntity.DriverInfoJson);
					if (ValueUtils.isListNotEmpty(mListData)) {
						mDriverListAdapter.setData(mListData);
					} else {
						LogUtil.Log("json数据解析错误");
						ToastTool.toastByQueryDataFailure(mContext);
					}
				} else {
					ToastTool.toastByQueryDataFailure(mContext);
				}
			} else {
				ToastTool.toastByQueryDataFailure(mContext);
			}
			mLoadingDialog.dismiss();
		}
	}
}
