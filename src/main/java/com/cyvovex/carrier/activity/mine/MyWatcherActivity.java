/*
 * Lists the carrier's escort staff in a pull-to-refresh list and opens MineWatcherInfoActivity to
 * add an entry or view one. initData reads the page settings and starts GetListData. Pulling down
 * resets to page 1 and clears the rows, pulling up moves to the next page, and a RESULT_OK from
 * the detail screen reloads from page 1; each of these runs the same task. GetListData fetches
 * with the stored token, parses the reply into row maps for the adapter, and steps the page number
 * back when a load fails or comes back empty. A scroll listener tracks scroll direction only to
 * pick the pull labels.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Context;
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
import com.cyvovex.carrier.adapter.DriverListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.WatcherJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWatcherActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private TextView tvTitleName;
    private TextView tvTitleLeft;
    private LinearLayout llTitleLeft;
    private TextView tvTitleRight;
    private LinearLayout llTitleRight;
    private PullToRefreshListView ptrlvList;

    private DriverListAdapter mDriverListAdapter;
    /**
     * Rows on screen. Each successful parse in GetListData replaces this list outright, and its
     * size decides whether the add button may open the add screen.
     */
    private List<Map<String, Object>> mListData;

    /**
     * Shown in GetListData.onPreExecute and dismissed in onPostExecute, so one load covers the
     * screen until it finishes.
     */
    private Dialog mLoadingDialog;
// -------------PullToRefresh---------------------------------------------------------
    private int mPageNumber;    // 页数
    /**
     * Read from settings in initData with a default of 20; pull-down and a returned result both
     * reset it to 20.
     */
    private int mPageSize;      // 每页条数
    /**
     * True while a load started by a pull gesture or a returned result is running, so
     * onPostExecute knows to call onRefreshComplete and clear it.
     */
    private boolean isRefresh = false;  // 是否刷新
    /**
     * Set by the scroll listener, true after the list moved toward later rows; it only selects
     * label text.
     */
    private boolean isRefreshUp = false;  // 是否上拉刷新
    /**
     * First visible position at the last scroll-state change, kept to compare against the next
     * one.
     */
    private int mLastFirstVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before anything
        // super.onCreate runs.
        setContentView(R.layout.activity_common_list);
        mLastFirstVisibleItem = 0;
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

        tvTitleName.setText("我的押运员");
        tvTitleRight.setText("添加");
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // BOTH lets the same list pull down to refresh and pull up to load more. The end that
        // was pulled decides which of the two onRefresh runs.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llTitleRight.setOnClickListener(this);
        ptrlvList.setOnItemClickListener(this);
        ptrlvList.setOnRefreshListener(this);

        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (view.getId() == view.getId()) {
                    // Direction comes from comparing first visible positions, e.g. last 0 and now
                    // 5 sets isRefreshUp true, now 2 after 5 sets it false, and an equal value
                    // leaves it unchanged.
                    final int currentFirstVisibleItem = view.getFirstVisiblePosition();//获取第一个显示出来的索引
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        isRefreshUp = true;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        isRefreshUp = false;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Labels are reset on every scroll callback, so the pull hint always matches the
                // last detected direction.
                if (isRefreshUp) {
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");// 刚下拉时
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");// 下来达到一定距离时，显示的提示
                } else {
                    ptrlvList.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");// 刷新时
                    ptrlvList.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 刚下拉时
                    ptrlvList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");// 下来达到一定距离时，显示的提示
                }

            }
        });
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<Map<String, Object>>();
        // With no saved values the list starts at page 1 with 20 rows per page.
        SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        mPageNumber = sp.getInt("page_number", 1);
        mPageSize = sp.getInt("page_size", 20);

        mDriverListAdapter = new DriverListAdapter(mContext);
        ptrlvList.setAdapter(mDriverListAdapter);
        // Offline, only a toast is shown and the list stays empty until a pull or a returned
        // result retries.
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
                // Only one entry may exist, so any row blocks adding; otherwise the add screen
                // opens with total 0 and request code 0, which onActivityResult checks.
                if (mListData.size() >= 1) {
                    ToastTool.toastByString(mContext, "只准绑定一条数据，如需更新，请删除后再添加");
                } else {
                    Intent intent = new Intent(mContext, MineWatcherInfoActivity.class);
                    intent.putExtra("total", mListData.size());
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // PULL_FROM_END is the pull-up gesture. When offline, the page increment is undone and
        // onRefreshComplete is called so the indicator does not stay spinning.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 上拉加载更多 
            isRefresh = true;
            mPageNumber++;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                mPageNumber--;
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        } else {
            // 下拉刷新更新
            mPageNumber = 1;
            // Pull from the start restarts at page 1 with 20 rows; rows are cleared only when a
            // request will actually go out, so offline the old rows stay visible.
            mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                mListData.clear();
                mDriverListAdapter.setData(mListData);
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
        Intent intent = new Intent(mContext, MineWatcherInfoActivity.class);
        // The pull-to-refresh list puts its loading header above the rows, so the clicked position
        // is one past the index in mListData.
        intent.putExtra("id", mListData.get(position - 1).get("id").toString());
        intent.putExtra("idCardCode", mListData.get(position - 1).get("idCardCode").toString());
        intent.putExtra("total", mListData.size());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log(requestCode + "-" + resultCode);
        // Only request code 0 with RESULT_OK reloads, using the same reset as a pull-down.
        if (resultCode == RESULT_OK && requestCode == 0) {
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                mListData.clear();
                mDriverListAdapter.setData(mListData);
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
            }
        }
    }

    /**
     * Loads one page of escort rows on a pool thread and applies it to the adapter on the UI
     * thread.
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The full address is the server_url resource followed by the fixed list path.
            String baseURL = getResources().getString(R.string.server_url);
            String urlPath = "/api/carrier/v1/supercargos";
            String url = baseURL + urlPath;

            HttpUtil hu = new HttpUtil();
            String jsonData = null;

            try {

                SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                // Missing token values become empty strings; the header value joins type and token
                // with a space, e.g. "Bearer abc".
                String accessToken = sp.getString("access_token", "");
                String tokenType = sp.getString("token_type", "");

                // The parameter list goes out empty, so the request carries no query values.
                ArrayList ps = new ArrayList();
                LogUtil.Log("获取押运员列表-地址: " + url + ", 参数: " + ps.toString());
                jsonData = hu.httpGet(url, ps, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("获取押运员列表-JSON数据: " + jsonData);
            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                final String mResultData = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // Rows come from the "content" array inside the "data" object, each mapped by the
                // WatcherInfoJson key set.
                mListData = new JsonAnalysisTool().getJsonToData(mResultData, null, "content", WatcherJsonEntity.WatcherInfoJson, WatcherJsonEntity.WatcherInfoJson);

                // An empty parse steps the page back, e.g. page 3 returning nothing leaves 2, so
                // the next pull-up asks for page 3 again; the adapter still receives the empty
                // list.
                if (ValueUtils.isListEmpty(mListData)) {
                    if (mPageNumber > 1) {
                        mPageNumber--;
                    }
                    LogUtil.Log("json数据解析错误或已无数据");
                }

                mDriverListAdapter.setData(mListData);
            } else {
                // A null or empty reply shows a failure toast and steps the page back the same
                // way, leaving the rows as they were.
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) {
                    mPageNumber--;
                }
            }

            // Only loads started by a pull or a returned result close the pull indicator.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            mLoadingDialog.dismiss();
        }

    }

}
