/*
 * Shows one order that is open for grabbing and lets the carrier claim it. The order arrives as a
 * serializable map in the "map" extra, and initData copies its fields into the text views.
 * Pressing btnDone starts VieOrder, which POSTs to the vie endpoint with the order's "id" and the
 * saved authorization value. On any non-empty response, the screen shows a toast, sets RESULT_OK
 * and finishes. An empty response only shows a failure toast and leaves the screen open. tvClose
 * finishes without setting a result. initLayout must run before initClick and initData, because
 * both use the views it looks up.
 */
package com.cyvovex.carrier.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 抢单详情
 */
public class VieOrderActivity extends BaseActivity implements View.OnClickListener{

    private Button btnDone;     // 订单完成
    private TextView tvClose;      // 取消
    private TextView etSendGoodsAddr;      // 发货地址
    private TextView etSendGoodsTime;      // 发货时间
    private TextView etTakeGoodsAddr;      // 收货地址
    private TextView etTakeGoodsTime;      // 收货时间
    private TextView tvCargoType;      // 货物类型
    private TextView tvCargoName;      // 货物名
    private TextView tvWeight;      // 货物重量
    private TextView tvShippingPrice;      // 运输价格
    private TextView tvPrice;      // 货物价格
    private TextView tvRemark;        // 备注

