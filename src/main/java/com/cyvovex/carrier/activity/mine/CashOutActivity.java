/*
 * Withdrawal screen: it shows the balance passed in the starting intent and loads the user's bank
 * cards from the server. It preselects the first card and lets the user pick another one from a
 * dialog. It asks for an SMS code while counting down 60 seconds on the code button, checks the
 * inputs, and posts the withdrawal. Three AsyncTasks run on the thread pool and share one loading
 * dialog and the activity's fields: the list load or the dialog sets bandID and account, and a
 * click captures amount and verification, which GetInfo then reads in the background. On success
 * the screen returns RESULT_OK and closes.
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
 * 提现
 */
public class CashOutActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One dialog shared by all three tasks; each task shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private Dialog mLoadingDialog;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private LinearLayout llBank;
    private TextView tvBankName;
    private TextView tvTotal, tvAll;
    private EditText etMoney;
    private Button btnCashOut, btnValid;
    // 倒计时60秒
    private int recLen = 60;
    /**
     * Created on the main thread, so the posted countdown runs on the UI thread and can change
     * btnValid directly.
     */
    Handler handler = new Handler();

    /**
     * Card maps; every entry must hold bankAccountNumber, bankName and id, because toString is
     * called on them with no null check. It starts as an empty list in initData and is replaced
     * when GetListData finishes.
     */
    private List<Map<String, Object>> mListData;
    private EditText etInfoCode;
    /**
     * account holds the full card number sent with the withdrawal; it stays null until a card is
     * loaded or chosen, and that blocks the cash-out click.
     */
    private String bandID, account, verification;
    /**
     * total comes from the intent extra; amount is parsed on click and read later by GetInfo on a
     * worker thread.
     */
    private double total, amount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_out);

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
        // initTitle, initLayout, initClick and initData are BaseActivity hooks that this class
        // never calls itself. initClick needs the views found here and in initLayout, and initData
        // needs tvTotal, so those two must run first.
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleName.setText("提现");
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
        // mContext must be set here, before the loading dialog and the tasks use it.
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mListData = new ArrayList<>();
        // The starting intent must carry extras; a missing "total" falls back to 0.
        Bundle bundle = getIntent().getExtras();
        total = bundle.getDouble("total", 0);
        tvTotal.setText(String.valueOf(total));
        // Started on THREAD_POOL_EXECUTOR, so this load can overlap a later code or withdrawal
        // request instead of queueing behind it.
        new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                this.finish();
                break;
            case R.id.tvAll:
                // Fills in the whole balance; for example, a total of 125.5 puts "125.5" into the
                // field.
                etMoney.setText(String.valueOf(total));
                break;
            case R.id.btnCashOut:
                verification = etInfoCode.getText().toString();
                // The checks run in a fixed order: code first, then amount, then card. With an
                // empty code, only the code toast appears, whatever the amount. An amount of zero
                // or below is rejected before any request is sent.
                amount = ValueUtils.stringToDouble(etMoney.getText().toString());
                if (ValueUtils.isStrEmpty(verification)) {
                    ToastTool.toastByString(mContext, "请填写短信验证码");
                } else if (amount <= 0) {
                    ToastTool.toastByString(mContext, "提现金额必须大于0");
                } else if (ValueUtils.isStrEmpty(account)) {
                    ToastTool.toastByString(mContext, "请选择银行卡");
                } else {
                    new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.btnValid:
                // The button is disabled at once and the countdown starts whether or not the SMS
                // request succeeds. Only the runnable enables it again, once recLen reaches 0.
                btnValid.setEnabled(false);
                new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // 重新开始倒计时
                recLen = 60;
                // The first tick comes one second later. Resetting to 60 first means each new
                // request gets a full countdown.
                handler.postDelayed(runnable, 1000);
                break;
            case R.id.llBank:
                // Without loaded cards, the dialog is skipped and the user is told to bind a card.
                if (mListData.size() > 0) {
                    List<String> title = new ArrayList<>();
                    for (int i = 0; i < mListData.size(); i++) {
                        Map<String, Object> map = mListData.get(i);
                        // Only the last four digits are shown; for example, "123456789" becomes
                        // "6789" and the item reads "BankName(6789)". The full number is still
                        // kept in the map.
                        String account = map.get("bankAccountNumber").toString();
                        if (account.length() > 4) {
                            account = account.substring(account.length() - 4);
                        }
                        title.add(map.get("bankName").toString() + "(" + account + ")");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CashOutActivity.this);
                    builder.setTitle("选择");
                    // The items array follows the order of mListData, so the same which index
                    // selects the label and the card.
                    final String[] items = title.toArray(new String[title.size()]);

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 选择银行卡
                            tvBankName.setText(items[which]);
                            // A choice here overrides the first card that GetListData preselected.
                            bandID = mListData.get(which).get("id").toString();
                            account = mListData.get(which).get("bankAccountNumber").toString();
                        }
                    });
                    builder.show();
                } else {
                    ToastTool.toastByString(mContext, "请先绑定银行卡");
                }
                break;
        }
    }

    /**
     * 倒计时通过runnable接口
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starting at 60, the first run shows "59秒". The sixtieth run brings recLen to 0,
            // restores the button text and enables the button, so the lock lasts about 60 seconds.
            recLen--;
            if (recLen <= 0) {
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                // Nothing is reposted on this branch, so the countdown stops here.
                handler.removeCallbacks(runnable);
            } else {
                btnValid.setText(recLen + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 从网络获取列表数据
     */
    private class GetListData extends AsyncTask<String, Void, String> {

        // 访问网络之前，首先运行该函数
        @Override
        protected void onPreExecute() {
            // 显示进度条
            mLoadingDialog.show();
        }

        // 访问网络
        @Override
        protected String doInBackground(String... params) {

            // The server base URL comes from a string resource, and the card list is fetched with
            // GET.
            String urlAddress = getResources().getString(R.string.server_url) + "/api/carrier/carrier-bank-account";

            // 创建网络访问工作类
            HttpUtil httpUtil = new HttpUtil();
            String jsonString = null;
            try {
                // 获取用户登录数据
                SharedPreferences userInfo = mContext.getSharedPreferences(
                        DataInitTool.PREFERENCE_USER_INFO,
                        Context.MODE_PRIVATE);
                // Together with the token type below, this forms the authorization value "type
                // token", for example "Bearer abc". Missing preferences give a single space.
                String accessToken = userInfo.getString("access_token", "");
                String tokenType = userInfo.getString("token_type", "");
                // 拼接数组参数
                ArrayList params1 = new ArrayList<>();

                // 记录网络访问信息
                LogUtil.Log("获取数据-地址: " + urlAddress +
                        ", 参数: " + params1.toString());
                // 访问网络获取数据
                jsonString = httpUtil.httpGet(urlAddress, params1, tokenType + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + jsonString);
            return jsonString;
        }

        // 网络访问完成后，运行该函数
        @Override
        protected void onPostExecute(String jsonDate) {
            // 判断是否返回null
            if (ValueUtils.isStrNotEmpty(jsonDate)) {
                // 将数据传入json数据解析工具类
                JsonAnalysisTool jsonTool = new JsonAnalysisTool();
                // The response's "data" object is read, and its "content" array is mapped into
                // key/value maps using the BankCardInfoJson key set.
                String content = jsonTool.getStrValueByKey(jsonDate, "data");

                // 填充列表数据
                mListData = new JsonAnalysisTool().getJsonToData(content, null, "content",
                        BankCardJsonEntity.BankCardInfoJson, BankCardJsonEntity.BankCardInfoJson);

                // An empty or unparsable list is only logged. The bank label and account are left
                // unset, so the cash-out click then asks the user to choose a card.
                if (ValueUtils.isListEmpty(mListData)) { // 判断列表是否为空
                    // 错误信息log
                    LogUtil.Log("json数据解析错误或已无数据");
                } else if (mListData.size() > 0) {
                    // The first card becomes the default selection, so the user can withdraw
                    // without opening the dialog.
                    Map<String, Object> map = mListData.get(0);
                    String account = map.get("bankAccountNumber").toString();
                    if (account.length() > 4) {
                        account = account.substring(account.length() - 4);
                    }
                    tvBankName.setText(map.get("bankName").toString() + "(" + account + ")");
                    bandID = map.get("id").toString();
                    // Qualified with the outer instance because the local account variable above
                    // shadows the field.
                    CashOutActivity.this.account = map.get("bankAccountNumber").toString();
                }
            }
            // 销毁进度条
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 从网络获取验证码
     */
    private class GetIdentifyCode extends AsyncTask<String, Void, String> {

        // 访问网络之前，首先运行该函数
        @Override
        protected void onPreExecute() {
            // 显示进度条
            mLoadingDialog.show();
        }

        // 访问网络
        @Override
        protected String doInBackground(String... params) {

            // Requests an SMS code for withdrawal, identified by the saved login name.
            String urlAddress = getResources().getString(R.string.server_url) +
                    "/api/carrier/v1/validate-code/withdrawal";

            // 创建网络访问工作类
            HttpUtil httpUtil = new HttpUtil();
            String jsonString = null;
            try {
                // 获取用户登录数据
                SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String name = userInfo.getString("user_login_name", "");
                String type = userInfo.getString("token_type", "");
                String token = userInfo.getString("access_token", "");
                // 拼接数组参数
                JSONObject jsong = new JSONObject();
                // The body is the JSON object {"username": name}, posted with the same "type
                // token" authorization value as the other calls.
                jsong.put("username", name);
                // 记录网络访问信息
                LogUtil.Log("获取验证码: " + urlAddress + "参数: " + jsong.toString());
                // 访问网络获取数据
                jsonString = httpUtil.httpPostConnection(urlAddress, jsong.toString(), type + " " + token);
            } catch (IOException e) {
                // A failed request leaves jsonString null, which the code below reports as a
                // failed send.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("获取验证码-JSON数据: " + jsonString);
            return jsonString;
        }

        // 网络访问完成后，运行该函数
        @Override
        protected void onPostExecute(String jsonDate) {
            // 判断是否返回null
            if (ValueUtils.isStrNotEmpty(jsonDate)) {
                JsonAnalysisTool json = new JsonAnalysisTool();
                // A code of 0 means the SMS was sent. Any other code shows the server's "desc"
                // text after the failure message.
                int code = json.getIntValueByKey(jsonDate, "code");
                if (code == 0) {
                    // 验证码发送成功
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String backData = json.getStrValueByKey(jsonDate, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + backData);
                }
            } else {
                // An empty or null reply only shows a toast; the countdown started in onClick
                // keeps running.
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            // 销毁进度条
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 提交提现申请
     */
    private class GetInfo extends AsyncTask<String, Void, String> {

        // 访问网络之前，首先运行该函数
        @Override
        protected void onPreExecute() {
            // 显示进度条
            mLoadingDialog.show();
        }

        // 访问网络
        @Override
        protected String doInBackground(String... params) {

            // Posts the withdrawal with the card number, amount and SMS code captured at click
            // time.
            String urlAddress = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/wallet/cash-out";

            // 创建网络访问工作类
            HttpUtil httpUtil = new HttpUtil();
            String jsonString = null;
            try {
                // 获取用户登录数据
                SharedPreferences userInfo = mContext.getSharedPreferences(
                        DataInitTool.PREFERENCE_USER_INFO,
                        Context.MODE_PRIVATE);
                String access_token = userInfo.getString("access_token",
                        "");
                String token_type = userInfo.getString("token_type", "");
                // 拼接数组参数
                JSONObject obj = new JSONObject();
                obj.put("account", account);
                // The amount is sent as a JSON number, for example 100.0, not as the raw text the
                // user typed.
                obj.put("amount", amount);
                obj.put("code", verification);
                // 记录网络访问信息
                LogUtil.Log("提现: " + urlAddress);
                // 访问网络获取数据
                jsonString = httpUtil.httpPostConnection(urlAddress, obj.toString(),
                        token_type + " " + access_token);
            } catch (IOException e) {
                // A failed request leaves jsonString null, which onPostExecute reports as a query
                // failure.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("提现: " + jsonString);
            return jsonString;
        }

        // 网络访问完成后，运行该函数
        @Override
        protected void onPostExecute(String jsonDate) {
            // 判断是否返回null
            if (ValueUtils.isStrNotEmpty(jsonDate)) {
                // 将数据传入json数据解析工具类
                JsonAnalysisTool jsonTool = new JsonAnalysisTool();
                // A code of 0 means the withdrawal was accepted. Any other value keeps the screen
                // open and shows the server's "desc".
                int code = jsonTool.getIntValueByKey(jsonDate, "code");
                jsonTool.getStrValueByKey(jsonDate, "data");
                if (code == 0) {
                    // 操作成功
                    ToastTool.toastByString(mContext, "操作成功");
                    // On success, an empty result intent with RESULT_OK goes back to the caller
                    // before the activity closes.
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    ((CashOutActivity) mContext).finish();
                } else {
                    // On failure, the activity stays open with its inputs intact, so the user can
                    // retry after fixing them.
                    String backData = jsonTool.getStrValueByKey(jsonDate, "desc");
                    ToastTool.toastByString(mContext, "错误：" + backData);
                }
            } else {
                // 网络连接错误提示信息
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // 销毁进度条
            mLoadingDialog.dismiss();
        }
    }


}
