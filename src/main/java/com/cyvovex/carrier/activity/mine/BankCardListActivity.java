/*
 * Shows the signed-in user's bound bank cards in a pull-to-refresh list, opens AddBankCardActivity
 * to add a card, and unbinds a card the user taps and confirms. Every load goes through
 * GetListData, which fetches the cards in the background with the stored token and passes the
 * parsed rows to the adapter that matches the stored user type. A pull from either end, a
 * successful add and a successful unbind each start a load. The UI callbacks and both tasks share
 * listData, pageNumber, isRefresh and one loading dialog. initData uses ptrlvList, so initLayout
 * must have run before it.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.cyvovex.carrier.adapter.BankCompanyListAdapter;
import com.cyvovex.carrier.adapter.BankUserListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.BankCardJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own title click, pull-refresh and row-click listener, so all three kinds of event
 * arrive in the methods below.
 */
public class BankCardListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private LinearLayout     llTitleLeft;
    private TextView         tvTitleName;
    private LinearLayout     llTitleRight;
    private TextView         tvTitleLeft;
    private TextView         tvTitleRight;
    private PullToRefreshListView ptrlvList;

    /**
     * Both tasks share this one dialog: each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private Dialog loadingDialog;
    private BankCompanyListAdapter bankCompanyListAdapter;
    private BankUserListAdapter bankUserListAdapter;
    /**
     * Rows currently shown. GetListData replaces the whole list on each load, and onItemClick
     * indexes into it to find the card to unbind.
     */
    private List<Map<String, Object>> listData;
    private int pageSize;
    /**
     * Starts from the saved page_number setting, or 1 by default. A load-more raises it, and a
     * failed or empty load lowers it again, but only while it is above 1.
     */
    private int pageNumber;
    /**
     * Read in initData. A value of 1 selects the personal-card adapter and 2 the company adapter.
     * Any other value, including the default 0, leaves the list without an adapter.
     */
    private int USER_TYPE;
    /**
     * Account number of the card chosen for unbinding. It is written on the UI thread just before
     * UnbindBank starts and read in that task's background step.
     */
    private String bankCardID;

    /**
     * True while a pull or a post-add reload is pending, so GetListData knows it must stop the
     * pull indicator when it finishes.
     */
    private boolean isRefresh = false;
    /**
     * Set when the first visible row has moved further down the list, meaning the user is
     * scrolling toward the end. It selects the load-more labels.
     */
    private boolean isRefreshUp = false;
    private int mLastFirstVisibleItem = 0;//判断翻阅的方向

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_card_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);

        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleName.setText("绑定银行卡");
        tvTitleRight.setText("添加银行卡");
    }

    @Override
    public void initLayout() {
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlvList);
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
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (absListView.getId() == absListView.getId()) {
                    // The first visible position is compared with the one saved at the previous
                    // state change to find the scroll direction. An equal position keeps the last
                    // direction. Example: moving from row 5 to row 8 sets isRefreshUp.
                    final int currentFirstVisibleItem = absListView.getFirstVisiblePosition();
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
                // Only the pull labels change here. onRefresh reads the end that was pulled to
                // choose between loading more and refreshing.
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
        // The adapters, the dialog, the preferences and later the task callbacks all use mContext,
        // so it is set first.
        mContext = this;
        loadingDialog = new DialogUtil(mContext).loading();
        listData = new ArrayList<>();
        SharedPreferences PreferenceSetting = mContext
                .getSharedPreferences(DataInitTool.PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Paging defaults come from saved settings: page 1 and 20 rows unless other values are
        // stored.
        pageNumber = PreferenceSetting.getInt("page_number", 1);
        pageSize = PreferenceSetting.getInt("page_size", 20);
        bankCompanyListAdapter = new BankCompanyListAdapter(mContext);
        bankUserListAdapter = new BankUserListAdapter(mContext);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                Context.MODE_PRIVATE);
        USER_TYPE = mSharedPreferences.getInt("user_type", 0);
        switch (USER_TYPE) {
            case 1:  // 个人
                ptrlvList.setAdapter(bankUserListAdapter);
                break;
            case 2:  // 公司
                ptrlvList.setAdapter(bankCompanyListAdapter);
                break;
        }

        // The first load starts only when a network is available. Otherwise the list stays empty
        // until the user pulls.
        if (HttpUtil.checkNetWorkStatus(mContext))
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else ToastTool.toastByNoAvailableNetwork(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft: // 返回键
                finish();
                break;

            case R.id.llTitleRight: // 添加银行卡
                Intent mIntent = new Intent(mContext, AddBankCardActivity.class);
                // onActivityResult checks for request code 0 and reloads the list after a card is
                // added.
                startActivityForResult(mIntent, 0);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) { // 加载更多
            isRefresh = true;
            pageNumber++;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                // Undoes the increment so that a later retry asks for the same page; for example,
                // 2 goes back to 1. The guard keeps the page at 1 or above.
                if (pageNumber > 1) pageNumber--;
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
        } else { // 刷新
            // A pull from the top starts over at page 1 with 20 rows, whatever page size was
            // saved.
            pageNumber = 1;
            pageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                // The old rows are cleared and pushed to the adapter before the request, so the
                // list is blank while it loads. Without a network the old rows are kept.
                listData.clear();
                switch (USER_TYPE) {
                    case 1:  // 个人
                        bankUserListAdapter.setData(listData);
                        break;
                    case 2:  // 公司
                        bankCompanyListAdapter.setData(listData);
                        break;
                }
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
                isRefresh = false;
                // No task will end this pull, so the indicator is stopped here directly.
                ptrlvList.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确认");
        builder.setMessage("确认解绑此卡？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (HttpUtil.checkNetWorkStatus(mContext)) {
                    // One is subtracted from the clicked position to index listData, so position 1
                    // reads listData.get(0). That row's bankAccountNumber becomes the id placed in
                    // the unbind URL.
                    bankCardID = listData.get(i - 1).get("bankAccountNumber").toString();
                    new UnbindBank().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastTool.toastByNoAvailableNetwork(mContext);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log(requestCode + "-" + resultCode);
        // Only a successful return from the add-card screen (request 0) triggers a reload. It
        // resets paging and clears the rows the same way a pull from the top does, and isRefresh
        // makes GetListData stop the pull indicator afterwards.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            pageNumber = 1;
            pageSize = 20;
            isRefresh = true;
            if (HttpUtil.checkNetWorkStatus(mContext)) {
                listData.clear();
                switch (USER_TYPE) {
                    case 1:  // 个人
                        bankUserListAdapter.setData(listData);
                        break;
                    case 2:  // 公司
                        bankCompanyListAdapter.setData(listData);
                        break;
                }
                new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastTool.toastByNoAvailableNetwork(mContext);
            }
        }
    }

    /**
     * 解绑银行卡
     */
    private class UnbindBank extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The card's account number is appended as the last path segment of the unbind URL.
            String urlStr = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-bank-account/unbind/" + bankCardID;
            HttpUtil mHttpUtil = new HttpUtil();
            String jsonValue = null;  // 存储服务器返回的json数据
            try {
                // 获取TOKEN
                SharedPreferences mSharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String access_token = mSharedPreferences.getString("access_token", "");
                String token_type = mSharedPreferences.getString("token_type", "");

                // The request body is an empty JSON object; the URL alone identifies the card.
                JSONObject postParams = new JSONObject();
                LogUtil.Log("解绑银行卡: " + urlStr + ", 参数: " + postParams.toString());
                // The auth value joins the stored token_type and access_token with a single space.
                jsonValue = mHttpUtil.httpPostConnection(urlStr, postParams.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                // Any exception leaves jsonValue null, which onPostExecute reports as an upload
                // failure.
                e.printStackTrace();
            }
            LogUtil.Log("解绑银行卡-JSON数据: " + jsonValue);
            return jsonValue;
        }

        @Override
        protected void onPostExecute(String dataStr) {
            if (ValueUtils.isStrNotEmpty(dataStr)) {
                long resultCode = new JsonAnalysisTool().getLongValueByKey(dataStr, "code");
                // A code of 0 means success. Any other code shows the server's desc text instead.
                if (resultCode == 0L) { // 操作成功, 刷新列表
                    ToastTool.toastByString(mContext, "操作成功");

                    // 列表获取银行卡数据
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(dataStr, "desc");
                    ToastTool.toastByString(mContext, desc);
                }
                loadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 列表数据
     */
    private class GetListData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlStr = getResources().getString(R.string.server_url) + "/api/carrier/carrier-bank-account";
            HttpUtil mHttpUtil = new HttpUtil();
            String jsonValue = null;  // 存储服务器返回的json数据
            try {
                // 获取TOKEN
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String access_token = mSharedPreferences.getString("access_token", "");
                String token_type = mSharedPreferences.getString("token_type", "");

                ArrayList getParams = new ArrayList<>();
                LogUtil.Log("银行卡列表-地址: " + urlStr + ", 参数: " + getParams.toString());
                // The request sends an empty parameter list and the same token header as the
                // unbind request.
                jsonValue = mHttpUtil.httpGet(urlStr, getParams, token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("银行卡列表-JSON数据: " + jsonValue);
            return jsonValue;
        }

        @Override
        protected void onPostExecute(String dataStr) {
            if (ValueUtils.isStrNotEmpty(dataStr)) {
                // The rows come from data.content in the response and are mapped with the
                // BankCardInfoJson fields.
                String data = new JsonAnalysisTool().getStrValueByKey(dataStr, "data");
                // listData is replaced, not appended to, so each successful load shows only the
                // rows from this response.
                listData = new JsonAnalysisTool().getJsonToData(data, null, "content",
                        BankCardJsonEntity.BankCardInfoJson, BankCardJsonEntity.BankCardInfoJson);

                if (ValueUtils.isListEmpty(listData)) {
                    // An empty or unparsable result steps the page back. For example, a load-more
                    // that raised pageNumber to 3 but found nothing returns it to 2.
                    if (pageNumber > 1) pageNumber--;
                    LogUtil.Log("json数据解析错误或已无数据");
                }

                switch (USER_TYPE) {
                    case 1:  // 个人
                        bankUserListAdapter.setData(listData);
                        break;
                    case 2:  // 公司
                        bankCompanyListAdapter.setData(listData);
                        break;
                }
            } else {
                // A null or empty response counts as a query failure and also steps the page back.
                ToastTool.toastByQueryDataFailure(mContext);
                if (pageNumber > 1) pageNumber--;
            }

            // Only loads that started with isRefresh set stop the pull indicator. The first load
            // in initData and the load after an unbind do not set it.
            if (isRefresh) {
                isRefresh = false;
                ptrlvList.onRefreshComplete();
            }
            // The dialog is dismissed on every path, including failures.
            loadingDialog.dismiss();
        }
    }

}
