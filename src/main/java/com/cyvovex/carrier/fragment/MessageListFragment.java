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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.mine.MessageDetailActivity;
import com.cyvovex.carrier.activity.mine.PrivateMessageDetailActivity;
import com.cyvovex.carrier.adapter.MessageListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.json.MessageListJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Paged message list for one tab. Section 0 loads messages and section 1 loads private messages.
 * Tapping a row opens the matching detail screen.
 */
public class MessageListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;

    private int index;

    private PullToRefreshListView ptrlvList;
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;

    private RelativeLayout rlTitleLayout;
    private ImageView ivTitleLeft;
    private TextView tvTitleName;
    private TextView tvTitleRight;
    private TextView tvTitleLeft;
    private LinearLayout llTitleLeft;
    private LinearLayout llTitleRight;

    private int mPageNumber, mPageSize;
    private String messageID;
    private MessageListAdapter mMessageListAdapter;

    private boolean isRefresh = false;
    private boolean isRefreshUp = false;
    private int mLastFirstVisibleItem = 0;

    /**
     * sectionNumber becomes index. Only 0 and 1 select an endpoint, a sort key and a detail
     * screen.
     */
    public static MessageListFragment newInstance(int sectionNumber) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to index 0, the message list.
            index = getArguments().getInt(ARG_SECTION_NUMBER) + 0;
        } else {
            index = 0;
        }
        // mContext is set here because initData and both loading paths use it.
        mContext = getContext();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_common_list, null);
        return view;
    }

    @Override
    public void initTitle() {
        rlTitleLayout = (RelativeLayout) view.findViewById(R.id.rlTitleLayout);
        // The shared list layout's title bar is hidden, so only the list shows.
        rlTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.ptrlvList);
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListData = new ArrayList<Map<String, Object>>();
        mLoadingDialog = new DialogUtil(mContext).loading();

        // The starting page and page size come from settings, defaulting to 1 and 20.
        SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        mPageNumber = settings.getInt("page_number", 1);
        mPageSize = settings.getInt("page_size", 20);

        mMessageListAdapter = new MessageListAdapter(mContext);
        ptrlvList.setAdapter(mMessageListAdapter);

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
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Mode.BOTH sends pull-down and pull-up to this one method, so the direction comes from
        // the end that was pulled. Load-more advances the page first, and GetListData steps it
        // back if that page is empty or fails.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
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
            // Pull-down restarts at page 1 with 20 rows, not the values stored in settings.
            mPageNumber = 1;
            mPageSize = 20;
            isRefresh = true;

            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The list is cleared and handed to the adapter before the request, so old rows
                // are gone while page 1 loads.
                mListData.clear();
                mMessageListAdapter.setData(mListData);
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
        Intent intent;
        switch (index) {
            case 0:
                intent = new Intent(mContext, MessageDetailActivity.class);
                // The position counts the header row that PullToRefreshListView puts above the
                // list, so position 1 is mListData index 0. The row map is cast to Serializable
                // for the extra, so the maps from getJsonToData must implement it, or the cast
                // throws ClassCastException.
                intent.putExtra("map", (Serializable) mListData.get(position - 1));
                startActivityForResult(intent, 1);
                break;
            case 1:
                intent = new Intent(mContext, PrivateMessageDetailActivity.class);
                intent.putExtra("map", (Serializable) mListData.get(position - 1));
                startActivityForResult(intent, 1);
                break;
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
            String uri = mContext.getResources().getString(R.string.server_url);
            // Any index other than 0 or 1 leaves uri as the bare server URL and sends no sort
            // parameter. onPostExecute then adds no rows.
            switch (index) {
                case 0:
                    uri = uri + "/api/carrier/v1/messages";
                    break;
                case 1:
                    uri = uri + "/api/carrier/v1/messages/private-message";
                    break;
            }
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
                switch (index) {
                    case 0:
                        params_http.add(new BasicNameValuePair("sorts", "-senderTime"));
                        break;
                    case 1:
                        params_http.add(new BasicNameValuePair("sorts", "-sendTime"));
                        break;
                }

                LogUtil.Log("获取数据-地址: " + uri + ", 参数: " + params_http.toString());

                // The header value is the token type and access token joined by a space. If the
                // request throws, json stays null and onPostExecute treats it as a failure.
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
                List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
                switch (index) {
                    case 0:
                        mList = new JsonAnalysisTool().getJsonToData(data, null, "content", MessageListJsonEntity.MessageListJson, MessageListJsonEntity.MessageListJson);

                        if (ValueUtils.isListNotEmpty(mList)) {
                            for (int i = 0; i < mList.size(); i++) {
                                Map<String, Object> map = mList.get(i);
                                // Both endpoints name their timestamp differently, so each row
                                // gets a common "time" key plus its source index. Each row must
                                // carry senderTime here, or toString throws NullPointerException.
                                map.put("index", index);
                                map.put("time", mList.get(i).get("senderTime").toString());
                                mListData.add(map);
                            }
                        } else {
                            // An empty page, unparsable data or a failed request undoes the
                            // advance from onRefresh, never going below 1. For example, page 3
                            // returns nothing, so the number goes back to 2 and the next pull-up
                            // asks for 3 again.
                            if (mPageNumber > 1) {
                                mPageNumber = mPageNumber - 1;
                            }
                            LogUtil.Log("json数据解析错误或已无数据");
                        }
                        break;
                    case 1:
                        mList = new JsonAnalysisTool().getJsonToData(data, null, "content", MessageListJsonEntity.PrivateMessageListJson, MessageListJsonEntity.PrivateMessageListJson);

                        if (ValueUtils.isListNotEmpty(mList)) {
                            for (int i = 0; i < mList.size(); i++) {
                                Map<String, Object> map = mList.get(i);
                                map.put("index", index);
                                // Same normalisation for private messages, whose timestamp field
                                // is sendTime; a row without it throws here.
                                map.put("time", mList.get(i).get("sendTime").toString());
                                mListData.add(map);
                            }
                        } else {
                            if (mPageNumber > 1) {
                                mPageNumber = mPageNumber - 1;
                            }
                            LogUtil.Log("json数据解析错误或已无数据");
                        }
                        break;
                }
                // setData runs even when no rows were added, including for an unknown index.
                mMessageListAdapter.setData(mListData);
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) {
                    mPageNumber = mPageNumber - 1;
                }
            }

            // onRefreshComplete runs only after a pull gesture. The first load from initData shows
            // only the loading dialog.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }

            mLoadingDialog.dismiss();
        }
    }
}
