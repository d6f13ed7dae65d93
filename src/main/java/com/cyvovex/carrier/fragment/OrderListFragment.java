/*
 * Shows one tab of the carrier's own orders as a pull-to-refresh list that pages through the
 * carrier-order endpoint. index comes from the fragment arguments; it is sent as the type
 * parameter and stamped on every row for the adapter. Pull-down empties mListData and reloads page
 * 1; pull-up asks for the next page, and GetListData appends it to the same list, stepping
 * mPageNumber back when a page fails or comes back empty. isRefresh marks loads started by a pull,
 * so only those end the pull animation.
 */
package com.cyvovex.carrier.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.order.OrderDetailActivity;
import com.cyvovex.carrier.adapter.OrderListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.json.OrderJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Paged list of the carrier's own orders for one tab: 0 待处理, 1 进行中, 2 已完成.
 * Tapping a row opens its OrderDetailActivity.
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Tab number 0 to 2; without arguments it is 0.
     */
    private int index;

    private PullToRefreshListView ptrlvList;
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;

    private RelativeLayout rlTitleLayout;

    /**
     * mPageNumber counts from 1; mPageSize is the limit sent per request.
     */
    private int mPageNumber, mPageSize;
    private OrderListAdapter mOrderListAdapter;

    /**
     * isRefresh stays true while a pull-started load is pending. isRefreshUp holds the last scroll
     * direction and picks the pull labels. mLastFirstVisibleItem is the first visible row at the
     * last scroll-state change.
     */
    private boolean isRefresh = false;
    private boolean isRefreshUp = false;
    private int mLastFirstVisibleItem = 0;

    /**
     * sectionNumber becomes index, the tab sent to the server and put into every row.
     */
    public static OrderListFragment newInstance(int sectionNumber) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        } else {
            index = 0;
        }
        mContext = getContext();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Uses the shared list layout, whose title bar initTitle hides.
        view = inflater.inflate(R.layout.activity_common_list, null);
        return view;
    }

    @Override
    public void initTitle() {
        rlTitleLayout = (RelativeLayout) view.findViewById(R.id.rlTitleLayout);
        rlTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.ptrlvList);
        // BOTH enables pull-down and pull-up; both reach onRefresh, which tells them apart by the
        // current mode.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListData = new ArrayList<Map<String, Object>>();
        mLoadingDialog = new DialogUtil(mContext).loading();

        SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // The first load uses page_number and page_size from settings, defaulting to 1 and 20;
        // pull-down resets to 1 and 20 directly.
        mPageNumber = settings.getInt("page_number", 1);
        mPageSize = settings.getInt("page_size", 20);

        mOrderListAdapter = new OrderListAdapter(mContext);
        ptrlvList.setAdapter(mOrderListAdapter);

        // Without a network only a toast is shown, and the list stays empty until the next pull.
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void initClick() {
        ptrlvList.setOnItemClickListener(this);

        ptrlvList.setOnRefreshListener(this);
        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Compared only when the scroll state changes: moving the first visible row from 0
                // to 5 sets isRefreshUp, and onScroll then shows the load-more labels.
                final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    isRefreshUp = true;
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    isRefreshUp = false;
                }
                mLastFirstVisibleItem = currentFirstVisibleItem;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
    public void onClick(View view) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads the next page; pull-down reloads page 1 into an emptied list.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Page 3 becomes 4. Without a network it goes back to 3 and the pull animation ends at
            // once.
            isRefresh = true;
            mPageNumber += 1;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                mPageNumber--;
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        } else {
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;

            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // Cleared and handed to the adapter before the request, so the old rows vanish
                // right away.
                mListData.clear();
                mOrderListAdapter.setData(mListData);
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
        // position counts the list's header row, so position 1 is mListData index 0.
        if (position < 1 || position > mListData.size()) {
            // Header and footer positions are ignored.
            return;
        }
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        // The row's id goes to the detail screen as carrierID.
        intent.putExtra("carrierID", mListData.get(position - 1).get("id").toString());
        startActivity(intent);
    }

    /* 获取数据 */
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            String uri = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/order-centre/carrier-order";
            HttpUtil http = new HttpUtil();

            try {
                SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String accessToken = settings.getString("access_token", "");
                String tokenType = settings.getString("token_type", "");

                List<NameValuePair> params_http = new ArrayList<NameValuePair>();
                // Page 2 with limit 20 asks for this tab's orders 21 to 40.
                params_http.add(new BasicNameValuePair("limit", String.valueOf(mPageSize)));
                params_http.add(new BasicNameValuePair("page", String.valueOf(mPageNumber)));
                // 页签: 0 待处理, 1 进行中, 2 已完成
                params_http.add(new BasicNameValuePair("type", String.valueOf(index)));
                LogUtil.Log("获取数据-地址: " + uri + ", 参数: " + params_http.toString());

                // Any exception leaves json null, which onPostExecute treats as a failure.
                json = http.httpGet(uri, params_http, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                // Rows come from data.content, parsed with the OrderListJson field set.
                List<Map<String, Object>> mList = new JsonAnalysisTool().getJsonToData(data, null, "content", OrderJsonEntity.OrderListJson, OrderJsonEntity.OrderListJson);

                if (ValueUtils.isListNotEmpty(mList)) {
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> map = mList.get(i);
                        // OrderListAdapter picks the row's buttons by the tab.
                        map.put("index", index);
                        mListData.add(map);
                    }
                } else {
                    // An empty page steps the counter back, so asking for page 4, getting nothing,
                    // and returning to 3 makes the next pull-up ask for 4 again. Page 1 is never
                    // lowered.
                    if (mPageNumber > 1) {
                        mPageNumber = mPageNumber - 1;
                    }
                    LogUtil.Log("json数据解析错误或已无数据");
                }
                mOrderListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                // A failed request steps back the same way, so a retry asks for the same page.
                if (mPageNumber > 1) {
                    mPageNumber = mPageNumber - 1;
                }
            }

            // Only pull-started loads end the pull animation; the first load from initData leaves
            // it alone.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }

            // Dismissed on every path, after the list and the pull state are settled.
            mLoadingDialog.dismiss();
        }
    }
}
