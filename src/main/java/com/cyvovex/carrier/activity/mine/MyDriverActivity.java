/*
 * Shows the carrier's bound driver in a pull-to-refresh list and opens a detail screen to add or
 * view it. The init methods look up the views and wire the listeners. When the network is
 * available, they also start GetListData, which fetches the driver list with the stored token,
 * replaces mListData with the parsed rows and passes it to the adapter. The add button and row
 * clicks both open MineDriverInfoActivity with request code 0, and a RESULT_OK return clears the
 * list and fetches it again. Pull gestures adjust mPageNumber and mListData, and isRefresh tells
 * the task whether to end the pull animation.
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

import org.apache.http.NameValuePair;

/**
 * 用于：我的司机
 *
 */
public class MyDriverActivity extends BaseActivity implements View.OnClickListener,
                                                            PullToRefreshBase.OnRefreshListener<ListView>,
                                                            AdapterView.OnItemClickListener {

    /**公用变量**/
    private Dialog mLoadingDialog;

    /**组件相关**/
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private TextView tvTitleRight;
    private LinearLayout llTitleRight;
    private PullToRefreshListView ptrlvList;

    /**业务变量**/
    private List<Map<String, Object>> mListData;
    /**
     * Set when a pull gesture or a returned result starts a fetch, so onPostExecute knows to call
     * onRefreshComplete.
     */
    private boolean isRefresh = false; //判断刷新
    /**
     * True after the list was last seen moving toward its end, which switches the pull labels to
     * load-more wording.
     */
    private boolean isRefreshUp = false; //判断刷新方式
    /**
     * First visible position at the last scroll state change, compared with the new one to get the
     * direction.
     */
    private int mLastFirstVisibleItem = 0;
    /**
     * Raised before a load-more fetch and lowered when that fetch fails or is empty; it never goes
     * below 1 through those rollbacks.
     */
    private int mPageNumber;
    private int mPageSize;
    private DriverListAdapter mDriverListAdapter;


    /** 生命周期方法 - 开始 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // runs the init methods during creation.
        setContentView(R.layout.activity_common_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /** 生命周期方法 - 结束 **/


    /** 内置方法 - 开始 **/
    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
        tvTitleName.setText("我的司机");
        // The right title button adds a driver; onClick allows this only while the list is empty.
        tvTitleRight.setText("添加");
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // BOTH allows pulling down at the top and up at the bottom. onRefresh decides between
        // reload and next page from which end was pulled.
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
                    // Direction comes from comparing first visible positions: moving from 0 to 4
                    // sets isRefreshUp, moving from 4 to 1 clears it, and an unchanged position
                    // keeps it.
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
                // Labels are reapplied on every scroll callback, so they always match the last
                // direction detected.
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
        // One dialog instance is shown and dismissed by every GetListData task on this screen.
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<>();

        //获取设置信息
        SharedPreferences settings = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING, 0);
        // Stored settings override the defaults of page 1 and 20 rows until a reload or a returned
        // result resets them.
        mPageNumber = settings.getInt("page_number", 1);
        mPageSize = settings.getInt("page_size", 20);

        //设置列表
        mDriverListAdapter = new DriverListAdapter(mContext);
        ptrlvList.setAdapter(mDriverListAdapter);

        //获取数据
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            //向网络请求数据
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a network, no task runs, so the list stays empty and the loading dialog is
            // never shown.
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }
    /** 内置方法 - 结束 **/


    /** 自定义方法 - 开始 **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft: //返回
                finish();
                break;
            case R.id.llTitleRight: //添加
                //只有在空数据的时候才可添加
                if (mListData.size() < 1) {
                    Intent intent = new Intent(mContext, MineDriverInfoActivity.class);
                    intent.putExtra("total", mListData.size());
                    // Request code 0 is the value onActivityResult checks before it reloads the
                    // list.
                    startActivityForResult(intent, 0);
                } else {
                    ToastTool.toastByString(mContext, "只准绑定一条数据，如需更新，请删除后再添加");
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the bottom counts as load-more; any other mode reloads from page one.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            isRefresh = true;
            // For example, page 1 becomes 2 here, and without a network it drops back to 1 before
            // the pull is ended.
            mPageNumber++;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                //向网络请求数据
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                mPageNumber--;
                isRefresh = false;
                // The pull widget stays in its refreshing state until onRefreshComplete, so paths
                // that start no task have to call it.
                ptrlvList.onRefreshComplete();
            }
        } else {
            mPageNumber = 1; //重置当前页数
            mPageSize = 20; //重置页面大小
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The list and adapter are emptied first, so the screen shows no rows while the
                // reload runs.
                mListData.clear(); //清空列表数据
                mDriverListAdapter.setData(mListData); //重置适配器数据
                //向网络请求数据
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
        Intent intent = new Intent(mContext, MineDriverInfoActivity.class);
        // position is one past the data index, because the list counts a row ahead of the items,
        // so row 1 maps to mListData.get(0). The row's id is sent as a string, together with the
        // current total.
        intent.putExtra("id", mListData.get(position - 1).get("id").toString());
        intent.putExtra("total", mListData.size());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.Log(requestCode + "-" + resultCode);
        // Only a RESULT_OK from request code 0, used by both the add button and row clicks,
        // triggers a full reload from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            mPageNumber = 1; //重置当前页数
            mPageSize = 20; //重置页面大小
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                mListData.clear(); //清空列表数据
                mDriverListAdapter.setData(mListData); //重置适配器数据
                //向网络请求数据
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline, the list stays cleared and isRefresh stays set until a later fetch
                // completes.
                ToastTool.toastByNoAvailableNetwork(mContext);
            }
        }
    }

    /**
     * 获取司机信息
     *
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            //请求地址
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-account-driver";
            //实例化工具
            HttpUtil httpUtil = new HttpUtil();
            // Stays null if the request throws, which leads onPostExecute into its failure branch.
            String strResult = null;

            try {
                //获取用户信息
                SharedPreferences userInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
                String accessToken = userInfo.getString("access_token", "");
                String tokenType = userInfo.getString("token_type", "");
                //用于存储请求参数
                List<NameValuePair> params = new ArrayList<>();
                // The parameter list stays empty, so neither page nor limit reaches the server,
                // and each fetch asks for the same driver list.
                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + params.toString());
                //发送请求
                strResult = httpUtil.httpGet(url, params, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + strResult);

            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                JsonAnalysisTool jat = new JsonAnalysisTool();
                //获取业务数据
                String strData = jat.getStrValueByKey(result, "data");
                //判断是否有数据
                mListData = jat.getJsonToData(strData, null, "content", DriverJsonEntity.DriverInfoJson, DriverJsonEntity.DriverInfoJson);
                // mListData is replaced rather than appended to, so after any fetch, whether a
                // reload or a load-more, the adapter shows exactly the rows of the latest
                // response.
                if (ValueUtils.isListEmpty(mListData)) { //解析失败或无数据
                    //判断是否为请求更多
                    if (mPageNumber > 1) {
                        //恢复操作
                        mPageNumber--;
                    }
                    LogUtil.Log("json数据解析错误或已无数据");
                }

                //重置适配器数据
                mDriverListAdapter.setData(mListData);
            } else {
                // A null or empty response counts as a failed query: the user is told, and a
                // raised page number is rolled back by one.
                ToastTool.toastByQueryDataFailure(mContext);
                if (mPageNumber > 1) {
                    //恢复操作
                    mPageNumber--;
                }
            }

            // Only fetches started by a pull or a returned result end the pull animation; the
            // first fetch from initData leaves isRefresh false.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }

            //关闭加载对话框
            mLoadingDialog.dismiss();
        }

    }
    /** 自定义方法 - 结束 **/

}
