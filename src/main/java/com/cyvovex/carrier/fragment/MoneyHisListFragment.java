/*
 * Shows one wallet journal as a paged pull-to-refresh list; the section number passed to
 * newInstance picks between two endpoints. initData creates the loading dialog, the adapter and
 * the page state and starts the first GetListData. After that, onRefresh either advances
 * mPageNumber on a pull-up or resets to page 1 and clears the list on a pull-down before starting
 * another. GetListData appends each fetched page to mListData, hands the whole list to the
 * adapter, steps the page back when a fetch brings nothing, and ends the pull gesture through
 * isRefresh. The scroll listener only changes the pull labels.
 */
package com.cyvovex.carrier.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.CashHisListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.json.CashHisJsonEntity;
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
 * 钱包流水列表Fragment
 *
 */
public class MoneyHisListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView ptrlvList; //信息列表

    //Fragment固定参数
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Selects the endpoint in GetListData: 0 for the account journal, 1 for the invest journal.
     */
    private int index;

    //全局变量
    private Dialog mLoadingDialog; //通用读取框
    /**
     * Accumulates every page fetched so far; only a pull-down clears it, and the adapter always
     * receives the whole list.
     */
    private List<Map<String, Object>> mListData; //信息列表数据
    /**
     * True only while a pull-triggered load is pending, so GetListData ends the pull gesture; the
     * first load from initData leaves it false.
     */
    private boolean isRefresh = false; //是否刷新中
    /**
     * Set from the last scroll direction and used only to choose the pull labels in onScroll.
     */
    private boolean isRefreshUp = false; //上拉刷新还是下拉刷新
    private int mLastFirstVisibleItem = 0; //上一次滚动到的位置
    /**
     * 1-based page sent as "page"; it is raised before a pull-up request and lowered again when
     * that request fails or returns nothing.
     */
    private int mPageNumber; //请求页码
    private int mPageSize; //单页行数
    private CashHisListAdapter mCashHisListAdapter;

    /**
     * Stores the section number in the arguments bundle, from which onCreate reads it back into
     * index.
     */
    public static MoneyHisListFragment newInstance(int sectionNumber) {
        MoneyHisListFragment fragment = new MoneyHisListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 (the invest journal) when no arguments were set; with arguments but no
        // stored key, getInt yields 0.
        index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        mContext = getContext();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_common_list, null);
        return view;
    }

    /**
     * The list layout carries its own title bar, which this fragment hides.
     */
    @Override
    public void initTitle() {
        //标题
        RelativeLayout rlTitleLayout = (RelativeLayout) view.findViewById(R.id.rlTitleLayout);
        rlTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.ptrlvList);
        // BOTH allows pull-down to reload and pull-up to load the next page. onRefresh tells the
        // two apart by the end that was pulled.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Page number and size come from the settings preferences, defaulting to 1 and 20. The adapter
     * is attached before GetListData starts, so that its first result has somewhere to go.
     */
    @Override
    public void initData() {
        //loading
        mLoadingDialog = new DialogUtil(mContext).loading();
        //信息列表
        mListData = new ArrayList<Map<String, Object>>();
        //数据初始值
        SharedPreferences spSetting = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        mPageNumber = spSetting.getInt("page_number", 1);
        mPageSize = spSetting.getInt("page_size", 20);
        //分类列表适配器
        mCashHisListAdapter = new CashHisListAdapter(mContext);
        ptrlvList.setAdapter(mCashHisListAdapter);
        //获取表格信息
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initClick() {
        ptrlvList.setOnRefreshListener(this);
        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (absListView.getId() == absListView.getId()) {
                    // Compares the first visible position with the one saved at the last state
                    // change: moving from 5 to 8 marks an upward pull, 8 to 5 a downward one, and
                    // an equal value keeps the previous direction.
                    final int currentFirstVisibleItem = absListView.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        isRefreshUp = true;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        isRefreshUp = false;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            // Runs on every scroll and re-applies the label set for the current direction.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // 首先判断一下下拉箭头的方向，是向上还是向下。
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
        switch (view.getId()) {

        }
    }

    /**
     * PULL_FROM_END means the list was pulled up at its bottom, which loads the next page; any
     * other mode reloads from page 1.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        if (listViewPullToRefreshBase.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            isRefresh = true;
            this.mPageNumber++;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                //获取表格信息
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                // With no network, the page advanced just above is undone and the gesture ended,
                // so the next pull-up asks for the same page again.
                this.mPageNumber--;
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        } else {
            // A pull-down resets the page size to 20 as well, whatever page_size value initData
            // read.
            this.mPageNumber = 1;
            this.mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                //清空刷新
                this.mListData.clear();
                mCashHisListAdapter.setData(mListData);
                //获取表格信息
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        }
    }

    //根据菜单的类型填充数据
    private class GetListData extends AsyncTask<String, Void, String> {
        /**
         * Shows the shared loading dialog for every fetch, including pull-triggered ones;
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            //服务端地址
            String serverUrl = mContext.getResources().getString(R.string.server_url);
            //选择请求类型
            switch (index) {
                // An index other than 0 or 1 adds no path, so the request goes to the bare
                // server_url.
                case 0:
                    serverUrl += "/api/carrier/v1/wallet/v1/ccarrier-journal-account";
                    break;
                case 1:
                    serverUrl += "/api/carrier/v1/wallet/v1/ccarrier-journal-invest";
                    break;
            }
            String jsonString = null;
            try {
                //用户信息
                SharedPreferences spDataInit = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String accessToken = spDataInit.getString("access_token", "");
                String tokenType = spDataInit.getString("token_type", "");
                HttpUtil httpUtil = new HttpUtil();
                //参数
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the page size as "limit" and the page number as "page"; with the defaults
                // the first request asks for limit 20, page 1.
                params.add(new BasicNameValuePair("limit", String.valueOf(mPageSize)));
                params.add(new BasicNameValuePair("page", String.valueOf(mPageNumber)));
                LogUtil.Log("钱包流水列表-地址: " + serverUrl + ", 参数: " + params.toString());
                jsonString = httpUtil.httpGet(serverUrl, params, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("钱包流水列表-JSON数据: " + jsonString);
            //返回数据
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Items are read from "content" inside "data" and appended in order.
            if (ValueUtils.isStrNotEmpty(jsonString)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                String data = jsonAnalysisTool.getStrValueByKey(jsonString, "data");

                List<Map<String, Object>> listData = jsonAnalysisTool.getJsonToData(data, null, "content", CashHisJsonEntity.CashHisInfoJson, CashHisJsonEntity.CashHisInfoJson);
                if (ValueUtils.isListNotEmpty(listData)) {
                    for (int i = 0; i < listData.size(); i++) {
                        Map<String, Object> itemData = listData.get(i);
                        mListData.add(itemData);
                    }
                } else {
                    // An empty page undoes the step: if page 3 comes back empty, mPageNumber
                    // returns to 2 and the next pull-up asks for page 3 again. Page 1 is never
                    // lowered.
                    if (mPageNumber > 1) mPageNumber--;
                    LogUtil.Log("json数据解析错误或已无数据");
                }
                mCashHisListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) mPageNumber--;
            }
            // Ends the pull gesture only for pull-triggered loads, then always dismisses the
            // loading dialog.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            mLoadingDialog.dismiss();
        }
    }

}
