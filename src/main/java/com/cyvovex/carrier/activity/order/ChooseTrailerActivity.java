/*
 * Shows the user's semitrailers in a list and returns the chosen one to the caller. initData
 * starts an AsyncTask that fetches the list from the server with the stored access token, but only
 * when the network is up. onPostExecute parses the reply into maps, keeps them in mListData and
 * hands them to the adapter. A tap on a row puts that row's id into the result intent as
 * trailerID, sets RESULT_OK and closes the screen. Back and the title's left area close it without
 * setting a result.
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
import com.cyvovex.carrier.adapter.TrailerListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.TrailerJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 选择挂车
public class ChooseTrailerActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private Button btnDone;
    private ImageView ivTitleLeft;
    private LinearLayout llTitleLeft;
    private ListView lvList;
    private TextView tvTitleLeft;
    private TextView tvTitleName;

    private TrailerListAdapter mDriverListAdapter;
    /**
     * Rows behind the list. It starts empty and is replaced by the parsed reply, the same list
     * given to the adapter, so a tapped position indexes it directly.
     */
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;
    private Map<String, Object> map;
    private String checkID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_trailer);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);

        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleName.setText("补全选择挂车");
	}

	@Override
	public void initLayout() {
        btnBack = (Button) findViewById(R.id.btnBack);// 返回
        btnDone = (Button) findViewById(R.id.btnDone);// 提交

        lvList = (ListView) findViewById(R.id.lvList);
	}

	@Override
	public void initClick() {
        llTitleLeft.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // 列表点击事件
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the id travels back, and the caller reads it from the trailerID extra after
                // a RESULT_OK result.
                intent.putExtra("trailerID", mListData.get(position).get("id").toString());
                ((ChooseTrailerActivity) mContext).setResult(RESULT_OK, intent);
                ((ChooseTrailerActivity) mContext).finish();
            }
        });
	}

	@Override
	public void initData() {
        mContext = this;
        // Shown by GetListData before the request and dismissed after every outcome in
        // onPostExecute.
        mLoadingDialog = new DialogUtil(mContext).loading();

        mListData = new ArrayList<Map<String, Object>>();

        mDriverListAdapter = new TrailerListAdapter(mContext);
        // lvList is looked up in initLayout, so that hook must have run before this line.
        lvList.setAdapter(mDriverListAdapter);

        // 查询数据任务
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            // Both back controls fall through to the same finish with no result set, so the caller
            // gets RESULT_CANCELED.
            case R.id.llTitleLeft:
                finish();
                break;

        }
	}

    // 连接网络 查询挂车列表
    private class GetListData extends AsyncTask<String, Void, String> {
        // 请求前的准备
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        // 请求时的处理
        @Override
        protected String doInBackground(String... arg0) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/semitrailers";
            HttpUtil mHttpUtil = new HttpUtil();
            String result = null;

            try {
                SharedPreferences UserInfoSP = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String mAccessToken = UserInfoSP.getString("access_token", "");
                String mTokenType = UserInfoSP.getString("token_type", "");

                // The request carries no parameters; the empty list is only logged and passed
                // through.
                ArrayList params = new ArrayList<>();

                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + params.toString());
                // The header value joins type and token with a space, e.g. type Bearer and token
                // abc123 give "Bearer abc123"; with nothing stored it is a lone space.
                result = mHttpUtil.httpGet(url, params, mTokenType + " " + mAccessToken);
            } catch (Exception e) {
                // Any failure leaves result null, which onPostExecute handles like an empty reply.
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + result);
            return result;
        }

        // 请求后的处理
        @Override
        protected void onPostExecute(String result) {
            // Success needs a non-empty body, code 0 and at least one parsed row; every other case
            // shows the same query-failure toast.
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                if (code == 0) {
                    String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                    // Rows come from the content array inside data, each mapped through
                    // TrailerJsonEntity.TrailerInfoJson. mListData is replaced before the
                    // emptiness check, so an empty parse leaves no rows.
                    mListData = new JsonAnalysisTool().getJsonToData(data, null, "content", TrailerJsonEntity.TrailerInfoJson, TrailerJsonEntity.TrailerInfoJson);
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
            // Reached after every branch, so the dialog shown in onPreExecute always closes.
            mLoadingDialog.dismiss();
        }
    }
}
