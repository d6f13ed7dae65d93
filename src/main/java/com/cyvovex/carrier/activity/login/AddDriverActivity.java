/*
 * Collects a driver's ID number, name, phone, two expiry dates and six document photos, then
 * either returns a driver already found by ID number or creates one on the server. Each photo
 * comes from the OCR camera, the system camera or the gallery, is compressed and uploaded, and its
 * returned server path is stored in the field chosen by imageIndex. OCR results fill the ID
 * number, name and licence expiry and set isPass by comparing the names on both cards. A valid
 * typed ID number triggers a delayed lookup that, on a match, fills every field and sets driverID,
 * so submit skips the create request.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.DriverJsonEntity;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加司机界面
 */
public class AddDriverActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitleLeft;                                                       //标题左按钮
    private TextView tvTitleLeft, tvTitleName;                                              //标题左侧返回,标题名称
    private RelativeLayout rlTitleLayout;                                                   //标题布局

    private ListItemLayout lilPhone, lilName, lilLimitTime, lilLimitTime2, lilID;           //手机号，姓名，驾驶证有效期，从业资格证有效期，身份证号
    private Button btnDone;                                                                 //完成

    private ImageView ivID1, ivID2, ivDriver1, ivDriver2, ivCard1, ivCard2;                 //身份证1，身份证2，驾驶证1，驾驶证2，资格证1，资格证2

    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;                              //添加照片-拍照、本地、取消

    private View mPhotoView;                                                                //添加照片dialog_gather_photo_view视图

    /**
     * Set only by the driving-licence OCR callback, from the "words" value under the "证号" key; the
     * submit request does not send it.
     */
    private String drivingLicenseID = "";                                                         //驾驶证号(扫描识别获得)

    private String userName;                                                                //用户名称(手动填写)
    private String userID;                                                                  //身份证号
    /**
     * Filled by the ID-front OCR callback and compared, after trimming, with userNameFromDriverID
     * to decide isPass.
     */
    private String userNameFromID;                                                          //身份证用户名称(扫描识别获得)
    private String userNameFromDriverID;                                                    //驾驶证用户名称(扫描识别获得)
    /**
     * Each value has three possible sources: the licence OCR result (time1 only), the server
     * lookup, or the date fields read again when submitting. The value read at submit time is the
     * one that is sent.
     */
    private String time1, time2;                                                            //驾驶证有效期, 从业资格证有效期

    /**
     * Each of the six document fields holds the server path returned by UpLoadImage or by the ID
     * lookup. Submission is refused while any of them is empty.
     */
    private String idCardFront;                                                             //身份证正面(扫描上传获得)
    private String idCardBack;                                                              //身份证反面(扫描上传获得)

    private String drivingLicenseA;                                                         //驾驶证1(扫描上传获得)
    private String drivingLicenseB;                                                         //驾驶证2(扫描上传获得)

    private String qualificationA;                                                          //资质证书1(扫描上传获得)
    private String qualificationB;                                                          //资质证书2(扫描上传获得)

    private String userPhone;                                                               //联系电话

    /**
     * Non-empty only after GetDriverInfoByUserID finds a match, or after a successful create.
     * While it is set, submit returns this id instead of posting a new driver.
     */
    private String driverID;                                                                //司机id（已有的情况）

    /**
     * Starts false, so submit is blocked until an OCR result or the DEBUG block sets it. The two
     * OCR callbacks set it false when the trimmed names differ. They set it true when the names
     * match or when only one card has been read.
     */
    private Boolean isPass = false;                                                         //身份证和驾驶证姓名是否一致

    private Dialog mPhotoDialog;                                                            //添加照片对话框
    /* 图片添加 */
    private final int ADDTAKEPHOTO = 10;                                                    //添加图片-拍摄
    private final int ADDLOCALPHOTO = 11;                                                   //添加图片-本地
    private String mPhotoIDs = "";
    private Uri mPhotoUri;
    /* 图片添加 */
    private boolean picRar = false;

    /* 权限处理 */
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    /* 照片信息 */
    private String mSaveFolder;
    private String mTempFolder;
    /**
     * Both paths share the mTimeStr file name, so a photo's original and its compressed copy sit
     * in different folders under one name. Only mSavePath is uploaded.
     */
    private String mSavePath;                                                               //压缩图片保存路径
    private String mTempPath;                                                               //拍照原图保存路径
    private String mPackagePath;                                                            //包名目录

    /**
     * Selects which view and field UpLoadImage fills: 1 ID front, 2 ID back, 3 licence A, 4
     * licence B, 5 qualification A, 6 qualification B. UpLoadImage reads it when the upload
     * finishes, so it must still name the photo being uploaded at that point.
     */
    private int imageIndex = 1;                                                             //上传图片序号

    /**
     * Local timestamp used as the file name, so each new capture gets a new file instead of
     * overwriting the previous one.
     */
    private long mTimeStr;                                                                  //保存文件名

    /**
     * Today's date as yyyy-MM-dd, computed once in initData and passed to ImageManager.UploadImage
     * with every upload.
     */
    private String today;                                                                   //当前日期

    private Dialog mSubmitDialog;                                                           //图片上传Loading

    private Dialog mLoadingDialog;

    /**
     * The date captured in initData, used as the starting selection of both expiry date pickers.
     * It is never updated afterwards.
     */
    private int year, monthOfYear, dayOfMonth;                                              //日期
    /**
     * Shared by both date pickers: each selection overwrites its year, month and day before
     * formatting, so it has no lasting meaning between picks.
     */
    private Calendar mSchedule;                                                             //日期





    /*******************************        生命周期监听        *******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, because the init methods look up
        // views with findViewById and build dialogs from mContext.
        setContentView(R.layout.activity_add_driver);
        mContext = this;                                                                    //本页Context
        super.onCreate(savedInstanceState);
        /* 申请基本权限 */
        requestBasicPermission();

    }


    /*******************************        主函数        *******************************/

    /**
     * 1、创建标题
     */
    @Override
    public void initTitle() {
        //标题
        llTitleLeft = findViewById(R.id.llTitleLeft);
        tvTitleLeft = findViewById(R.id.tvTitleLeft);
        tvTitleName = findViewById(R.id.tvTitleName);
        rlTitleLayout = findViewById(R.id.rlTitleLayout);

        /* 标题样式 */
        tvTitleName.setText("增加司机");
    }

    /**
     * 2、创建控件
     */
    @Override
    public void initLayout() {
        // initClick uses the three photo-dialog text views found here, and initData installs
        // mPhotoView as the dialog content, so this method must run before both.
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        ivDriver1 = (ImageView) findViewById(R.id.ivDriver1);
        ivDriver2 = (ImageView) findViewById(R.id.ivDriver2);
        ivCard1 = (ImageView) findViewById(R.id.ivCard1);
        ivCard2 = (ImageView) findViewById(R.id.ivCard2);
        lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
        btnDone = (Button) findViewById(R.id.btnDone);
        lilName = (ListItemLayout) findViewById(R.id.lilName);
        lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
        lilLimitTime2 = (ListItemLayout) findViewById(R.id.lilLimitTime2);
        lilID = (ListItemLayout) findViewById(R.id.lilID);

        /* 添加照片布局 */
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    /**
     * 3、控件事件
     */
    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        lilLimitTime.setOnClickListener(this);
        lilLimitTime2.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        ivDriver1.setOnClickListener(this);
        ivDriver2.setOnClickListener(this);
        ivCard1.setOnClickListener(this);
        ivCard2.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        // Debounces lookups on the ID field. Every edit cancels the pending runnable, and any
        // non-blank result schedules it again TIME_LISTEN later. For example, if the 18 characters
        // of a number are typed quickly, only the post from the last keystroke survives, and the
        // lookup runs 2 seconds after typing stops.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                // The pending lookup is removed before each change, so at most one lookup is
                // queued at any time.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared or whitespace-only field schedules nothing, and the lookup cancelled
                // in beforeTextChanged stays cancelled.
                if (!"".equals(s.toString().trim())) {
                    handler.postDelayed(runnable, TIME_LISTEN); //延迟查看

                }
            }
        };
        lilID.addTextChangedListener(textWatcher);
    }

    private static Handler handler = new Handler();

    /**
     * Delay in milliseconds (2 × 1000 = 2000) between the last edit of the ID field and the
     * lookup.
     */
    private long TIME_LISTEN = 2 * 1000;

    @Override
    protected void onDestroy() {
        // Drops any lookup still queued on the shared static handler, so it cannot run after this
        // screen is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the current field text rather than the text at the time the runnable
                    // was posted. Only numbers that pass ValueUtils.isValidUserIdentity start a
                    // request, so a partly typed number sends nothing.
                    userID = lilID.getInfoText();
                    if (ValueUtils.isValidUserIdentity(userID)) { //验证身份证
                        new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    /**
     * 4、创建数据
     */
    @Override
    public void initData() {
        mContext = AddDriverActivity.this; //本页Context
        // Loading dialog shared by the ID lookup and the create request. The upload uses
        // mSubmitDialog instead.
        mLoadingDialog = new DialogUtil(mContext).loading();

        /* 时间处理 */
        mSchedule = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        // Stores today's date in yyyy-MM-dd form, the same format the date pickers write into the
        // expiry fields.
        today =  new SimpleDateFormat("yyyy-MM-dd").format(date);

        /* Dialog */
        mSubmitDialog = new DialogUtil(mContext).upload();

        /* Dialog */
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        // Tapping outside closes the photo-source dialog, just as the cancel item does.
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        /* 照片 */
        mPhotoIDs = "";

        /* 自定义照片保存路径 */
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File tempFile = new File(mTempFolder);
        if (!tempFile.exists()) {
            tempFile.mkdirs(); //创建文件夹
        }
        File saveFile = new File(mSaveFolder);
        if (!saveFile.exists()) {
            saveFile.mkdirs(); //创建文件夹
        }

        /* 调试变量 */
        if (DEBUG) {
            lilPhone.setInfoText("13700000000");
            lilLimitTime.setInfoText("2019-10-31");
            lilLimitTime2.setInfoText("2019-10-31");
            lilName.setInfoText("张三");
            lilID.setInfoText("71911020090920716X");
            idCardFront = "TEST123";
            idCardBack = "TEST123";
            qualificationA = "TEST123";
            qualificationB = "TEST123";
            drivingLicenseA = "TEST123";
            drivingLicenseB = "TEST123";
            isPass = true;
        }

    }

    /**
     * 身份证正面扫描
     */
    private void ScanIDCardFront() {
        // The OCR camera opens only after the user confirms. Confirming sets imageIndex to 1 and a
        // new pair of file paths, and starts CameraActivity with request code 1. The camera writes
        // the photo to mTempPath.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证正面,快速录入信息");
        //设置按钮
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddDriverActivity.this, CameraActivity.class);
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath",
                        mTempPath);
                // The camera screen is given the OCR licence token and nativeEnable so it can run
                // the SDK's local card detection. contentType tells it which side of the card to
                // expect.
                intent.putExtra("nativeToken",
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable",
                        true);
                intent.putExtra("contentType",
                        "IDCardFront");
                startActivityForResult(intent, 1);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 身份证反面扫描
     */
    private void ScanIDCardBack() {
        // Same flow as the ID front, but with imageIndex 2, request code 2 and contentType
        // IDCardBack. onActivityResult uploads this image and runs no text recognition on it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证背面");
        //设置按钮
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddDriverActivity.this, CameraActivity.class);
                imageIndex = 2;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath",
                        mTempPath);
                intent.putExtra("nativeToken",
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable",
                        true);
                intent.putExtra("contentType",
                        "IDCardBack");
                startActivityForResult(intent, 2);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 驾驶证扫描
     */
    private void ScanDriverID() {
        // Licence capture uses imageIndex 3 and request code 3. contentType "general" makes the
        // camera take a plain photo, and onActivityResult then sends that file to the SDK's
        // driving-licence recognition.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄驾驶证");
        builder.setMessage("前去拍摄驾驶证,快速录入信息");
        //设置按钮
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddDriverActivity.this, CameraActivity.class);
                imageIndex = 3;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath",
                        mTempPath);
                intent.putExtra("nativeToken",
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable",
                        true);
                intent.putExtra("contentType",
                        "general"); //驾驶证使用一般扫描
                startActivityForResult(intent, 3);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * 相机扫描图片扫描结果
     * @param requestCode CODE值
     * @param resultCode 结果CODE
     * @param data 数据
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        /* 调用系统自带照片选择 */
        if (requestCode == 11) {
            // Gallery result: the picked image's file path is read from the MediaStore DATA
            // column. That file is compressed into mSavePath, which was set when the gallery was
            // opened, and then uploaded. If the user cancels, or the URI, cursor or path is
            // missing, nothing is uploaded.
            if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                Uri selectedImage = data.getData();
                if (ValueUtils.isNotEmpty(selectedImage)) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (ValueUtils.isNotEmpty(cursor)) {
                        // Only the first row is read, since a single picked image yields one row.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        if (picturePath != null) {
                            /* 压缩 */
                            ImageUtil.scaleImage(new File(picturePath), new File(mSavePath), rarPicWidth,
                                    Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                            /* 上传图片 */
                            new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }
        /* 调用系统自带照片拍摄 */
        if (requestCode == ADDTAKEPHOTO) {
            // The system camera wrote the full-size photo to mTempPath through mPhotoUri. It is
            // compressed with a watermark into mSavePath, and that copy is uploaded.
            if (resultCode == RESULT_OK) {

                /* 压缩照片 */
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                        Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                /* 上传图片 */
                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        /* 驾驶证扫描 */
        if (requestCode == 3) {
            // The scan branches check both RESULT_OK and the contentType the camera returns, so an
            // unexpected kind of capture is ignored.
            if (resultCode == RESULT_OK) {
                // 获取扫描类型
                String contentType = data.getStringExtra("contentType");
                if ("general".equals(contentType)) {

                    /* 驾驶证图片上传 */
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                    /* 上传图片 */
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    /* 调用SDK */
                    OcrRequestParams param = new OcrRequestParams();
                    param.setImageFile(new File(mTempPath));
                    // Asks the service to detect the image's orientation, so a rotated licence
                    // photo can still be read.
                    param.putParam("detect_direction", true); // 开启方向检测
                    OCR.getInstance(this).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult result) {

                            String waterr = result.getJsonRes();
                            LogUtil.Log(waterr);

                            /* 数据 */
                            String words_result = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
                            //驾驶证号
                            String drivingLicenseID = new JsonAnalysisTool().getStrValueByKey(words_result, "证号");
                            //驾驶证姓名
                            String userType = new JsonAnalysisTool().getStrValueByKey(words_result, "姓名");
                            //有效期时间
                            String validity = new JsonAnalysisTool().getStrValueByKey(words_result, "至");

                            AddDriverActivity.this.drivingLicenseID = new JsonAnalysisTool().getStrValueByKey(drivingLicenseID, "words");
                            String validity2 = new JsonAnalysisTool().getStrValueByKey(validity, "words");
                            AddDriverActivity.this.userNameFromDriverID = new JsonAnalysisTool().getStrValueByKey(userType, "words");
                            // The expiry is reformatted only when it has exactly eight characters;
                            // for example abcdefgh becomes abcd-ef-gh. If it has any other length,
                            // time1 keeps its previous value and that value is written to the
                            // field.
                            if (validity2.length() == 8) {
                                time1 = validity2.substring(0, 4) + "-" + validity2.substring(4, 6) + "-" + validity2.substring(6, 8);
                            }
                            lilLimitTime.setInfoText(time1);

                            // The name check needs both cards. If the ID front has not been read,
                            // the licence name is accepted and written to the name field. If it
                            // has been read, the trimmed names must match: a mismatch sets isPass
                            // false and leaves the name field unchanged.
                            if (ValueUtils.isStrNotEmpty(userNameFromID)) {
                                if (!userNameFromDriverID.trim().equals(userNameFromID.trim())) {
                                    isPass = false;
                                    ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
                                } else {
                                    isPass = true;
                                    lilName.setInfoText(userNameFromDriverID);
                                }
                            } else {
                                isPass = true;
                                lilName.setInfoText(userNameFromDriverID);
                            }

                        }
                        @Override
                        public void onError(OCRError error) {
                            // A recognition failure is only logged. The upload started above still
                            // goes ahead, and the form fields keep their previous values.
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
            }
        }
        /* 身份证扫描 */
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // 获取扫描类型
                String contentType = data.getStringExtra("contentType");
                if ("IDCardBack".equals(contentType)) {

                    /* 身份证反面图片上传 */
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                    /* 上传图片 */
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }
        /* 身份证扫描 */
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 获取扫描类型
                String contentType = data.getStringExtra("contentType");
                if ("IDCardFront".equals(contentType)) {

                    /* 身份证正面图片上传 */
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                    /* 上传图片 */
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    /* 调用SDK */
                    IDCardParams param = new IDCardParams();
                    param.setImageFile(new File(mTempPath));
                    // 设置身份证正反面
                    param.setIdCardSide("front");

                    OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                        @Override
                        public void onResult(IDCardResult result) {
                            //身份证数据获取
                            LogUtil.Log(result.toString());
                            // The recognised ID number is written to lilID. That field's text
                            // listener may then schedule the delayed server lookup.
                            userID = result.getIdNumber().toString();
                            userNameFromID = result.getName().toString();
                            lilID.setInfoText(userID);

                            // Mirrors the licence callback: with no licence name yet, the ID name
                            // is accepted. Otherwise the trimmed names must match, or isPass
                            // becomes false and a warning toast is shown.
                            if (ValueUtils.isStrNotEmpty(userNameFromDriverID)) {
                                if (!userNameFromID.trim().equals(userNameFromDriverID.trim())) {
                                    isPass = false;
                                    ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
                                } else {
                                    isPass = true;
                                    lilName.setInfoText(userNameFromID);
                                }
                            } else {
                                isPass = true;
                                lilName.setInfoText(userNameFromID);
                            }
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llTitleLeft:    //标题左按钮-返回按钮
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnDone:
                // Submission reads the current field values, overriding anything set earlier by
                // OCR or the lookup. The ID number is uppercased, so a lowercase x check character
                // is sent as X.
                userPhone = lilPhone.getInfoText();
                userName = lilName.getInfoText();
                time1 = lilLimitTime.getInfoText();
                time2 = lilLimitTime2.getInfoText();
                userID = lilID.getInfoText().toUpperCase();
                
                if (ValueUtils.isStrEmpty(userID)) {
                    ToastTool.toastByString(mContext, "请填写身份证号");
                    return;
                }
              // The name-consistency check comes before the ID format check, so a form with no
              // scan at all stops here unless DEBUG preset isPass.
              if (!isPass) {
                    ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请重新扫描");
                    return;
                }

                if (!ValueUtils.isValidUserIdentity(userID)) {
                    ToastTool.toastByString(mContext, "身份证号格式错误");
                    return;
                }
                
                if (ValueUtils.isStrEmpty(userName)) {
                    ToastTool.toastByString(mContext, "请填写姓名");
                    return;
                }
                
                // Length is counted in chars, so a two-character Chinese name passes this check.
                if (userName.length() < 2) {
                    ToastTool.toastByString(mContext, "姓名至少有2个字");
                    return;
                }
                if (ValueUtils.isStrEmpty(userPhone)) {
                    ToastTool.toastByString(mContext, "请填写电话");
                    return;
                }
                if (ValueUtils.isStrEmpty(time1)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                    return;
                }
                // ValueUtils.isValidTime decides whether the entered date is still in force; a
                // false result is reported to the user as expired.
                if (!ValueUtils.isValidTime(time1)) {
                    ToastTool.toastByString(mContext, "驾驶证有效期已过期");
                    return;
                }
                if (ValueUtils.isStrEmpty(time2)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                    return;
                }
                if (!ValueUtils.isValidTime(time2)) {
                    ToastTool.toastByString(mContext, "从业资格证有效期已过期");
                    return;
                }

               // All six server paths must be present. They come from successful uploads or from a
               // matched lookup.
               if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB) ||
                       ValueUtils.isStrEmpty(drivingLicenseA) || ValueUtils.isStrEmpty(drivingLicenseB)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                    return;
                }
                //有司机id，不使用接口
                if (ValueUtils.isStrNotEmpty(driverID)) {
                    intent = new Intent();
                    intent.putExtra("id", driverID);
                    intent.putExtra("name", userName);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                new AddDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // The qualification photos and the licence back use the generic photo dialog. The
            // licence front and both ID sides go through the OCR camera flows.
            case R.id.ivCard1:
                imageIndex = 5;
                mPhotoDialog.show();
                break;
            case R.id.ivCard2:
                imageIndex = 6;
                mPhotoDialog.show();
                break;
            case R.id.ivDriver1:
                imageIndex = 3;
                ScanDriverID();
                break;
            case R.id.ivDriver2:
                imageIndex = 4;
                mPhotoDialog.show();
                break;
            case R.id.ivID1:
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivID2:
                imageIndex = 2;
                ScanIDCardBack();
                break;
            // Tapping the name or the ID-number row also starts the ID-front scan, so both values
            // can be filled by recognition.
            case R.id.lilName:
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.lilID:
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.lilLimitTime:
                // Opens at the date captured in initData, not at the field's current value. The
                // chosen date is written as yyyy-MM-dd and is only read back when submitting.
                new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date date = mSchedule.getTime();
                        String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        lilLimitTime.setInfoText(todayStr);
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.lilLimitTime2:
                new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date date = mSchedule.getTime();
                        String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        lilLimitTime2.setInfoText(todayStr);
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();

                /* 避免重名 */
                mTimeStr = DateUtil.getTimeStampByLocal();
                // A fresh timestamp gives this capture its own temp and save file names. The
                // parent folder is created again in case it was removed since initData.
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File tempFile = new File(mTempPath);
                if (!tempFile.exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPhotoUri = Uri.fromFile(tempFile);
                } else {
                    /* android 7.0系统解决拍照的问题 */
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo through this URI. onActivityResult then
                // reads it back from mTempPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();

                /* 避免重名 */
                mTimeStr = DateUtil.getTimeStampByLocal();
                // Only the save path is prepared here. The gallery result supplies the source file
                // path, so mTempPath is left unchanged.
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);

                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
        }
    }

    /**
     * 根据身份证号获取驾驶员信息-AsyncTask
     */
    private class GetDriverInfoByUserID extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // json stays null if the request throws, and onPostExecute treats null or empty as no
            // result.
            String json = null;
            //请求参数
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/driver/"
                    + userID.toUpperCase();
            HttpUtil httpUtil = new HttpUtil();
            try {
                //请求
                ArrayList http = new ArrayList<>();
                json = httpUtil.httpGet(url, http);
                LogUtil.Log("根据身份证号码获取驾驶员: "+ url + "参数: " + http.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据身份证号码获取驾驶员-JSON数据: " + json);
            //请求成功
            return json;
        }
        @Override
        protected void onPostExecute(String json)
        {

            // An empty response leaves every field as it was, including driverID. Only a parsed
            // but empty list clears driverID.
            if (ValueUtils.isStrNotEmpty(json)) {
                new JsonAnalysisTool().getStrValueByKey(json, "data");
                // Parses the "data" part of the response into a list of maps, using the keys
                // defined by DriverJsonEntity.DriverInfoJson. Only the first entry is used.
                List<Map<String, Object>> returnList = new JsonAnalysisTool().getJsonToData(json, null, "data", DriverJsonEntity.DriverInfoJson, DriverJsonEntity.DriverInfoJson);
                /* 请求成功 */
                if (ValueUtils.isListNotEmpty(returnList)) {
                    // A match fills the form from the server record and sets driverID, so the next
                    // submit returns this driver without a create request.
                    driverID = returnList.get(0).get("id").toString();
                    time1 = returnList.get(0).get("drivingLicenseValidity").toString();
                    lilLimitTime.setInfoText(time1);
                    time2 = returnList.get(0).get("qualificationValidity").toString();
                    lilLimitTime2.setInfoText(time2);
                    lilName.setInfoText(returnList.get(0).get("name").toString());
                    lilPhone.setInfoText(returnList.get(0).get("mobile").toString());
                    // The regex removes escaping in front of slashes in the stored paths: for
                    // example a\/b.jpg becomes a/b.jpg. The cleaned path is kept for submission
                    // and also passed to ImageLoader for display.
                    idCardFront = returnList.get(0).get("idCardFront").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardFront, ivID1);
                    idCardBack = returnList.get(0).get("idCardBack").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardBack, ivID2);
                    drivingLicenseA = returnList.get(0).get("drivingLicenseA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(drivingLicenseA, ivDriver1);
                    drivingLicenseB = returnList.get(0).get("drivingLicenseB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(drivingLicenseB, ivDriver2);
                    qualificationA = returnList.get(0).get("qualificationA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(qualificationA, ivCard1);
                    qualificationB = returnList.get(0).get("qualificationB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(qualificationB, ivCard2);
                } else {
                    // With no match, driverID is cleared, so submit creates a new driver. The form
                    // fields keep whatever was entered.
                    driverID = null;
                    LogUtil.Log("没有符合的驾驶员信息");
                }
            }

            // The loading dialog is dismissed on every outcome, including a failed request.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 上传图片-AsyncTask
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            /* 上传图片 */
            File file = new File(mSavePath);
            String jsonStr = ImageManager.UploadImage(file, today);

            /* 处理数据 */
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (ValueUtils.isStrNotEmpty(jsonStr)) {//请求成功

                //是否请求成功
                boolean succuss = new JsonAnalysisTool().getBoolValueByKey(jsonStr, "succuss");

                if (succuss) {  //请求成功
                    String filePath = new JsonAnalysisTool().getStrValueByKey(jsonStr, "filePath");
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            idCardFront = filePath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            idCardBack = filePath;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver1);
                            drivingLicenseA = filePath;
                            break;
                        case 4:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver2);
                            drivingLicenseB = filePath;
                            break;
                        case 5:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivCard1);
                            qualificationA = filePath;
                            break;
                        case 6:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivCard2);
                            qualificationB = filePath;
                            break;
                    }
                } else {                //请求失败
                    String info = new JsonAnalysisTool().getStrValueByKey(jsonStr, "info");
                    // A failure reported by the server shows its "info" text. An empty response
                    // falls through to the generic upload-failure toast below.
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }

            } else {                                //请求失败
                ToastTool.toastByUploadFailure(mContext);
            }

            // The upload dialog is closed on every outcome, whether the upload succeeded or
            // failed.
            mSubmitDialog.dismiss();
        }
    }

    /**
     * 添加驾驶员
     * 处理请求的子线程
     */
    private class AddDriver extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            //请求参数
            String url = getResources().getString(R.string.server_url) +
                    "/api/carrier/v1/user-center/driver";
            String json = null;
            HttpUtil httpUtil = new HttpUtil();

            try {
                //Json目标对象
                JSONObject jsonT = new JSONObject();

                //参数
                //驾驶证正面
                jsonT.put("drivingLicenseA", drivingLicenseA);
                //驾驶证反面
                jsonT.put("drivingLicenseB", drivingLicenseB);
                // 驾驶证有效期
                jsonT.put("drivingLicenseValidity", time1);
                // 身份证反面
                jsonT.put("idCardBack", idCardBack);
                // 身份证号码
                jsonT.put("idCardCode", userID);
                // 身份证正面
                jsonT.put("idCardFront", idCardFront);
                // 联系电话
                jsonT.put("mobile", userPhone);
                // 姓名
                jsonT.put("name", userName);
                // 资质证书正面
                jsonT.put("qualificationA", qualificationA);
                // 资质证书反面
                jsonT.put("qualificationB", qualificationB);
                // 从业资格证书有效期
                jsonT.put("qualificationValidity", time2);

                //JSONString
                String jsonString = jsonT.toString();

                LogUtil.Log("添加驾驶员: " + url + "参数: " + jsonString);
                // json stays null if building the body or posting throws, and onPostExecute
                // reports that as a failed add.
                json = httpUtil.httpPostConnection(url, jsonString);

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("添加驾驶员-JSON数据: " + json);

            //请求成功
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) { //请求成功
                /*Code值*/
                int resultCode = new JsonAnalysisTool().getIntValueByKey(json, "code");
                switch (resultCode) {
                    case 0://成功
                        //获取数据
                        String userData = new JsonAnalysisTool().getStrValueByKey(json, "data");
                        //用户ID
                        driverID = new JsonAnalysisTool().getStrValueByKey(userData, "id");
                        Intent i = new Intent();
                        i.putExtra("id", driverID);
                        i.putExtra("name", userName);
                        setResult(RESULT_OK, i);
                        ((AddDriverActivity) mContext).finish();
                        break;
                    case -2: //失败
                        String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                        String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                        ToastTool.toastByString(mContext, desc + ":" + data);
                        break;
                    default: //失败
                        String failDesc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                        ToastTool.toastByString(mContext, "添加失败:" + failDesc);
                        break;
                }
            } else {                     //请求失败
               // Reached when the response is null or empty, for example after a network or JSON
               // exception in doInBackground.
               ToastTool.toastByString(mContext, "添加失败");
            }
            // The loading dialog is dismissed on every path, including after finish has been
            // called on success.
            mLoadingDialog.dismiss();
        }
    }

}
