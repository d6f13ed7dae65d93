/*
 * Shows the details of an order passed in as a serialized map and lets the carrier refuse it.
 * initData fills the read-only fields from the map, and pressing done runs VieOrder, which posts
 * an empty form to the refuse endpoint for the order's id using the saved token. A non-empty
 * response closes the screen with result -1, after showing either a success toast or the server's
 * desc; an empty response only shows a failure toast.
 */
package com.cyvovex.carrier.activity.order;

import android.app.Dialog;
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RefuseOrderActivity extends BaseActivity implements View.OnClickListener{
    // 全局变量区域
    private Map<String, Object> mListData;
    private Dialog mLoadingDialog;

    /***Activity实现的方法区 START***/
    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_refuse_order);
        // 父类onCreate
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initLayout() {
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
    @Override
    public void initTitle() {
    }
    @Override
    public void initClick() {
        btnDone.setOnClickListener(this);
        tvClose.setOnClickListener(this);

    }
    @Override
    public void initData() {
        // mContext is assigned here, so VieOrder and its toasts rely on initData having run first.
        mContext = RefuseOrderActivity.this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        // 接收Intent数据
        Intent jumpIntent = getIntent();
        Bundle bundle = jumpIntent.getExtras();
        // Every key read below must be present with a non-null value, since toString is called on
        // each.
        mListData = (Map<String, Object>) bundle.getSerializable("map");
        String cargoType = mListData.get("cargoType").toString();
        // cargoType holds JSON text; its rootAliasName and cargoNickName are joined as
        // "name-subname" for display.
        String cargoTypeName = new JsonAnalysisTool().getStrValueByKey(cargoType, "rootAliasName");
        String cargoTypeSonName = new JsonAnalysisTool().getStrValueByKey(cargoType, "cargoNickName");

        etSendGoodsAddr.setText(mListData.get("loadAddr").toString());
        etSendGoodsTime.setText(mListData.get("loadTime").toString());
        etTakeGoodsAddr.setText(mListData.get("unloadAddr").toString());
        etTakeGoodsTime.setText(mListData.get("unloadTime").toString());
        tvCargoType.setText(cargoTypeName + "-" + cargoTypeSonName);
        tvCargoName.setText(mListData.get("cargo").toString());
        // Weight is held at 1000 times the displayed unit, e.g. "25000" shows as 25.0吨.
        double tDouble = ValueUtils.stringToDouble(mListData.get("weight").toString()) / 1000;
        tvWeight.setText(tDouble + "吨");
        tvShippingPrice.setText(mListData.get("carriagePrice").toString() + "元/吨");
        tvPrice.setText(mListData.get("cargoPrice").toString() + "元/吨");
        tvRemark.setText(mListData.get("remark").toString());
        if (DEBUG) {
        }
    }
    /***Activity实现的方法区 END***/

    /***Activity控件变量区 START***/
    private Button btnDone;
    private TextView etSendGoodsAddr;
    private TextView etSendGoodsTime;
    private TextView etTakeGoodsAddr;
    private TextView etTakeGoodsTime;
    private TextView tvCargoType;
    private TextView tvCargoName;
    private TextView tvWeight;
    private TextView tvShippingPrice;
    private TextView tvPrice;
    private TextView tvClose;
    private TextView tvRemark;
    /***Activity控件变量区 END***/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Each press starts a new refuse request.
                new VieOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.tvClose:
                this.finish();
                break;
        }
    }
    private class VieOrder extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // 构造参数并拼接url
            String url = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/refuse/" + mListData.get("id").toString();

            HttpUtil http = new HttpUtil();
            // 提交信息
            String jsonData = null;
            try {
                SharedPreferences userInfoSP = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
                String accessToken = userInfoSP.getString("access_token", "");
                String token_type = userInfoSP.getString("token_type", "");
                // The form list is empty: the order id in the URL and the token are all the
                // request carries.
                List<NameValuePair> mlist = new ArrayList<>();
                LogUtil.Log("抢单-地址: " + url + ", 参数: " + mlist.toString());
                jsonData = http.httpPost(url, mlist, token_type + " " + accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("抢单-JSON数据: " + jsonData);
            return jsonData;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                // Both branches set result -1 (RESULT_OK) and finish; a non-zero code shows the
                // server's desc in place of the success toast.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "已拒绝");
                    Intent data = new Intent();
                    RefuseOrderActivity.this.setResult(-1, data);
                    ((RefuseOrderActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, desc);
                    Intent data = new Intent();
                    RefuseOrderActivity.this.setResult(-1, data);
                    ((RefuseOrderActivity) mContext).finish();
                }
            } else {
                // An empty response keeps the screen open so done can be pressed again.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }
}
