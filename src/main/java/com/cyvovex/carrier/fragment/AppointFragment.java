package com.cyvovex.carrier.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.adapter.AppointListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.json.GrabJsonEntity;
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
 * 指派
 */
public class AppointFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView ptrlvList;

    private BadgeView badgeView;

    private LinearLayout llTitleLeft;

    /**
     * Set when a fetch comes from a pull or a result reload. onPostExecute then calls
     * onRefreshComplete once and clears it.
     */
    private boolean isRefresh = false;

    /**
     * True after the first visible row moved further down the list, meaning the user scrolled
     * toward the end. onRefresh then treats the pull as loading the next page instead of
     * reloading.
     */
    private boolean isRefreshUp = false;

    private int mLastFirstVisibleItem = 0;

    private AppointListAdapter mAppointListAdapter;

    private List<Map<String, Object>> mListData;

    private Dialog mLoadingDialog;

    private int mPageSize;    //数据显示的条数
    private int mPageNumber;  //第几页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_appoint, null);
        return view;
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) view.findViewById(R.id.llTitleLeft);
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.ptrlvList);

        // Both pull directions are enabled. onRefresh tells them apart by which end was pulled.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);

        ptrlvList.setOnItemClickListener(this);
        ptrlvList.setOnRefreshListener(this);
        ptrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == view.getId()) {
                    // Direction changes only on a scroll-state change. An unchanged first position
                    // keeps the previous direction.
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
                // Labels follow the last scroll direction, so the pull prompt matches what
                // onRefresh will do.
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
        mContext = getActivity();

        mListData = new ArrayList<>();

        /*----- 加载对话框 -----*/
        mLoadingDialog = new DialogUtil(mContext).loading();

        /*----- 获取设置 -----*/
        SharedPreferences settingPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, 0);
        // Saved settings give the starting page and size, defaulting to page 1 of 20 rows. Every
        // reload resets them to 1 and 20, whatever was saved.
        mPageNumber = settingPref.getInt("page_number", 1);
        mPageSize = settingPref.getInt("page_size", 20);

        mAppointListAdapter = new AppointListAdapter(mContext);

        /*----- 绑定数据适配器 -----*/
        ptrlvList.setAdapter(mAppointListAdapter);

        if (HttpUtil.checkNetWorkStatus(mContext)) {
            // The first load leaves isRefresh false, so onPostExecute does not call
            // onRefreshComplete for it.
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }

        //显示未阅读消息条数
        badgeView = new BadgeView(mContext, llTitleLeft);
        badgeView.setTextSize(12);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            // Runs on every resume, so the unread badge is refreshed after returning from other
            // screens.
            new GetMessageCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llTitleLeft) {
            //进入个人中心
            Intent intent = new Intent(mContext, MineActivitty.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request codes 0 and 1 reload from page 1. The list is emptied and handed to the
            // adapter before the fetch, so old rows disappear at once.
            if (requestCode == 0 || requestCode == 1) {
                mPageNumber = 1;
                mPageSize = 20;
                isRefresh = true;
                if (HttpUtil.checkNetWorkStatus(mContext)) {
                    mListData.clear();
                    mAppointListAdapter.setData(mListData);
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastTool.toastByNoAvailableNetwork(mContext);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            isRefresh = true;
            // The next page is appended to mListData. If it comes back empty, onPostExecute steps
            // the page back.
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
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // Cleared before the fetch. The adapter only gets the new rows when onPostExecute
                // calls setData.
                mListData.clear();
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        }
    }

    /**
     * 获取指派订单列表
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown for every fetch and dismissed at the end of onPostExecute whatever the
            // outcome.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/consignor/assign-order";
            HttpUtil httpUtil = new HttpUtil();

            String strResult = null;
            try {
                SharedPreferences userPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
                String access_token = userPref.getString("access_token", "");
                String access_type = userPref.getString("token_type", "");

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("limit", String.valueOf(mPageSize)));
                nameValuePairList.add(new BasicNameValuePair("page", String.valueOf(mPageNumber)));
                LogUtil.Log("获取数据-地址: " + serverUrl + ", 参数: " + nameValuePairList.toString());
                // The auth header is token_type and access_token joined by one space. Any
                // exception is printed and leaves strResult null.
                strResult = httpUtil.httpGet(serverUrl, nameValuePairList,
                        access_type + " " + access_token);

            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + strResult);
            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {

                String strData = new JsonAnalysisTool().getStrValueByKey(result, "data");

                List<Map<String, Object>> dataList
                        = new JsonAnalysisTool().getJsonToData(strData, null,
                        "content",
                        GrabJsonEntity.GrabListJson,
                        GrabJsonEntity.GrabListJson);
                if (ValueUtils.isListNotEmpty(dataList)) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String, Object> item = dataList.get(i);
                        // Rows are appended, so earlier pages stay in the list. Only a reload
                        // clears it before fetching.
                        mListData.add(item);
                    }
                } else {
                    // An empty page steps the number back. For example, page 3 with no rows leaves
                    // mPageNumber at 2, so the next pull asks for page 3 again. Page 1 is never
                    // lowered.
                    if (mPageNumber > 1) {
                        mPageNumber--;
                    }
                    LogUtil.Log("json数据解析错误");
                }
                mAppointListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                // An empty response undoes the page step in the same way.
                if (mPageNumber > 1) {
                    mPageNumber--;
                }
            }

            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 获取消息条数
     */
    private class GetMessageCount extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/messages/private-message/count-unchecked";
            SharedPreferences userPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
            String access_token = userPref.getString("access_token", "");
            String access_type = userPref.getString("token_type", "");
            HttpUtil httpUtil = new HttpUtil();
            String strResult = null;
            try {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                strResult = httpUtil.httpGet(serverUrl,
                        nameValuePairList, access_type + " " + access_token);
                LogUtil.Log("未签收私信统计: " + serverUrl + ", 参数: " + nameValuePairList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("未签收私信统计: " + strResult);
            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int responseCode = new JsonAnalysisTool().getIntValueByKey(result, "code");
                int infoCount = new JsonAnalysisTool().getIntValueByKey(result, "data");
                // The badge shows only for code 0 and a positive count. Otherwise it is reset to 0
                // and hidden. An empty response leaves the badge as it was.
                if (responseCode == 0 && infoCount > 0) {
                    badgeView.setText(infoCount + "");
                    badgeView.show();
                } else {
                    new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    badgeView.setText("0");
                    badgeView.hide();
                }
            }
        }
    }
}
