/*
 * Runs a deposit screen that sends a positive amount to the carrier margin-invest endpoint. On
 * start it fetches the receiving bank details and the user's bound cards in parallel, and the
 * first card is preselected. It also shows a six-digit random code, and a button sends an SMS code
 * then locks itself for a 60-second countdown. All four AsyncTasks share one loading dialog and
 * read the token from the same user-info preferences; a successful deposit returns RESULT_OK and
 * closes the screen.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保证金充值
 * BondInActivity
 */
public class BondInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title-bar views; only llTitleLeft gets a click listener, and a tap on it finishes the
     * activity.
     */
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;

    private Button btnCashOut;
    private LinearLayout llBank;
    private TextView tvBankName;
    private TextView tvTotal;
    private TextView tvAll;
    private TextView tvRandom;
    private Button btnValid;
    /**
     * etMoney holds the amount to deposit and is also filled by the "all" shortcut; etInfoCode is
     * found here but never read by the code below.
     */
    private EditText etMoney,etInfoCode;
    /**
     * Show the receiving account's holder, number and bank name, filled only from the GetBankInfo
     * response.
     */
    private TextView tvToBankName,tvToBankNo,tvToBank;


    private Dialog mLoadingDialog;
    /**
     * Counts startup tasks still running; only GetBankInfo and GetListData change it, so the
     * shared dialog stays up until both have finished.
     */
    private int mStartupLoads;


    /**
     * Card records parsed from the card-list response, each a map read through the keys "id",
     * "bankAccountNumber" and "bankName"; it is replaced wholesale when GetListData completes.
     */
    private List<Map<String, Object>> mListData;

    /**
     * Six-digit code shown in tvRandom and sent as randomCode with the deposit request.
     */
    private String verification;
    /**
     * Id and full account number of the chosen card, set by the first-card preselection or by the
     * picker dialog.
     */
    private String bandID;
    private String account;
    /**
     * Parsed in onClick on the main thread and read by GetInfo on a worker thread; the task only
     * starts after a value above zero has been stored.
     */
    private double amount;
    /**
     * Balance passed in the launching intent's extras under "total", defaulting to 0; shown in
     * tvTotal and copied into etMoney by the "all" shortcut.
     */
    private double total;

    @Override
    protected void onCreate(Bundle arg0) {
        // The layout is set before the base onCreate runs, so any view lookups made during that
        // call can find the views.
        setContentView(R.layout.activity_bond_in);
        super.onCreate(arg0);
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

        tvRandom = (TextView) findViewById(R.id.tvRandom);
        btnValid = (Button) findViewById(R.id.btnValid);
        etInfoCode = (EditText) findViewById(R.id.etInfoCode);

        tvToBankName = (TextView) findViewById(R.id.tvToBankName);
        tvToBank = (TextView) findViewById(R.id.tvToBank);
        tvToBankNo = (TextView) findViewById(R.id.tvToBankNo);

    }

    /**
     * Uses views found in initTitle and initLayout, so both must run before this or the
     * setOnClickListener calls meet null fields.
     */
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
        mContext = this;
        // One dialog is shared by every task here. Each task shows it in onPreExecute and
        // dismisses it in onPostExecute; the two startup tasks dismiss it only when both are done.
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<Map<String, Object>>();

        Bundle bundle = getIntent().getExtras();
        total = bundle.getDouble("total", 0);
        // Concatenating with an empty string prints the double as-is, e.g. 1500 is shown as
        // "1500.0".
        tvTotal.setText(total + "");

        // Math.random() is in [0,1), so (r*9+1)*100000 is in [100000, 1000000) and the cast always
        // gives six digits; e.g. r=0.5 gives 5.5*100000 = 550000.
        verification = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
        tvRandom.setText(verification);
        // Both startup tasks run on the thread pool at the same time; their onPreExecute calls
        // happen right here on the main thread, so the counter reaches 2 before either
        // onPostExecute can lower it.
        GetBankInfo request = new GetBankInfo();
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBank:
                // An empty list, whether no cards are bound or the fetch has not finished, leads
                // to a toast asking the user to bind a card instead of opening a picker.
                if (mListData.size() > 0) {
                    List<String> listName = new ArrayList<String>();
                    for (int i = 0; i < mListData.size(); i++) {
                        Map<String, Object> mapList = mListData.get(i);
                        String carId = mapList.get("bankAccountNumber").toString();
                        // Labels show only the last four digits, e.g. "6222020012345678" becomes
                        // "5678" and the item reads "bankName(5678)"; numbers of four digits or
                        // fewer are shown whole.
                        if (carId.length() > 4) {
                            carId = carId.substring(carId.length() - 4);
                        }
                        listName.add(mapList.get("bankName").toString() + "(" + carId + ")");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("选择");
                    // Labels are built in list order, so the index a tap returns is also the index
                    // of the matching record in mListData.
                    final String[] cargoLists = listName.toArray(new String[listName.size()]);
                    builder.setItems(cargoLists, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvBankName.setText(cargoLists[which]);
                            bandID = mListData.get(which).get("id").toString();
                            account = mListData.get(which).get("bankAccountNumber").toString();
                        }
                    });
                    builder.show();
                } else {
                    ToastTool.toastByString(mContext, "请先绑定银行卡");
                }
                break;
            case R.id.tvAll: //全部
                // Writes the full balance as text, so "1500.0" is what ValueUtils.stringToDouble
                // later parses.
                etMoney.setText(total + "");
                break;
            case R.id.llTitleLeft://标题栏 返回
                finish();
                break;
            case R.id.btnCashOut://充值
                amount = ValueUtils.stringToDouble(etMoney.getText().toString());
                // Zero or negative amounts show a toast and no request is sent.
                if (amount > 0) {
                    GetInfo info = new GetInfo();
                    info.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastTool.toastByString(mContext, "充值金额必须大于0");
                }
                break;
            case R.id.btnValid:
                // The button stays disabled until the countdown runnable re-enables it; the first
                // tick is posted one second after the code request starts.
                btnValid.setEnabled(false);
                GetIdentifyCode code = new GetIdentifyCode();
                code.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                handler.postDelayed(runnable, 1000);
                break;
        }
    }


    //设置发送验证码 60秒倒计时
    private int recLen = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count first, so the first tick shows "59秒" and the sixtieth
            // tick reaches 0, re-enables the button and stops re-posting, giving a lockout of
            // about 60 seconds.
            recLen--;
            if (recLen <= 0) {
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                handler.removeCallbacks(runnable);
                recLen = 60;
            } else {
                btnValid.setText(recLen + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * 获取银行信息
     */
    private class GetBankInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the increment cannot race with the decrements in
            // onPostExecute.
            mStartupLoads++;
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonData = null;
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/wallet/invest/bank-info";
            HttpUtil mHttpUtil = new HttpUtil();
            try {
                SharedPreferences userInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                // The header value is the token type, a space, then the access token; missing
                // preferences fall back to empty strings.
                String access_token = userInfo.getString("access_token", "");//授权
                String token_type = userInfo.getString("token_type", "");

                // An empty parameter list; this GET sends no query values.
                List list = new ArrayList();
                LogUtil.Log("充值银行信息-地址: " + url + ", 参数: " + list.toString());
                JsonData = mHttpUtil.httpGet(url, list, token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("充值银行信息-JSON数据: " + JsonData);
            return JsonData;
        }

        @Override
        protected void onPostExecute(String result) {

            if (ValueUtils.isStrNotEmpty(result)) {
                // The receiving bank's fields sit inside the "data" object of the response: name
                // fills tvToBank, user fills tvToBankName and code fills tvToBankNo.
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                String name = new JsonAnalysisTool().getStrValueByKey(data, "name");
                String code = new JsonAnalysisTool().getStrValueByKey(data, "code");
                String user = new JsonAnalysisTool().getStrValueByKey(data, "user");

                tvToBank.setText(name);
                tvToBankName.setText(user);
                tvToBankNo.setText(code);

            }

            // Lowered even when the response was empty, so a failed request still lets the dialog
            // close once the other startup task ends.
            if (--mStartupLoads == 0) {
                mLoadingDialog.dismiss();
            }
        }
    }


    /**
     * 获取银行卡列表信息
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mStartupLoads++;
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonData = null;
            String url = getResources().getString(R.string.server_url) + "/api/carrier/carrier-bank-account";
            HttpUtil mHttpUtil = new HttpUtil();
            try {
                SharedPreferences userInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = userInfo.getString("access_token", "");//授权
                String token_type = userInfo.getString("token_type", "");
                List list = new ArrayList();
                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + list.toString());
                JsonData = mHttpUtil.httpGet(url, list, token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + JsonData);
            return JsonData;
        }

        @Override
        protected void onPostExecute(String result) {

            if (ValueUtils.isStrNotEmpty(result)) {
                String strData = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // The cards are read from the "content" array inside "data", each mapped with the
                // BankCardInfoJson field set.
                mListData = new JsonAnalysisTool().getJsonToData(strData, null, "content", BankCardJsonEntity.BankCardInfoJson, BankCardJsonEntity.BankCardInfoJson);
                if (ValueUtils.isListEmpty(mListData)) {
                    LogUtil.Log("json数据解析错误或已无数据");
                } else {
                    // The first card is preselected with the same last-four-digits label the
                    // picker builds, so a deposit can proceed without opening the picker.
                    if (mListData.size() > 0) {
                        Map map = mListData.get(0);

                        String bankAccount = map.get("bankAccountNumber").toString();

                        if (bankAccount.length() > 4) {
                            bankAccount = bankAccount.substring(bankAccount.length() - 4);
                        }

                        tvBankName.setText(map.get("bankName").toString() + "(" + bankAccount + ")");
                        bandID = map.get("id").toString();
                        account = map.get("bankAccountNumber").toString();
                    }
                }
            } else {
                // Unlike GetBankInfo, an empty result here gives a failure toast.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            if (--mStartupLoads == 0) {
                mLoadingDialog.dismiss();
            }
        }
    }


    /**
     * 获取验证码
     */
    private class GetIdentifyCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // This task does not touch mStartupLoads, and its onPostExecute always dismisses the
            // dialog.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... commParams) {
            String responseData = null;
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/validate-code/withdrawal";
            SharedPreferences user = BondInActivity.this.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            // The SMS request is keyed on the stored login name, sent as "username"; if it is
            // missing, an empty string is sent.
            String userId = user.getString("user_login_name", "");//登录名
            String token_type = user.getString("token_type", "");
            String access_token = user.getString("access_token", "");

            HttpUtil mHttpUtil = new HttpUtil();
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject();
                jsonObj.put("username", userId);
                LogUtil.Log("获取验证码: " + url + "参数: " + jsonObj.toString());
                responseData = mHttpUtil.httpPostConnection(url, jsonObj.toString(), token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("获取验证码-JSON数据: " + responseData);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int resultID = new JsonAnalysisTool().getIntValueByKey(result, "code");
                // A "code" of 0 means success; any other value shows the server's "desc" text
                // after the failure prefix.
                if (resultID == 0) {
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + msg);
                }
            } else {
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            // Dismisses whatever the outcome, even if startup tasks still have the dialog showing.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 保证金充值
     */
    private class GetInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonData = null;
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-margin/invest";
            SharedPreferences userInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = userInfo.getString("access_token", "");//授权
            String token_type = userInfo.getString("token_type", "");
            HttpUtil mHttpUtil = new HttpUtil();
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject();
                // The body carries only amount and randomCode; the chosen card and etInfoCode are
                // not part of the request.
                jsonObj.put("amount", amount);
                jsonObj.put("randomCode", verification);
                LogUtil.Log("保证金充值: " + url + "参数: " + jsonObj.toString());
                JsonData = mHttpUtil.httpPostConnection(url, jsonObj.toString(), token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("保证金充值: " + JsonData);
            return JsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int resultID = new JsonAnalysisTool().getIntValueByKey(result, "code");
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // On a code of 0 the screen sets RESULT_OK with an empty intent and finishes, so
                // the screen that launched it for a result can refresh; any other code keeps the
                // screen open and shows "desc".
                if (resultID == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    Intent intent = new Intent();
                    BondInActivity.this.setResult(RESULT_OK, intent);
                    ((BondInActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                // A null or empty response, e.g. after an IOException above, shows the generic
                // query-failure toast.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }
}
