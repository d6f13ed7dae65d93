/*
 * Collects an escort's ID number, name, phone, qualification expiry date and four document photos,
 * then either hands back the id of an escort already on the server or creates a new one there. ID
 * card photos come from the Baidu OCR camera screen, and qualification photos come from the system
 * camera or gallery. Each photo is scaled and watermarked into mSavePath, then uploaded by
 * UpLoadImage, which stores the returned server path in the slot that imageIndex names at that
 * moment. Edits to the ID field arm a 2-second debounce; if the number is well formed,
 * GetDriverInfoByUserID then fills the form and watcherID from any matching record. Submit
 * validates the fields in a fixed order, then either returns watcherID through setResult or runs
 * AddDriver, whose new id is returned the same way.
 */
package com.cyvovex.carrier.activity.order;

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
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.WatcherJsonEntity;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DateUtil;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.IdCardVerificationUtils;
import com.cyvovex.common.util.ImageManager;
import com.cyvovex.common.util.ImageUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by the click handlers, onActivityResult and the three AsyncTasks. The tasks
 * read them when they run rather than taking parameters, so each field must be set before its task
 * is started.
 */
public class AddWatcherActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout    llTitleLeft;                //标题栏左边
    private TextView        tvTitleLeft;                //标题栏左边
    private TextView        tvTitleName;                //标题栏中间
    private RelativeLayout rlTitleLayout;

    private ListItemLayout lilLimitTime;
    private ListItemLayout lilPhone;
    private ListItemLayout lilName;
    private ListItemLayout lilID;
    private Button btnDone;
    /**
     * These views are the photo slots for imageIndex 1 to 4, in order: ID front, ID back,
     * qualification A, qualification B.
     */
    private ImageView ivID1,ivID2, ivDriver1, ivDriver2;
    private View mPhotoView;
    private Dialog mSubmitDialog, mPhotoDialog, mLoadingDialog;
    /**
     * Holds the chosen expiry date. initData sets it to the current moment and the date picker
     * moves it; only its date part ends up in the formatted text.
     */
    private Calendar mSchedule;
    /**
     * Today's date, captured once in initData and used as the date picker's starting selection;
     * month is zero-based as Calendar.MONTH returns it.
     */
    private int  day, month, year;
    private String userName,userPhone,userID,time1;
    /**
     * The four photo fields hold server paths from uploads, or URLs from an existing record, and
     * all four must be non-empty to submit; today is the yyyy-MM-dd date sent with every upload.
     */
    private String idCardFront,idCardBack,qualificationA,qualificationB,today;
    /**
     * Non-empty only after a lookup found a matching escort; a lookup that finds none resets it to
     * "", so submit then creates a record.
     */
    private String watcherID;


    //获取照片
    private final int ADDTAKEPHOTO = 10;
    /**
     * Request codes for the system camera and the gallery; the two ID card scans use request codes
     * 1 and 2.
     */
    private final int ADDLOCALPHOTO = 11;
    /**
     * Output target handed to the system camera; it points at mTempPath either as a file Uri or as
     * a MediaStore content Uri.
     */
    private Uri mPhotoUri;
    private String mPackagePath;//图片保存文件夹
    private String mTempFolder;//临时放置文件夹
    private String mSaveFolder;//拍照图片保存文件夹
    /**
     * Destination of the scaled, watermarked copy and the file UpLoadImage sends. Each new photo
     * overwrites it, so an upload uses whichever photo was started last.
     */
    private String mSavePath;//拍照图片保存路径
    private String mPhotoIDs = "";//图片ID集合
    private boolean picRar = false;//图片压缩标识
    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    //申请权限
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;//权限编号

    /**
     * Read by UpLoadImage only when the upload finishes, so picking a different slot before then
     * sends the result to the new slot.
     */
    private int imageIndex = 1;//1：身份证正面、2：身份证反面、3：资格证A、4：资格证B

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, so both are in place for anything
        // the base class does during that call.
        setContentView(R.layout.activity_add_watcher);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending debounced lookup so it cannot start after the screen is gone; the
        // handler is static and shared by every instance of this activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        //标题栏返回按钮
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        //标题栏标题
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);

        // 标题栏标题
        tvTitleName.setText("增加押运员");
    }

    @Override
    public void initLayout() {
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        //押运员驾驶证照片
        ivDriver1 = (ImageView) findViewById(R.id.ivDriver1);
        ivDriver2 = (ImageView) findViewById(R.id.ivDriver2);
        lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
        btnDone = (Button) findViewById(R.id.btnDone);
        lilName = (ListItemLayout) findViewById(R.id.lilName);
        lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
        lilID = (ListItemLayout) findViewById(R.id.lilID);
        //照片选择框
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        //拍摄照片
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        //本地图片
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        //取消拍摄
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        // One listener, this activity, handles every click, and onClick dispatches on the view id.
        llTitleLeft.setOnClickListener(this);
        lilLimitTime.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        //驾驶证正侧本
        ivDriver1.setOnClickListener(this);
        ivDriver2.setOnClickListener(this);
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        //拍摄照片
        tvTakePhoto.setOnClickListener(this);
        //本地图片
        tvLocalPhoto.setOnClickListener(this);
        //取消拍摄
        tvCancelPhoto.setOnClickListener(this);

        // Debounce: each change cancels the pending lookup in beforeTextChanged and reposts it in
        // afterTextChanged while the text is non-blank. The lookup therefore runs only TIME_LISTEN
        // ms after the last change. Typing 18 characters quickly gives one lookup; clearing the
        // field leaves none pending.
        TextWatcher textWatcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);//去掉上一次文字变化重置的定时器
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!"".equals(s.toString().trim())){
                    handler.postDelayed(runnable, TIME_LISTEN);//延迟时间为2000毫秒
                }
            }
        };
        // Attached only to the ID row, so edits to name or phone never trigger a lookup.
        lilID.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        //获取当前时间
        mSchedule = Calendar.getInstance();
        // A separate calendar supplies the picker's initial year, month and day, so later changes
        // to mSchedule do not move them.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        //提交加载对话框
        Date date = mSchedule.getTime();
        // Formats the current date as yyyy-MM-dd; UpLoadImage sends this string with every file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        today = format.format(date);
        mSubmitDialog = new DialogUtil(mContext).upload();

        // Bottom chooser for camera or gallery, used only for the two qualification photos; a
        // touch outside closes it.
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";
        //图片保存文件夹
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        // The temp folder receives raw captures, and the save folder receives the scaled,
        // watermarked copies that are uploaded; both sit under the package path from DataInitTool.
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        //判断保存文件夹是否存在，如果不存在，则创建文件夹
        File tempFile = new File(mTempFolder);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure only
        // shows up later when a file is written.
        if(!tempFile.exists()){
            tempFile.mkdirs();
        }
        File saveFile = new File(mSaveFolder);
        if(!saveFile.exists()){
            saveFile.mkdirs();
        }
        // In debug builds, fills the form and all four photo fields with sample values, so submit
        // can be exercised without scanning or uploading.
        if(DEBUG){
            lilPhone.setInfoText("13700000000");
            lilLimitTime.setInfoText("2019-10-31");
            lilName.setInfoText("张三");
            lilID.setInfoText("53012919901209073X");
            idCardBack = "TEST123";
            idCardFront = "TEST123";
            qualificationA = "TEST123";
            qualificationB = "TEST123";
        }
    }
    //防抖动
    private static Handler handler = new Handler();
    /**
     * Debounce delay in milliseconds, used by afterTextChanged.
     */
    private long TIME_LISTEN = 2000;
    //定时器
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AddWatcherActivity.this.runOnUiThread(new Runnable() {//actitivity的方法
                @Override
                public void run() {
                    userID = lilID.getInfoText();
                    //验证身份证号码格式，是否有效
                    if (ValueUtils.isValidUserIdentity(userID)){
                        // Runs on the thread-pool executor, so the lookup can overlap an upload
                        // instead of queueing behind it on AsyncTask's default serial executor.
                        new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };
    /**
     * Asks for confirmation, then opens the Baidu OCR camera screen for the front of the card; the
     * result comes back to onActivityResult as request code 1.
     */
    private void ScanIDCardFront() {
        // 拍摄身份证正面
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证正面,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddWatcherActivity.this, CameraActivity.class);
                imageIndex = 1;
                //根据时间戳生成文件名
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        mTempPath);
                // Passes the OCR license token and turns on the camera screen's native mode; the
                // content type tells it which card side to expect.
                intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN,
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                // Request code 1 matches the ID-front case in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        builder.setPositiveButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Same flow as the front scan, but for the back of the card: imageIndex 2 and request code 2,
     * with no text recognition afterwards.
     */
    private void ScanIDCardBack() {
        // 拍摄身份证反面
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证反面");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddWatcherActivity.this, CameraActivity.class);
                imageIndex = 2;
                //根据时间戳生成文件名
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        mTempPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN,
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, 2);
            }
        });
        builder.setPositiveButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch handles only RESULT_OK; a cancelled capture leaves all fields and paths
        // unchanged.
        switch (requestCode){
            case 1://身份证正面
                if (resultCode == RESULT_OK){
                    // The camera screen reports the type it captured, and only the expected side
                    // is processed.
                    String type = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(type)) {
                        //压缩照片并添加水印，上传到服务器
                        ImageUtil.scaleImage(new File(mTempPath),new File(mSavePath),rarPicWidth, Bitmap.CompressFormat.JPEG,
                                rarPicQuality,true,watermarkLine1,watermarkLine2);
                        new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        //调用百度身份证识别SDK
                        IDCardParams param = new IDCardParams();
                        //获取身份证信息
                        param.setImageFile(new File(mTempPath));
                        // 设置身份证正反面
                        param.setIdCardSide("front");
                        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                            @Override
                            public void onResult(IDCardResult result) {
                                LogUtil.Log(result.toString());
                                // On success the recognized ID number and name replace both the
                                // fields and the text in the two rows.
                                userID = result.getIdNumber().toString();
                                userName = result.getName().toString();
                                lilID.setInfoText(AddWatcherActivity.this.userID);
                                lilName.setInfoText(AddWatcherActivity.this.userName);
                            }

                            @Override
                            public void onError(OCRError error) {
                                // A recognition failure is only logged, and the form keeps its
                                // current values.
                                LogUtil.Log(error.getMessage());
                            }
                        });
                    }
                }
                break;
            case 2://身份证反面
                if (resultCode == RESULT_OK){
                    String type = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(type)){
                        //压缩照片并添加水印，上传到服务器
                        ImageUtil.scaleImage(new File(mTempPath),new File(mSavePath),rarPicWidth, Bitmap.CompressFormat.JPEG,
                                rarPicQuality,true,watermarkLine1,watermarkLine2);
                        new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            // The system camera wrote to mPhotoUri, which points at mTempPath, so the processed
            // copy is built from that temp file.
            case ADDTAKEPHOTO://拍摄照片
                if (resultCode == RESULT_OK){
                    //压缩照片并添加水印，上传到服务器
                    ImageUtil.scaleImage(new File(mTempPath),new File(mSavePath),rarPicWidth, Bitmap.CompressFormat.JPEG,
                            rarPicQuality,true,watermarkLine1,watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // A gallery pick returns a content Uri. Its DATA column gives a file path, which is
            // scaled straight into mSavePath with no temp copy.
            case ADDLOCALPHOTO://获取相册照片
                if (resultCode == RESULT_OK){
                    //压缩照片并添加水印，上传到服务器
                    if (ValueUtils.isNotEmpty(data)){
                        Uri uri = data.getData();
                        if (ValueUtils.isNotEmpty(uri)){
                            String[] pojo = {MediaStore.Images.Media.DATA};
                            @SuppressWarnings("deprecation")
                            Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
                            if(ValueUtils.isNotEmpty(cursor)) {
                                // The picked Uri names one image, so only the first row is read.
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(pojo[0]);
                                String path = cursor.getString(columnIndex);
                                // The cursor is closed before scaling; if no path came back,
                                // nothing is scaled or uploaded.
                                cursor.close();
                                if (path != null) {
                                    ImageUtil.scaleImage(new File(path),new File(mSavePath),rarPicWidth, Bitmap.CompressFormat.JPEG,
                                            rarPicQuality,true,watermarkLine1,watermarkLine2);
                                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
                break;
            default:break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBack:
            case R.id.llTitleLeft://标题栏返回按钮
                finish();
                break;
            case R.id.btnDone:
                //执行提交事件
                userPhone = lilPhone.getInfoText();
                userName = lilName.getInfoText();
                time1 = lilLimitTime.getInfoText();
                userID = lilID.getInfoText();
                try {
                    // idCardValidate returns a message, and only that exact "valid" message
                    // passes. A ParseException gets the same "invalid" toast.
                    String judgeAuth = IdCardVerificationUtils.idCardValidate(userID);//根据身份证号判断是否有效
                    if (judgeAuth.equals("该身份证有效！")) {
                        // The checks then run in order: ID empty, ID format, name empty, name
                        // length, phone empty, expiry empty, expiry valid, and all four photos
                        // present. The first check that fails shows its toast and stops the
                        // submit.
                        if (ValueUtils.isStrEmpty(userID)) {
                            //身份证号为空时提示
                            ToastTool.toastByString(mContext, "请填写身份证号");
                        } else {
                            if(!ValueUtils.isValidUserIdentity(userID)){
                                ToastTool.toastByString(mContext,"身份证号错误");
                            }else {
                                if (ValueUtils.isStrEmpty(userName)){
                                    ToastTool.toastByString(mContext, "请填写姓名");
                                }else {
                                    // The name must have at least 2 characters, so a one-character
                                    // name such as "张" is rejected here.
                                    if (userName.length() < 2) {
                                        ToastTool.toastByString(mContext, "姓名至少有2个字");
                                    }else {
                                        if (ValueUtils.isStrEmpty(userPhone)) {
                                            ToastTool.toastByString(mContext, "请填写电话");
                                        } else {
                                            if (ValueUtils.isStrEmpty(time1)) {
                                                ToastTool.toastByString(mContext, "请填写有效期");
                                            } else {
                                                // isValidTime returning false is reported as an
                                                // expired validity date.
                                                if (ValueUtils.isValidTime(time1)) {
                                                    if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack)
                                                            || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB)) {
                                                        ToastTool.toastByString(mContext, "请上传扫描件");
                                                    } else {
                                                        // For an escort found by lookup, the id is handed
                                                        // back without sending the form, so edits made on
                                                        // this screen are not saved to that record.
                                                        if (ValueUtils.isStrNotEmpty(watcherID)) {
                                                            //押运员已存在，直接返回
                                                            Intent intent = new Intent();
                                                            intent.putExtra("watcherID",watcherID);
                                                            setResult(RESULT_OK,intent);
                                                            finish();
                                                        } else {
                                                            // With no matching escort, the form is sent as a new
                                                            // record, and AddDriver finishes the screen on
                                                            // success.
                                                            new AddDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                        }
                                                    }
                                                } else {
                                                    ToastTool.toastByString(mContext, "有效期已过期");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        ToastTool.toastByString(mContext, "身份证无效，请检查");
                    }
                } catch (ParseException e) {
                    ToastTool.toastByString(mContext, "身份证无效，请检查");
                }
                break;
            case  R.id.ivID1:
            // Tapping the ID or name row also starts the front scan, because recognition fills
            // both of those rows.
            case R.id.lilID:
            case R.id.lilName://拍摄身份证正反面
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivID2:
                imageIndex = 2;
                ScanIDCardBack();
                break;
            case R.id.ivDriver1://点击拍摄驾驶证正本
                // Qualification photos go through the camera/gallery chooser, and the slot number
                // is kept in imageIndex until the upload completes.
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.ivDriver2://点击拍摄驾驶证副本
                imageIndex = 4;
                mPhotoDialog.show();
                break;
            case R.id.lilLimitTime://设置证件到期时间
                // The picker opens on today's date each time. The chosen date is written into
                // mSchedule and shown as yyyy-MM-dd, for example 2030-01-15.
                DatePickerDialog date = new DatePickerDialog(mContext, R.style.DialogTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        mSchedule.set(i,i1,i2);
                        Date date1 = mSchedule.getTime();
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        String limitTime = format1.format(date1);
                        lilLimitTime.setInfoText(limitTime);
                    }
                }, year, month, day);
                date.show();
                break;
            case R.id.tvCancelPhoto://取消拍照
                mPhotoDialog.dismiss();
                break;
            case R.id.tvLocalPhoto:{//获取相册图片
                mPhotoDialog.dismiss();
                // A gallery image is scaled from its own path, so only a save path is prepared
                // here.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";

                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent getAlbum = new Intent(Intent.ACTION_PICK);
                getAlbum.setType("image/*");
                startActivityForResult(getAlbum, ADDLOCALPHOTO);
            }
            break;
            case R.id.tvTakePhoto:{//打开相机拍摄
                mPhotoDialog.dismiss();
                //获取文件
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File photoFile = new File(mTempPath);
                //如果文件路径不存在，则创建一条路径
                if(!photoFile.exists()){
                    File parentFolder = photoFile.getParentFile();
                    parentFolder.mkdirs();
                }
                if(Build.VERSION.SDK_INT < 24){
                    mPhotoUri = Uri.fromFile(photoFile);
                }else{
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA,mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoUri);
                // Request code ADDTAKEPHOTO routes the result to the branch that scales from
                // mTempPath.
                startActivityForResult(takePhoto, ADDTAKEPHOTO);
            }
            break;
            default:break;
        }
    }

    /**
     * 根据身份证号码获取押运员信息
     */
    private class GetDriverInfoByUserID extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The loading dialog blocks the form while the lookup runs and is dismissed in
            // onPostExecute whatever the outcome.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The ID number is read from the userID field when the task runs and is appended as
            // the last path segment.
            String urlAddress = getResources().getString(R.string.server_url) + "/api/carrier/v1/supercargo/" + userID;
            HttpUtil httpUtil = new HttpUtil();
            String jsonStr = null;
            try {
                // The authorization header is the stored token type and access token joined by a
                // space; missing preferences give a header of just " ".
                SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                        MODE_PRIVATE);
                String accessToken = sharedPreferences.getString("access_token", "");
                String tokenType = sharedPreferences.getString("token_type", "");
                // The GET sends no query parameters, so an empty list is passed.
                ArrayList paramsArray = new ArrayList<>();
                jsonStr = httpUtil.httpGet(urlAddress, paramsArray, tokenType + " " + accessToken);
                LogUtil.Log("根据身份证号码获取押运员: " + urlAddress + "参数: " + paramsArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据身份证号码获取押运员-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty or null response leaves the form and watcherID untouched.
            if (ValueUtils.isStrNotEmpty(s)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                // Parses the "data" part of the response into a list of maps, one per record.
                List<Map<String, Object>> jsonList = jsonAnalysisTool.getJsonToData(s, null,"data",
                        WatcherJsonEntity.WatcherInfoJson, WatcherJsonEntity.WatcherInfoJson);
                //如果服务器返回存在符合条件的押运员
                if (ValueUtils.isListNotEmpty(jsonList)) {
                    // Only the first record is used. It fills every row and loads the four stored
                    // images, so submit passes the photo check without new uploads.
                    watcherID = jsonList.get(0).get("id").toString();
                    time1 = jsonList.get(0).get("qualificationValidity").toString();
                    lilLimitTime.setInfoText(time1);
                    lilName.setInfoText(jsonList.get(0).get("name").toString());
                    lilPhone.setInfoText(jsonList.get(0).get("mobile").toString());
                    idCardFront = jsonList.get(0).get("idCardFront").toString();
                    ImageLoader.getInstance().displayImage(idCardFront,ivID1);//显示图片
                    idCardBack = jsonList.get(0).get("idCardBack").toString();
                    ImageLoader.getInstance().displayImage(idCardBack,ivID2);//显示图片
                    qualificationA = jsonList.get(0).get("qualificationA").toString();
                    ImageLoader.getInstance().displayImage(qualificationA,ivDriver1);//显示图片
                    qualificationB = jsonList.get(0).get("qualificationB").toString();
                    ImageLoader.getInstance().displayImage(qualificationB,ivDriver2);//显示图片
                } else {
                    // Cleared so that a number with no match is created on submit, rather than
                    // returning an earlier match.
                    watcherID = "";
                    LogUtil.Log("没有符合的押运员信息");
                }
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * mTimeStr is the timestamp shared by a capture's temp and save file names; mTempPath is where
     * the raw capture is written.
     */
    private long mTimeStr;
    private String mTempPath;

    /**
     * 压缩并且上传图片
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The upload dialog stays up until onPostExecute, which dismisses it on every path.
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads whatever file mSavePath names when the task runs, together with today's date
            // string.
            return ImageManager.UploadImage(new File(mSavePath),today);
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                //代表上传成功
                if (new JsonAnalysisTool().getBoolValueByKey(s, "succuss")) {
                    String filePath = new JsonAnalysisTool().getStrValueByKey(s, "filePath");
                    switch (imageIndex){
                        case 1://身份证正面
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);//显示身份证正面图
                            idCardFront = filePath;
                            break;
                        case 2://身份证反面
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);//显示身份证反面图
                            idCardBack = filePath;
                            break;
                        case 3://资格证A
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver1);//显示驾驶证正本
                            qualificationA = filePath;
                            break;
                        case 4://资格证B
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver2);//显示驾驶证副本
                            qualificationB = filePath;
                            break;
                    }
                } else {
                    // On failure the server's "info" text is appended to the toast, and the slot
                    // keeps its previous value.
                    String info = new JsonAnalysisTool().getStrValueByKey(s, "info");
                    ToastTool.toastByString(mContext,"上传失败" + info);
                }
            } else {
                // An empty response gets the generic upload-failure toast.
                ToastTool.toastByUploadFailure(mContext);
            }
            mSubmitDialog.dismiss();
        }
    }
    /**
     * 新增押运员
     */
    private class AddDriver extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The POST goes to the same resource as the lookup, without the ID segment.
            String urlAddress = getResources().getString(R.string.server_url) + "/api/carrier/v1/supercargo";
            HttpUtil httpUtil = new HttpUtil();
            String jsonStr = null;
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                        MODE_PRIVATE);
                String accessToken = sharedPreferences.getString("access_token", "");
                String tokenType = sharedPreferences.getString("token_type", "");
                // The body carries the validated text fields and the four uploaded photo paths,
                // all read from the activity's fields when the task runs.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("qualificationValidity", time1);
                jsonObject.put("idCardBack", idCardBack);
                jsonObject.put("idCardCode", userID);
                jsonObject.put("idCardFront", idCardFront);
                jsonObject.put("mobile", userPhone);
                jsonObject.put("name", userName);
                jsonObject.put("qualificationA", qualificationA);
                jsonObject.put("qualificationB", qualificationB);
                LogUtil.Log("添加押运员: " + urlAddress + "参数: " + jsonObject.toString());
                jsonStr = httpUtil.httpPostConnection(urlAddress,jsonObject.toString(),tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("添加押运员-JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                // A code of 0 means success. The new id is read from the nested "data" object and
                // returned to the caller with RESULT_OK.
                int code = new JsonAnalysisTool().getIntValueByKey(s,"code");
                if(code == 0){
                    String data = new JsonAnalysisTool().getStrValueByKey(s,"data");
                    watcherID = new JsonAnalysisTool().getStrValueByKey(data,"id");
                    //添加成功之后返回监押员界面
                    Intent intent = new Intent();
                    intent.putExtra("watcherID",watcherID);
                    setResult(RESULT_OK,intent);
                    ((AddWatcherActivity)mContext).finish();
                }else {
                    // Otherwise the server's "desc" text is shown, and the screen stays open so
                    // the user can correct and retry.
                    String desc = new JsonAnalysisTool().getStrValueByKey(s,"desc");
                    ToastTool.toastByString(mContext,"添加失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "添加失败");
            }
            // The loading dialog is dismissed on every path, including after finish has been
            // requested.
            mLoadingDialog.dismiss();
        }
    }
}
