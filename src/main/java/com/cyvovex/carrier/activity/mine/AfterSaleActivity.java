/*
 * Shows the after-sale contact number and lets the user call it. initData starts GetInfo, which
 * fetches the number with an authenticated GET, stores it in phone and shows it in tvPhone.
 * Tapping the phone row opens a confirmation dialog only when call permission is granted.
 * Confirming dials phone directly with ACTION_CALL. The loading dialog is created in initData
 * before GetInfo starts, because GetInfo shows it in onPreExecute.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

/**
 * 售后服务
 */

public class AfterSaleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private LinearLayout llPhone;
    private TextView tvPhone;

    private Dialog mLoadingDialog;

    /**
     * Stays null until GetInfo succeeds; the call confirmation checks it before dialling.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_after_sale);
        super.onCreate(savedInstanceState);
        // Permission is requested when the screen opens. The phone row does nothing unless
        // hasCallPhonePermission returns true.
        requestBasicPermissionPhone();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        //返回按钮
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleName.setText("售后服务");
    }

    @Override
    public void initLayout() {
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llPhone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = AfterSaleActivity.this;
        //加载Dialog初始化
        mLoadingDialog = new DialogUtil(mContext).loading();

        //加载数据
        new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                AfterSaleActivity.this.finish();
                break;

            case R.id.llPhone:
                // Without call permission the tap is ignored, with no dialog and no message.
                if (hasCallPhonePermission(mContext)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("确认");
                    dialog.setMessage("确认拨打电话？");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The number may still be missing if the fetch failed or has not
                            // finished; a query-failure toast is shown instead of dialling.
                            if (ValueUtils.isStrEmpty(phone)) {
                                ToastTool.toastByQueryDataFailure(mContext);
                                return;
                            }
                            // ACTION_CALL starts the call at once rather than opening the dialer,
                            // so it is placed behind both the permission check and the
                            // confirmation.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
                break;

        }
    }

    //==============方法====================
    //异步获取信息
    private class GetInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // Sent as a GET with an empty parameter list; the authorization value is the saved
            // token type and access token joined by a space.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-telephone-contact";
            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                //构造参数
                SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
                String accessToken = userInfo.getString("access_token", "");
                String tokenType = userInfo.getString("token_type", "");
                ArrayList argHashMap = new ArrayList<>();
                result = httpUtil.httpGet(url, argHashMap, tokenType + " " + accessToken);
                LogUtil.Log("售后服务电话: " + url + "参数: " + argHashMap.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("售后服务电话-返回JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {//返回json正常
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                if (code == 0) {//获取成功
                    // The number is read from data.contact, then kept for the call action and
                    // shown in tvPhone.
                    String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    String contact = new JsonAnalysisTool().getStrValueByKey(data, "contact");

                    phone = contact;

                    //set info
                    tvPhone.setText(phone);
                } else {
                    ToastTool.toastByQueryDataFailure(mContext);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // Dismissed on every path, success or failure.
            mLoadingDialog.dismiss();
        }
    }

}
