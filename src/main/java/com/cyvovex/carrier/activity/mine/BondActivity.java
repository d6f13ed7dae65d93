/*
 * Shows the user's bond balance and a paged history of bond records, and opens the pay-in and
 * pay-out screens. GetInfo fetches the balance into total and the text view, and GetListData
 * fetches one page and appends it to mListData, which feeds the adapter. Pull-to-refresh at the
 * top restarts from page 1, and a pull at the bottom asks for the next page. Each list task
 * remembers mListGeneration when it is created and drops its result if the list has been cleared
 * since. mLoads counts running balance and list tasks so that they can share one loading dialog.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.BondHisListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.CashHisJsonEntity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 保证金
 */
public class BondActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Set to BOTH mode in initLayout, so onRefresh is called for pulls from either end.
     */
    private PullToRefreshListView ptrlvList;
    private LinearLayout llTitleLeft, llTitleRight;
    private TextView tvTitleLeft, tvTitleName, tvTitleRight, tvCashOut, tvTotal, tvCashIn;

    /**
     * Holds every row loaded so far, across pages. It is cleared only together with an increment
     * of mListGeneration, so late results from older tasks are never appended to a fresh list.
     */
    private List<Map<String, Object>> mListData;
    private BondHisListAdapter mCashHisListAdapter;
    private Dialog mLoadingDialog;

    /**
     * The last balance parsed by GetInfo, 0 until then. It is passed as the "total" extra to the
     * pay-in and pay-out screens.
     */
    private double total = 0;

    //功能变量
    private boolean isRefresh = false;      //表示用户是否在操作刷新
    /**
     * Set only from scroll direction in onScrollStateChanged, and read only to choose the loading
     * labels. It plays no part in which page is requested.
     */
    private boolean isRefreshUp = false;    //表示用户操作是上拉列表，还是下拉列表
    private int mLastFirstVisibleItem = 0;  //表示上次第一个可视的item
    private int mListGeneration = 0;        //表示列表清空的次数
    /**
     * Raised in onPreExecute and lowered in onPostExecute of GetListData and GetInfo. The shared
     * dialog is dismissed only when it returns to 0.
     */
    private int mLoads = 0;                 //表示正在加载的任务数

    //偏好数据
    private int mPageNumber, mPageSize;         //页数，行数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bond);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        //title
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);

        tvTitleLeft.setText("返回");
        tvTitleName.setText("保证金");
    }

    @Override
    public void initLayout() {
        tvCashOut = (TextView) findViewById(R.id.tvCashOut);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvCashIn = (TextView) findViewById(R.id.tvCashIn);
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // BOTH enables pulling at either end. onRefresh picks refresh or load more from
        // the end that was pulled.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initClick() {
        //点击事件
        llTitleLeft.setOnClickListener(this);
        tvCashOut.setOnClickListener(this);
        tvCashIn.setOnClickListener(this);
        //PulltoListView
        ptrlvList.setOnRefreshListener(this);
        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == view.getId()) {
                    // Compares the first visible row with the one saved at the last scroll-state
                    // change. If the row index grew, the user moved down the list. If it is
                    // unchanged, the previous direction is kept.
                    final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        isRefreshUp = true;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        isRefreshUp = false;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The labels are reset on every scroll callback so the loading text matches the
                // direction of the last scroll.
                if (isRefreshUp) {
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
                } else {
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
                }
            }
        });
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<>();

        //偏好设置数据
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, MODE_PRIVATE);
        // Both values come from stored settings, with defaults of page 1 and 20 rows. These values
        // are read again by every GetListData task when it runs.
        mPageNumber = sharedPreferences.getInt("page_number", 1);
        mPageSize = sharedPreferences.getInt("page_size", 20);

        //listview设置adatper
        mCashHisListAdapter = new BondHisListAdapter(mContext);
        ptrlvList.setAdapter(mCashHisListAdapter);

        //异步任务-数据获取
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.tvCashIn:
                intent = new Intent(mContext, BondInActivity.class);
                // Both screens use request code 0 and get the current balance as a double extra. A
                // RESULT_OK from either one triggers the reload in onActivityResult.
                intent.putExtra("total",total);
                startActivityForResult(intent, 0);
                break;
            case R.id.tvCashOut:
                intent = new Intent(mContext, BondOutActivity.class);
                intent.putExtra("total",total);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful pay-in or pay-out, the balance is fetched again and the history
        // restarts at page 1. The generation bump makes any page load still in flight discard its
        // result instead of appending stale rows to the emptied list.
        if (resultCode == RESULT_OK && requestCode == 0) {
            new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mPageNumber = 1;
            ++mListGeneration;
            mListData.clear();
            mCashHisListAdapter.setData(mListData);
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 刷新事件
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Direction comes from which end was pulled, so only a pull at the bottom counts as
        // "load more".
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            //表示上拉加载
            isRefresh = true;   //表示刷新操作
            // The page number is advanced before the task starts, because GetListData reads
            // mPageNumber when it runs. When offline, it is moved back, so the next pull asks for
            // the same page again.
            mPageNumber = mPageNumber + 1;  //页数加1
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                //异步任务
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                mPageNumber--;
                isRefresh = false;
                // Without this call the pull indicator would keep spinning, since no task runs to
                // complete it.
                ptrlvList.onRefreshComplete();
            }
        } else {
            //下拉加载
            mPageNumber = 1;
            // A pull from the top always reloads 20 rows per page, even if the stored page_size
            // was different.
            mPageSize = 20;
            isRefresh = true;   //表示刷新操作
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The list is cleared only when a request will actually be made. When offline, the
                // rows already shown stay visible.
                ++mListGeneration;
                mListData.clear();
                mCashHisListAdapter.setData(mListData);
                //异步任务
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        }
    }

    /**
     * 获得保证金流水
     * GET-/api/carrier/v1/ccarrier-margins/list
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        /**
         * The initializer runs when the task is created on the UI thread, so it captures the
         * generation current at that moment. For example, a load-more task created in generation 0
         * returns after a pull-to-refresh has moved the counter to 1, so it is ignored.
         */
        private final int mGeneration = mListGeneration;

        @Override
        protected void onPreExecute() {
            mLoads++;
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String json = null;

            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/ccarrier-margins/list";
            HttpUtil httpUtil = new HttpUtil();
            try {

                //获得上下文对象-SharedPreferences对象
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPreferences.getString("access_token", "");
                String token_type = sharedPreferences.getString("token_type", "");

                //封装参数项
                List<NameValuePair> params1 = new ArrayList<>();
                // These values are read on the background thread at run time, so they already
                // include the increment made in onRefresh.
                params1.add(new BasicNameValuePair("limit", String.valueOf(mPageSize)));
                params1.add(new BasicNameValuePair("page", String.valueOf(mPageNumber)));

                //日志输出
                LogUtil.Log("保证金流水列表-地址: " + url + ", 参数: " + params1.toString());

                // The header value is the token type, a space, then the token, each defaulting to
                // empty when not stored. Any exception leaves json null, which onPostExecute
                // treats as a failed query.
                json = httpUtil.httpGet(url, params1, (token_type + " " + access_token));

            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("保证金流水列表-JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // The counter is decremented before the stale check, so a discarded task still counts
            // as finished.
            mLoads--;
            if (mGeneration != mListGeneration) {
                return;
            }

            if (ValueUtils.isStrNotEmpty(result)) {
                // Rows are read from the "content" array inside the top-level "data" value, with
                // field mapping taken from CashHisJsonEntity.BondHisInfoJson.
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                List<Map<String, Object>> list = new JsonAnalysisTool().getJsonToData(
                        data, null,
                        "content",
                        CashHisJsonEntity.BondHisInfoJson,
                        CashHisJsonEntity.BondHisInfoJson
                );
                if (ValueUtils.isListNotEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> item = list.get(i);
                        mListData.add(item);
                    }
                } else {
                    // An empty or unparsable page undoes the earlier increment. For example, if
                    // page 3 comes back empty, mPageNumber returns to 2 and the next pull-up asks
                    // for page 3 again. Page 1 is never decremented below 1.
                    if (mPageNumber > 1) {
                        --mPageNumber;
                    }
                    LogUtil.Log("json数据解析错误");
                }
                //填充数据
                mCashHisListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                //数据请求失败，页码-1
                if (mPageNumber > 1) {
                    --mPageNumber;
                }
            }

            // isRefresh is set only by onRefresh, so the pull indicator is completed only for
            // pull-triggered loads, not for the initial load or the reload after a result.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            // One dialog is shared by every task. initData starts GetListData and GetInfo
            // together, so it is hidden only when neither is still loading.
            if (mLoads == 0) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * POST-/api/carrier/v1/carrier-margin/refund
     * 保证金清退
     */
    private class BondOut extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            // Posts an empty JSON object to the refund endpoint with the same token header format
            // as the other requests. An IOException leaves json null.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-margin/refund";

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = sharedPreferences.getString("access_token", "");
            String token_type = sharedPreferences.getString("token_type", "");
            HttpUtil httpUtil = new HttpUtil();

            try {
                //参数
                JSONObject jsonObject = new JSONObject();
                LogUtil.Log("保证金清退: " + url + "参数: " + jsonObject.toString());

                json = httpUtil.httpPostConnection(url, jsonObject.toString(), (token_type + " " + access_token));
            } catch (IOException e) {
                e.printStackTrace();
            }

            LogUtil.Log("保证金清退: " + json);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // A response code of 0 counts as success and refreshes the balance through GetInfo.
            // Any other code shows the server's "desc" text. This task does not touch mLoads and
            // dismisses the dialog directly.
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                new JsonAnalysisTool().getStrValueByKey(result, "data");

                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * GET-/api/carrier/v1/carrier-margin/surplus
     * 获取余额
     */
    private class GetInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoads++;
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            // The balance request sends no query parameters, only the authorization header. Any
            // exception leaves json null, which is reported as a failed query.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-margin/surplus";

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = sharedPreferences.getString("access_token", "");
            String token_type = sharedPreferences.getString("token_type", "");
            HttpUtil httpUtil = new HttpUtil();
            try {
                //参数
                List<NameValuePair> params1 = new ArrayList<>();
                json = httpUtil.httpGet(url, params1, (token_type + " " + access_token));
                LogUtil.Log("获得余额: " + url + ", 参数: " + params1.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获得余额: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {

                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                if (code == 0) { //操作成功

                    // The balance is the numeric "data" value and is shown through string
                    // concatenation, so a balance of 150 is displayed as "150.0".
                    total = new JsonAnalysisTool().getDoubleValueByKey(result, "data");
                    tvTotal.setText(""+total);

                } else { //失败
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }

            // Shares the countdown with GetListData, so the dialog stays open while a list page is
            // still loading.
            if (--mLoads == 0) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
