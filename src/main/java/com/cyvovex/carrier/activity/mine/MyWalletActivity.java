/*
 * Shows the wallet balance, which the GetInfo task fetches from the server using the stored token,
 * and opens the balance-detail, cash-out and cash-in screens. The last fetched balance is kept in
 * total: onPostExecute writes it and the click handler passes it to the cash screens. A RESULT_OK
 * return with request code 0 from either cash screen runs GetInfo again, so the shown balance
 * follows the change.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

/***
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitleLeft, llTitleRight;
    private TextView tvTitleLeft, tvTitleName, tvTitleRight;

    private TextView tvCashOut, tvTotal, tvCashIn;

    private Dialog mLoadingDialog;
    /**
     * Stays 0 until a response succeeds, so opening a cash screen before the first load finishes
     * passes 0.
     */
    private double total = 0D;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so its views exist during base-class creation.
        setContentView(R.layout.activity_my_wallet);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
        tvTitleLeft.setText("返回");
        tvTitleName.setText("我的钱包");
        tvTitleRight.setText("余额明细");
    }

    @Override
    public void initLayout() {
        tvCashOut = (TextView) findViewById(R.id.tvCashOut);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvCashIn = (TextView) findViewById(R.id.tvCashIn);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llTitleRight.setOnClickListener(this);
        tvCashOut.setOnClickListener(this);
        tvCashIn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = MyWalletActivity.this;
        mLoadingDialog = new DialogUtil(mContext).loading();

        // Without a network the balance view keeps its layout text and total stays 0.
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                startActivity(new Intent(mContext, MoneyHisActivity.class));
                break;
            case R.id.tvCashOut:
                Intent cashOut = new Intent(mContext, CashOutActivity.class);
                // Passed as a double extra, so the receiving screen has to read it as a double.
                cashOut.putExtra("total", total);
                startActivityForResult(cashOut, 0);
                break;
            case R.id.tvCashIn:
                Intent cashIn = new Intent(mContext, CashInActivity.class);
                cashIn.putExtra("total", total);
                startActivityForResult(cashIn, 0);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cash-out and cash-in share request code 0, so a successful return from either one
        // refreshes the balance.
        if (resultCode == RESULT_OK && requestCode == 0) {
            new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /***
     * 异步联网获取钱包余额
     */
    private class GetInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String address = getResources().getString(R.string.server_url) + "/api/carrier/v1/wallet/surplus";
            // The token is read on the background thread each time, so a token saved after this
            // screen opened is still used.
            SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Activity.MODE_PRIVATE);
            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");
            String result = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                ArrayList param = new ArrayList<>();
                // The request sends an empty parameter list, and the third argument joins the
                // token type and token with a space.
                result = httpUtil.httpGet(address, param, token_type + " " + access_token);
                LogUtil.Log("获得余额: " + address + ", 参数: " + param.toString());
            } catch (Exception e) {
                // An exception leaves result null, which shows the query-failure toast.
                e.printStackTrace();
            }
            LogUtil.Log("获得余额: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                // A code of 0 marks success; any other code shows the server's desc text.
                int code = new JsonAnalysisTool().getIntValueByKey(s, "code");
                if (code == 0) {
                    total = new JsonAnalysisTool().getDoubleValueByKey(s, "data");
                    // Java's double-to-string conversion is used, so 12.5 shows as "12.5" and 100
                    // shows as "100.0".
                    tvTotal.setText(total + "");

                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(s, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // Dismissed on every path, so a failed load does not leave the dialog on screen.
            mLoadingDialog.dismiss();

        }
    }


}
