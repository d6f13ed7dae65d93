package com.cyvovex.carrier.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.adapter.GrabListAdapter;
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
 * Pages of open orders with pull-to-refresh at both ends. Pull-down reloads from page 1 and
 * pull-up appends the next page. The title's left button opens the mine screen and carries the
 * unread private message badge.
 */
public class GrabFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView ptrlvList;
    private GrabListAdapter mGrabListAdapter;
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;

    private LinearLayout llTitleLeft;
    private BadgeView bv;

    private int mPageNumber, mPageSize;

    /**
     * isRefresh tells the load task to call onRefreshComplete. isRefreshUp is the scroll-direction
     * guess that the pull labels follow.
     */
    private boolean isRefresh = false;
    private boolean isRefreshUp = false;
    private int mLastFirstVisibleItem = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_grab, null);
        return view;
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) view.findViewById(R.id.llTitleLeft);
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.ptrlvList);
        // BOTH lets either end start a refresh, but both call the same onRefresh, so the direction
        // comes from the end that was pulled.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mContext = getActivity();

        mListData = new ArrayList<Map<String, Object>>();
        mLoadingDialog = new DialogUtil(mContext).loading();

        // The starting page and page size come from settings, defaulting to 1 and 20. The reload
        // paths reset to 1 and 20 directly, not to the stored values.
        SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        mPageNumber = settings.getInt("page_number", 1);
        mPageSize = settings.getInt("page_size", 20);

        mGrabListAdapter = new GrabListAdapter(mContext);
        ptrlvList.setAdapter(mGrabListAdapter);

        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }

        bv = new BadgeView(mContext, llTitleLeft);
        bv.setTextSize(12);
        bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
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
                    final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                    // Positions are compared only when the scroll state changes. A larger first
                    // visible index means the user moved toward the end, so the next refresh
                    // counts as load-more. An equal index keeps the earlier guess.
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
                // The labels follow the same guess, so the text shown during the pull matches what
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
    public void onResume() {
        super.onResume();

        if (HttpUtil.checkNetWorkStatus(mContext)) {
            // Runs on every resume, so the unread badge is recounted after returning from other
            // screens.
            new GetMessageCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with RESULT_OK reloads from page 1 into an emptied list. isRefresh is set
        // so onRefreshComplete runs when the load finishes.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;

            if (HttpUtil.checkNetWorkStatus(mContext)) {
                mListData.clear();
                mGrabListAdapter.setData(mListData);
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int ViewID = view.getId();

        if (ViewID == R.id.llTitleLeft) { /* 我的 */
            Intent intent = new Intent(mContext, MineActivitty.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            isRefresh = true;
            // The page is advanced before the request. GetListData steps it back if the page comes
            // back empty or fails, so the next pull-up asks for the same page again. For example,
            // page 3 returns nothing, so the number goes back to 2.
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
                // The list is cleared before the request, but the adapter gets it again only in
                // onPostExecute.
                mListData.clear();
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
    }

    private class GetMessageCount extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            String uri = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/messages/private-message/count-unchecked";
            SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = settings.getString("access_token", "");
            String tokenType = settings.getString("token_type", "");

            HttpUtil http = new HttpUtil();
            try {
                List<NameValuePair> params_http = new ArrayList<NameValuePair>();
                // The request takes no query parameters. The header value is the token type and
                // access token joined by a space. If the request throws, json stays null.
                json = http.httpGet(uri, params_http, tokenType + " " + accessToken);

                LogUtil.Log("未签收私信统计: " + uri + ", 参数: " + params_http.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("未签收私信统计: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                int count = new JsonAnalysisTool().getIntValueByKey(json, "data");

                // The badge shows only for code 0 with a positive count. Any other parsed response
                // hides it and resets its text to 0. A null or empty response leaves the badge as
                // it was.
                if (code == 0 && count > 0) {
                    bv.setText(count + "");
                    bv.show();
                } else {
                    new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    bv.setText(0 + "");
                    bv.hide();
                }
            }
        }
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
            String uri = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/consignor/vie-order";
            HttpUtil http = new HttpUtil();
            SharedPreferences settings;
            String accessToken, tokenType;

            try {
                settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                accessToken = settings.getString("access_token", "");
                tokenType = settings.getString("token_type", "");

                List<NameValuePair> params_http = new ArrayList<NameValuePair>();
                params_http.add(new BasicNameValuePair("limit", String.valueOf(mPageSize)));
                params_http.add(new BasicNameValuePair("page", String.valueOf(mPageNumber)));
                params_http.add(new BasicNameValuePair("sorts", "-publishTime"));
                LogUtil.Log("获取数据-地址: " + uri + ", 参数: " + params_http.toString());

                json = http.httpGet(uri, params_http, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // Runs on the UI thread. Rows are appended, so a page-1 reload depends on mListData
            // having been cleared first.
            if (ValueUtils.isStrNotEmpty(json)) {
                String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                List<Map<String, Object>> mList = new JsonAnalysisTool().getJsonToData(data, null, "content", GrabJsonEntity.GrabListJson, GrabJsonEntity.GrabListJson);

                if (ValueUtils.isListNotEmpty(mList)) {
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> map = mList.get(i);
                        mListData.add(map);
                    }

                    mGrabListAdapter.setData(mListData);
                } else {
                    // An empty page, unparsable data or a failed request undoes the page advance
                    // from onRefresh, never going below 1.
                    if (mPageNumber > 1) {
                        mPageNumber = mPageNumber - 1;
                    }
                    LogUtil.Log("json数据解析错误");
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) {
                    mPageNumber = mPageNumber - 1;
                }
            }

            // onRefreshComplete runs only after a pull gesture or a reload from onActivityResult.
            // The first load from initData shows only the loading dialog.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }

            mLoadingDialog.dismiss();
        }
    }
}
