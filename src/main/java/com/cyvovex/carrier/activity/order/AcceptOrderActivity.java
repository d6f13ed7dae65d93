/*
 * Shows one freight order and lets the carrier accept it. initData reads the order map from the
 * launching Intent's extras under "map" and copies its fields into the labels; the same map's "id"
 * later forms the accept URL. Tapping btnDone runs VieOrder, which POSTs with the saved login
 * token. On a non-empty reply it toasts the outcome, returns result -1 to the caller and finishes;
 * tvClose just finishes.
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

public class AcceptOrderActivity extends BaseActivity implements View.OnClickListener {

    private Button btnDone;
    private TextView etSendGoodsAddr, etSendGoodsTime,
            etTakeGoodsAddr, etTakeGoodsTime;
    private TextView tvCargoType, tvCargoName, tvWeight, tvShippingPrice, tvPrice, tvRemark;
    private TextView tvClose;

    /**
     * Order fields from the caller; each value is read with toString, so every key used here and
     * in VieOrder must be present and non-null.
     */
    private Map<String, Object> mListData;
    private Dialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_accept_order);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {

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
    public void initClick() {
        btnDone.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();

        // Requires the extras to carry a Serializable map under "map"; the unchecked cast assumes
        // String keys.
        mListData = (Map<String, Object>) this.getIntent().getExtras().getSerializable("map");

        //订单信息
        String cargoType = mListData.get("cargoType").toString();
        String rootAliasName = new JsonAnalysisTool().getStrValueByKey(cargoType, "rootAliasName");
        String cargoNickName = new JsonAnalysisTool().getStrValueByKey(cargoType, "cargoNickName");


        etSendGoodsAddr.setText(mListData.get("loadAddr").toString());
        etSendGoodsTime.setText(mListData.get("loadTime").toString());

        etTakeGoodsAddr.setText(mListData.get("unloadAddr").toString());
        etTakeGoodsTime.setText(mListData.get("unloadTime").toString());

        tvCargoType.setText(rootAliasName + "-" + cargoNickName);
        tvCargoName.setText(mListData.get("cargo").toString());
        // The weight is divided by 1000 and shown in tons: "25000" gives 25.0 and displays as
        // "25.0吨".
        tvWeight.setText(ValueUtils.stringToDouble(mListData.get("weight").toString()) / 1000d + "吨");

        // Both prices are shown as received, with a per-ton suffix and no conversion.
        tvShippingPrice.setText(mListData.get("carriagePrice").toString() + "元/吨");
        tvPrice.setText(mListData.get("cargoPrice").toString() + "元/吨");
        tvRemark.setText(mListData.get("remark").toString());

        if (DEBUG) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                new VieOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.tvClose:
                finish();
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

            // The accept endpoint ends with the order id, so the map's "id" must be set before the
            // tap.
            String url = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/accept/" + mListData.get("id").toString();
            HttpUtil data = new HttpUtil();
            String result = null;
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                        DataInitTool.PREFERENCE_USER_INFO,
                        Context.MODE_PRIVATE);
                // Missing preferences default to empty strings, giving a header of a single space;
                // token_type "bearer" with access_token "abc" gives "bearer abc".
                String accessToken = mSharedPreferences.getString("access_token", "");
                String tokenType = mSharedPreferences.getString("token_type", "");
                String authorization = tokenType + " " + accessToken;


                // The POST sends an empty parameter list, so the order is identified only by the
                // id in the path.
                ArrayList params1 = new ArrayList<>();
                LogUtil.Log("抢单-地址: " +url + ", 参数: " + params1.toString());
                result = data.httpPost(url, params1, authorization);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("抢单-JSON数据: " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");

                // A code of 0 means the server accepted the order; any other code shows the
                // server's "desc" text as the toast.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    // Both branches set result -1, which is Activity.RESULT_OK, and finish, so the
                    // caller gets the same result code for success and rejection. The casts work
                    // because initData set mContext to this activity.
                    Intent data = new Intent();
                    ((AcceptOrderActivity) mContext).setResult(-1, data);
                    ((AcceptOrderActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, desc);
                    Intent data = new Intent();
                    ((AcceptOrderActivity) mContext).setResult(-1, data);
                    ((AcceptOrderActivity) mContext).finish();
                }

            } else {
                // A reply that isStrNotEmpty rejects only shows a toast and keeps this screen
                // open, so the carrier can tap again.
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // Runs after every branch, so the loading dialog shown in onPreExecute is always
            // dismissed.
            mLoadingDialog.dismiss();
        }
    }
}
