/*
 * Shows the settlement records of one carrier order. initData reads the "carrierID" extra, shows
 * it in the header and binds an empty list to the adapter. If a network is available, it then
 * starts GetListData. GetListData sends a GET to the statement endpoint for that id, using the
 * saved login token as authorization. On code 0 it reshapes each returned row and gives the list
 * to the adapter. The loading dialog is shown before the request and dismissed once the result has
 * been handled, whichever branch runs. initTitle must run before initClick, because initClick
 * registers the listener on llTitleLeft, which initTitle looks up.
 */
package com.cyvovex.carrier.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.CashHisListAdapter;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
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

/**
 * 承运单结算明细
 */
public class SettleDetailActivity extends BaseActivity implements View.OnClickListener{


    private LinearLayout llTitleLeft;       // 标题栏 返回 按钮
    private TextView tvTitleLeft;           // 标题栏 返回 提示
    private TextView tvTitleName;           // 标题栏 标题 提示
    private ImageView ivTitleLeft;          // 标题栏 返回 按钮图标

    private Dialog mLoadingDialog;      // 加载中动画对话框
    private String carrierID;       // 运输单Id
    private TextView tvCarrierID;       // 运输单Id
    private ListView lvList;            // 流水列表
    private List<Map<String, Object>> mListData;    // 列表数据
    private CashHisListAdapter mCashHisListAdapter;     // 列表适配器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settle_detail);         // 绑定 布局文件
        super.onCreate(savedInstanceState);                 // 继承 父类方法
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     ************************************************************
     *          标题栏
     ************************************************************
     */
    @Override
    public void initTitle() {
        // 获取控件对象
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        // These three views are looked up but never changed here; only the title text is set.
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);
        // 配置参数
        tvTitleName.setText("承运单结算明细");
    }


    /**
     ************************************************************
     *          布局文件
     ************************************************************
     */
    @Override
    public void initLayout() {
        // 获取控件对象
        tvCarrierID = (TextView) findViewById(R.id.tvCarrierID);
        lvList = (ListView) findViewById(R.id.lvList);
    }


    /**
     ************************************************************
     *          单击事件
     ************************************************************
     */
    @Override
    public void initClick() {
        // 注册单击事件
        llTitleLeft.setOnClickListener(this);

    }


    /**
     ************************************************************
     *          数据
     ************************************************************
     */
    @Override
    public void initData() {
        // 获取上下文
        mContext = this;
        // 获取加载中动画对话框
        mLoadingDialog = new DialogUtil(mContext).loading();
        // 获取 运输单Id
        carrierID = getIntent().getExtras().getString("carrierID");
        // The same id is also appended to the request URL in GetListData.doInBackground, so both
        // depend on the "carrierID" extra being present.
        tvCarrierID.setText(carrierID);
        // 实例化 列表数据
        mListData = new ArrayList<>();
        // 实例化 列表适配器
        mCashHisListAdapter = new CashHisListAdapter(mContext);
        // The adapter first gets the empty list, so the list shows no rows until onPostExecute
        // passes it the parsed data.
        mCashHisListAdapter.setData(mListData);
        lvList.setAdapter(mCashHisListAdapter);

        // 判断 是否有可用网络
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            GetListData getListData = new GetListData();
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            getListData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // 没有可用网络
        else {
            // No task is started on this path, so the loading dialog is never shown and the list
            // stays empty.
            ToastTool.toastByNoAvailableNetwork(mContext);
        }

        // 获取 测试模式 状态
        boolean debug = DEBUG;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // 标题栏 返回 按钮（没有数据改变，故直接关闭当前Activity）
            case R.id.llTitleLeft:
                finish();
                break;


        }
    }

    /**
     ************************************************************
     *          异步类 获取 列表数据
     ************************************************************
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before doInBackground, so the dialog appears before the network
         * call begins.
         */
        @Override
        protected void onPreExecute() {
            // 显示加载中动画
            mLoadingDialog.show();
        }

        /**
         * Runs off the UI thread and takes no parameters. It returns the raw response text, or
         * null if the request threw.
         */
        @Override
        protected String doInBackground(String... params) {
            // 获取 URL资源URL前缀
            String urlSrc = getResources().getString(R.string.server_url);
            // 拼接 URL
            String applyUrl = urlSrc
                    + "/api/carrier/v1/orders/order-centre/carrier-order-statement/"
                    + carrierID;

            // 实例化 网络请求类
            HttpUtil httpUtil = new HttpUtil();
            // 服务器响应内容
            String result = null;

            // The header value is the token type, a space, then the access token; for example
            // "Bearer" and "x1" give "Bearer x1". If nothing is stored, it is a single space.
            try {
                // 获取个人中心的 本地数据
                SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                // 获取 身份令牌
                String accessToken = preferences.getString("access_token", "");
                // 获取 令牌类型
                String tokenType = preferences.getString("token_type", "");
                // 获取 认证
                String authorization = tokenType+" "+accessToken;

                // 存放 发送值
                List paramList = new ArrayList<>();

                // 记录日志内容
                LogUtil.Log("查看承运订单流水-地址: "+applyUrl+", 参数: "+paramList.toString());
                // 以GET的方式向服务器请求数据
                result = httpUtil.httpGet(applyUrl, paramList, authorization);


            } catch (Exception e) {
                // The exception is only printed, so result stays null and onPostExecute takes its
                // empty-response branch.
                e.printStackTrace();
            }

            // 输出日志内容
            LogUtil.Log("查看承运订单流水-JSON数据: "+result);

            // The returned string is passed to onPostExecute on the UI thread.
            return result;
        }

        /**
         * There are three failure cases, each of which shows the same query-failure toast: an
         * empty response, a code other than 0, and code 0 with an empty "data" list. Only the
         * code-0 path replaces the adapter data.
         */
        @Override
        protected void onPostExecute(String result) {

            // 判断 服务器响应数据 是否为空
            if (ValueUtils.isStrNotEmpty(result)) {
                // 请求地址 成功
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {

                    // 解析 JSON数据
                    mListData = new JsonAnalysisTool().getJsonToData(result, null, "data", OrderJsonEntity.CarrierOrderSettleJson, OrderJsonEntity.CarrierOrderSettleJson);
                    // The loop below needs every row to have "amount", "financeDesc" and
                    // "operationTime", since toString is called on each value.
                    if (ValueUtils.isListNotEmpty(mListData)) {

                        // 这里特殊处理一下，显示“元”和替换“financeDesc”为“description”，替换“operationTime”为“payTime”
                        for (Map<String, Object> map : mListData) {
                            // This turns, for example, an amount of 150 into "150元". The row keeps
                            // its original keys alongside the added "description" and "payTime".
                            map.put("amount", map.get("amount").toString()+"元");
                            map.put("description", map.get("financeDesc").toString());
                            map.put("payTime", map.get("operationTime").toString());
                        }

                    }
                    // json无值
                    else {
                        // The adapter is still given this empty or missing list on the next step,
                        // which clears any earlier rows.
                        LogUtil.Log("json数据解析错误");
                        // “查询数据 已失效”
                        ToastTool.toastByQueryDataFailure(mContext);
                    }
                    // 更新 列表适配器的数据
                    mCashHisListAdapter.setData(mListData);
                } else {
                    // “查询数据 已失效”
                    ToastTool.toastByQueryDataFailure(mContext);
                }

            }
            // 服务器响应数据 为空
            else {
                // “查询数据 已失效”
                ToastTool.toastByQueryDataFailure(mContext);
            }

            // 关闭 加载中动画对话框
            mLoadingDialog.dismiss();
        }
    }

}
