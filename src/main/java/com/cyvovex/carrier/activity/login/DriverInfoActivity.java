/*
 * Collects drivers for a vehicle registration, then either submits the registration or moves on to
 * adding a watcher. All fields from earlier steps arrive as extras in bundle. Each driver returned
 * by AddDriverActivity is appended to driverIDs and to the list rows. For dangerous cargo, Done
 * forwards bundle plus driverIDs to RegisterAddWatcherActivity. Otherwise UserRegister posts the
 * whole registration in the background and, when it returns, opens login or shows the server's
 * error.
 */
package com.cyvovex.carrier.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.AddDriverListAdapter;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机信息页
 */
public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Driver ids in the order they were added. They are used for the duplicate check and sent as
     * the driverIDs array.
     */
    private ArrayList<String> driverIDs;

    private AddDriverListAdapter mAddDriverListAdapter;
    /**
     * One row per driver, with keys No, ID and Name, kept in step with driverIDs.
     */
    private List<Map<String, Object>> mListData;

    /**
     * Decides whether Done leads to the watcher screen or registers at once.
     */
    private boolean isDanger = false;

    private LinearLayout llTitleLeft;//左Layout
    private TextView tvTitleLeft;//左Text
    private TextView tvTitleName;//标题Text
    private RelativeLayout rlTitleLayout;//Title Layout

    private LinearLayout llAdd;//添加司机

    private Button btnBack;
    private Button btnDone;

    private ListView lvList;

    private Dialog mLoadingDialog;//加载页

    /**
     * Incoming extras with all earlier registration fields. The same object is read by
     * UserRegister, and on the dangerous-cargo path it also carries driverIDs to the next screen.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_info);
        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定Title控件
     */
    @Override
    public void initTitle() {
        this.llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        this.tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        this.tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        this.rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        this.tvTitleName.setText("司机信息");
    }

    /**
     * 绑定控件
     */
    @Override
    public void initLayout() {
        this.llAdd = (LinearLayout) findViewById(R.id.llAdd);
        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnDone = (Button) findViewById(R.id.btnDone);
        this.lvList = (ListView) findViewById(R.id.lvList);
    }

    @Override
    public void initClick() {
        this.llTitleLeft.setOnClickListener(this);
        this.llAdd.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
        this.btnDone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        driverIDs = new ArrayList<>();
        bundle = getIntent().getExtras();

        mAddDriverListAdapter = new AddDriverListAdapter(mContext);
        lvList.setAdapter(mAddDriverListAdapter);
        mListData = new ArrayList<>();

        // Only rootCargoType 1 counts as dangerous. A missing extra reads as 0, so it is treated
        // as ordinary cargo.
        if (bundle.getInt("rootCargoType") == 1) {
            isDanger = true;
        }

        if (isDanger) {
            btnDone.setText("下一步");
        } else {
            btnDone.setText("完成");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.llAdd:
                intent = new Intent(mContext, AddDriverActivity.class);
                // Request code 0 is matched in onActivityResult to read the driver that was
                // picked.
                startActivityForResult(intent, 0);
                break;
            case R.id.btnDone:
                // Until at least one driver is in the list, Done only shows a warning.
                if (driverIDs != null && driverIDs.size() > 0) {
                    if (isDanger) {
                        intent = new Intent(mContext, RegisterAddWatcherActivity.class);
                        // driverIDs is added to the received extras, so the next screen gets every
                        // earlier field plus the drivers.
                        bundle.putStringArrayList("driverIDs", driverIDs);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // THREAD_POOL_EXECUTOR runs the request in parallel instead of waiting in
                        // AsyncTask's default serial queue.
                        new UserRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    ToastTool.toastByString(mContext, "请添加司机");

                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String id;
        String name;
        // -1 is Activity.RESULT_OK, so a cancelled add leaves the list unchanged.
        if (resultCode == -1) {
            switch (requestCode) {
                case 0:
                    id = data.getExtras().getString("id");
                    name = data.getExtras().getString("name");
                    // An id that is already present is refused with a toast, so each id appears
                    // only once.
                    if (driverIDs.indexOf(id) >= 0) {
                        ToastTool.toastByString(mContext, "此司机信息已经添加，请核查");
                    } else {
                        driverIDs.add(id);
                        Map<String, Object> map = new HashMap<>();
                        // No is one-based: the id is added before the size is read, so the first
                        // driver gets 1.
                        map.put("No", driverIDs.size());
                        map.put("ID", id);
                        map.put("Name", name);
                        mListData.add(map);
                        mAddDriverListAdapter.setData(mListData);
                        // Once a driver is added, the add row is hidden, so no further driver can
                        // be added from this screen. The green background shows that Done can now
                        // proceed.
                        llAdd.setVisibility(View.GONE);
                        btnDone.setBackground(getResources().getDrawable(R.drawable.corner_shape_green));
                    }
                    break;
            }
        }
    }

    private class UserRegister extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Server base url from resources plus the carrier register path.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/register";
            HttpUtil conn = new HttpUtil();
            String json = null;
            try {
                JSONObject jsonObject = new JSONObject();
                //基本信息
                jsonObject.put("brandModel", bundle.getString("brandModel"));
                jsonObject.put("carLicenseNumber", bundle.getString("carLicenseNumber"));
                jsonObject.put("cargoId", bundle.getString("cargoId"));
                jsonObject.put("carrierRegisterValidateVO", bundle.getString("carrierRegisterValidateVO"));
                jsonObject.put("deadweight", bundle.getString("deadweight"));
                jsonObject.put("driverIDs", new JSONArray(driverIDs));
                // No supercargo is chosen on this path, so an empty id is sent.
                jsonObject.put("supercargoId", "");
                jsonObject.put("engineNumber", bundle.getString("engineNumber"));
                jsonObject.put("mobile", bundle.getString("mobile"));
                // This string value is replaced below by 1 when selectRole is 0 and by 2 when it
                // is 1. Any other selectRole keeps this value.
                jsonObject.put("ownerType", bundle.getString("ownerType"));
                jsonObject.put("password", bundle.getString("password"));
                jsonObject.put("semitrailerIDs", new JSONArray(bundle.getStringArrayList("semitrailerIDs")));
                jsonObject.put("vanTransferPermitA", bundle.getString("vanTransferPermitA"));
                jsonObject.put("vanTransferPermitB", bundle.getString("vanTransferPermitB"));
                jsonObject.put("vanTransferPermitC", bundle.getString("vanTransferPermitC"));
                jsonObject.put("vanTransferPermitValidity", bundle.getString("vanTransferPermitValidity"));
                jsonObject.put("vehicleCertificateA", bundle.getString("vehicleCertificateA"));
                jsonObject.put("vehicleCertificateB", bundle.getString("vehicleCertificateB"));
                jsonObject.put("vehicleCertificateC", bundle.getString("vehicleCertificateC"));
                jsonObject.put("vehicleCertificateD", bundle.getString("vehicleCertificateD"));
                jsonObject.put("vehicleCertificateValidity", bundle.getString("vehicleCertificateValidity"));
                jsonObject.put("vehicleTypeDetailsId", bundle.getString("vehicleTypeDetailsId"));
                jsonObject.put("vin", bundle.getString("vin"));

                //区分个人和企业
                switch (bundle.getInt("selectRole")) {
                    case 0://个人
                        jsonObject.put("individualOwnerInfo", bundle.getString("individualOwnerInfo"));
                        jsonObject.put("ownerType", 1);
                        break;
                    case 1://企业
                        jsonObject.put("enterpriseOwnerInfo", bundle.getString("enterpriseOwnerInfo"));
                        jsonObject.put("ownerType", 2);
                        break;
                }

                //去转义符
                String param = jsonObject.toString().replaceAll("\\\\\"", "\"").replaceAll("\"\\{", "{").replaceAll("\\}\"", "}").replaceAll("\\\\+/", "/");
                // param is the JSON text cleaned just above. Escaped quotes are unescaped, quotes
                // around { and } are dropped so nested info strings become JSON objects, and one
                // or more backslashes before / collapse to a plain /.
                LogUtil.Log("注册: " + url);
                json = conn.httpPostConnection(url, param);
            } catch (IOException e) {
                // Either caught exception leaves json null, and that null reaches onPostExecute as
                // a failed reply.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("注册JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String string) {

            if (ValueUtils.isStrNotEmpty(string)) {
                int code = new JsonAnalysisTool().getIntValueByKey(string, "code");
                // Only code 0 counts as success. Any other code shows the server's desc in a
                // dialog.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "注册成功，前去登录");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // Login is started with no flags, so this screen and the earlier registration
                    // steps stay on the back stack.
                    startActivity(intent);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(string, "desc");
                    AlertDialog.Builder builder = new AlertDialog.Builder(DriverInfoActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("注册失败:" + desc);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                }
            } else {
                // An empty reply, including the null from a caught exception, gets a generic
                // failure toast.
                ToastTool.toastByString(mContext, "注册失败，请稍后再试");
            }
            // Dismissed after every branch, so the dialog shown in onPreExecute never stays up.
            mLoadingDialog.dismiss();
        }
    }
}
