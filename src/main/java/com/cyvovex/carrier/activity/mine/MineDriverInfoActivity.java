/*
 * Lets the user add a driver, or view and delete an existing one, by collecting ID, name, phone,
 * two validity dates and six document photos. Photos come from an OCR camera screen (ID front, ID
 * back, first driving license image) or from the system camera or gallery. Each accepted capture
 * is scaled to a save path and uploaded by UpLoadImage, while OCR results fill the ID number, name
 * and license expiry rows. The shared fields imageIndex, mTempPath and mSavePath carry one capture
 * from the click that starts it, through onActivityResult, to the upload callback. Submitting
 * validates the form and posts it with AddDriver; an "id" extra instead loads the driver with
 * GetDriverInfoByID and allows deletion through DelDriver.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * One onClick method serves every clickable view here, including the three options of the photo
 * chooser, and dispatches on the view id.
 */
public class MineDriverInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private RelativeLayout rlTitleLayout;

    private ImageView ivID1;
    private ImageView ivID2;
    private ImageView ivDriver1;
    private ImageView ivDriver2;
    private ImageView ivCard1;
    private ImageView ivCard2;
    private ListItemLayout lilPhone;
    private Button btnDone;
    private ListItemLayout lilName;
    private ListItemLayout lilLimitTime;
    private ListItemLayout lilLimitTime2;
    private ListItemLayout lilID;
    private Button btnDel;

    /**
     * mPhotoDialog holds the camera/gallery chooser, mSubmitDialog is shown while an image
     * uploads, and mLoadingDialog is shown while a driver is added, loaded or deleted.
     */
    private Dialog mPhotoDialog;
    private Dialog mSubmitDialog;
    private Dialog mLoadingDialog;
    private View mPhotoView;
    private TextView tvTakePhoto;
    private TextView tvLocalPhoto;
    private TextView tvCancelPhoto;
    private TextView tvTextChatAddPhoto;

    /**
     * mTempPath is where a camera writes the raw capture and mSavePath is where the scaled copy
     * that UpLoadImage sends is written. Both are rebuilt for each new capture and read again when
     * its result arrives.
     */
    private String mPackagePath;
    private String mSaveFolder;
    private String mTempFolder;
    private String mTempPath;
    private String mSavePath;
    /**
     * Output Uri given to the system camera; it is a file Uri or a MediaStore content Uri
     * depending on the platform version.
     */
    private Uri mPhotoUri;
    private final int ADDTAKEPHOTO = 10;  // 拍照
    private final int ADDLOCALPHOTO = 11;  // 本地照片
    private Calendar mSchedule;
    private String mPhotoIDs = "";
    private long mTimeStr; // 用于生成临时照片名
    private boolean picRar = false; // 保存的图片压缩标志
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    private String userID;
    private String userNameFromID;
    private String userNameFromDriverID;
    private String userName;
    private String userPhone;

    /**
     * Chooses which photo slot the next successful upload fills: 1 ID front, 2 ID back, 3 and 4
     * the driving license images, 5 and 6 the qualification images. UpLoadImage reads it when the
     * upload finishes, not when it starts, so it must not change while an upload is running.
     */
    private int imageIndex = 1;
    /**
     * Server paths returned by uploads, or image URLs loaded for an existing driver. Submit is
     * refused while any of the six is empty, and AddDriver sends them as the document fields.
     */
    private String idCardFront;
    private String idCardBack;
    private String qualificationA;
    private String qualificationB;
    private String drivingLicenseA;
    private String drivingLicenseB;
    /**
     * Set from the "id" extra or from the add response; GetDriverInfoByID and DelDriver build
     * their request URLs from it.
     */
    private String driverID;

    /**
     * today is the current date as yyyy-MM-dd and is sent with every upload. year, monthOfYear
     * (zero-based, as Calendar gives it) and dayOfMonth are captured once and used as the starting
     * date of both date pickers.
     */
    private String today;
    private int year, monthOfYear, dayOfMonth;
    /**
     * time1 is the driving license validity and time2 the qualification validity, both as
     * yyyy-MM-dd; on submit they are read again from their rows.
     */
    private String time1;
    private String time2;

    private String drivingLicenseID = "";
    /**
     * Set to true only inside an OCR success callback, when the ID and driving license names agree
     * or only one of them has been read. Submit is refused while it is false, so at least one
     * successful scan is required even when an existing driver was loaded.
     */
    private Boolean isPass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_driver_info);
        mContext = MineDriverInfoActivity.this;
        super.onCreate(savedInstanceState);

        requestBasicPermission();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);

        tvTitleName.setText("司机详情");
    }

    @Override
    public void initLayout() {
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
        btnDel = (Button) findViewById(R.id.btnDel);

        // 拍照或本地图片
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        // The chooser view is inflated once and reused: initData wraps it in mPhotoDialog and
        // initClick wires up its three options.
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        lilLimitTime.setOnClickListener(this);
        lilLimitTime2.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        ivDriver1.setOnClickListener(this);
        ivDriver2.setOnClickListener(this);
        ivCard1.setOnClickListener(this);
        ivCard2.setOnClickListener(this);
        btnDel.setOnClickListener(this);

        // The name and ID rows are clickable too; in onClick they start the ID front scan instead
        // of text editing.
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);

        // 拍照或本地图片
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = MineDriverInfoActivity.this;
        // Dialogs are built once here and shown or dismissed by the AsyncTasks.
        mLoadingDialog = new DialogUtil(mContext).loading();

        mSchedule = Calendar.getInstance(); //用来装日期的
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);//年
        monthOfYear = calendar.get(Calendar.MONTH);//月
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);//日
        Date time = mSchedule.getTime();
        // Formatted once when the screen opens, so every upload in this session carries the same
        // date string.
        today = new SimpleDateFormat("yyyy-MM-dd").format(time);
        mSubmitDialog = new DialogUtil(mContext).upload();

        // The chooser closes when the user touches outside it; choosing an option dismisses it
        // explicitly in onClick.
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        mPhotoIDs = "";
        // Raw captures go to tempImage and scaled copies to the save folder under the package path
        // prefix. Both folders are created if missing so that the cameras and scaleImage can write
        // into them.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File tempDir = new File(mTempFolder);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File saveDir = new File(mSaveFolder);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // In debug builds the rows and all six document slots are prefilled with sample values;
        // isPass still starts false.
        if (DEBUG) {
            lilPhone.setInfoText("13700000000");
            lilLimitTime.setInfoText("2019-10-31");
            lilLimitTime2.setInfoText("2019-10-31");
            lilName.setInfoText("张三");
            lilID.setInfoText("532222199001010101");

            idCardBack = "TEST123";
            idCardFront = "TEST123";
            qualificationA = "TEST123";
            qualificationB = "TEST123";
            drivingLicenseA = "TEST123";
            drivingLicenseB = "TEST123";
        }

        // The screen must be started with extras, because the bundle is read without a null check.
        Bundle bundle = getIntent().getExtras();

        // A "total" of 0 shows the submit button and any other value hides it; without the key the
        // button keeps its layout visibility.
        if (bundle.keySet().contains("total")) {
            int total = getIntent().getExtras().getInt("total", 0);
            if (total == 0) {
                btnDone.setVisibility(View.VISIBLE);
            } else {
                btnDone.setVisibility(View.GONE);
            }
        }

        // With an "id" extra the screen shows an existing driver: the record is fetched in the
        // background and the delete button is shown. Without the extra the screen adds a new
        // driver.
        if (bundle.keySet().contains("id")) {
            // 查看身份信息
            driverID = getIntent().getExtras().getString("id");
            btnDel.setVisibility(View.VISIBLE);
            new GetDriverInfoByID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            btnDel.setVisibility(View.GONE);
        }
    }

    /**
     * After confirmation, opens the OCR camera screen for the ID front with request code 1; the
     * capture is written to mTempPath, which onActivityResult reads under the same code.
     * Cancelling changes nothing.
     */
    private void ScanIDCardFront() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证")
                .setMessage("前去拍摄身份证正面,快速录入信息")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MineDriverInfoActivity.this, CameraActivity.class);
                        imageIndex = 1;
                        // Temp and save paths share one timestamp name. If mTimeStr is 123,
                        // mTempPath is the package prefix plus "/tempImage/123.jpg" and mSavePath
                        // is the prefix plus "/CyvovexImage/123.jpg".
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra("outputFilePath", mTempPath);
                        // onActivityResult uses the capture only when the result intent carries
                        // the same contentType that is sent here.
                        intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                        intent.putExtra("nativeEnable", true);
                        intent.putExtra("contentType", "IDCardFront");
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Same flow as the front scan, but with slot 2, request code 2 and contentType IDCardBack. No
     * text is recognized from the back; only the image is uploaded.
     */
    private void ScanIDCardBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证")
                .setMessage("前去拍摄身份证背面")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MineDriverInfoActivity.this, CameraActivity.class);
                        imageIndex = 2;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra("outputFilePath", mTempPath);
                        intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                        intent.putExtra("nativeEnable", true);
                        intent.putExtra("contentType", "IDCardBack");
                        startActivityForResult(intent, 2);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Same flow with slot 3 and request code 3. Under code 3, onActivityResult checks for
     * contentType general and then runs driving license recognition on the photo.
     */
    private void ScanDriverID() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄驾驶证")
                .setMessage("前去拍摄驾驶证,快速录入信息")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MineDriverInfoActivity.this, CameraActivity.class);
                        imageIndex = 3;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra("outputFilePath", mTempPath);
                        intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                        intent.putExtra("nativeEnable", true);
                        intent.putExtra("contentType", "general");
                        startActivityForResult(intent, 3);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }


    /**
     * Codes 1 to 3 come from the OCR camera, 10 from the system camera and 11 from the gallery.
     * Each accepted result writes a scaled, watermarked JPEG to mSavePath and starts UpLoadImage.
     * Cancelled results, or a mismatched contentType, leave every field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && "IDCardFront".equals(data.getStringExtra("contentType"))) {
                    // Scaling runs here on the main thread before the upload starts, because
                    // UpLoadImage reads the file at mSavePath. OCR below uses the unscaled temp
                    // capture, and the upload and the recognition then run independently of each
                    // other.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    IDCardParams param = new IDCardParams();
                    param.setImageFile(new File(mTempPath));
                    // 设置身份证正反面
                    param.setIdCardSide("front");
                    OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                        @Override
                        public void onResult(IDCardResult result) {
                            LogUtil.Log(result.toString());
                            // The ID number is always written to its row. The name is written only
                            // when no driving license name has been read yet, or when the two
                            // match after trimming, so "A " and "A" count as equal.
                            userID = result.getIdNumber().toString();
                            userNameFromID = result.getName().toString();
                            lilID.setInfoText(userID);
                            if (ValueUtils.isStrNotEmpty(userNameFromDriverID) && !userNameFromID.trim().equals(userNameFromDriverID.trim())){
                                isPass = false;
                                ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
                            } else {
                                isPass = true;
                                lilName.setInfoText(userNameFromID);
                            }
                        }

                        // On a recognition error only a log entry is made; the rows and isPass
                        // keep their previous values.
                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && "IDCardBack".equals(data.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && "general".equals(data.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    OcrRequestParams param = new OcrRequestParams();
                    param.setImageFile(new File(mTempPath));
                    param.putParam("detect_direction", true);
                    OCR.getInstance(this).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult result) {
                            LogUtil.Log(result.getJsonRes());
                            // Each field of the response sits under words_result as an object
                            // whose words entry holds the text, so every value takes two lookups:
                            // first the field object by its label, then its words.
                            String drivingLicense = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
                            String licenseNumber = new JsonAnalysisTool().getStrValueByKey(drivingLicense, "证号");
                            String name = new JsonAnalysisTool().getStrValueByKey(drivingLicense, "姓名");
                            String limitTime = new JsonAnalysisTool().getStrValueByKey(drivingLicense, "至");

                            drivingLicenseID = new JsonAnalysisTool().getStrValueByKey(licenseNumber, "words");
                            String limitTime2 = new JsonAnalysisTool().getStrValueByKey(limitTime, "words");
                            userNameFromDriverID = new JsonAnalysisTool().getStrValueByKey(name, "words");
                            // An expiry of eight digits is cut at positions 4 and 6 into the
                            // yyyy-MM-dd form the date rows use, so 12345678 becomes 1234-56-78.
                            // Any other length leaves time1 at its previous value, and that value
                            // is still written to the row.
                            if (limitTime2.length() == 8){
                                time1 = limitTime2.substring(0,4) + "-" + limitTime2.substring(4,6) + "-" + limitTime2.substring(6,8);
                            }
                            lilLimitTime.setInfoText(time1);
                            // Mirrors the check in the ID front callback: the license name is
                            // shown only if no ID name has been read or the two names match after
                            // trimming.
                            if (ValueUtils.isStrNotEmpty(userNameFromID) && !userNameFromDriverID.trim().equals(userNameFromID.trim())){
                                isPass = false;
                                ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
                            } else {
                                isPass = true;
                                lilName.setInfoText(userNameFromDriverID);
                            }
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
                break;
            // The system camera wrote straight to mTempPath through the output Uri, so the result
            // intent is not needed.
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // The picked content Uri is turned into a file path through the MediaStore DATA column
            // of the first row. If no cursor or no path comes back, nothing is scaled or uploaded,
            // and the scaled copy is taken from the gallery file itself.
            case ADDLOCALPHOTO:
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri uri = data.getData();
                    if (ValueUtils.isNotEmpty(uri)) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            String filePath = cursor.getString(columnIndex);
                            cursor.close();
                            if (filePath != null) {
                                ImageUtil.scaleImage(new File(filePath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                // Values are read again from the rows so that manual edits and picked dates are
                // used. The checks run in order and only the first failure is shown.
                userPhone = lilPhone.getInfoText();
                userName = lilName.getInfoText();
                time1 = lilLimitTime.getInfoText();
                time2 = lilLimitTime2.getInfoText();
                userID = lilID.getInfoText();

                if (ValueUtils.isStrEmpty(userID)) {
                    ToastTool.toastByString(mContext, "请填写身份证号");
                } else if (!ValueUtils.isValidUserIdentity(userID)) {
                    ToastTool.toastByString(mContext, "身份证号格式错误");
                } else if (!isPass){
                    ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请重新扫描");
                } else if (ValueUtils.isStrEmpty(userName)) {
                    ToastTool.toastByString(mContext, "请填写姓名");
                } else if (userName.length() < 2) {
                    ToastTool.toastByString(mContext, "姓名至少有2个字");
                } else if (ValueUtils.isStrEmpty(userPhone)) {
                    ToastTool.toastByString(mContext, "请填写电话");
                } else if (ValueUtils.isStrEmpty(time1)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                } else if (!ValueUtils.isValidTime( time1)) {
                    ToastTool.toastByString(mContext, "驾驶证有效期已过期");
                } else if (ValueUtils.isStrEmpty(time2)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                } else if (!ValueUtils.isValidTime( time2)) {
                    ToastTool.toastByString(mContext, "从业资格证有效期已过期");
                } else if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB) || ValueUtils.isStrEmpty(drivingLicenseA) || ValueUtils.isStrEmpty(drivingLicenseB)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    new AddDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // The name and ID rows fall through to the ID front scan, because that scan is what
            // fills both of them.
            case R.id.lilName:
            case R.id.lilID:
            case R.id.ivID1:
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivID2:
                imageIndex = 2;
                ScanIDCardBack();
                break;
            // Qualification images and the second driving license image have no recognition step;
            // they use the camera/gallery chooser, whose results return under request codes 10 or
            // 11.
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
            case R.id.lilLimitTime:

                // Both pickers open at the date captured in initData and write into the shared
                // mSchedule. DatePicker months are zero-based like Calendar's, and the yyyy-MM-dd
                // pattern prints them one-based.
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // 将选择的日期赋给Calendar对象
                        mSchedule.set(year, month, dayOfMonth);
                        Date time = mSchedule.getTime();
                        String today = new SimpleDateFormat("yyyy-MM-dd").format(time);
                        lilLimitTime.setInfoText(today);
                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog1.show();
                break;
            case R.id.lilLimitTime2:
                // Same as the license validity picker, but it fills the qualification validity
                // row.
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // 将选择的日期赋给Calendar对象
                        mSchedule.set(year, month, dayOfMonth);
                        Date time = mSchedule.getTime();
                        String today = new SimpleDateFormat("yyyy-MM-dd").format(time);
                        lilLimitTime2.setInfoText(today);
                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog2.show();

                break;
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();
                // A fresh timestamp names this capture; the camera writes to mTempPath and
                // scaleImage later writes the copy to mSavePath.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File tempFile = new File(mTempPath);
                if (!tempFile.exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                // Before Android N a file Uri can be given to the camera app. From N on, exposing
                // a file Uri to another app throws, so a MediaStore row pointing at mTempPath is
                // inserted and its content Uri is used instead.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPhotoUri = Uri.fromFile(tempFile);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intentTakePhoto, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                // A gallery pick needs only mSavePath, because the source file path comes back in
                // the result.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent localPhotoIntent = new Intent(Intent.ACTION_PICK);
                localPhotoIntent.setType("image/*");
                startActivityForResult(localPhotoIntent, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;

            case R.id.btnDel:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("确认")
                        .setMessage("确认删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked before the delete task starts; without a
                                // connection only a toast is shown.
                                if (HttpUtil.checkNetWorkStatus(mContext)) {
                                    new DelDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    ToastTool.toastByNoAvailableNetwork(mContext);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
                break;
        }
    }

    /**
     * Uploads the file at mSavePath together with today. On success, the local saved file is shown
     * in the slot's ImageView and the server's filePath is stored in the slot's field.
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw response text; an empty or null result
            // is reported as an upload failure.
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                boolean isSuccess = new JsonAnalysisTool().getBoolValueByKey(json, "succuss");
                if (isSuccess) {
                    String filePath = new JsonAnalysisTool().getStrValueByKey(json, "filePath");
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
                } else {
                    // A response that says the upload did not succeed shows its info text and
                    // leaves the slot's field unchanged.
                    String errorText = new JsonAnalysisTool().getStrValueByKey(json, "info");
                    ToastTool.toastByString(mContext, "上传失败" + errorText);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // The upload dialog is dismissed on every outcome, including failure.
            mSubmitDialog.dismiss();
        }
    }

    /**
     * Posts the form as JSON to the add-driver endpoint. The auth value is the stored token type,
     * a space, then the access token, both read from the user preferences with empty defaults.
     */
    private class AddDriver extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpUtil util = new HttpUtil();
            // jsonStr stays null if building or sending the request fails, and onPostExecute
            // reports that as a save failure.
            String jsonStr = null;
            String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-account-driver/add-driver";
            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");
            try {
                JSONObject params = new JSONObject();
                params.put("drivingLicenseA", drivingLicenseA);
                params.put("drivingLicenseB", drivingLicenseB);
                params.put("drivingLicenseValidity", time1);
                params.put("idCardBack", idCardBack);
                params.put("idCardCode", userID);
                params.put("idCardFront", idCardFront);
                params.put("mobile", userPhone);
                params.put("name", userName);
                params.put("qualificationA", qualificationA);
                params.put("qualificationB", qualificationB);
                params.put("qualificationValidity", time2);
                LogUtil.Log("保存驾驶员: " + requestUrl + "参数: " + params.toString());
                jsonStr = util.httpPostConnection(requestUrl, params.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("保存驾驶员-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (ValueUtils.isStrNotEmpty(jsonStr)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonStr, "code");
                // Code 0 returns the new driver's id and name to the caller with RESULT_OK and
                // closes the screen. Code -2 shows desc and data joined by a colon, and any other
                // code shows desc.
                if (code == 0) {
                    String appUser = new JsonAnalysisTool().getStrValueByKey(jsonStr, "data");
                    driverID = new JsonAnalysisTool().getStrValueByKey(appUser, "id");
                    Intent intent = new Intent();
                    intent.putExtra("id", driverID);
                    intent.putExtra("name", userName);
                    setResult(RESULT_OK, intent);
                    ((MineDriverInfoActivity) mContext).finish();
                } else if (code == -2) {
                    String info = new JsonAnalysisTool().getStrValueByKey(jsonStr, "desc");
                    String data = new JsonAnalysisTool().getStrValueByKey(jsonStr, "data");
                    ToastTool.toastByString(mContext, info + ":" + data);
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(jsonStr, "desc");
                    ToastTool.toastByString(mContext, "保存失败:" + info);
                }
            } else {
                ToastTool.toastByString(mContext, "保存失败");
            }

            mLoadingDialog.dismiss();
        }
    }

    /**
     * Fetches one driver by driverID. The first record fills the rows, both date fields and the
     * six document fields, and each document image is loaded from its URL.
     */
    private class GetDriverInfoByID extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpUtil util = new HttpUtil();
            String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-account-driver/" + driverID;
            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");
            String jsonStr = null;
            try {
                ArrayList params = new ArrayList<>();
                // The GET request carries an empty parameter list; the id travels in the URL path.
                jsonStr = util.httpGet(requestUrl, params, tokenType + " " + accessToken);
                LogUtil.Log("根据id获取驾驶员: " + requestUrl + "参数: " + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据id获取驾驶员-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (ValueUtils.isStrNotEmpty(jsonStr)) {
                new JsonAnalysisTool().getStrValueByKey(jsonStr, "data");
                // data is mapped into a list of maps using the DriverInfoJson field set. An empty
                // list leaves the form as it was and is only logged.
                List<Map<String, Object>> driverList = (List<Map<String, Object>>) new JsonAnalysisTool().getJsonToData(jsonStr, null, "data", DriverJsonEntity.DriverInfoJson, DriverJsonEntity.DriverInfoJson);
                if (ValueUtils.isListNotEmpty(driverList)) {
                    //id
                    driverID = driverList.get(0).get("id").toString();
                    //身份证号
                    userID = driverList.get(0).get("idCardCode").toString();
                    lilID.setInfoText(userID);
                    lilID.setTitleModel(true);
                    //驾驶证有效期
                    time1 = driverList.get(0).get("drivingLicenseValidity").toString();
                    lilLimitTime.setInfoText(time1);
                    //从业资格证有效期
                    time2 = driverList.get(0).get("qualificationValidity").toString();
                    lilLimitTime2.setInfoText(time2);
                    //姓名
                    lilName.setInfoText(driverList.get(0).get("name").toString());

                    lilPhone.setInfoText(driverList.get(0).get("mobile").toString());

                    // The pattern matches a backslash followed by a slash, so an escaped URL such
                    // as a\/b becomes a/b before it is displayed and before it is sent again on
                    // submit.
                    idCardFront = driverList.get(0).get("idCardFront").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardFront, ivID1);

                    idCardBack = driverList.get(0).get("idCardBack").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardBack, ivID2);

                    drivingLicenseA = driverList.get(0).get("drivingLicenseA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(drivingLicenseA, ivDriver1);

                    drivingLicenseB = driverList.get(0).get("drivingLicenseB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(drivingLicenseB, ivDriver2);

                    qualificationA = driverList.get(0).get("qualificationA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(qualificationA, ivCard1);

                    qualificationB = driverList.get(0).get("qualificationB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(qualificationB, ivCard2);

                } else {
                    LogUtil.Log("没有符合的驾驶员信息");
                }

            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // The loading dialog is dismissed whether or not a record was found.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Deletes the driver by sending a PATCH with an empty JSON object to the delete-driver URL. On
     * code 0 it returns RESULT_OK with no extras and closes the screen.
     */
    private class DelDriver extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The {id} placeholder is replaced with driverID, so an id of 42 gives a path ending
            // in carrier-account-driver/42/delete-driver.
            String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier-account-driver/{id}/delete-driver".replaceAll("\\{id\\}", driverID);
            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");

            HttpUtil util = new HttpUtil();
            String jsonStr = null;
            try {
                JSONObject param = new JSONObject();
                LogUtil.Log("删除司机: " + requestUrl + "参数: " + param.toString());
                jsonStr = util.httpPatch(requestUrl, param.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.Log("删除司机-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (ValueUtils.isStrNotEmpty(jsonStr)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonStr, "code");
                if (code == 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    ((MineDriverInfoActivity) mContext).finish();
                } else if (code == -2) {
                    String info = new JsonAnalysisTool().getStrValueByKey(jsonStr, "desc");
                    String data = new JsonAnalysisTool().getStrValueByKey(jsonStr, "data");
                    ToastTool.toastByString(mContext, info + ":" + data);
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(jsonStr, "desc");
                    ToastTool.toastByString(mContext, "删除失败:" + info);
                }
            } else {
                ToastTool.toastByString(mContext, "删除失败");
            }

            // The loading dialog is dismissed in every branch, so a failed delete leaves the
            // screen usable.
            mLoadingDialog.dismiss();
        }
    }
}
