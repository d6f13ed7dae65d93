/*
 * Drives the carrier's personal-center screen. initLayout binds the rows, initClick sends their
 * taps to onClick, which opens one activity per row, and initData fills in the name and sets which
 * rows show from the stored user-info preferences. Three AsyncTasks share the fragment's fields:
 * GetInfo writes the credit grade into tvGrade, GetUrl may replace the two agreement URLs that
 * onClick later passes on, and GetMessageCount, started again on every onResume, updates the badge
 * bv drawn over tvMessage. Each task builds its address from the server_url string resource, and
 * all but GetUrl send the stored token type and access token with the request.
 */
package com.cyvovex.carrier.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.activity.mine.AfterSaleActivity;
import com.cyvovex.carrier.activity.mine.BankCardListActivity;
import com.cyvovex.carrier.activity.mine.BondActivity;
import com.cyvovex.carrier.activity.mine.ChangePhoneActivity;
import com.cyvovex.carrier.activity.mine.ChangePwdActivity;
import com.cyvovex.carrier.activity.mine.MessageActivity;
import com.cyvovex.carrier.activity.mine.MyDriverActivity;
import com.cyvovex.carrier.activity.mine.MyTrailerActivity;
import com.cyvovex.carrier.activity.mine.MyWalletActivity;
import com.cyvovex.carrier.activity.mine.MyWatcherActivity;
import com.cyvovex.carrier.activity.mine.UpdateInfoActivity;
import com.cyvovex.carrier.activity.mine.VersionUpdateActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.json.UrlJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 我的Fragment
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Every RelativeLayout field below is bound in initLayout and given this fragment as click
     * listener in initClick; the three TextView fields only display values and get no listener.
     */
    private RelativeLayout rlWallet; //我的钱包
    private RelativeLayout rlDriver; //我的司机
    private RelativeLayout rlTrailer; //我的拖车
    private RelativeLayout rlAfterSale; //售后
    private RelativeLayout rlChangePhone; //更改手机
    private RelativeLayout rlChangePwd; //更改密码
    private RelativeLayout rlAbout; //关于
    private TextView tvUserName; //姓名
    private RelativeLayout rlBank; //我的银行卡
    private TextView tvGrade; //我的信誉等级
    private RelativeLayout rlBond; //我的保证金
    private RelativeLayout rlMessage; //消息推送
    /**
     * Anchor view for the badge bv that GetMessageCount shows or hides; its own text is never set
     * here.
     */
    private TextView tvMessage; //未签收私信格式变动
    private RelativeLayout rlLogout; //注销账号
    private RelativeLayout rlWatcher; //货源通知
    private RelativeLayout rlUpdate; //更新信息
    /**
     * Although named like text views, both license fields are RelativeLayout rows, and onClick
     * matches them by their ids R.id.tvLicense1 and R.id.tvLicense2.
     */
    private RelativeLayout tvLicense1; //用户服务协议
    private RelativeLayout tvLicense2; //隐私政策

    //状态
    private String url1; //用户服务协议
    /**
     * url1 and url2 start from string resources in initData, and GetUrl overwrites them when the
     * server lists a matching name; onClick passes on whichever value is current at tap time.
     */
    private String url2; //隐私政策
    //气泡
    private BadgeView bv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // The inflated root is kept in view, which initLayout then searches for every row by id.
        view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void initTitle() {

    }

    /**
     * Looks up every row and text view by id in view; initClick and initData dereference these
     * fields, so this has to run before either of them.
     */
    @Override
    public void initLayout() {
        rlWallet = (RelativeLayout) view.findViewById(R.id.rlWallet);
        rlDriver = (RelativeLayout) view.findViewById(R.id.rlDriver);
        rlTrailer = (RelativeLayout) view.findViewById(R.id.rlTrailer);
        rlAfterSale = (RelativeLayout) view.findViewById(R.id.rlAfterSale);
        rlChangePhone = (RelativeLayout) view.findViewById(R.id.rlChangePhone);
        rlChangePwd = (RelativeLayout) view.findViewById(R.id.rlChangePwd);
        rlAbout = (RelativeLayout) view.findViewById(R.id.rlAbout);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        rlBank = (RelativeLayout) view.findViewById(R.id.rlBank);
        tvGrade = (TextView) view.findViewById(R.id.tvGrade);
        rlBond = (RelativeLayout) view.findViewById(R.id.rlBond);
        rlMessage = (RelativeLayout) view.findViewById(R.id.rlMessage);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        rlLogout = (RelativeLayout) view.findViewById(R.id.rlLogout);
        rlWatcher = (RelativeLayout) view.findViewById(R.id.rlWatcher);
        rlUpdate = (RelativeLayout) view.findViewById(R.id.rlUpdate);
        tvLicense1 = (RelativeLayout) view.findViewById(R.id.tvLicense1);
        tvLicense2 = (RelativeLayout) view.findViewById(R.id.tvLicense2);
    }

    /**
     * Registers the fragment on all fifteen RelativeLayout rows, so any tap on one of them reaches
     * onClick, which dispatches on the view id.
     */
    @Override
    public void initClick() {
        rlWallet.setOnClickListener(this);
        rlDriver.setOnClickListener(this);
        rlTrailer.setOnClickListener(this);
        rlAfterSale.setOnClickListener(this);
        rlChangePhone.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlBond.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        rlWatcher.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        tvLicense1.setOnClickListener(this);
        tvLicense2.setOnClickListener(this);
    }

    /**
     * Fills the screen from the user-info preferences, starts GetInfo only when the network check
     * passes, builds the badge, loads the default agreement URLs, and then starts GetUrl without a
     * network check, so a failed fetch just keeps the defaults.
     */
    @Override
    public void initData() {
        mContext = getActivity();
        //初始化数据
        SharedPreferences spDataInit = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
        String userLoginName = spDataInit.getString("user_login_name", "");
        // Missing keys read as 0. A whetherTrailer of 0 leaves the trailer row as the layout has
        // it, while any nonzero value such as 1 hides it; only a rootCargoType of exactly 1 shows
        // the watcher row, and every other value, 0 included, hides it.
        int whetherTrailer = spDataInit.getInt("whetherTrailer", 0);
        int rootCargoType = spDataInit.getInt("rootCargoType", 0);
        //填写用户信息
        tvUserName.setText(userLoginName);
        //隐藏拖车控件
        if (whetherTrailer != 0)
            rlTrailer.setVisibility(View.GONE);
        //展示货源通知
        if (rootCargoType == 1)
            rlWatcher.setVisibility(View.VISIBLE);
        else
            rlWatcher.setVisibility(View.GONE);
        //查询信息
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            // Runs on the shared thread pool, not the serial executor, so this request can overlap
            // with GetUrl and GetMessageCount; its result lands in tvGrade.
            new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            ToastTool.toastByNoAvailableNetwork(mContext);
        //气泡
        bv = new BadgeView(mContext, tvMessage);
        // GetMessageCount.onPostExecute writes to bv, so the badge has to exist before any of
        // those tasks finishes.
        bv.setTextSize(12);
        bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        //url
        url1 = getResources().getString(R.string.yhfwxy);
        url2 = getResources().getString(R.string.yszc);
        new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-queries the unchecked message count each time the fragment resumes, for example on
     * returning from another screen, so the badge follows the server count; with no network only a
     * toast is shown and the badge keeps its last state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            new GetMessageCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            ToastTool.toastByNoAvailableNetwork(mContext);
    }

    /**
     * Starts the activity tied to the tapped row's id; ids not listed in the switch do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlWallet: //我的钱包
                startActivity(new Intent(mContext, MyWalletActivity.class));
                break;
            case R.id.rlDriver: //我的司机
                startActivity(new Intent(mContext, MyDriverActivity.class));
                break;
            case R.id.rlTrailer: //我的拖车
                startActivity(new Intent(mContext, MyTrailerActivity.class));
                break;
            case R.id.rlAfterSale: //售后
                startActivity(new Intent(mContext, AfterSaleActivity.class));
                break;
            case R.id.rlChangePhone: //更改手机号
                startActivity(new Intent(mContext, ChangePhoneActivity.class));
                break;
            case R.id.rlChangePwd: //更改密码
                startActivity(new Intent(mContext, ChangePwdActivity.class));
                break;
            case R.id.rlAbout: //关于
                startActivity(new Intent(mContext, VersionUpdateActivity.class));
                break;
            case R.id.rlBank: //我的银行卡
                startActivity(new Intent(mContext, BankCardListActivity.class));
                break;
            case R.id.rlBond: //我的保证金
                startActivity(new Intent(mContext, BondActivity.class));
                break;
            case R.id.rlMessage: //消息推送
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            // This branch only starts LoginActivity; the preferences read elsewhere in this file
            // are not changed here.
            case R.id.rlLogout: //注销账号
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.rlWatcher: //货源通知
                startActivity(new Intent(mContext, MyWatcherActivity.class));
                break;
            case R.id.rlUpdate: //更新信息
                startActivity(new Intent(mContext, UpdateInfoActivity.class));
                break;
            // Both agreement rows open CommonWebActivity with the same three extras: a fixed
            // title, the current URL field, and hastitlebar set to 1.
            case R.id.tvLicense1: //用户服务协议
                Intent intent1 = new Intent(mContext, CommonWebActivity.class);
                intent1.putExtra("title", "用户服务协议");
                intent1.putExtra("url", url1);
                intent1.putExtra("hastitlebar", 1);
                startActivity(intent1);
                break;
            case R.id.tvLicense2: //隐私政策
                Intent intent2 = new Intent(mContext, CommonWebActivity.class);
                intent2.putExtra("title", "隐私政策");
                intent2.putExtra("url", url2);
                intent2.putExtra("hastitlebar", 1);
                startActivity(intent2);
                break;
        }
    }

    //未签收私信数量
    private class GetMessageCount extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Builds the count URL and issues a GET, passing token type and access token joined by one
         * space as the third argument (token type "Bearer" and token "abc" give "Bearer abc"); any
         * exception is printed, and null is then returned.
         */
        @Override
        protected String doInBackground(String... strings) {
            //服务端地址
            String serverUrl = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/messages/private-message/count-unchecked";
            //用户信息
            SharedPreferences spDataInit = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = spDataInit.getString("access_token", "");
            String tokenType = spDataInit.getString("token_type", "");
            //参数
            String jsonString = null;
            try {
                HttpUtil httpUtil = new HttpUtil();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                jsonString = httpUtil.httpGet(serverUrl, params, tokenType + " " + accessToken);
                LogUtil.Log("未签收私信统计: " + serverUrl + ", 参数: " + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("未签收私信统计: " + jsonString);
            //返回数据
            return jsonString;
        }

        /**
         * A body with code 0 and data 5 shows the badge reading "5". A nonzero code, or data of 0
         * or less, sets the text "0" and hides it. An empty or null body leaves the badge exactly
         * as it was.
         */
        @Override
        protected void onPostExecute(String jsonString) {
            if (ValueUtils.isStrNotEmpty(jsonString)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonString, "code");
                int data = new JsonAnalysisTool().getIntValueByKey(jsonString, "data");
                if (code == 0 && data > 0) {
                    bv.setText(data + "");
                    bv.show();
                } else {
                    new JsonAnalysisTool().getStrValueByKey(jsonString, "desc");
                    bv.setText("0");
                    bv.hide();
                }
            }
        }
    }

    //URL地址
    private class GetUrl extends AsyncTask<String, Void, String> {

        /**
         * Sends a POST with an empty parameter list and no token to the user-center URL endpoint,
         * returning the raw body, or null if an exception was thrown.
         */
        @Override
        protected String doInBackground(String... strings) {
            //服务端地址
            String serverUrl = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/url";
            //参数
            String jsonString = null;
            try {
                HttpUtil httpUtil = new HttpUtil();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                jsonString = httpUtil.httpPost(serverUrl, params);
                LogUtil.Log("url地址" + ": " + serverUrl + "参数: " + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("url地址" + "-JSON数据: " + jsonString);
            //返回数据
            return jsonString;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Parses the "data" array with the UrlListJson field list and compares each item's name
         * with the two agreement titles used in onClick. A match replaces url1 or url2, and a
         * later duplicate name overwrites an earlier one. Unmatched items are ignored; an empty
         * body or empty list only logs and keeps the current URLs.
         */
        @Override
        protected void onPostExecute(String jsonString) {
            if (ValueUtils.isStrNotEmpty(jsonString)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                List<Map<String, Object>> listData = jsonAnalysisTool.getJsonToData(jsonString, null, "data", UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
                if (ValueUtils.isListNotEmpty(listData)) {
                    for (Map<String, Object> itemData : listData) {
                        if (itemData.get("name").toString().equals("用户服务协议")) {
                            url1 = itemData.get("url").toString();
                        } else if (itemData.get("name").toString().equals("隐私政策")) {
                            url2 = itemData.get("url").toString();
                        }
                    }
                } else {
                    LogUtil.Log("没有获得url信息");
                }
            } else {
                LogUtil.Log("没有获得url信息");
            }
        }
    }

    //信息获取
    private class GetInfo extends AsyncTask<String, Void, String> {

        /**
         * Issues a GET to the carrier-grade endpoint with the same token pair as GetMessageCount
         * and returns the raw body, or null after an exception.
         */
        @Override
        protected String doInBackground(String... strings) {
            //服务端地址
            String serverUrl = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-grade";
            //用户信息
            SharedPreferences spDataInit = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = spDataInit.getString("access_token", "");
            String tokenType = spDataInit.getString("token_type", "");
            //参数
            String jsonString = null;
            try {
                HttpUtil httpUtil = new HttpUtil();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                jsonString = httpUtil.httpGet(serverUrl, params, tokenType + " " + accessToken);
                LogUtil.Log("获得余额: " + serverUrl + ", 参数: " + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获得余额: " + jsonString);
            //返回数据
            return jsonString;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * The grade text sits three levels deep: code 0 with {"data":{"rankLevel":{"text":"A"}}}
         * puts "A" in tvGrade. A nonzero code toasts "错误：" followed by the server's desc, and an
         * empty body shows the generic query-failure toast.
         */
        @Override
        protected void onPostExecute(String jsonString) {
            if (ValueUtils.isStrNotEmpty(jsonString)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonString, "code");
                String data = new JsonAnalysisTool().getStrValueByKey(jsonString, "data");
                if (code == 0) {
                    String rankLevel = new JsonAnalysisTool().getStrValueByKey(data, "rankLevel");
                    String text = new JsonAnalysisTool().getStrValueByKey(rankLevel, "text");
                    tvGrade.setText(text);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(jsonString, "desc");
                    ToastTool.toastByString(mContext, "错误：" + desc);
                }
            } else
                ToastTool.toastByQueryDataFailure(mContext);
        }
    }

}
