/*
 * Recharge screen: it shows the wallet total passed in the launching intent, generates a six-digit
 * random code, and on start loads both the platform's receiving bank details and the user's bound
 * bank cards in parallel. The user can pick a card from a dialog, request an SMS code (which
 * starts a 60-second button countdown driven by a Handler), and submit an amount. Submitting posts
 * the amount and the random code and, on success, returns RESULT_OK. All four AsyncTasks share one
 * loading dialog, which each shows in onPreExecute and dismisses in onPostExecute. They also share
 * the fields that hold the card list, the selected card and the amount.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.BankCardJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
  充值
 */
public class CashInActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout llBank, llTitleLeft;
    private TextView tvTitleLeft, tvTitleName, tvBankName, tvTotal, tvAll,
            tvToBankName, tvToBank, tvToBankNo, tvRandom;
    private Button btnCashOut, btnValid;
    private EditText etMoney, etInfoCode;

    //弹框
    private Dialog mLoadingDialog;
    /**
     * Starts as an empty list in initData and is replaced by the parsed card list in
     * GetListData.onPostExecute. Each map is read by the keys "id", "bankName" and
     * "bankAccountNumber", and its position matches the index of the picker dialog item.
     */
    private List<Map<String, Object>> mListData;

    /**
     * verification is the random code shown to the user and sent with the recharge; bandID and
     * account come from the currently selected card, either the first card loaded or the one
     * picked in the dialog.
     */
    private String verification, bandID, account;
    /**
     * total comes from the intent extra "total"; amount is parsed from the input only when the
     * recharge button is pressed, and GetInfo reads it in the background.
     */
    private double total, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookups made while the base
        // class is created find the inflated layout.
        setContentView(R.layout.activity_cash_in);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the runnable cannot touch btnValid after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleName.setText("充值");
    }

    @Override
    public void initLayout() {
        llBank = (LinearLayout) findViewById(R.id.llBank);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvAll = (TextView) findViewById(R.id.tvAll);
        etMoney = (EditText) findViewById(R.id.etMoney);
        btnCashOut = (Button) findViewById(R.id.btnCashOut);
        btnValid = (Button) findViewById(R.id.btnValid);
        etInfoCode = (EditText) findViewById(R.id.etInfoCode);
        tvRandom = (TextView) findViewById(R.id.tvRandom);
        tvToBankName = (TextView) findViewById(R.id.tvToBankName);
        tvToBank = (TextView) findViewById(R.id.tvToBank);
        tvToBankNo = (TextView) findViewById(R.id.tvToBankNo);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        llBank.setOnClickListener(this);
        btnCashOut.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        btnValid.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mContext must be set here, before the tasks start, because every task reads preferences
        // and shows toasts through it.
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();

        mListData = new ArrayList<Map<String, Object>>();

        //总金额
        total= getIntent().getExtras().getDouble("total", 0);
        // Concatenating a double gives its Java string form, e.g. 150 becomes "150.0".
        tvTotal.setText(total+"");

        //随机码
        verification = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        tvRandom.setText(verification);

        //获取充值银行信息
        new GetBankInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llBank:
                // With no cards loaded yet, or none bound, a toast asks the user to bind a card
                // instead of opening the picker.
                if(mListData.size() > 0) {
                    List<String> bankStrList = new ArrayList<String>();
                    for (int i = 0; i < mListData.size(); i++) {
                        Map<String, Object> temp = mListData.get(i);
                        String accountStr = temp.get("bankAccountNumber").toString();
                        // Labels show only the last four digits: "6222020200112233" becomes
                        // "2233". Numbers of four characters or fewer are shown whole.
                        if (accountStr.length() > 4) {
                            accountStr = accountStr.substring(accountStr.length() - 4);
                        }
                        bankStrList.add(temp.get("bankName").toString() + "(" + accountStr + ")");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("选择");
                    // The array keeps the order of mListData, so the same index which selects the
                    // label and the card map.
                    final String[] bankStr = bankStrList.toArray(new String[bankStrList.size()]);
                    builder.setItems(bankStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvBankName.setText(bankStr[which]);
                            bandID = mListData.get(which).get("id").toString();
                            account = mListData.get(which).get("bankAccountNumber").toString();
                        }
                    });
                    builder.show();
                }else{
                    ToastTool.toastByString(mContext, "请先绑定银行卡");
                }
                break;
            case R.id.tvAll:
                // Fills the amount field with the full total, using the same double-to-string form
                // as tvTotal.
                etMoney.setText(total+"");
                break;
            //验证码
            case R.id.btnValid:
                // The button stays disabled until the countdown reaches zero; resetting recLen to
                // 60 gives each request a full 60 seconds.
                btnValid.setEnabled(false);
                recLen = 60;
                new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The first tick runs one second later; each tick then reschedules itself.
                handler.postDelayed(runnable, 1000);
                break;
            //充值入口
            case R.id.btnCashOut:
                amount = ValueUtils.stringToDouble(etMoney.getText().toString());
                // Only a parsed amount above zero starts the recharge request; zero or a negative
                // value shows a toast instead.
                if(amount > 0){
                    //充值
                    new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    ToastTool.toastByString(mContext, "充值金额必须大于0");
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private class GetIdentifyCode extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread; the server base URL comes from string resources.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/validate-code/withdrawal";

            SharedPreferences setPreferences = getSharedPreferences(
                    DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            // Missing preference values fall back to empty strings, so the request still goes out
            // with an empty name or token.
            String user_loginName = setPreferences.getString("user_login_name", "");
            String user_token_type = setPreferences.getString("token_type", "");
            String user_access_token = setPreferences.getString("access_token", "");
            HttpUtil mHttpUtil = new HttpUtil();
            String temp = null;
            try {
                JSONObject params = new JSONObject();
                params.put("username", user_loginName);
                LogUtil.Log("获取验证码: " + url + "参数: " + params.toString());
                // The authorization value is built as token type, a space, then access token, e.g.
                // "Bearer abc123".
                temp = mHttpUtil.httpPostConnection(url, params.toString(), user_token_type
                        + " " + user_access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取验证码-JSON数据: "+temp);
            return temp;
        }

        @Override
        protected void onPostExecute(String response) {
            // A non-empty response with code 0 counts as sent; any other code shows the server's
            // "desc" text.
            if(ValueUtils.isStrNotEmpty(response)){
                int code = new JsonAnalysisTool().getIntValueByKey(response, "code");
                if(code == 0){
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                }else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(response, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" +desc);
                }
            }else{
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 获取银行卡信息
     */
    private class GetListData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/carrier-bank-account";
            HttpUtil mHttpUtil = new HttpUtil();
            String temp = null;
            try {
                SharedPreferences setPreferences = mContext
                        .getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                                MODE_PRIVATE);
                String user_access_token = setPreferences.getString(
                        "access_token", "");
                String user_token_type = setPreferences.getString("token_type",
                        "");
                //参数
                List params = new ArrayList();

                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + params.toString());
                temp = mHttpUtil.httpGet(url, params, user_token_type + " " + user_access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + temp);
            return temp;
        }

        @Override
        protected void onPostExecute(String response) {
            if (ValueUtils.isStrNotEmpty(response)) {
                // The card array is read from the "content" key inside the response's "data"
                // object, and each entry becomes a map.
                String tData = new JsonAnalysisTool().getStrValueByKey(response, "data");
                mListData = new JsonAnalysisTool()
                        .getJsonToData(tData, null, "content", BankCardJsonEntity.BankCardInfoJson,
                                BankCardJsonEntity.BankCardInfoJson);
                // 验证数据
                if (ValueUtils.isListEmpty(mListData)) {
                    LogUtil.Log("json数据解析错误或已无数据");
                }else{
                    // Pre-selects the first card with the same label format as the picker, so a
                    // recharge can proceed without opening the dialog.
                    if(mListData.size() > 0){
                        Map<String, Object> temp = mListData.get(0);
                        String accountStr = temp.get("bankAccountNumber").toString();
                        if (accountStr.length() > 4){
                            accountStr = accountStr.substring(accountStr.length() - 4);
                        }
                        tvBankName.setText(temp.get("bankName").toString() + "(" + accountStr + ")");
                        bandID = mListData.get(0).get("id").toString();
                        account = mListData.get(0).get("bankAccountNumber").toString();
                    }
                }
            }
            mLoadingDialog.dismiss();
        }
    }


    /**
     * 获取银行信息
     */
    private class GetBankInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fetches the receiving bank account the user transfers into, not one of the user's
            // own cards.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/wallet/invest/bank-info";
            HttpUtil mHttpUtil = new HttpUtil();
            String temp = null;
            try {
                SharedPreferences setPreferences = mContext
                        .getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                                MODE_PRIVATE);
                String user_access_token = setPreferences.getString(
                        "access_token", "");
                String user_token_type = setPreferences.getString("token_type",
                        "");
                //参数
                List params = new ArrayList();

                LogUtil.Log("充值银行信息-地址: " + url + ", 参数: " + params.toString());
                temp = mHttpUtil.httpGet(url, params, user_token_type + " " + user_access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("充值银行信息-JSON数据: " + temp);
            return temp;
        }

        @Override
        protected void onPostExecute(String response) {
            if (ValueUtils.isStrNotEmpty(response)) {
                // The "data" object supplies three strings: "name" goes to tvToBank, "user" to
                // tvToBankName and "code" to tvToBankNo.
                String data = new JsonAnalysisTool().getStrValueByKey(response, "data");
                String name = new JsonAnalysisTool().getStrValueByKey(data, "name");
                String code = new JsonAnalysisTool().getStrValueByKey(data, "code");
                String user = new JsonAnalysisTool().getStrValueByKey(data, "user");
                tvToBank.setText(name);
                tvToBankName.setText(user);
                tvToBankNo.setText(code);
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 充值
     */
    private class GetInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Preferences are read here on the worker thread; amount and verification were set on
            // the main thread before execute.
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/wallet/invest";
            SharedPreferences setPreferences = mContext
                    .getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                            MODE_PRIVATE);
            String user_access_token = setPreferences.getString(
                    "access_token", "");
            String user_token_type = setPreferences.getString(
                    "token_type", "");
            HttpUtil mHttpUtil = new HttpUtil();
            String temp = null;
            try {
                JSONObject params = new JSONObject();
                // The body carries only the amount and the six-digit random code, e.g.
                // {"amount":100.0,"randomCode":"100042"}.
                params.put("amount", amount);
                params.put("randomCode", verification);
                LogUtil.Log("充值: " + url + "参数: " + params.toString());
                temp = mHttpUtil.httpPostConnection(url, params.toString(),
                        user_token_type + " " + user_access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("充值: " + temp);
            return temp;
        }

        @Override
        protected void onPostExecute(String response) {
            if (ValueUtils.isStrNotEmpty(response)) {
                int code = new JsonAnalysisTool().getIntValueByKey(response, "code");
                String data = new JsonAnalysisTool().getStrValueByKey(response, "data");
                // Code 0 reports RESULT_OK, with an empty intent, to the launching activity and
                // then closes this screen.
                if (code == 0){
                    ToastTool.toastByString(mContext, "操作成功");
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    ((CashInActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(response, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                // A null or empty response shows the generic query-failure toast.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 验证码倒计时
     */
    private int recLen = 60;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there
     * and may update btnValid.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Starting from 60, the first tick shows "59秒". On the 60th tick recLen reaches 0 and
            // the button is re-enabled.
            recLen--;
            if(recLen <= 0){
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                // Clears any tick still queued, so the countdown stops completely once the button
                // is re-enabled.
                handler.removeCallbacks(runnable);
            }else{
                btnValid.setText(recLen+"秒");
                // Reschedules itself one second later, which keeps the countdown going until the
                // zero branch ends it.
                handler.postDelayed(this, 1000);
            }
        }
    };
}
