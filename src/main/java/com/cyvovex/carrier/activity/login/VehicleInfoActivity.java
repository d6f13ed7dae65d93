/*
 * Collects a carrier's vehicle details before the road permit step. Licence fields can be typed,
 * filled by OCR of a driving licence photo, or prefilled in DEBUG, while cargo type and vehicle
 * type/detail are picked from server lists. Four certificate images are captured or picked, scaled
 * into a save folder and uploaded, and the server paths are kept. When every check passes, all
 * values plus the credentials received in the intent are forwarded to VehicleRoadPermitActivity.
 * Captures and uploads share state through imageIndex, mTempPath and mSavePath, which are set
 * before a capture starts and read when its result and upload arrive.
 */
package com.cyvovex.carrier.activity.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.CargoJsonEntity;
import com.cyvovex.common.json.VehicleTypeJsonEntity;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DateUtil;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.ImageManager;
import com.cyvovex.common.util.ImageUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 车辆基础信息
public class VehicleInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft; // 顶部左侧图标
    private TextView tvTitleName; // 顶部标题
    private RelativeLayout rlTitleLayout; // 顶部标题布局
    // 获取控件
    private ListItemLayout lilBrand;
    private ListItemLayout lilEngineCode;
    private ListItemLayout lilVehicleID;
    private Button btnDone;
    private ListItemLayout lilLimitedTime;
    private ListItemLayout lilWeight;
    private ListItemLayout lilVehicleType;
    private ListItemLayout lilID;
    private ListItemLayout lilType;
    private ImageView ivID1, ivID2, ivID3, ivID4;
    /**
     * Set only by a pick in the cargo type list or by the DEBUG block. btnDone rejects it while
     * empty and forwards it as cargoId.
     */
    private String selectCargoFullTypeID = ""; // 选择准运货物ID

    private List<Map<String, Object>> mListDataCargoType; // 货物类型集合
    private List<Map<String, Object>> mListDataVehicleType;
    private List<Map<String, Object>> mListDataVehicleTypeDetail; // 车辆类型明细集合
    /**
     * Id of the vehicle type chosen in the first list. GetVehiclTypeDetail sends it as its
     * vehicleType query parameter, and the type pick handler sets it just before starting that
     * task.
     */
    private String vehicleType = ""; // 车型号id
    /**
     * This detail id is the value btnDone checks and forwards. It is replaced only when a detail
     * is picked, so leaving the detail dialog keeps any earlier id.
     */
    private String vehicleTypeDetail = ""; // 车型号明细id

    private int selectRole; // 用户角色类型
    private String mobile; // 用户电话号
    private String password; // 用户密码

    /**
     * Reused by the date picker: each pick overwrites its fields and is formatted into
     * lilLimitedTime, so after a pick it no longer holds the current time.
     */
    private Calendar mSchedule; // 日历对象
    /**
     * year, monthOfYear and dayOfMonth are captured once in initData and never updated, so the
     * date picker always opens on that day. monthOfYear is zero-based, as Calendar.MONTH returns
     * it and DatePickerDialog expects it.
     */
    private int year; // 当前年
    private int monthOfYear; // 当前月
    private int dayOfMonth; // 当前日
    /**
     * Sent with every upload to ImageManager.UploadImage. It is computed once, so it is the day
     * this screen opened.
     */
    private String today; // 当前日期，格式yyyy-MM-dd

    /**
     * Read from lilLimitedTime only when btnDone is tapped, then checked and forwarded as the text
     * shown, which is yyyy-MM-dd when set through the picker.
     */
    private String vehicleCertificateValidity; // 车辆有效期
    /**
     * Taken from the picked cargo entry's rootCargoType and forwarded unchanged. It stays 0 until
     * a pick or the DEBUG block sets it.
     */
    private int rootCargoType; // 准运货物状态
    /**
     * Set from the picked vehicle type detail and forwarded as whetherTrailer. It stays 0 if no
     * detail is ever picked.
     */
    private int whetherTrailer; // 是否有挂

    private Dialog mLoadingDialog; // 加载数据的弹出框
    private Dialog mSubmitDialog; // 提交数据的弹出框

    private View mPhotoView; // 拍照的视图
    private Dialog mPhotoDialog; // 选择照片的弹出框
    private TextView tvTakePhoto; // 拍照
    private TextView tvLocalPhoto; // 相册
    private TextView tvCancelPhoto; // 取消

    /**
     * The camera writes into the temp folder, and scaleImage writes the processed copy into the
     * save folder. Only that saved copy is uploaded and previewed, and both paths of one capture
     * use the same timestamp.jpg name.
     */
    private String mTempFolder; // 临时文件夹
    private String mTempPath; // 临时文件路径
    private String mSaveFolder; // 保存文件夹
    private String mSavePath; // 保存文件路径
    private String mPackagePath;

    /**
     * Given to the system camera as EXTRA_OUTPUT. It points at mTempPath, either directly as a
     * file Uri or through a MediaStore row.
     */
    private Uri mPhotoUri; // 拍照uri

    /**
     * Local timestamp used as the shared file name of one capture's temp and save paths, so each
     * capture gets a fresh pair of files.
     */
    private long mTimeStr; // 时间戳

    /**
     * Request codes for onActivityResult. The licence scan uses the literal 1, so these two must
     * stay different from it and from each other.
     */
    private final int ADDTAKEPHOTO = 10; // 添加拍照照片
    private final int ADDLOCALPHOTO = 11; // 添加本地照片
    private String mPhotoIDs = ""; // 照片ID集合
    private boolean picRar = false; // 图片是否压缩

    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Server file paths returned by UpLoadImage for images 1 to 4 (ivID1 to ivID4). btnDone
     * requires all four to be non-empty before moving on.
     */
    private String vehicleCertificateA;
    private String vehicleCertificateB;
    private String vehicleCertificateC;
    private String vehicleCertificateD;

    /**
     * Chooses which of the four slots the next upload result fills. UpLoadImage reads it in
     * onPostExecute, not when it starts, so it must stay unchanged until that upload finishes.
     */
    private int imageIndex = 1; // 第几张图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and mContext are in place before super.onCreate. The init methods below
        // call findViewById and build dialogs from mContext, so both must exist before those calls
        // run.
        setContentView(R.layout.activity_vehicle_info);
        mContext = this;
        super.onCreate(savedInstanceState);

        requestBasicPermission();// 申请基本权限
    }

    @Override
    public void initTitle() {
        // Only the title text is set here. The back action on llTitleLeft is attached in
        // initClick.
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("车辆基础信息"); // 设置顶部名称
    }

    @Override
    public void initLayout() {
        lilBrand = (ListItemLayout) findViewById(R.id.lilBrand);
        lilEngineCode = (ListItemLayout) findViewById(R.id.lilEngineCode);
        lilVehicleID = (ListItemLayout) findViewById(R.id.lilVehicleID);
        btnDone = (Button) findViewById(R.id.btnDone);
        lilVehicleType = (ListItemLayout) findViewById(R.id.lilVehicleType);
        lilID = (ListItemLayout) findViewById(R.id.lilID);
        lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
        lilType = (ListItemLayout) findViewById(R.id.lilType);
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        ivID3 = (ImageView) findViewById(R.id.ivID3);
        ivID4 = (ImageView) findViewById(R.id.ivID4);
        lilLimitedTime = (ListItemLayout) findViewById(R.id.lilLimitedTime);

        // The photo source sheet is inflated once and reused. Its three buttons are routed through
        // this activity's onClick, and initData makes it the content of mPhotoDialog.
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        // Every view here shares one listener and onClick switches on the view id. A view added
        // here also needs a case there, or its clicks fall into default and do nothing.
        llTitleLeft.setOnClickListener(this);
        lilType.setOnClickListener(this);
        lilVehicleType.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        ivID3.setOnClickListener(this);
        ivID4.setOnClickListener(this);
        lilLimitedTime.setOnClickListener(this);

        // The four licence fields are clickable so that tapping any of them starts the licence
        // scan that fills them.
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
        lilID.setOnClickListener(this);
        lilBrand.setOnClickListener(this);
        lilEngineCode.setOnClickListener(this);
        lilVehicleID.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // One loading dialog is shared by the three list tasks. Each shows it in onPreExecute and
        // dismisses it at the end of onPostExecute.
        mLoadingDialog = new DialogUtil(mContext).loading();

        // 初始化货物类型列表
        mListDataCargoType = new ArrayList<Map<String, Object>>();
        mListDataVehicleType = new ArrayList<Map<String, Object>>();
        mListDataVehicleTypeDetail = new ArrayList<Map<String, Object>>();

        // 获取传递过来的数据
        Bundle bundle = this.getIntent().getExtras();
        // The extras must carry selectRole, userPhone and password. They are only forwarded to
        // VehicleRoadPermitActivity, and userPhone goes out under the key mobile.
        selectRole = bundle.getInt("selectRole");
        mobile = bundle.getString("userPhone");
        password = bundle.getString("password");

        // 获取日期
        mSchedule = Calendar.getInstance();
        // A separate Calendar supplies the picker's starting day, so later picks can change
        // mSchedule without moving that day.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        // "MM" is one-based while Calendar.MONTH is zero-based; a month value of 2 is formatted as
        // 03 by this formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        today = format.format(date);

        // Upload dialog, shown and dismissed by every UpLoadImage run.
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        // A tap outside closes the sheet with no choice made. imageIndex stays set but nothing is
        // captured or uploaded.
        mPhotoDialog.setCanceledOnTouchOutside(true); // 设置允许其他地方点击关闭
        mPhotoDialog.setContentView(mPhotoView);

        mPhotoIDs = ""; // 初始化照片id集合
        // Both folders are created up front so the camera and scaleImage can write into them.
        // tvTakePhoto repeats the parent check for its temp file.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix(); // 设置头文件路径
        mTempFolder = mPackagePath + "/tempImage/"; // 设置头临时文件夹
        mSaveFolder = mPackagePath + "/CyvovexImage/"; // 设置保存文件夹
        // 判断文件夹是否存在
        File tempDir = new File(mTempFolder);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File saveDir = new File(mSaveFolder);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // When DEBUG is set, every value btnDone checks gets filled in, so the form can be
        // submitted without OCR, list picks or uploads. vehicleType and whetherTrailer keep their
        // defaults.
        if (DEBUG) {
            lilWeight.setInfoText("10");
            lilBrand.setInfoText("东风");
            lilEngineCode.setInfoText("7654321");
            lilID.setInfoText("云A12345");
            lilVehicleID.setInfoText("ABCDEFG1234567890");
            lilVehicleType.setInfoText("高栏车-2轴");
            lilType.setInfoText("易燃液体");
            vehicleTypeDetail = "5789e4d4-eaa6-470c-8edb-88d1dc858d9d";
            selectCargoFullTypeID = "927d22ae-ae43-4883-90e2-c2448ff2d8c7";
            rootCargoType = 1; // 准运货物状态
            lilLimitedTime.setInfoText("2019-11-30");
            vehicleCertificateA = "TEST123";
            vehicleCertificateB = "TEST123";
            vehicleCertificateC = "TEST123";
            vehicleCertificateD = "TEST123";
        }
    }

    /**
     * Asks before opening the OCR camera screen. The button labelled 确定 is registered as the
     * negative button and is the one that starts the camera, while the positive 取消 button only
     * closes the dialog.
     */
    private void ScanDrivingID() {
        AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
        buider.setTitle("拍摄行驶证");
        buider.setMessage("前去拍摄行驶证,快速录入信息");
        buider.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface m, int m1) {
                Intent intent = new Intent(VehicleInfoActivity.this, CameraActivity.class);
                // The licence photo always fills slot 1. Both paths get one fresh timestamp, so
                // onActivityResult finds the capture at mTempPath and writes its scaled copy to
                // mSavePath.
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";

                // 指定文件保存路径
                intent.putExtra("outputFilePath", mTempPath);
                // 调用本地质量检测
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);

                intent.putExtra("contentType", "general");
                // Request code 1 routes the result to the licence branch of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        buider.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface m, int arg1) {
            }
        });
        buider.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch ends with scaleImage into mSavePath and then UpLoadImage, which reads
        // mSavePath and imageIndex. Those fields were set just before the capture was launched, so
        // every branch relies on them being unchanged since.
        switch (requestCode) {
        case 1:
            // Both RESULT_OK and the general content type echoed by CameraActivity are required.
            // Any other result leaves the fields and slot 1 untouched.
            if (resultCode == RESULT_OK && "general".equals(data.getStringExtra("contentType"))) {
                // 保存图片这一块
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG,
                        rarPicQuality, true, watermarkLine1, watermarkLine2);

                // The upload and the recognition below run at the same time, and neither waits for
                // the other.
                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 上传图片

                OcrRequestParams drivingParams = new OcrRequestParams();
                drivingParams.setImageFile(new File(mTempPath));
                drivingParams.putParam("detect_direction", true); // 检测图像朝向
                // The response JSON holds a words_result object keyed by the Chinese labels below,
                // each with a words value. Every value is upper-cased and written into its field,
                // replacing whatever was typed there.
                OCR.getInstance(VehicleInfoActivity.this).recognizeVehicleLicense(drivingParams,
                        new OnResultListener<OcrResponseResult>() {
                            @Override
                            public void onResult(OcrResponseResult result) {
                                LogUtil.Log(result.getJsonRes());
                                String strWordsResult = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(),
                                        "words_result");

                                // 各字段结果
                                String strCarNumberResult = new JsonAnalysisTool().getStrValueByKey(strWordsResult,
                                        "号牌号码");
                                String strCarBrandResult = new JsonAnalysisTool().getStrValueByKey(strWordsResult,
                                        "品牌型号");
                                String strCarEngineResult = new JsonAnalysisTool().getStrValueByKey(strWordsResult,
                                        "发动机号码");
                                String strCarIDResult = new JsonAnalysisTool().getStrValueByKey(strWordsResult,
                                        "车辆识别代号");

                                // 各字段具体结果
                                String strCarNumberResultWords = new JsonAnalysisTool()
                                        .getStrValueByKey(strCarNumberResult, "words");
                                strCarNumberResultWords = strCarNumberResultWords.toUpperCase();
                                lilID.setInfoText(strCarNumberResultWords);
                                String strCarBrandResultWords = new JsonAnalysisTool()
                                        .getStrValueByKey(strCarBrandResult, "words");
                                strCarBrandResultWords = strCarBrandResultWords.toUpperCase();
                                lilBrand.setInfoText(strCarBrandResultWords);
                                String strCarEngineResultWords = new JsonAnalysisTool()
                                        .getStrValueByKey(strCarEngineResult, "words");
                                strCarEngineResultWords = strCarEngineResultWords.toUpperCase();
                                lilEngineCode.setInfoText(strCarEngineResultWords);
                                String strCarIDResultWords = new JsonAnalysisTool().getStrValueByKey(strCarIDResult,
                                        "words");
                                strCarIDResultWords = strCarIDResultWords.toUpperCase();
                                lilVehicleID.setInfoText(strCarIDResultWords);
                            }

                            @Override
                            public void onError(OCRError error) {
                                // On failure the message is only logged and the four fields keep
                                // their text. The upload started above carries on regardless.
                                LogUtil.Log(error.getMessage());
                            }
                        });

            }
            break;
        case ADDTAKEPHOTO: // 拍照
            // The camera wrote directly to mPhotoUri, which points at mTempPath, so the same
            // scale-then-upload step applies. The slot is whichever of ivID2 to ivID4 set
            // imageIndex.
            if (resultCode == RESULT_OK) {
                // 保存本地图片
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG,
                        rarPicQuality, true, watermarkLine1, watermarkLine2);

                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 上传图片
            }
            break;

        case ADDLOCALPHOTO: // 相册
            if (resultCode == RESULT_OK) {
                // A gallery pick returns a Uri, and its MediaStore DATA column is queried for a
                // file path that scaleImage can read. If any step yields nothing (no data, no Uri,
                // no cursor, no path), nothing is uploaded and the slot keeps its state.
                if (ValueUtils.isNotEmpty(data)) {
                    Uri photoUri = data.getData();
                    if (ValueUtils.isNotEmpty(photoUri)) {
                        String[] imgs = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(photoUri, imgs, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(imgs[0]);

                            String localPath = cursor.getString(columnIndex); // 本地路径
                            // The cursor is closed as soon as the path is read, before any file
                            // work.
                            cursor.close();
                            if (localPath != null) {
                                File srcFile = new File(localPath); // 源文件
                                // The gallery file itself is the scaling source, so no temp file
                                // is used here. mSavePath was set when 相册 was tapped.
                                File tempFile = new File(mSavePath); // 保存文件

                                ImageUtil.scaleImage(srcFile, tempFile, rarPicWidth, Bitmap.CompressFormat.JPEG,
                                        rarPicQuality, true, watermarkLine1, watermarkLine2);
                                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 上传图片
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        String strBrand;
        String strCarID;
        String strWeight;
        String strEngineCode;
        String strCarVehicleID;
        switch (v.getId()) {
        case R.id.llTitleLeft: // 返回
            finish();
            break;

        case R.id.lilType: // 货物类型
            new GetCargoTypeList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;

        case R.id.lilVehicleType: // 车辆类型
            new GetVehiclType().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;

        case R.id.btnDone: // 完成
            // Values are read from the fields at tap time. Checks run in a fixed order and the
            // first failure shows its toast and stops; with everything empty, only 品牌不能为空 appears.
            strBrand = lilBrand.getInfoText();
            strCarID = lilID.getInfoText();
            // The plate is upper-cased before isValidCarNumber, so hand-typed lowercase letters
            // are judged in the same form that is forwarded.
            strCarID = strCarID.toUpperCase();
            String strType = selectCargoFullTypeID;
            strWeight = lilWeight.getInfoText();
            strEngineCode = lilEngineCode.getInfoText().toUpperCase();
            String strVehicleType = vehicleTypeDetail;
            strCarVehicleID = lilVehicleID.getInfoText();
            strCarVehicleID = strCarVehicleID.toUpperCase();
            vehicleCertificateValidity = lilLimitedTime.getInfoText();

            if (ValueUtils.isStrEmpty(strBrand)) {
                ToastTool.toastByString(mContext, "品牌不能为空");
            } else if (ValueUtils.isStrEmpty(strCarID)) {
                ToastTool.toastByString(mContext, "车牌号不能为空");
            } else if (!ValueUtils.isValidCarNumber(strCarID)) {
                ToastTool.toastByString(mContext, "车牌号格式错误");
            } else if (ValueUtils.isStrEmpty(strType)) {
                ToastTool.toastByString(mContext, "车辆准运货物不能为空");
            } else if (ValueUtils.isStrEmpty(strWeight)) {
                ToastTool.toastByString(mContext, "核定载重量不能为空");
            } else if (ValueUtils.isStrEmpty(strEngineCode)) {
                ToastTool.toastByString(mContext, "发动机号不能为空");
            } else if (ValueUtils.isStrEmpty(strVehicleType)) {
                ToastTool.toastByString(mContext, "车辆类型不能为空");
            } else if (ValueUtils.isStrEmpty(strCarVehicleID)) {
                ToastTool.toastByString(mContext, "车架号不能为空");
            } else if (ValueUtils.isStrEmpty(vehicleCertificateValidity)) {
                ToastTool.toastByString(mContext, "请填写有效期");
            } else if (!ValueUtils.isValidTime(vehicleCertificateValidity)) {
                ToastTool.toastByString(mContext, "有效期已过期");
            } else if (ValueUtils.isStrEmpty(vehicleCertificateA) || ValueUtils.isStrEmpty(vehicleCertificateB)
                    || ValueUtils.isStrEmpty(vehicleCertificateC) || ValueUtils.isStrEmpty(vehicleCertificateD)) {
                ToastTool.toastByString(mContext, "请上传扫描件");
            } else {
                // Every gathered value is passed on as an extra. This activity is not finished, so
                // going back from the next screen returns to this filled form.
                Intent intent = new Intent(mContext, VehicleRoadPermitActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                intent.putExtra("selectRole", selectRole);
                intent.putExtra("brandModel", strBrand); // 品牌
                // strCarID is already upper-case here, so this toUpperCase leaves it unchanged.
                intent.putExtra("carLicenseNumber", strCarID.toUpperCase()); // 车牌号
                intent.putExtra("cargoId", strType); // 准运货物id
                intent.putExtra("deadweight", strWeight); // 核定吨位
                intent.putExtra("engineNumber", strEngineCode); // 发动机号
                intent.putExtra("vehicleTypeDetailsId", vehicleTypeDetail); // 车辆类型明细id
                intent.putExtra("vin", strCarVehicleID); // 车架号
                intent.putExtra("rootCargoType", rootCargoType); // 准运分类
                intent.putExtra("whetherTrailer", whetherTrailer);
                intent.putExtra("vehicleCertificateValidity", vehicleCertificateValidity); // 车辆有限期
                intent.putExtra("vehicleCertificateA", vehicleCertificateA);
                intent.putExtra("vehicleCertificateB", vehicleCertificateB);
                intent.putExtra("vehicleCertificateC", vehicleCertificateC);
                intent.putExtra("vehicleCertificateD", vehicleCertificateD);
                startActivity(intent);
            }
            break;

        // Tapping any of the four licence fields or the first image starts the scan, which fills
        // those fields and uploads into slot 1.
        case R.id.lilID: // 扫描行驶证
        case R.id.lilBrand:
        case R.id.lilEngineCode:
        case R.id.lilVehicleID:
        case R.id.ivID1:
            imageIndex = 1;
            ScanDrivingID();
            break;
        // Slots 2 to 4 go through the photo source sheet. imageIndex is set now, before the user
        // chooses camera or gallery.
        case R.id.ivID2:
            imageIndex = 2;
            mPhotoDialog.show();
            break;

        case R.id.ivID3:
            imageIndex = 3;
            mPhotoDialog.show();
            break;

        case R.id.ivID4:
            imageIndex = 4;
            mPhotoDialog.show();
            break;

        case R.id.lilLimitedTime: // 选择有效期
            // onDateSet's parameters shadow the year, monthOfYear and dayOfMonth fields and never
            // update them, so the picker reopens on the initData day. The chosen day goes through
            // mSchedule and is shown as yyyy-MM-dd.
            new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                    mSchedule.set(year, monthOfYear, dayOfMonth);
                    Date date = mSchedule.getTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String strDate = format.format(date);
                    lilLimitedTime.setInfoText(strDate);
                }
            }, year, monthOfYear, dayOfMonth).show();
            break;

        case R.id.tvCancelPhoto: // 取消点击照片
            mPhotoDialog.dismiss();
            break;

        case R.id.tvLocalPhoto: // 从本地添加图片
            mPhotoDialog.dismiss();
            // Only mSavePath is renewed for a gallery pick, because the picked file itself is the
            // scaling source.
            mTimeStr = DateUtil.getTimeStampByLocal(); // 获取当前时间的时间戳
            mSavePath = mSaveFolder + mTimeStr + ".jpg";
            LogUtil.Log("相册保存路径: " + mSavePath);

            Intent localIntent = new Intent(Intent.ACTION_PICK, null);
            localIntent.setType("image/*");
            startActivityForResult(localIntent, ADDLOCALPHOTO);
            break;

        case R.id.tvTakePhoto: // 点击拍照
            mPhotoDialog.dismiss();
            // A fresh timestamp gives each photo a new temp and save file pair.
            mTimeStr = DateUtil.getTimeStampByLocal(); // 获取当前时间的时间戳
            mTempPath = mTempFolder + mTimeStr + ".jpg";
            mSavePath = mSaveFolder + mTimeStr + ".jpg";

            // 保存到本地
            File tempFile = new File(mTempPath);
            // Creating the parent lets the camera write the temp file even if the folder
            // disappeared after initData.
            if (!tempFile.exists()) { // 判断文件路径是否存在
                tempFile.getParentFile().mkdirs();
            }
            // 通过uri的方式返回
            if (Build.VERSION.SDK_INT < 24) {
                mPhotoUri = Uri.fromFile(tempFile);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            LogUtil.Log("拍照保存路径: " + mSavePath);

            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(photoIntent, ADDTAKEPHOTO);
            break;

        default:
            break;
        }
    }

    // 查询车辆类型明细列表
    private class GetVehiclTypeDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. Any exception leaves strJSONData null, which onPostExecute
            // treats as a failed query.
            String httpURL = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/carrier-vehicle-type-details/type-page";
            HttpUtil httpUtil = new HttpUtil();

            String strJSONData = null;
            try {
                List<NameValuePair> httpParams = new ArrayList<NameValuePair>();

                httpParams.add(new BasicNameValuePair("vehicleType", vehicleType));
                strJSONData = httpUtil.httpGet(httpURL, httpParams);
                LogUtil.Log("根据车辆型号id查询车辆型号明细列表: " + httpURL + "参数: " + httpParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据车辆型号id查询车辆型号明细列表-JSON数据: " + strJSONData);
            return strJSONData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The content array inside data becomes a list of maps; an
            // empty response or an empty list gives the query-failure toast, and the loading
            // dialog is dismissed on every path.
            if (ValueUtils.isStrNotEmpty(result)) {
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                mListDataVehicleTypeDetail = new JsonAnalysisTool().getJsonToData(data, null, "content",
                        VehicleTypeJsonEntity.VehicleTypeDetail, VehicleTypeJsonEntity.VehicleTypeDetail);

                if (ValueUtils.isListNotEmpty(mListDataVehicleTypeDetail)) {
                    // 初始化
                    List<String> cargoLists = new ArrayList<String>();
                    for (int i = 0; i < mListDataVehicleTypeDetail.size(); i++) {
                        cargoLists.add(mListDataVehicleTypeDetail.get(i).get("name").toString());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VehicleInfoActivity.this);
                    builder.setTitle("选择");
                    final String[] strCargoTypes = cargoLists.toArray(new String[cargoLists.size()]);
                    builder.setItems(strCargoTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            vehicleTypeDetail = mListDataVehicleTypeDetail.get(which).get("id").toString();
                            // Appending works because the type pick has just set the text to the
                            // bare type name, so one pick yields exactly type-detail.
                            lilVehicleType.setInfoText(lilVehicleType.getInfoText() + "-" + strCargoTypes[which]);
                            whetherTrailer = ValueUtils.stringToInteger(
                                    mListDataVehicleTypeDetail.get(which).get("whetherTrailer").toString());
                        }
                    });
                    builder.show();
                } else {
                    LogUtil.Log("json数据解析错误");
                    ToastTool.toastByQueryDataFailure(mContext);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    // 查询车辆型号列表
    private class GetVehiclType extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String httpURL = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/carrier-vehicle-type";
            HttpUtil httpUtil = new HttpUtil();

            String strJSONData = null;
            try {
                List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                strJSONData = httpUtil.httpGet(httpURL, httpParams);
                LogUtil.Log("查询车辆型号列表: " + httpURL + "参数: " + httpParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("查询车辆型号列表-JSON数据: " + strJSONData);
            return strJSONData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                mListDataVehicleType = new JsonAnalysisTool().getJsonToData(data, null, "content",
                        VehicleTypeJsonEntity.VehicleType, VehicleTypeJsonEntity.VehicleType);

                if (ValueUtils.isListNotEmpty(mListDataVehicleType)) {
                    // 初始化
                    List<String> cargoLists = new ArrayList<String>();
                    for (int i = 0; i < mListDataVehicleType.size(); i++) {
                        cargoLists.add(mListDataVehicleType.get(i).get("modelName").toString());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VehicleInfoActivity.this);
                    builder.setTitle("选择");
                    final String[] strCargoTypes = cargoLists.toArray(new String[cargoLists.size()]);
                    builder.setItems(strCargoTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            vehicleType = mListDataVehicleType.get(which).get("id").toString();
                            // Resetting the text drops any earlier -detail suffix, but
                            // vehicleTypeDetail keeps its old id until a new detail is picked.
                            lilVehicleType.setInfoText(strCargoTypes[which]);
                            // The current task dismisses the loading dialog when its onPostExecute
                            // ends, and this new task shows it again in onPreExecute.
                            new GetVehiclTypeDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                } else {
                    LogUtil.Log("json数据解析错误");
                    ToastTool.toastByQueryDataFailure(mContext);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    // 查询货物类型列表
    private class GetCargoTypeList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String httpURL = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/carrier-cargo-type";
            HttpUtil httpUtil = new HttpUtil();

            String strJSONData = null;
            try {
                List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                strJSONData = httpUtil.httpGet(httpURL, httpParams);
                LogUtil.Log("货物类型信息列表: " + httpURL + "参数: " + httpParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("货物类型信息列表JSON数据: " + strJSONData);
            return strJSONData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                mListDataCargoType = new JsonAnalysisTool().getJsonToData(data, null, "content",
                        CargoJsonEntity.CargoFullTypeJson, CargoJsonEntity.CargoFullTypeJson);

                if (ValueUtils.isListNotEmpty(mListDataCargoType)) {
                    // 初始化
                    List<String> cargoLists = new ArrayList<String>();
                    // Built in list order so which indexes the same entry in mListDataCargoType.
                    for (int i = 0; i < mListDataCargoType.size(); i++) {
                        cargoLists.add(mListDataCargoType.get(i).get("cargoFullName").toString());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VehicleInfoActivity.this);
                    builder.setTitle("选择");
                    final String[] strCargoTypes = cargoLists.toArray(new String[cargoLists.size()]);
                    builder.setItems(strCargoTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectCargoFullTypeID = mListDataCargoType.get(which).get("id").toString();
                            lilType.setInfoText(strCargoTypes[which]);
                            rootCargoType = ValueUtils
                                    .stringToInteger(mListDataCargoType.get(which).get("rootCargoType").toString());
                        }
                    });
                    builder.show();
                } else {
                    LogUtil.Log("json数据解析错误");
                    ToastTool.toastByQueryDataFailure(mContext);
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            mLoadingDialog.dismiss();
        }
    }

    // 上传图片
    private class UpLoadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, and the returned JSON string is parsed only in
            // onPostExecute on the UI thread.
            String strJSONData = ImageManager.UploadImage(new File(mSavePath), today);
            return strJSONData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // The success flag is read from the key succuss, spelled exactly so. On false the
                // server's info text is added to the failure toast, and an empty result gets the
                // generic upload-failure toast. In either case the slot keeps its previous image
                // and path.
                boolean succuss = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (succuss) {
                    String strFilePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    switch (imageIndex) {
                    case 1: // 图片1
                        ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                        vehicleCertificateA = strFilePath;
                        break;
                    case 2: // 图片2
                        ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                        vehicleCertificateB = strFilePath;
                        break;
                    case 3: // 图片3
                        ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
                        vehicleCertificateC = strFilePath;
                        break;
                    case 4: // 图片4
                        ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID4);
                        vehicleCertificateD = strFilePath;
                        break;
                    }
                } else {
                    String errorInfo = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + errorInfo);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // Dismissed on every path, so the upload dialog never stays open after a result
            // arrives.
            mSubmitDialog.dismiss();
        }
    }
}
