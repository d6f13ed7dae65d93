/*
 * Shows the carrier's bound semitrailers in a pull-to-refresh list that the GetListData task loads
 * from the server using the stored token. The base class's setup hooks (initTitle, initLayout,
 * initClick, initData) wire the views, read paging defaults from settings and start the first load
 * if a network is available. Pull gestures, the add button and RESULT_OK returns from
 * MineTrailerInfoActivity all run the same task, whose onPostExecute replaces mListData and hands
 * it to the adapter. The isRefresh flag carries a refresh request through to the task's end, where
 * the list's refresh animation is stopped.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/***
 * 我的挂车
 */
public class MyTrailerActivity extends BaseActivity implements View.OnClickListener, //
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private LinearLayout llTitleLeft, llTitleRight;
    private TextView tvTitleLeft, tvTitleRight, tvTitleName;

    private PullToRefreshListView ptrlvList;
    private TrailerListAdapter mTrailerListAdapter;
    /**
     * Rows as key-value maps parsed from the response; the add button reads its size to enforce
     * the single-trailer rule.
     */
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;

    /**
     * Page counter that starts from settings; pulling up raises it, and an empty or failed load
     * lowers it again, but never below 1.
     */
    private int mPageNumber;
    private int mPageSize;
    /**
     * True from a refresh request until onPostExecute has called onRefreshComplete.
     */
    private boolean isRefresh = false;
    /**
     * Set by the scroll listener from the scroll direction; it only picks the loading-layout
     * labels and never which page is loaded.
     */
    private boolean isRefreshUp = false;
    /**
     * First visible position seen at the last scroll-state change, used as the baseline for the
     * next direction check.
     */
    private int mLastFirstVisibleItem = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so its views are in place for any lookup made
        // during base-class creation.
        setContentView(R.layout.activity_common_list);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
        tvTitleName.setText("我的挂车");
        tvTitleRight.setText("添加");
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // BOTH allows pulling from the top and from the bottom; onRefresh tells the two apart by
        // the current mode.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llTitleRight.setOnClickListener(this);
        ptrlvList.setOnItemClickListener(this);
        ptrlvList.setOnRefreshListener(this);
        // Mark:设置列表的滑动监听
        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == view.getId()) {
                    final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                    // For example, a previous value of 0 and a current value of 5 marks an upward
                    // scroll; equal positions leave the flag as it was.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        // 第一个可见的元素index 大于上一次的  判断为上滑
                        isRefreshUp = true;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        // 第一个可见的元素index 小于上一次的  判断为下滑
                        isRefreshUp = false;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Mark:根据isRefreshUp的改变动态改变刷新headView的特征
                if (isRefreshUp) {
                    // This runs on every scroll callback, so the labels already match the last
                    // direction before the next pull starts.
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");// 上拉加载
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");// 松开刷新

                } else {
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");// 刷新时
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 下拉刷新
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");// 松开刷新


                }
            }
        });


    }

    @Override
    public void initData() {
        mContext = MyTrailerActivity.this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<Map<String, Object>>();

        // 初始化数据
        SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Activity.MODE_PRIVATE);
        // Falls back to page 1 and size 20 when the settings hold no values.
        mPageNumber = preferences.getInt("page_number", 1);
        mPageSize = preferences.getInt("page_size", 20);

        mTrailerListAdapter = new TrailerListAdapter(mContext);
        ptrlvList.setAdapter(mTrailerListAdapter);

        // Without a network no task runs, and the list stays empty until a later refresh.
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // Only one trailer may be bound, so adding is refused while the list holds any
                // row.
                if (mListData.size() >= 1) {
                    ToastTool.toastByString(mContext, "只准绑定一条数据，如需更新，请删除后再添加");
                    return;
                }

                Intent intent = new Intent(mContext, MineTrailerInfoActivity.class);
                // Because of the check above, this extra is always 0 here.
                intent.putExtra("total", mListData.size());
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull direction of this refresh decides the action. Pulling up moves to
        // the next page (1 becomes 2). Pulling down reloads from the start.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The page is raised before the task starts so that onPostExecute can step it back
                // if that page comes back empty or fails.
                mPageNumber++;
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                // No task will run, so the flag is reset and the refresh animation is stopped here
                // instead.
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        } else {
            // A pull from the top resets to the fixed defaults 1 and 20, not to the values read
            // from settings.
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The list is cleared and pushed to the adapter first, so old rows disappear while
                // the reload is running.
                mListData.clear();
                mTrailerListAdapter.setData(mListData);
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, MineTrailerInfoActivity.class);
        // The position counts one leading row ahead of the data, so the row at position 1 maps to
        // index 0 of mListData.
        intent.putExtra("id", mListData.get(position - 1).get("id").toString());
        intent.putExtra("total", mListData.size());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log(requestCode + "-" + resultCode);
        // Both the add button and item clicks use request code 0, so a RESULT_OK from either one
        // reloads from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                mListData.clear();
                mTrailerListAdapter.setData(mListData);
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
            }
        }
    }

    /***
     * 异步联网获取挂车数据
     */
    private class GetListData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog covers the whole request.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-account-semitrailer";
            String result = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Activity.MODE_PRIVATE);
                // If no token is stored, both values are empty and the third argument to httpGet
                // becomes a single space; otherwise it has the form "type token".
                String access_token = preferences.getString("access_token", "");
                String token_type = preferences.getString("token_type", "");
                ArrayList param = new ArrayList<>();
                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + param.toString());
                result = httpUtil.httpGet(url, param, token_type + " " + access_token);
            } catch (Exception e) {
                // Any exception leaves result null, which onPostExecute handles as a failed query.
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                // The rows are read from the "content" array inside the "data" object and mapped
                // by the TrailerInfoJson keys.
                String dataResult = new JsonAnalysisTool().getStrValueByKey(s, "data");
                mListData = new JsonAnalysisTool().getJsonToData(dataResult, null, "content", TrailerJsonEntity.TrailerInfoJson, TrailerJsonEntity.TrailerInfoJson);
                // An empty or unparseable page steps the counter back, for example from 2 to 1,
                // but the empty list is still passed to the adapter below.
                if (ValueUtils.isListEmpty(mListData)) {
                    if (mPageNumber > 1) {
                        mPageNumber--;
                    }
                    LogUtil.Log("json数据解析错误或已无数据");
                }
                mTrailerListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) {
                    mPageNumber--;
                }
            }
            // The flag is cleared before the animation is stopped so that a later load not started
            // by a refresh skips this step.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            // Dismissed on every path, success or failure.
            mLoadingDialog.dismiss();
        }
    }


}
