/*
 * Shows one carrier order: it fetches the order from the server, fills the text views, picks the
 * action buttons from the order status, and draws the load and unload points on a Baidu map. It
 * also runs the follow-up actions: load, unload, cancel, crew assignment and compensation payment.
 * Most server calls are AsyncTasks that show the shared loading dialog and send a token header
 * read from the user-info preferences. On code 0, most of them fetch the order again with
 * GetListData. Choosing the driver, trailer and escort is a chain of startActivityForResult
 * request codes 0 to 2 that ends in AddCarrierInfo, while codes 3 to 5 come back from the load and
 * unload screens and trigger a refresh. A location client feeds the map's own-position layer and
 * keeps the first fix, which is uploaded once and handed to the load and unload screens.
 */
package com.cyvovex.carrier.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.common.ImageViewActivity;
import com.cyvovex.carrier.broadcast.SDKReceiver;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.CargoJsonEntity;
import com.cyvovex.common.json.OrderJsonEntity;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so each view registered in initClick lands in onClick,
 * where the handlers are told apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One dialog is shared by the user-facing tasks: each shows it in onPreExecute and dismisses
     * it at the end of onPostExecute, whatever the outcome.
     */
    private Dialog mLoadingDialog;

    // title
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private ImageView ivTitleLeft;

    private TextView tvOrderID;
    private TextView tvCargoName;
    private TextView tvCargoType;
    private TextView tvShippingPrice;
    private TextView tvPrice;
    private TextView tvDriver;
    private TextView tvWatcher;
    private TextView tvLoadTime;
    private TextView tvActureLoadTime;
    private TextView tvActureLoadWeight;
    private TextView tvLoadAddress;
    private TextView tvUnLoadTime;
    private TextView tvActureUnLoadTime;
    private TextView tvActureUnLoadWeight;
    private TextView tvUnLoadLoose;
    private TextView tvUnLoadAddress;
    private ImageView ivLoadPic;
    private ImageView ivUnloadPic;
    private Button btnAdd;
    private Button btnStop;
    private Button btnSettle;
    private Button btnLoad;
    private Button btnUnload;
    private Button btnPay;
    private TextView tvTrailer;
    private TextView tvDriverID;
    private TextView tvWatcherID;
    private TextView tvCarNum;
    private Button btnDetail;
    private TextView tvBrokerage;
    private TextView tvConsignor;
    private TextView tvConsignorPhone;
    private TextView tvLoadPerson;
    private TextView tvLoadPhone;
    private TextView tvUnLoadPerson;
    private TextView tvUnLoadPhone;
    private TextView tvRemark;

    /**
     * The unload contact rows are hidden only while the status is 10, 21 or 22; every other status
     * shows them.
     */
    private RelativeLayout rlUnloadPerson;
    private RelativeLayout rlUnloadPhone;

    // 重新上传卸货信息
    private Button btnReUnload;

    private MapView mMapView;
    /**
     * This map controller comes from mMapView in initLayout; markers, camera bounds and the
     * own-position dot are all set through it.
     */
    private BaiduMap mBaiduMap;

    // 百度地图相关
    private LocationClient mLocationClient;

    // GPS相关
    private boolean shouldUploadGPS = true;
    /**
     * Holds the first location fix only, and stays 0.0 until the listener's first callback, so
     * opening the load or unload screen before then passes 0.0 for both coordinates.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    // 数据
    private String orderID;
    /**
     * Starts as the "carrierID" intent extra and is replaced by the "id" field of each fetched
     * order. Every request in this class is built from it, so a request started before the first
     * fetch finishes uses the extra's value.
     */
    private String carrierID;
    private int currentIndex = 0;
    /**
     * These IDs are picked in the chooser activities (request codes 0 to 2) and sent by
     * AddCarrierInfo. A step the chain skips leaves its ID at the last value, which is an empty
     * string at first.
     */
    private String driverID = "", trailerID = "", watcherID = "";
    /**
     * Set from the fetched cargo type's rootCargoType; the value 1 adds the escort chooser to the
     * crew chain. It holds the int default 0 until a fetch sets it.
     */
    private int rootCargoType;
    /**
     * Read from the order's whetherTrailer field; the value 0 puts the trailer chooser after the
     * driver chooser.
     */
    private int whetherTrailer;

    /**
     * Copied from the fetched order for the tap-to-call handlers, each of which ignores taps while
     * its number is empty.
     */
    private String driverPhone, watcherPhone, consignorPhone, loadPhone, unLoadPhone;
    /**
     * Image URLs from the order's loadFiles and unloadFiles fields, shown in the thumbnails and
     * passed as "src" to the full-screen viewer; unLoadPic also goes to ChangeUnLoadActivity.
     */
    private String loadPic, unLoadPic;

    // 金额相关
    private double toPay = 0;

    /**
     * Compensation amount read from the "data" field of a PreSatisfaction reply. Satisfaction
     * sends it as satisfactionAmount, so PreSatisfaction must set it before that task runs.
     */
    private double toPayForLoose = 0;

    /**
     * Already divided by 1000 in GetListData, so it matches the "吨" label shown on screen; it is
     * passed to ChangeUnLoadActivity.
     */
    private double unloadWeight = 0;

    // 广播接收器
    private SDKReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so any view lookup made while the base
        // class builds the activity already finds the views of activity_order_detail.
        setContentView(R.layout.activity_order_detail);
        super.onCreate(savedInstanceState);

        // 请求位置和电话权限
        requestBasicPermissionLocation();
        // The call handlers in onClick check hasCallPhonePermission again at tap time, so a denied
        // request only turns the tap-to-call views into no-ops.
        requestBasicPermissionPhone();
    }

    // 百度地图管理
    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initData, so each registration is paired with one
        // unregistration.
        super.onDestroy();

        // 退出时注销广播监听
        unregisterReceiver(mReceiver);

        // 在activity执行onDestroy时必须调用mMapView.onDestroy()
        mLocationClient.stop();
        // The client is stopped first, which ends the periodic fixes before the own-position layer
        // is turned off and the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);

        tvTitleName.setText("订单详情");
        ivTitleLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_left));
        llTitleLeft.setBackgroundColor(Color.parseColor("#0fa29a"));
    }

    @Override
    public void initLayout() {
        tvOrderID = (TextView) findViewById(R.id.tvOrderID);
        tvCargoName = (TextView) findViewById(R.id.tvCargoName);
        tvCargoType = (TextView) findViewById(R.id.tvCargoType);
        tvShippingPrice = (TextView) findViewById(R.id.tvShippingPrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvDriver = (TextView) findViewById(R.id.tvDriver);
        tvWatcher = (TextView) findViewById(R.id.tvWatcher);
        tvLoadTime = (TextView) findViewById(R.id.tvLoadTime);
        tvActureLoadTime = (TextView) findViewById(R.id.tvActureLoadTime);
        tvActureLoadWeight = (TextView) findViewById(R.id.tvActureLoadWeight);
        tvLoadAddress = (TextView) findViewById(R.id.tvLoadAddress);
        tvUnLoadTime = (TextView) findViewById(R.id.tvUnLoadTime);
        tvActureUnLoadTime = (TextView) findViewById(R.id.tvActureUnLoadTime);
        tvActureUnLoadWeight = (TextView) findViewById(R.id.tvActureUnLoadWeight);
        tvUnLoadLoose = (TextView) findViewById(R.id.tvUnLoadLoose);
        tvUnLoadAddress = (TextView) findViewById(R.id.tvUnLoadAddress);
        ivLoadPic = (ImageView) findViewById(R.id.ivLoadPic);
        ivUnloadPic = (ImageView) findViewById(R.id.ivUnloadPic);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnStop = (Button) findViewById(R.id.btnStop);
        btnSettle = (Button) findViewById(R.id.btnSettle);
        btnLoad = (Button) findViewById(R.id.btnLoad);
        btnUnload = (Button) findViewById(R.id.btnUnload);
        tvTrailer = (TextView) findViewById(R.id.tvTrailer);
        tvDriverID = (TextView) findViewById(R.id.tvDriverID);
        tvWatcherID = (TextView) findViewById(R.id.tvWatcherID);
        tvCarNum = (TextView) findViewById(R.id.tvCarNum);
        btnDetail = (Button) findViewById(R.id.btnDetail);
        tvBrokerage = (TextView) findViewById(R.id.tvBrokerage);
        tvConsignor = (TextView) findViewById(R.id.tvConsignor);
        tvConsignorPhone = (TextView) findViewById(R.id.tvConsignorPhone);
        tvLoadPerson = (TextView) findViewById(R.id.tvLoadPerson);
        tvLoadPhone = (TextView) findViewById(R.id.tvLoadPhone);
        tvUnLoadPerson = (TextView) findViewById(R.id.tvUnLoadPerson);
        tvUnLoadPhone = (TextView) findViewById(R.id.tvUnLoadPhone);
        rlUnloadPerson = (RelativeLayout) findViewById(R.id.rlUnloadPerson);
        rlUnloadPhone = (RelativeLayout) findViewById(R.id.rlUnloadPhone);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        btnReUnload = (Button) findViewById(R.id.btnReUnload);

        // 地图相关
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The own-position layer must be on for setMyLocationData in MyLocationListener to draw
        // the dot; onDestroy turns it off again.
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
    }

    @Override
    public void initClick() {
        // All these views share this activity as listener; onClick tells them apart by id.
        llTitleLeft.setOnClickListener(this);
        btnSettle.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnLoad.setOnClickListener(this);
        btnUnload.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        tvConsignorPhone.setOnClickListener(this);
        tvDriver.setOnClickListener(this);
        tvWatcher.setOnClickListener(this);
        tvLoadPhone.setOnClickListener(this);
        tvUnLoadPhone.setOnClickListener(this);
        ivLoadPic.setOnClickListener(this);
        ivUnloadPic.setOnClickListener(this);
        btnReUnload.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mContext has to be set before any dialog or task is built, since each of them uses it.
        mContext = this;
        // Built once and reused by every task. carrierID, read next, is the only value taken from
        // the launching intent, and each order request below uses it in its URL, or in its body
        // for the location upload.
        mLoadingDialog = new DialogUtil(mContext).loading();

        // 获取订单ID
        carrierID = getIntent().getExtras().getString("carrierID");

        // 初始化网络数据
        if (HttpUtil.checkNetWorkStatus(mContext)) {
            // The order is fetched only when the network check passes. Otherwise a toast is shown,
            // the views keep their layout defaults, and no retry is scheduled.
            new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastTool.toastByNoAvailableNetwork(mContext);
        }

        // 定位相关
        mLocationClient = new LocationClient(this);
        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll asks for latitude and longitude in the Baidu map coordinate system, matching the
        // map that displays them; those same values are the ones uploaded and passed to the load
        // screens.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms. Each fix moves the own-position dot, but only the first
        // one is stored and uploaded.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        //设置locationClientOption
        mLocationClient.setLocOption(option);
        //注册LocationListener监听器
        MyLocationListener myListener = new MyLocationListener();
        // The listener is registered before start so that the first fix, the one that gets
        // uploaded, reaches it.
        mLocationClient.registerLocationListener(myListener);
        //开启定位
        mLocationClient.start();

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // The receiver gets broadcasts with these two action strings until onDestroy unregisters
        // it.
        iFilter.addAction("permission check error");
        iFilter.addAction("permission check ok");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    @Override
    public void onClick(View v) {
        // Views with no case here, and call views whose condition fails, do nothing when tapped.
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            // Loading starts with the server check in PreUpload; OrderLoadActivity opens only
            // after a code 0 reply.
            case R.id.btnLoad: // 开启上传装货信息的流程
                // 预判断
                new PreUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Unload and re-unload open their screens directly with the stored first-fix
            // coordinates. Request codes 4 and 5 make onActivityResult refresh the order when the
            // screen returns RESULT_OK.
            case R.id.btnUnload:
                // The "orderID" extra carries carrierID, not the consignor order number held in
                // the orderID field.
                Intent intent0 = new Intent(mContext, OrderUnLoadActivity.class);
                intent0.putExtra("orderID", carrierID);
                intent0.putExtra("latitude", latitude);
                intent0.putExtra("longitude", longitude);
                startActivityForResult(intent0, 4);
                break;
            case R.id.btnReUnload:
                Intent intent4 = new Intent(mContext, ChangeUnLoadActivity.class);
                intent4.putExtra("orderID", carrierID);
                intent4.putExtra("unLoadPic", unLoadPic);
                intent4.putExtra("unloadWeight", unloadWeight);
                intent4.putExtra("latitude", latitude);
                intent4.putExtra("longitude", longitude);
                startActivityForResult(intent4, 5);
                break;
            // Opened without a request code, so nothing here refreshes when this screen returns.
            case R.id.btnDetail:
                Intent intent1 = new Intent(mContext, SettleDetailActivity.class);
                intent1.putExtra("carrierID", carrierID);
                startActivity(intent1);
                break;
            // Both thumbnails open the same viewer with the stored URL; before the first fetch
            // completes these URL fields are still null.
            case R.id.ivLoadPic:
                Intent intent2 = new Intent(mContext, ImageViewActivity.class);
                intent2.putExtra("src", loadPic);
                startActivity(intent2);
                break;
            case R.id.ivUnloadPic:
                Intent intent3 = new Intent(mContext, ImageViewActivity.class);
                intent3.putExtra("src", unLoadPic);
                startActivity(intent3);
                break;
            // First step of the crew chain: request code 0 leads onActivityResult to the trailer
            // chooser, the escort chooser, or straight to AddCarrierInfo.
            case R.id.btnAdd:
                startActivityForResult(new Intent(mContext, ChooseDriverActivity.class), 0);
                break;
            case R.id.btnStop:
                // Cancelling asks for confirmation first; StopOrder posts to the pre-revoke
                // endpoint only if the positive button is pressed and the network check passes.
                AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                builder3.setTitle("确认");
                builder3.setMessage("确认撤销订单？");
                builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (HttpUtil.checkNetWorkStatus(mContext)) {
                            new StopOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ToastTool.toastByNoAvailableNetwork(mContext);
                        }
                    }
                });
                // The negative button just closes the dialog without any request.
                builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder3.show();
                break;
            // Payment first asks PreSatisfaction for the amount; the payment itself starts from
            // the dialog that task shows.
            case R.id.btnPay:
                if (HttpUtil.checkNetWorkStatus(mContext)) {
                    new PreSatisfaction().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastTool.toastByNoAvailableNetwork(mContext);
                }
                break;
            // All five call cases follow one pattern. Without the call permission or with an empty
            // stored number the tap is ignored; otherwise a dialog shows the number and its
            // positive button dials it.
            case R.id.tvDriver:
                if (hasCallPhonePermission(mContext) && ValueUtils.isStrNotEmpty(driverPhone)) {
                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
                    builder4.setTitle("确认");
                    builder4.setMessage("确认拨打电话:" + driverPhone + "？");
                    builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨打电话
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL places the call without opening the dialer for another
                            // confirmation, so this dialog is the only prompt before dialling.
                            intent1.setData(Uri.parse("tel:" + driverPhone));
                            startActivity(intent1);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder4.show();
                }
                break;
            // Same pattern for the escort's number, taken from supercargoMobile in the fetched
            // order.
            case R.id.tvWatcher:
                if (hasCallPhonePermission(mContext) && ValueUtils.isStrNotEmpty(watcherPhone)) {
                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
                    builder4.setTitle("确认");
                    builder4.setMessage("确认拨打电话:" + watcherPhone + "？");
                    builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨打电话
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            intent1.setData(Uri.parse("tel:" + watcherPhone));
                            startActivity(intent1);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder4.show();
                }
                break;
            // Same pattern for the consignor's number, taken from consignorPhone.
            case R.id.tvConsignorPhone:
                if (hasCallPhonePermission(mContext) && ValueUtils.isStrNotEmpty(consignorPhone)) {
                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
                    builder4.setTitle("确认");
                    builder4.setMessage("确认拨打电话:" + consignorPhone + "？");
                    builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨打电话
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            intent1.setData(Uri.parse("tel:" + consignorPhone));
                            startActivity(intent1);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder4.show();
                }
                break;
            // Same pattern for the loading contact, taken from loadLinkMobile.
            case R.id.tvLoadPhone:
                if (hasCallPhonePermission(mContext) && ValueUtils.isStrNotEmpty(loadPhone)) {
                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
                    builder4.setTitle("确认");
                    builder4.setMessage("确认拨打电话:" + loadPhone + "？");
                    builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨打电话
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            intent1.setData(Uri.parse("tel:" + loadPhone));
                            startActivity(intent1);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder4.show();
                }
                break;
            // Same pattern for the unloading contact, taken from unloadLinkMobile; its row is
            // visible only outside statuses 10, 21 and 22.
            case R.id.tvUnLoadPhone:
                if (hasCallPhonePermission(mContext) && ValueUtils.isStrNotEmpty(unLoadPhone)) {
                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
                    builder4.setTitle("确认");
                    builder4.setMessage("确认拨打电话:" + unLoadPhone + "？");
                    builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨打电话
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            intent1.setData(Uri.parse("tel:" + unLoadPhone));
                            startActivity(intent1);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder4.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled chooser ends the crew chain with nothing
        // sent, while IDs picked in earlier steps stay stored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Example: with whetherTrailer 0 and rootCargoType 1, the chain runs driver (0),
                // trailer (1), escort (2), then AddCarrierInfo with all three IDs. With
                // whetherTrailer 1 and rootCargoType 2, the driver ID is sent at once, and the
                // other two IDs keep their previous values.
                case 0: // 司机选择结束
                    driverID = data.getStringExtra("driverID");
                    // 司机选择完成后，判断是否需要挂车选择
                    if (whetherTrailer == 0) {
                        // 启动挂车选择
                        startActivityForResult(new Intent(mContext, ChooseTrailerActivity.class), 1);
                    } else {
                        // 判断是否需要选择押运员
                        if (rootCargoType == 1) {
                            // 启动押运员选择
                            startActivityForResult(new Intent(mContext, AddWatcherActivity.class), 2);
                        } else {
                            // Without network the chain stops after a toast; the picked driver ID
                            // stays stored but is not sent until a later chain reaches
                            // AddCarrierInfo.
                            if (HttpUtil.checkNetWorkStatus(mContext)) {
                                // 立即补充承运数据
                                new AddCarrierInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                ToastTool.toastByNoAvailableNetwork(mContext);
                            }
                        }
                    }

                    break;
                case 1: // 挂车选择结束
                    // The escort step after the trailer depends only on rootCargoType, not on
                    // whetherTrailer.
                    trailerID = data.getStringExtra("trailerID");
                    if (rootCargoType == 1) {
                        // 启动押运员选择
                        startActivityForResult(new Intent(mContext, AddWatcherActivity.class), 2);
                    } else {
                        if (HttpUtil.checkNetWorkStatus(mContext)) {
                            // 立即补充承运数据
                            new AddCarrierInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ToastTool.toastByNoAvailableNetwork(mContext);
                        }
                    }

                    break;
                case 2: // 押运员选择结束
                    // Last step: the escort ID completes the set, and all three IDs are submitted.
                    watcherID = data.getStringExtra("watcherID");
                    if (HttpUtil.checkNetWorkStatus(mContext)) {
                        // 立即补充承运数据
                        new AddCarrierInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ToastTool.toastByNoAvailableNetwork(mContext);
                    }
                    break;
                // Results from OrderLoadActivity (3), OrderUnLoadActivity (4) and
                // ChangeUnLoadActivity (5) trigger a fetch so that the status-driven buttons
                // update.
                case 3:
                case 4:
                case 5:
                    // 装卸货信息返回后刷新数据
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取列表数据
     */
    private class GetListData extends AsyncTask<String, Void, String> {
        /**
         * Fetches the order by carrierID with a GET. On code 0 it copies the fields into the views
         * and into the state the other handlers read: phones, pictures, weights, crew flags and
         * IDs.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL ends with carrierID, and the parameter list passed to httpGet below is
            // empty.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/order-centre/carrier-order/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                // Credentials come from the user-info preferences. The header value is token_type,
                // a space, then access_token, e.g. "Bearer abc123"; missing entries default to
                // empty strings, which leaves a lone space.
                SharedPreferences sharedPref = OrderDetailActivity.this.mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                ArrayList nameValuePairList = new ArrayList<>();
                LogUtil.Log("获取数据-地址: " + url + ", 参数: " + nameValuePairList.toString());
                // Any exception leaves resultJson null, which onPostExecute handles like an empty
                // reply.
                resultJson = http.httpGet(url, nameValuePairList, token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("获取数据-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            // Three failure paths end in the same query-failure toast: no reply, a non-zero code,
            // or a code 0 reply whose data parses to an empty list.
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                if (result == 0) {
                    // The data object is parsed with the carrier-order key set into a list of
                    // maps, and only the first map is read.
                    List<Map<String, Object>> mDataList = (List<Map<String, Object>>) new JsonAnalysisTool().getJsonToData(jsonData, null, "data", OrderJsonEntity.CarrierOrderInfoJson, OrderJsonEntity.CarrierOrderInfoJson);
                    if (ValueUtils.isListNotEmpty(mDataList)) {
                        // orderID gets the consignor's order number for display, while carrierID
                        // is overwritten with the server's id, which later requests use.
                        orderID = mDataList.get(0).get("consignorOrderId").toString();
                        carrierID = mDataList.get(0).get("id").toString();
                        tvOrderID.setText(orderID);
                        tvCargoName.setText(mDataList.get(0).get("cargo").toString());
                        // Prices are shown as received, followed by a per-ton unit suffix.
                        tvShippingPrice.setText(mDataList.get(0).get("carriagePrice").toString() + "元/吨");
                        tvPrice.setText(mDataList.get(0).get("cargoPrice").toString() + "元/吨");
                        driverPhone = mDataList.get(0).get("driverMobile").toString();
                        tvDriver.setText(mDataList.get(0).get("driverName").toString() + " " + driverPhone);
                        watcherPhone = mDataList.get(0).get("supercargoMobile").toString();
                        tvWatcher.setText(mDataList.get(0).get("supercargoName").toString() + " " + watcherPhone);
                        tvLoadTime.setText(mDataList.get(0).get("loadTime").toString());
                        tvActureLoadTime.setText(mDataList.get(0).get("realityLoadTime").toString());
                        // Weights are divided by 1000 before the ton label: "25000" becomes 25,
                        // and "50" becomes 0.05.
                        double loadWeight = ValueUtils.stringToDouble(mDataList.get(0).get("loadWeight").toString()) / 1000;
                        tvActureLoadWeight.setText(df.format(loadWeight) + "吨");
                        tvLoadAddress.setText(mDataList.get(0).get("loadAddr").toString());
                        tvUnLoadTime.setText(mDataList.get(0).get("unloadTime").toString());
                        tvActureUnLoadTime.setText(mDataList.get(0).get("realityUnloadTime").toString());
                        // Unlike the load weight, this value is kept in a field, in tons, for the
                        // re-unload screen.
                        unloadWeight = ValueUtils.stringToDouble(mDataList.get(0).get("unloadWeight").toString()) / 1000;
                        tvActureUnLoadWeight.setText(df.format(unloadWeight) + "吨");
                        // lossWeight is scaled the same way for the loss row.
                        double unloadPrice = ValueUtils.stringToDouble(mDataList.get(0).get("lossWeight").toString()) / 1000;
                        tvUnLoadLoose.setText(df.format(unloadPrice) + "吨");
                        tvUnLoadAddress.setText(mDataList.get(0).get("unloadAddr").toString());
                        tvTrailer.setText(mDataList.get(0).get("semitrailerCarLicenseNumber").toString());

                        // Decides whether the next crew chain includes the trailer chooser.
                        whetherTrailer = ValueUtils.stringToInteger(mDataList.get(0).get("whetherTrailer").toString());

                        tvDriverID.setText(mDataList.get(0).get("driverIdCard").toString());
                        tvWatcherID.setText(mDataList.get(0).get("supercargoIdCard").toString());
                        tvCarNum.setText(mDataList.get(0).get("carrierCarLicenseNumber").toString());
                        tvBrokerage.setText(mDataList.get(0).get("brokerageUnit").toString() + "元/吨");
                        tvConsignor.setText(mDataList.get(0).get("consignorName").toString());
                        consignorPhone = mDataList.get(0).get("consignorPhone").toString();
                        tvConsignorPhone.setText(consignorPhone);
                        tvLoadPerson.setText(mDataList.get(0).get("loadLink").toString());
                        loadPhone = mDataList.get(0).get("loadLinkMobile").toString();
                        tvLoadPhone.setText(loadPhone);
                        tvUnLoadPerson.setText(mDataList.get(0).get("unloadLink").toString());
                        unLoadPhone = mDataList.get(0).get("unloadLinkMobile").toString();
                        tvUnLoadPhone.setText(unLoadPhone);
                        tvRemark.setText(mDataList.get(0).get("remark").toString());

                        // 根据状态来设定显示的内容
                        int currentStatus = ValueUtils.stringToInteger(mDataList.get(0).get("status").toString());
                        // The status decides which actions are offered: 10, 21 and 22 allow
                        // loading and cancelling, 31 unloading, 32 re-uploading the unload, and 40
                        // paying compensation. Each case sets all eight toggled views, so a fetch
                        // never keeps visibility left over from the previous status.
                        switch (currentStatus) {
                            case 10:
                            case 21:
                            case 22:
                                // 可上传装货信息
                                btnAdd.setVisibility(View.GONE);
                                btnPay.setVisibility(View.GONE);
                                btnLoad.setVisibility(View.VISIBLE);
                                btnUnload.setVisibility(View.GONE);
                                btnStop.setVisibility(View.VISIBLE);
                                rlUnloadPerson.setVisibility(View.GONE);
                                rlUnloadPhone.setVisibility(View.GONE);
                                btnReUnload.setVisibility(View.GONE);
                                break;
                            // From this status on, the unload contact rows appear, here together
                            // with the unload action.
                            case 31:
                                // 可上传卸货信息
                                btnAdd.setVisibility(View.GONE);
                                btnPay.setVisibility(View.GONE);
                                btnLoad.setVisibility(View.GONE);
                                btnUnload.setVisibility(View.VISIBLE);
                                btnStop.setVisibility(View.GONE);
                                rlUnloadPerson.setVisibility(View.VISIBLE);
                                rlUnloadPhone.setVisibility(View.VISIBLE);
                                btnReUnload.setVisibility(View.GONE);
                                break;
                            // Among the actions, only the re-upload button is shown; it opens
                            // ChangeUnLoadActivity with the stored unload picture and weight.
                            case 32:
                                // 可重新上传卸货信息
                                btnAdd.setVisibility(View.GONE);
                                btnPay.setVisibility(View.GONE);
                                btnLoad.setVisibility(View.GONE);
                                btnUnload.setVisibility(View.GONE);
                                btnStop.setVisibility(View.GONE);
                                rlUnloadPerson.setVisibility(View.VISIBLE);
                                rlUnloadPhone.setVisibility(View.VISIBLE);
                                btnReUnload.setVisibility(View.VISIBLE);
                                break;
                            // Only the pay button is shown; it leads to PreSatisfaction.
                            case 40:
                                // 需支付赔偿金
                                btnAdd.setVisibility(View.GONE);
                                btnPay.setVisibility(View.VISIBLE);
                                btnLoad.setVisibility(View.GONE);
                                btnUnload.setVisibility(View.GONE);
                                btnStop.setVisibility(View.GONE);
                                rlUnloadPerson.setVisibility(View.VISIBLE);
                                rlUnloadPhone.setVisibility(View.VISIBLE);
                                btnReUnload.setVisibility(View.GONE);
                                break;
                            // Any status not listed shows details only, with no action buttons and
                            // with the unload contact rows visible.
                            default:
                                btnAdd.setVisibility(View.GONE);
                                btnPay.setVisibility(View.GONE);
                                btnLoad.setVisibility(View.GONE);
                                btnUnload.setVisibility(View.GONE);
                                btnStop.setVisibility(View.GONE);
                                rlUnloadPerson.setVisibility(View.VISIBLE);
                                rlUnloadPhone.setVisibility(View.VISIBLE);
                                btnReUnload.setVisibility(View.GONE);
                                break;
                        }

                        // 设置两张图片数据的展示
                        loadPic = mDataList.get(0).get("loadFiles").toString();
                        // Images load asynchronously through the image loader's shared instance;
                        // the same URLs are kept for the full-screen viewer.
                        ImageLoader.getInstance().displayImage(loadPic, ivLoadPic);
                        unLoadPic = mDataList.get(0).get("unloadFiles").toString();
                        ImageLoader.getInstance().displayImage(unLoadPic, ivUnloadPic);

                        // The bounds collect whichever of the two points parse, so the camera fits
                        // both markers, or the single one that is present.
                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                        MapStatusUpdate u2;

                        // Both GPS strings hold "longitude,latitude"; anything that does not split
                        // into exactly two parts, such as an empty string, adds no marker and no
                        // bounds point.
                        String loadGPS = mDataList.get(0).get("loadGPS").toString();
                        String unLoadGPS = mDataList.get(0).get("unloadGPS").toString();

                        // 添加起点终点坐标，格式为"经度,纬度"
                        String[] lst = loadGPS.split(",");
                        if (lst.length == 2) {
                            // The parts are swapped into LatLng's latitude-first order:
                            // "116.40,39.90" gives latitude 39.90 and longitude 116.40.
                            LatLng ll = new LatLng(ValueUtils.stringToDouble(lst[1]), ValueUtils.stringToDouble(lst[0]));
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
                            //构建MarkerOption，用于在地图上添加Marker
                            MarkerOptions option = new MarkerOptions()
                                    .position(ll)
                                    .icon(bitmap);
                            //在地图上添加Marker，并显示
                            mBaiduMap.addOverlay(option);
                            // A point joins the bounds only when its marker is drawn.
                            builder2.include(ll);
                        }

                        // The unload point follows the same parsing, with the end icon instead of
                        // the start icon.
                        lst = unLoadGPS.split(",");
                        if (lst.length == 2) {
                            LatLng ll = new LatLng(ValueUtils.stringToDouble(lst[1]), ValueUtils.stringToDouble(lst[0]));
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
                            //构建MarkerOption，用于在地图上添加Marker
                            MarkerOptions option = new MarkerOptions()
                                    .position(ll)
                                    .icon(bitmap);
                            //在地图上添加Marker，并显示
                            mBaiduMap.addOverlay(option);
                            builder2.include(ll);
                        }

                        // The camera is set to show the collected bounds within an area 500 wide
                        // and 250 high.
                        u2 = MapStatusUpdateFactory.newLatLngBounds(builder2.build(), 500, 250);
                        mBaiduMap.setMapStatus(u2);

                        // The cargo type is nested inside data, so the data object is pulled out
                        // as a string and parsed again for its cargoType entry.
                        String cargoJson = new JsonAnalysisTool().getStrValueByKey(jsonData, "data");
                        List<Map<String, Object>> mDataList2 = (List<Map<String, Object>>) new JsonAnalysisTool().getJsonToData(cargoJson, null, "cargoType", CargoJsonEntity.CargoFullTypeJson, CargoJsonEntity.CargoFullTypeJson);
                        if (ValueUtils.isListNotEmpty(mDataList2)) {

                            // The text joins the root alias and the cargo nickname with a hyphen.
                            tvCargoType.setText(mDataList2.get(0).get("rootAliasName").toString() + "-" + mDataList2.get(0).get("cargoNickName").toString());
                            // If no cargo type parses, rootCargoType keeps its previous value, and
                            // that value still decides the escort step.
                            rootCargoType = ValueUtils.stringToInteger(mDataList2.get(0).get("rootCargoType").toString());
                        }
                    } else {
                        // A code 0 reply with no parsable order data is logged as a parse error
                        // and shown as a query failure.
                        LogUtil.Log("json数据解析错误");
                        ToastTool.toastByQueryDataFailure(mContext);
                    }
                } else {
                    ToastTool.toastByQueryDataFailure(mContext);
                }
            } else { // 无数据
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // The dialog is dismissed on every path, failures included.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 预判断上传装货信息
     */
    private class PreUpload extends AsyncTask<String, Void, String> {
        /**
         * Posts an empty JSON object to the load validation endpoint. On code 0 it opens the load
         * screen; otherwise it shows the server's desc text.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/load/validate/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = OrderDetailActivity.this.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                JSONObject paramObject = new JSONObject();
                LogUtil.Log("上传装货信息前校验,并自动补全挂车、司机、押运员: " + url + ", 参数: " + paramObject.toString());
                // The body is "{}", so only the URL, which ends with carrierID, identifies the
                // order.
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("上传装货信息前校验,并自动补全挂车、司机、押运员-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getLongValueByKey(jsonData, "code");
                // The code is read as a long here; any non-zero code shows the server's desc as a
                // toast.
                if (result == 0) {
                    // 跳转到装货信息页面
                    Intent intent = new Intent(mContext, OrderLoadActivity.class);
                    // As with the unload screen, the "orderID" extra carries carrierID.
                    intent.putExtra("orderID", carrierID);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    // Request code 3 makes onActivityResult refresh the order after the load
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, 3);
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                // An empty reply, or one lost to an exception, gets the generic upload-failure
                // toast.
                ToastTool.toastByUploadFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 立即补充承运数据
     */
    private class AddCarrierInfo extends AsyncTask<String, Void, String> {
        /**
         * Submits the crew picked in the chooser chain and, on code 0, fetches the order again so
         * the new driver, trailer and escort are shown.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/append/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = OrderDetailActivity.this.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                JSONObject paramObject = new JSONObject();
                // All three IDs are sent every time. A step the chain skipped contributes its
                // current value, which is an empty string unless an earlier chain set it.
                paramObject.put("driverId", driverID);
                paramObject.put("semitrailerId", trailerID);
                paramObject.put("supercargoId", watcherID);
                LogUtil.Log("补充承运信息接口: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("补充承运信息接口-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                // On success it shows a toast and fetches again; a non-zero code shows the
                // server's desc instead.
                if (result == 0) {
                    // 立即刷新页面
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 支付订单赔偿金
     */
    private class Satisfaction extends AsyncTask<String, Void, String> {
        /**
         * Pays the compensation amount fetched by PreSatisfaction; this task is started from that
         * task's dialog.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/satisfaction/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                // The account is the user_id stored in the same preferences as the token.
                SharedPreferences sharedPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                String account = sharedPref.getString("user_id", "");
                JSONObject paramObject = new JSONObject();
                paramObject.put("account", account);
                paramObject.put("paySource", 0);
                // Sends toPayForLoose as read from the last PreSatisfaction reply; e.g. a reply
                // with data 120.5 sends 120.5.
                paramObject.put("satisfactionAmount", toPayForLoose);
                LogUtil.Log("支付订单违约金: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("支付订单违约金-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                // Code 0 triggers a fetch, so once the server changes the status the pay button is
                // hidden.
                if (result == 0) {
                    // 刷新订单数据
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 撤销承运单
     */
    private class Revoke extends AsyncTask<String, Void, String> {
        /**
         * Posts to the revoke endpoint for carrierID and fetches the order again on code 0.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/revoke/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                String account = sharedPref.getString("user_id", "");
                // The body stays "{}", since paramObject gets no entries before it is sent.
                JSONObject paramObject = new JSONObject();
                LogUtil.Log("撤销承运单: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("撤销承运单-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                if (result == 0) {
                    // 刷新订单数据
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 支付撤销承运单的违约金
     */
    private class PayCancel extends AsyncTask<String, Void, String> {
        /**
         * Posts toPay as revokeAmount, together with the user's account, to the revoke-pay
         * endpoint; code 0 fetches the order again.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/revoke-pay/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                String account = sharedPref.getString("user_id", "");
                JSONObject paramObject = new JSONObject();
                paramObject.put("account", account);
                paramObject.put("paySource", 0);
                paramObject.put("revokeAmount", toPay);
                LogUtil.Log("支付订单违约金: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("支付订单违约金-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                if (result == 0) {
                    // 刷新订单数据
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 撤销承运单前置接口
     */
    private class StopOrder extends AsyncTask<String, Void, String> {
        /**
         * Started from the cancel confirmation. It posts "{}" to the pre-revoke endpoint and
         * treats two codes as success.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/pre-revoke/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                JSONObject paramObject = new JSONObject();
                LogUtil.Log("撤销承运单前置接口: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("撤销承运单前置接口-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getLongValueByKey(jsonData, "code");
                // The code is read as a long because the second code checked below is above the
                // int range. Both codes fetch the order again, and they differ only in the toast:
                // the second says the payout will be handled offline by the platform.
                if (result == 0) {
                    // 撤销成功刷新数据
                    ToastTool.toastByString(mContext, "操作成功");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (result == 600100100014L) {
                    // 赔付金额由平台线下处理
                    ToastTool.toastByString(mContext, "操作成功,赔付金额将由平台线下处理");
                    new GetListData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Any other code shows the server's desc, and the order is not fetched again.
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 进行支付操作前的预操作，用于获取赔偿金额
     */
    private class PreSatisfaction extends AsyncTask<String, Void, String> {
        /**
         * Asks the server for the compensation amount, then shows a dialog whose pay button starts
         * Satisfaction with that amount.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/pre-satisfaction/" + carrierID;
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                JSONObject paramObject = new JSONObject();
                LogUtil.Log("支付订单赔偿金前置接口: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("支付订单赔偿金前置接口-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                long result = new JsonAnalysisTool().getLongValueByKey(jsonData, "code");
                // Accepts the same two codes as StopOrder; with either of them, data holds the
                // amount.
                if (result == 0 || result == 600100100014L) {
                    // 获取赔偿金额并提示支付
                    toPayForLoose = new JsonAnalysisTool().getDoubleValueByKey(jsonData, "data");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("请支付订单赔偿金");
                    // Example: data 120.5 makes the message end in 120.5, and pressing pay then
                    // sends satisfactionAmount 120.5.
                    builder.setMessage("请支付订单赔偿金" + (toPayForLoose));
                    builder.setPositiveButton("支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Satisfaction().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    // There is no negative button; declining means cancelling the dialog, and that
                    // does nothing.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    builder.show();
                } else {
                    String result2 = new JsonAnalysisTool().getStrValueByKey(jsonData, "desc");
                    ToastTool.toastByString(mContext, result2);
                }
            } else { // 无数据
                ToastTool.toastByUploadFailure(mContext);
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 定位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Called for each fix the location client delivers, at the 1000 ms scan span set in
         * initData.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不再处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            // Accuracy, heading and position all come from the fix, so the dot shows its radius
            // and direction.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // 在第一次进行位置定位后 上传一次经纬度
            if (shouldUploadGPS) {
                // 上传经纬度
                longitude = location.getLongitude();
                // The first fix is stored for the load and unload screens and uploaded; clearing
                // the flag below stops later fixes from changing these coordinates or uploading
                // again.
                latitude = location.getLatitude();
                // This upload can start before GetListData finishes, in which case it carries the
                // intent's carrierID.
                new UploadGPS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                shouldUploadGPS = false;
            }
        }
    }

    /**
     * 上传经纬度
     */
    private class UploadGPS extends AsyncTask<String, Void, String> {
        /**
         * Runs without the loading dialog, so the user is not blocked while the position is sent.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/v1/carrier-order-location";
            HttpUtil http = new HttpUtil();
            String resultJson = null;
            try {
                SharedPreferences sharedPref = OrderDetailActivity.this.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String access_token = sharedPref.getString("access_token", "");
                String token_type = sharedPref.getString("token_type", "");
                JSONObject paramObject = new JSONObject();
                // Unlike the order endpoints, this one takes the order id in the body, along with
                // the first fix's coordinates.
                paramObject.put("carrierOrderId", carrierID);
                paramObject.put("latitude", latitude);
                paramObject.put("longitude", longitude);
                LogUtil.Log("上传经纬度: " + url + ", 参数: " + paramObject.toString());
                resultJson = http.httpPostConnection(url, paramObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("上传经纬度-JSON数据: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            // The outcome is only logged: a failed or empty reply is not retried and shows nothing
            // to the user.
            if (ValueUtils.isStrNotEmpty(jsonData)) { // 有数据
                //json中的code值为0说明操作成功
                int result = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                if (result == 0) {
                    LogUtil.Log("上传经纬度操作成功:" + carrierID + "," + longitude + "," + latitude);
                } else {
                    LogUtil.Log("上传经纬度操作失败:" + new JsonAnalysisTool().getStrValueByKey(jsonData, "desc"));
                }
            }
        }

    }

}