    private Dialog mLoadingDialog;      // 加载中动画对话框
    /**
     * This is a single order's fields, not a list. VieOrder reads its "id" again when building the
     * request URL.
     */
    private Map<String , Object> mListData;      // 运输单 数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vie_order);         // 绑定 布局文件
        super.onCreate(savedInstanceState);                 // 继承 父类方法
    }

    /**
     ************************************************************
     *          标题栏
     ************************************************************
     */
    @Override
    public void initTitle() {
    }

    /**
     ************************************************************
     *          布局文件
     ************************************************************
     */
    @Override
    public void initLayout() {
        // 获取 控件对象
        btnDone = (Button) findViewById(R.id.btnDone);
        etSendGoodsAddr = (TextView) findViewById(R.id.etSendGoodsAddr);
        etSendGoodsTime = (TextView) findViewById(R.id.etSendGoodsTime);
        etTakeGoodsAddr = (TextView) findViewById(R.id.etTakeGoodsAddr);
        etTakeGoodsTime = (TextView) findViewById(R.id.etTakeGoodsTime);
        tvCargoType = (TextView) findViewById(R.id.tvCargoType);
        tvCargoName = (TextView) findViewById(R.id.tvCargoName);
        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tvShippingPrice = (TextView) findViewById(R.id.tvShippingPrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvClose = (TextView) findViewById(R.id.tvClose);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
    }

    /**
     ************************************************************
     *          单击事件
     ************************************************************
     */
    @Override
    public void initClick() {
        // 注册 单击事件
        btnDone.setOnClickListener(this);
        // Both listeners go to onClick, which tells the views apart by id.
        tvClose.setOnClickListener(this);
    }

    /**
     ************************************************************
     *          数据
     ************************************************************
     */
    @Override
    public void initData() {
        // 获取 上下文
        mContext = this;
        // 获取 加载中动画对话框
        mLoadingDialog = new DialogUtil(mContext).loading();
        // 获取 运输单 数据
        mListData = (Map<String, Object>) getIntent().getExtras().getSerializable("map");

        // The "cargoType" value is itself JSON text; its two fields are read out and joined with
        // "-". For example, "A" and "B" show as "A-B".
        String cargoType = mListData.get("cargoType").toString();   // 获取 货物类型
        String cargoTypeName = new JsonAnalysisTool().getStrValueByKey(cargoType, "rootAliasName"); // 获取 货物父类型
        String nickName = new JsonAnalysisTool().getStrValueByKey(cargoType, "cargoNickName"); // 获取 货物子类型

        // 显示信息
        etSendGoodsAddr.setText(mListData.get("loadAddr").toString());
        etSendGoodsTime.setText(mListData.get("loadTime").toString());
        etTakeGoodsAddr.setText(mListData.get("unloadAddr").toString());
        etTakeGoodsTime.setText(mListData.get("unloadTime").toString());
        tvCargoType.setText(cargoTypeName+"-"+nickName);
        tvCargoName.setText(mListData.get("cargo").toString());
        // The weight is divided by 1000 and shown as tons; for example, "25000" becomes "25.0吨"
        // through double division.
        tvWeight.setText((ValueUtils.stringToDouble(mListData.get("weight").toString())/1000)+"吨");
        // Both prices are shown exactly as stored, with a per-ton unit added.
        tvShippingPrice.setText(mListData.get("carriagePrice").toString() + "元/吨");
        tvPrice.setText(mListData.get("cargoPrice").toString() + "元/吨");
        // Like every field here, "remark" must be present in the map, because toString is called
        // on each value.
        tvRemark.setText(mListData.get("remark").toString());

        // 获取 测试模式 状态
        boolean debug = DEBUG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each press creates a new task, since an AsyncTask instance can only be executed
            // once. The loading dialog is shown while the task runs.
            case R.id.btnDone:
                // 异步 抢单
                VieOrder vieOrder = new VieOrder();
                vieOrder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            // Nothing has been sent at this point, so the screen closes without calling setResult.
            case R.id.tvClose:
                // 关闭当前Activity（没有数据改变，故直接关闭当前Activity）
                finish();
                break;
        }
    }

    /**
     ************************************************************
     *          异步类 抢单
     ************************************************************
     */
    private class VieOrder extends AsyncTask<String, Void, String> {

        /**
         * This runs on the UI thread, so the dialog appears before the POST starts.
         */
        @Override
        protected void onPreExecute() {
            // 显示加载中动画
            mLoadingDialog.show();
        }

        /**
         * The order id from the intent's map becomes the last path segment of the URL, and the
         * POST carries an empty parameter list.
         */
        @Override
        protected String doInBackground(String... params) {
            // 请求地址
            String requestAddr = mContext.getResources().getString(R.string.server_url)
                    +"/api/carrier/v1/orders/consignor/vie/"+mListData.get("id").toString();

            // 实例化 HttpUtil
            HttpUtil httpUtil = new HttpUtil();
            // 服务器响应内容
            String result = null;

            // The authorization value is built the same way as in the settlement screen: the token
            // type, a space, then the access token, both read from the user-info preferences.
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
                ArrayList paramList = new ArrayList<>();


                // 记录日志内容
                LogUtil.Log("抢单-地址: "+requestAddr+", 参数: "+paramList.toString());
                // 以POST的方式向服务器提交数据
                result = httpUtil.httpPost(requestAddr, paramList, authorization);

            } catch (Exception e) {
                // If an exception occurs, result stays null, so onPostExecute shows the
                // empty-response toast and the screen stays open.
                e.printStackTrace();
            }

            // 输出日志内容
            LogUtil.Log("抢单-JSON数据: "+result);

            // The raw response text, or null, is handed to onPostExecute on the UI thread.
            return result;
        }

        /**
         * Success and a server-side refusal both end with RESULT_OK and an empty Intent. The
         * refusal toast shows the server's "desc" text instead of a fixed message. The dialog is
         * dismissed after finish in every branch.
         */
        @Override
        protected void onPostExecute(String result) {
            // 判断 服务器响应数据 是否为空
            if (ValueUtils.isStrNotEmpty(result)) {
                // 请求地址 成功
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
                    // 弹出提示
                    ToastTool.toastByString(mContext, "抢单成功");

                    // 返回上个页面
                    Intent intent = new Intent();
                    ((VieOrderActivity)mContext).setResult(RESULT_OK, intent);
                    ((VieOrderActivity)mContext).finish();
                }
                // 请求地址 失败
                else {
                    // 获取 错误描述
                    String errorDesc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    // 弹出提示
                    ToastTool.toastByString(mContext, errorDesc);

                    // 返回上个页面
                    Intent intent = new Intent();
                    ((VieOrderActivity)mContext).setResult(RESULT_OK, intent);
                    ((VieOrderActivity)mContext).finish();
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
