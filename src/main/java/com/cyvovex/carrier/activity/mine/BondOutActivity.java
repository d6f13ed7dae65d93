/*
 * Lets a carrier refund their margin deposit to a bound bank card. On start it shows the
 * refundable total passed in the intent extras and fetches the bound bank accounts, preselecting
 * the first one; the user can pick another card or request an SMS code, which starts a 60-second
 * countdown on the code button. The refund runs only after the code and an account are present and
 * the user confirms a warning dialog. All three background tasks share one loading dialog and the
 * token from the user-info preferences, and they read and write the account, bandID and
 * verification fields that the click handler also uses.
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

import org.json.JSONObject;

//保证金退款
public class BondOutActivity extends BaseActivity implements View.OnClickListener {
    private Button btnCashOut, btnValid;
    private TextView tvBankName, tvTotal, tvAll;
    private TextView tvTitleLeft, tvTitleName;
    private LinearLayout llTitleLeft, llBank;
    private List<Map<String, Object>> mListData;
    private Dialog mLoadingDialog;
    private EditText etMoney, etInfoCode;
    private String bandID;
    private double total, amount;
    private String verification, account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the findViewById calls in the init
        // methods find their views if the base class runs them during its onCreate.
        this.setContentView(R.layout.activity_bond_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the runnable does not touch btnValid after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) this.findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) this.findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) this.findViewById(R.id.tvTitleName);
        tvTitleName.setText("退保证金");
    }

    @Override
    public void initLayout() {
        llBank = (LinearLayout) this.findViewById(R.id.llBank);
        tvBankName = (TextView) this.findViewById(R.id.tvBankName);
        tvTotal = (TextView) this.findViewById(R.id.tvTotal);  //可提金额
        tvAll = (TextView) this.findViewById(R.id.tvAll);  //全提
        etMoney = (EditText) this.findViewById(R.id.etMoney);  //提现金额
        btnCashOut = (Button) this.findViewById(R.id.btnCashOut);
        btnValid = (Button) this.findViewById(R.id.btnValid);
        etInfoCode = (EditText) this.findViewById(R.id.etInfoCode);  //短信验证码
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
        // The tasks use mContext for preferences and toasts, and BondOut casts it back to this
        // activity to finish it.
        mContext = this;
        // One dialog is shared by every task: each shows it in onPreExecute and dismisses it in
        // onPostExecute.
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<Map<String, Object>>();

        // getExtras() must not be null, so the caller has to start this activity with extras; a
        // missing "total" key gives 0.
        total = this.getIntent().getExtras().getDouble("total", 0);
        // The double is shown in its default form, so 150 appears as "150.0".
        tvTotal.setText(total + "");

        // Uses the thread-pool executor so this load does not queue behind other AsyncTasks on the
        // serial executor.
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTitleLeft:
                this.finish();
                break;
            case R.id.llBank://银行卡
                // The list is filled by GetListData; until it loads, or if it returned no cards,
                // the user is asked to bind a card.
                if (mListData.size() > 0) {
                    List<String> cargoList = new ArrayList<>();
                    for (int i = 0; i < mListData.size(); i++) {
                        Map<String, Object> item = mListData.get(i);
                        // Only the last four digits are shown, for example "6222021234567890"
                        // becomes "7890" and the entry reads "BankName(7890)"; numbers of four
                        // digits or fewer are shown whole.
                        String bankNo = item.get("bankAccountNumber").toString();
                        if (bankNo.length() > 4)
                            bankNo = bankNo.substring(bankNo.length() - 4);
                        cargoList.add(item.get("bankName").toString() + "(" + bankNo + ")");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("选择");
                    // The labels are built in mListData order, so the chosen index "which" maps
                    // straight back to the same card below.
                    final String[] cargoLists = cargoList.toArray(new String[cargoList.size()]);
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
            case R.id.tvAll://全提
                // Fills the amount box with the whole refundable total, in the same "150.0" form
                // as tvTotal.
                etMoney.setText(total + "");
                break;
            case R.id.btnValid://获取验证码
                // The button stays disabled until the runnable counts down to zero, which blocks
                // repeated code requests.
                btnValid.setEnabled(false);//倒计时结束前不能再次获取
                // Resets the counter so every request starts a full 60-second countdown.
                recLen = 60;
                new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The first tick runs after one second, and the runnable then reposts itself each
                // second.
                handler.postDelayed(runnable, 1000);
                break;
            case R.id.btnCashOut://保证金退款
                // The code is checked before the account. The account stays null until a card is
                // preselected by GetListData or picked in the chooser.
                verification = etInfoCode.getText().toString();
                if (ValueUtils.isStrEmpty(verification)) {
                    ToastTool.toastByString(mContext, "请填写短信验证码");
                    return;
                }

                if (ValueUtils.isStrEmpty(account)) {
                    ToastTool.toastByString(mContext, "请选择银行卡");
                    return;
                }
                // The refund only starts from the positive button. The negative button does
                // nothing, so the dialog just closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("退保证金后，您的会员等级积分将被清零，是否确认退保证金");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new BondOut().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Seconds left in the code-button countdown, set by the click handler and decremented by the
     * runnable.
     */
    private int recLen = 60;
    Handler handler = new Handler();
    //验证码按钮倒计时，每秒刷新一次
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Counting from 60, the first tick shows "59秒", and the sixtieth tick reaches 0 and
            // re-enables the button, about 60 seconds after the click.
            recLen--;
            if (recLen <= 0) {
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                handler.removeCallbacks(runnable);
            } else {
                btnValid.setText(recLen + "秒");
                // Posting "this" keeps the countdown going one tick at a time. Only the branch
                // above stops it.
                handler.postDelayed(this, 1000);
            }
        }
    };


    /*短信验证码*/
    private class GetIdentifyCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint is the configured server base URL plus a fixed path.
            String url = getResources().getString(R.string.server_url);
            url += "/api/carrier/v1/validate-code/refund-margin";

            // The auth header is "token_type access_token" from the login preferences. If neither
            // is stored, it is just a single space.
            SharedPreferences sp = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String token_type = sp.getString("token_type", "");
            String access_token = sp.getString("access_token", "");
            String resultData = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                //设置请求参数项
                JSONObject obj = new JSONObject();
                LogUtil.Log("退保证金时获取手机验证码: " + url + "参数: " + obj.toString());
                // The POST body is an empty JSON object "{}", so nothing is sent in the body of
                // this request.
                resultData = httpUtil.httpPostConnection(url, obj.toString(), token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.Log("退保证金时获取手机验证码-JSON数据: " + resultData);
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                // A "code" of 0 means the SMS was sent. Any other value shows the server's "desc"
                // text.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            mLoadingDialog.dismiss();
        }
    }

    /*获取银行卡列表*/
    private class GetListData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url);
            url += "/api/carrier/carrier-bank-account";

            String resultData = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sp.getString("access_token", "");
                String token_type = sp.getString("token_type", "");
                // No query parameters are sent; the list is fetched for the account that owns the
                // token.
                ArrayList params1 = new ArrayList<>();
                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + params1.toString());
                resultData = httpUtil.httpGet(url, params1, token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + resultData);
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // The card list sits in the "content" array under "data", and each entry becomes a
                // map keyed as described by BankCardInfoJson.
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // The parsed result replaces mListData, so the chooser in onClick always reflects
                // the latest load.
                mListData = new JsonAnalysisTool().getJsonToData(data, null, "content", BankCardJsonEntity.BankCardInfoJson,
                        BankCardJsonEntity.BankCardInfoJson);
                if (ValueUtils.isListEmpty(mListData)) {
                    LogUtil.Log("json数据解析错误或已无数据");
                } else {
                    // The first card is preselected so the user can refund without opening the
                    // chooser. It sets the same fields that the chooser sets.
                    if (mListData.size() > 0) {
                        Map<String, Object> item = mListData.get(0);
                        String bankNo = item.get("bankAccountNumber").toString();
                        if (bankNo.length() > 4)
                            bankNo = bankNo.substring(bankNo.length() - 4);
                        tvBankName.setText(item.get("bankName").toString() + "(" + bankNo + ")");
                        bandID = item.get("id").toString();
                        account = item.get("bankAccountNumber").toString();
                    }
                }
            }
            mLoadingDialog.dismiss();
        }
    }

    private class BondOut extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url);
            // The account and the SMS code travel in the query string, and Uri.encode escapes
            // characters such as '&' so they cannot split the parameters.
            url += "/api/carrier/v1/carrier-margin/refund?account=" + Uri.encode(account) + "&code=" + Uri.encode(verification);

            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = sp.getString("access_token", "");
            String token_type = sp.getString("token_type", "");
            String resultData = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                //设置请求数据参数
                JSONObject obj = new JSONObject();
                LogUtil.Log("保证金清退: " + url + "参数: " + obj.toString());
                // Uses the same header scheme as the other tasks, with an empty JSON body.
                resultData = httpUtil.httpPostConnection(url, obj.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("保证金清退: " + resultData);
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // On success it returns RESULT_OK with an empty intent to the caller and closes
                // this screen. The dialog is still dismissed below.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    ((BondOutActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else {
                // A null or empty response, including one caused by a caught exception, shows the
                // generic query-failure toast.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }
}
