/*
 * Binds a bank card to the logged-in account. initData reads the user's name and type from shared
 * preferences. Type 1 hides the bank-area and bank-number rows, and type 2 makes them required.
 * The verification button starts GetIdentifyCode, which posts to request an SMS code, and also
 * starts a 60-second countdown driven by handler and runnable. The Done button checks the form,
 * copies its values into fields, then starts AddCard, which posts them. On success it returns the
 * new card's id to the caller as the activity result. Both tasks share mLoadingDialog, which
 * initData must create before any button is tapped.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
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
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    /**
     * lilBankArea and lilBankNo are hidden for user type 1, and are checked and sent only for user
     * type 2.
     */
    private ListItemLayout lilAccount, lilCardNo, lilBankArea, lilBankNo;
    private Button btnValid, btnDone;
    private EditText etInfoCode;

    private Dialog mLoadingDialog;

    /**
     * Seconds left in the verification-code countdown; runnable lowers it once per second and sets
     * it back to 60 when it reaches zero.
     */
    private int recLen = 60;
    /**
     * Created along with the activity on the main thread, so the ticks it runs happen on the UI
     * thread and may update btnValid.
     */
    Handler handler = new Handler();

    /**
     * Written by the Done click and read later by AddCard.doInBackground, so the request carries
     * the form values as they were when Done was last pressed.
     */
    private String cardNo, verification, bankArea, bankNo;
    /**
     * Read from preferences in initData. Any value other than 1 or 2 shows every row but neither
     * checks nor sends bank area and bank number.
     */
    private int USER_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so views from it can be found
        // by anything that runs during that call.
        setContentView(R.layout.activity_add_bank_card);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops a countdown still in progress so no tick updates btnValid after the screen is
        // gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        //返回按钮
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleLeft.setText("返回");
        tvTitleName.setText("添加银行卡");
    }

    @Override
    public void initLayout() {
        lilAccount = (ListItemLayout) findViewById(R.id.lilAccount);
        lilCardNo = (ListItemLayout) findViewById(R.id.lilCardNo);
        lilBankArea = (ListItemLayout) findViewById(R.id.lilBankArea);
        lilBankNo = (ListItemLayout) findViewById(R.id.lilBankNo);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnValid = (Button) findViewById(R.id.btnValid);
        etInfoCode = (EditText) findViewById(R.id.etInfoCode);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        btnValid.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = AddBankCardActivity.this;
        //加载Dialog初始化
        mLoadingDialog = new DialogUtil(mContext).loading();

        //读取保存的用户信息
        SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
        String accountName = userInfo.getString("user_name", "");
        lilAccount.setInfoText(accountName);

        // Defaults to 0 when no type is saved, which leaves every row visible and skips the type-2
        // checks.
        USER_TYPE = userInfo.getInt("user_type", 0);
        if (USER_TYPE == 1) {
            lilBankArea.setVisibility(View.GONE);
            lilBankNo.setVisibility(View.GONE);
        }

        //Test
        if (DEBUG) {
            lilBankArea.setInfoText("昆明");
            lilBankNo.setInfoText("222222222222");
            lilCardNo.setInfoText("4392260035388888");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                AddBankCardActivity.this.finish();
                break;

            case R.id.btnValid:
                // Stays disabled until the countdown ends, so a new code cannot be requested for
                // 60 seconds.
                btnValid.setEnabled(false);
                //发送验证码
                new GetIdentifyCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The first tick fires one second later, so the button shows 59秒 after one second
                // and goes back to 获取验证码 after the 60th tick brings recLen to 0.
                handler.postDelayed(runnable, 1000);
                break;

            case R.id.btnDone:
                // All four values are read on each press. The checks run in order, and the first
                // empty required value shows one toast and stops there.
                verification = etInfoCode.getText().toString();
                bankArea = lilBankArea.getInfoText();
                bankNo = lilBankNo.getInfoText();
                cardNo = lilCardNo.getInfoText();
                //验证信息完整
                if (ValueUtils.isStrEmpty(verification)) {//验证码
                    ToastTool.toastByString(mContext, "验证码不能为空");
                } else if (ValueUtils.isStrEmpty(bankArea) && USER_TYPE == 2) {
                    ToastTool.toastByString(mContext, "开户行所在地不能为空");
                } else if (ValueUtils.isStrEmpty(bankNo) && USER_TYPE == 2) {
                    ToastTool.toastByString(mContext, "联行号不能为空");
                } else if (ValueUtils.isStrEmpty(cardNo)) {
                    ToastTool.toastByString(mContext, "银行卡号不能为空");
                } else {
                    //验证信息正确
                    if (!(ValueUtils.isBankNoRight(bankNo)) && USER_TYPE == 2) {
                        ToastTool.toastByString(mContext, "联行号格式错误");
                    } else {
                        //添加银行卡
                        new AddCard().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
        }
    }

    //计时器
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count. At zero it re-enables the button and resets; otherwise
            // it shows the seconds left and posts itself again one second later.
            recLen--;
            if (recLen <= 0) {
                btnValid.setEnabled(true);
                btnValid.setText("获取验证码");
                handler.removeCallbacks(runnable);
                //重置倒计时，供下次获取验证码使用
                recLen = 60;
            } else {
                btnValid.setText(recLen + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    //获取短信验证码
    private class GetIdentifyCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Requests the SMS code used to confirm the card binding.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/validate-code/binding-bank-card";
            SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
            // The server receives the login name, not the display name user_name that is shown in
            // lilAccount.
            String userName = userInfo.getString("user_login_name", "");
            String token_type = userInfo.getString("token_type", "");
            String access_token = userInfo.getString("access_token", "");

            HttpUtil httpUtil = new HttpUtil();
            String result = null;

            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("username", userName);
                LogUtil.Log("获取验证码: " + url + "参数: " + jsonParam.toString());
                // The authorization value is the token type and access token joined by a space.
                // After an IOException or JSONException, result stays null and onPostExecute
                // reports a plain failure.
                result = httpUtil.httpPostConnection(url, jsonParam.toString(), token_type + " " + access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取验证码-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {//返回json正常
                // A non-empty response counts as sent only when its code is 0; any other code
                // shows the server's desc.
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                if (code == 0) {//发送成功
                    ToastTool.toastByString(mContext, "短信验证码已发送");
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    ToastTool.toastByString(mContext, "短信验证码发送失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "短信验证码发送失败");
            }
            // Dismissed on every branch, including a null or empty response.
            mLoadingDialog.dismiss();
        }
    }

    //添加银行卡
    private class AddCard extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-bank-account/bind";
            SharedPreferences userInfo = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
            String accessToken = userInfo.getString("access_token", "");
            String tokenType = userInfo.getString("token_type", "");
            HttpUtil hu = new HttpUtil();
            String result = null;
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("bankAccountNumber", cardNo);
                // Only user type 2 sends bankAddress and bankNode, matching the fields the Done
                // click requires for that type.
                if (USER_TYPE == 2) {
                    jsonParam.put("bankAddress", bankArea);
                    jsonParam.put("bankNode", bankNo);
                }
                // Carries the SMS code the user typed, which the server checks against the one
                // sent by GetIdentifyCode.
                jsonParam.put("code", verification);
                LogUtil.Log("绑定银行卡: " + url + "参数: " + jsonParam.toString());
                result = hu.httpPostConnection(url, jsonParam.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("绑定银行卡-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                // On code 0 the new card's id is read from data.id and returned to the calling
                // screen with RESULT_OK before this screen closes.
                if (code == 0) {//绑定成功
                    String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    String id = new JsonAnalysisTool().getStrValueByKey(data, "id");
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    setResult(RESULT_OK, intent);
                    ((AddBankCardActivity) mContext).finish();
                } else if (code == -2) {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    ToastTool.toastByString(mContext, desc + ":" + data);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    ToastTool.toastByString(mContext, "添加失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "添加失败");
            }
            mLoadingDialog.dismiss();
        }
    }
}
