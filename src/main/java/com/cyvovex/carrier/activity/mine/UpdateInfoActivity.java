/*
 * Shows the profile sections a carrier may update and opens the matching edit screen when one is
 * tapped. The init methods find the title and row views, make this activity the one click listener
 * for them, then start GetInfo on the thread pool. GetInfo shows the loading dialog and fetches
 * the list of editable sections with the stored token. Its onPostExecute then makes one row
 * visible for each section name returned. Views must be found before clicks are wired, and the
 * dialog must exist before the task starts, because onPreExecute shows it at once.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.UpdateContentJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//更新个人中心的资料
public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in initData, then shown and dismissed by GetInfo, so it must be assigned before the
     * task is executed.
     */
    private Dialog mLoadingDialog;

    private LinearLayout llTitleLeft;       //返回标题的按钮
    private TextView tvTitleLeft;           //返回文字
    private TextView tvTitleName;           //标题

    /**
     * GetInfo only ever makes these rows visible and this code never hides one, so which rows
     * appear depends on the layout's starting state and on the server's list.
     */
    private RelativeLayout rlVehicle;       //车辆信息
    private RelativeLayout rlDriver;        //驾驶员
    private RelativeLayout rlOwner;         //车主
    private RelativeLayout rlCompanyOwner;  //企业法人
    private RelativeLayout rlCompany;       //公司（个体户）
    private RelativeLayout rlTrailer;       //挂车
    private RelativeLayout rlPermission;    //行驶证
    private RelativeLayout rlWatcher;       //从车信息

    private TextView tvVehicle;
    private TextView tvDriver;
    private TextView tvOwner;
    private TextView tvCompanyOwner;
    private TextView tvCompany;
    private TextView tvTrailer;
    private TextView tvPermission;
    private TextView tvWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that any view lookup made while the activity
        // is created already finds these ids.
        setContentView(R.layout.activity_update_info);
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
        tvTitleName.setText("更新资料");
    }

    @Override
    public void initLayout() {
        //初始化可修改项
        rlVehicle = (RelativeLayout) findViewById(R.id.rlVehicle);
        rlDriver = (RelativeLayout) findViewById(R.id.rlDriver);
        rlOwner = (RelativeLayout) findViewById(R.id.rlOwner);
        rlCompany = (RelativeLayout) findViewById(R.id.rlCompany);
        rlTrailer = (RelativeLayout) findViewById(R.id.rlTrailer);
        rlPermission = (RelativeLayout) findViewById(R.id.rlPermission);
        rlWatcher = (RelativeLayout) findViewById(R.id.rlWatcher);
        rlCompanyOwner = (RelativeLayout) findViewById(R.id.rlCompanyOwner);

        tvVehicle = (TextView) findViewById(R.id.tvVehicle);
        tvDriver = (TextView) findViewById(R.id.tvDriver);
        tvOwner = (TextView) findViewById(R.id.tvOwner);
        tvCompanyOwner = (TextView) findViewById(R.id.tvCompanyOwner);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvTrailer = (TextView) findViewById(R.id.tvTrailer);
        tvPermission = (TextView) findViewById(R.id.tvPermission);
        tvWatcher = (TextView) findViewById(R.id.tvWatcher);
    }

    @Override
    public void initClick() {
        // Needs initTitle and initLayout to have run first; otherwise these fields are still null
        // and setting the listener throws.
        llTitleLeft.setOnClickListener(this);

        rlVehicle.setOnClickListener(this);
        rlDriver.setOnClickListener(this);
        rlOwner.setOnClickListener(this);
        rlCompany.setOnClickListener(this);
        rlTrailer.setOnClickListener(this);
        rlPermission.setOnClickListener(this);
        rlWatcher.setOnClickListener(this);
        rlCompanyOwner.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mContext is assigned here, and the loading dialog, the task and the intents in onClick
        // all use it, so initData must run before any of them.
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();

        // THREAD_POOL_EXECUTOR runs this request in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //点击事件
    @Override
    public void onClick(View v) {

        // One listener serves the back button and all eight rows, and each row id opens its own
        // edit activity on top of this screen.
        switch (v.getId()) {
            //返回
            case R.id.llTitleLeft:
                finish();
                break;
            //更新：司机信息
            case R.id.rlDriver:
                startActivity(new Intent(mContext, UpdateDriverActivity.class));
                break;
            //更新：车主信息
            case R.id.rlOwner:
                startActivity(new Intent(mContext, UpdateOwnerActivity.class));
                break;
            //更新：企业信息
            case R.id.rlCompany:
                startActivity(new Intent(mContext, UpdateCompanyActivity.class));
                break;
            //更新：单挂车信息
            case R.id.rlTrailer:
                startActivity(new Intent(mContext, UpdateTrailerActivity.class));
                break;
            //更新：行驶证信息
            case R.id.rlPermission:
                startActivity(new Intent(mContext, UpdatePermissionActivity.class));
                break;
            //更新：车辆信息
            case R.id.rlVehicle:
                startActivity(new Intent(mContext, UpdateVehicleActivity.class));
                break;
            //更新：从车信息
            case R.id.rlWatcher:
                startActivity(new Intent(mContext, UpdateWatcherActivity.class));
                break;
            //更新：企业法人信息
            case R.id.rlCompanyOwner:
                startActivity(new Intent(mContext, UpdateCompanyOwnerActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 类名：GetInfo
     * 描述：获得可修改信息列表
     * 网络请求
     * */
    private class GetInfo extends AsyncTask<String, Void, String> {

        /**
         * String 输入参数
         * Void 进度
         * String 返回结果
         * */

        @Override
        protected void onPreExecute() {
            //开启网络请求的Loading框
            mLoadingDialog.show();
        }

        @Override
        protected  String doInBackground(String... params) {
            //获得shared令牌
            SharedPreferences spUserInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            // Missing values default to empty strings, so with nothing stored the authorization
            // value becomes a single space.
            String str_access_token = spUserInfo.getString("access_token", "");
            String str_token_type = spUserInfo.getString("token_type", "");

            //向后台发送http请求
            String path = mContext.getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/content";
            HttpUtil util = new HttpUtil();
            String json = null;
            try {
                ArrayList form = new ArrayList<>();
                // The authorization value joins type and token with a space, so type "Bearer" and
                // token "abc" give "Bearer abc". The empty form list sends the GET with no extra
                // parameters. Any exception leaves json null.
                json = util.httpGet(path, form, str_token_type+" "+str_access_token);
                LogUtil.Log("[更新信息]获得可修改信息列表: " + path + ", 参数: " + form.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs even when json is null, which makes a failed request visible in the log.
            LogUtil.Log("[更新信息]获得可修改信息列表-JSON数据: " + json);

            return json;
        }

        @Override
        protected void onPostExecute(String json) {

            // Null or empty json, whether from a thrown exception or an empty reply, takes the
            // failure branch below.
            if (ValueUtils.isStrNotEmpty(json)) {
                //整理接收的json数据
                JsonAnalysisTool jsonTool = new JsonAnalysisTool();
                // Only code 0 counts as success; any other code shows the server's desc text
                // instead of touching the rows.
                int res = jsonTool.getIntValueByKey(json, "code");

                //code为0时才能实现后面的数据赋值（状态码 0:请求成功）
                if (res == 0) {
                    //整理获得的数据
                    String key[] = UpdateContentJsonEntity.UpdateContentJson;
                    // The same field list serves as the top-level keys and as the keys read from
                    // each item under "data".
                    String subKey[] = UpdateContentJsonEntity.UpdateContentJson;
                    // Each map in the result stands for one item of the "data" array and carries
                    // at least its "name" value.
                    List<Map<String, Object>> listMap = new JsonAnalysisTool().getJsonToData(json, null, "data", key, subKey);
                    //数据列表项逐个判断填充
                    for (Map m_map : listMap) {

                        // Each entry's name picks one row to reveal. A name no case matches
                        // changes nothing, and a repeated name just sets an already visible row
                        // visible again. The value "2" reveals the company row, as written.
                        switch(m_map.get("name").toString()) {
                            case "individual":
                                rlOwner.setVisibility(View.VISIBLE);
                                break;
                            case "enterprise":
                                rlCompanyOwner.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                rlCompany.setVisibility(View.VISIBLE);
                                break;
                            case "carrier":
                                rlVehicle.setVisibility(View.VISIBLE);
                                break;
                            case "driver":
                                rlDriver.setVisibility(View.VISIBLE);
                                break;
                            case "transfer":
                                rlPermission.setVisibility(View.VISIBLE);
                                break;
                            case "supercargo":
                                rlWatcher.setVisibility(View.VISIBLE);
                                break;
                            case "semitrailer":
                                rlTrailer.setVisibility(View.VISIBLE);
                                break;
                        }

                    }

                //响应未成功，显示错误原因
                } else {
                    // The server's own desc text is shown as the error message.
                    String desc = jsonTool.getStrValueByKey(json, "desc");
                    ToastTool.toastByString(mContext, desc);
                }

                //关闭Loading框
                mLoadingDialog.dismiss();

            //请求错误，弹出框
            } else {
                //关闭网络请求的Loading框
                ToastTool.toastByUploadFailure(mContext);
                // Both branches dismiss the dialog, so it closes whether the reply was good, an
                // error code or missing.
                mLoadingDialog.dismiss();
            }
        }
    }
}
