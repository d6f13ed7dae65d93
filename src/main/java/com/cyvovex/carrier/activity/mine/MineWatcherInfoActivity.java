/*
 * Shows the detail form for one escort (押运员) and lets the user create or delete that escort on the
 * server. The four image slots (ID card front and back, qualification A and B) are filled by
 * scanning with the OCR camera, by taking a photo or by picking from the gallery. Each image is
 * scaled and watermarked into a save folder, then uploaded by UpLoadImage, which stores the
 * returned server path in the slot that imageIndex selects. Typing in the ID field starts a
 * delayed lookup that fills the form from the server. The AddDriver and DelWatcher tasks return
 * RESULT_OK to the caller and finish once the server reports code 0.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's state lives in instance fields that the click handlers, onActivityResult and the
 * background tasks all read and write. The four image fields must be non-empty before AddDriver
 * can run, and watcherID must be set before DelWatcher can build its URL.
 */
public class MineWatcherInfoActivity extends BaseActivity implements View.OnClickListener {
    //标题
    private RelativeLayout rlTitleLayout;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;

    private ImageView ivID1;//身份证正面
    private ImageView ivID2;// 身份证背面
    private ImageView ivDriver1;// 资格证A
    private ImageView ivDriver2;//资格证B
    private Button btnDone;
    private Button btnDel;

    private ListItemLayout lilPhone;//电话
    private ListItemLayout lilName;//姓名
    private ListItemLayout lilLimitTime;//有效期
    private ListItemLayout lilID;//身份证

    /**
     * Initial date for the expiry picker, taken once in initData. monthOfYear is zero-based as
     * Calendar.MONTH gives it, which is what DatePickerDialog expects.
     */
    private int year, monthOfYear, dayOfMonth;
    private Calendar mSchedule;//日历
    private Dialog mLoadingDialog;//加载框
    private Dialog mSubmitDialog;//提交框
    private Dialog mPhotoDialog;//拍照框

    private View mPhotoView;

    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;

    //文件路径
    private String mPackagePath;
    private String mTempFolder;//临时路径
    private String mSaveFolder;//保存路径
    private String mTempPath;
    private String mSavePath;

    private String watcherID;//押运员ID
    private String userID;//身份证号
    private String time1;//有效期
    private String userPhone;//电话
    private String userName;//姓名
    private String today;//今天

    /**
     * Server-side file paths (or URLs after a lookup) for the four images. They are set only by
     * UpLoadImage on a successful upload, by GetDriverInfoByUserID, or by the debug defaults, and
     * they are sent as-is in the AddDriver request.
     */
    private String idCardFront;
    private String idCardBack;
    private String qualificationA;
    private String qualificationB;

    /**
     * Request codes for startActivityForResult. They differ from the 1 and 2 used by the two ID
     * card scans, so onActivityResult can tell all four sources apart.
     */
    private final int ADDTAKEPHOTO = 10;//拍照
    private final int ADDLOCALPHOTO = 11;//本地
    private Uri mPhotoUri;
    private long mTimeStr;//时间戳

    private String mPhotoIDs = "";
    private boolean picRar = false;
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Selects the target slot for the next finished upload: 1 is the ID front (ivID1), 2 the ID
     * back (ivID2), 3 qualification A (ivDriver1) and 4 qualification B (ivDriver2). Any other
     * value makes UpLoadImage ignore the result.
     */
    private int imageIndex = 1;//图片标志
    /**
     * Static, so it is shared by every instance of this activity. onDestroy removes the pending
     * lookup so that it does not run after the screen is gone.
     */
    private static Handler handler = new Handler();
    /**
     * Debounce delay in milliseconds between the last edit of the ID field and the server lookup.
     */
    private long TIME_LISTEN = 2000;

    /**
     * The delayed ID lookup. It reads the ID field on the UI thread and starts
     * GetDriverInfoByUserID only when ValueUtils accepts the text as an identity number, so a
     * partly typed number causes no request.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 在这里调用服务器的接口，获取数据
                    userID = lilID.getInfoText();
                    if(ValueUtils.isValidUserIdentity(userID)){
                        new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    }; // 需要延迟执行的线程


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, so anything the base class runs
        // during its own onCreate can already find the views and the context.
        this.setContentView(R.layout.activity_mine_watcher_info);
        mContext=MineWatcherInfoActivity.this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();//android6.0权限
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {

        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("押运员详情");
    }

    @Override
    public void initLayout() {

        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        ivDriver1 = (ImageView) findViewById(R.id.ivDriver1);
        ivDriver2 = (ImageView) findViewById(R.id.ivDriver2);
        lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
        btnDone = (Button) findViewById(R.id.btnDone);
        lilName = (ListItemLayout) findViewById(R.id.lilName);
        lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
        lilID = (ListItemLayout) findViewById(R.id.lilID);
        btnDel = (Button) findViewById(R.id.btnDel);

        //照片dialog
        mPhotoView = View.inflate(mContext,R.layout.dialog_gather_photo_view,null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        lilLimitTime.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        ivDriver1.setOnClickListener(this);
        ivDriver2.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        // Debounces the ID field. Each change first cancels the pending lookup, and a non-blank
        // result schedules a new one. For example, typing 18 digits in quick succession cancels 17
        // pending runs, and one lookup fires 2000 ms after the last digit. Clearing the field to
        // blank cancels the lookup and schedules none.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);// 先移除所有的延时操作
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(editable.toString().trim())) {//输入框不为空
                    handler.postDelayed(runnable, TIME_LISTEN);// 执行延时
                }
            }
        };

        lilID.addTextChangedListener(watcher);


    }

    @Override
    public void initData() {
        mContext=MineWatcherInfoActivity.this;
        mLoadingDialog = new DialogUtil(mContext).loading();

        // mSchedule holds the date last picked in the expiry dialog, and calendar holds today's
        // date, which seeds the picker's starting values.
        mSchedule = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, computed once per screen and passed to every image upload.
        today = sdf.format(date);

        mSubmitDialog = new DialogUtil(mContext).upload();

        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        mPhotoIDs = "";
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        // Working folders under the app's package path. Camera and OCR output goes to tempImage,
        // and the scaled, watermarked copy that gets uploaded goes to CyvovexImage. Both are
        // created up front so that later file writes have a parent folder.
        mTempFolder = mPackagePath+"/tempImage/";
        mSaveFolder = mPackagePath+"/CyvovexImage/";

        File mTempFile = new File(mTempFolder);
        if (!mTempFile.exists()){
            mTempFile.mkdirs();
        }
        File mSaveFile = new File(mSaveFolder);
        if (!mSaveFile.exists()){
            mSaveFile.mkdirs();
        }

        //判断是否携带押运员信息
        Bundle bundle = getIntent().getExtras();
        // The extras decide the mode. A "total" of 0 shows the Done button, and any other total
        // hides it. A missing "total" leaves the layout's default visibility.
        Set<String> set = bundle.keySet();
        if (set.contains("total")){//有
            int total = getIntent().getExtras().getInt("total",0);
            if(0==total){
                btnDone.setVisibility(View.VISIBLE);
            }
            else{
                btnDone.setVisibility(View.GONE);
            }
        }
        // With an "id" extra the screen shows an existing escort: the ID number is put into the
        // field and the delete button is shown. Without one the screen is a new entry and deletion
        // is hidden.
        if (set.contains("id")){//有
            watcherID = getIntent().getExtras().getString("id");
            userID = getIntent().getExtras().getString("idCardCode");
            lilID.setInfoText(userID);
            btnDel.setVisibility(View.VISIBLE);
        }else{//没有
            btnDel.setVisibility(View.GONE);
            // In debug builds a new entry is prefilled with sample form values, and all four image
            // fields get a placeholder, so the Done validation can pass without scanning or
            // uploading.
            if(DEBUG){//调试状态
                lilPhone.setInfoText("13700000000");
                lilLimitTime.setInfoText("2019-10-31");
                lilName.setInfoText("张三");
                lilID.setInfoText("110101199001011237");
                idCardBack = "TEST123";
                idCardFront = "TEST123";
                qualificationA = "TEST123";
                qualificationB = "TEST123";
            }
        }
    }

    // 扫描身份证正面
    private void ScanIDCardFront() {
        // Asks before opening the OCR camera for the card's front. The button labelled 确定 (set as
        // the negative button) launches the camera, and the one labelled 取消 only closes the
        // dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("拍摄身份证");
        alertDialog.setMessage("前去拍摄身份证正面,快速录入信息");
        alertDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(MineWatcherInfoActivity.this, CameraActivity.class);
                        //命令和图片路径
                        imageIndex = 1;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        // The temp and save paths share one timestamp name, for example 12345
                        // gives tempImage/12345.jpg and CyvovexImage/12345.jpg. onActivityResult
                        // reads both fields later, so they must be set before the camera starts.
                        mTempPath = mTempFolder + mTimeStr + ".jpg";
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra("outputFilePath", mTempPath);
                        intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());  // 本地质量控制
                        intent.putExtra("nativeEnable", true);
                        intent.putExtra("contentType", "IDCardFront");//身份证正面
                        // Request code 1 together with the "IDCardFront" content type is what
                        // onActivityResult checks before it scales, uploads and runs recognition.
                        startActivityForResult(intent, 1);

                    }
                });
        alertDialog.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }

                });
        alertDialog.show();
    }

    //拍摄身份证背面
    private void ScanIDCardBack() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("拍摄身份证");
        alertDialog.setMessage("前去拍摄身份证背面");
        // Same flow as the front scan, with imageIndex 2, content type "IDCardBack" and request
        // code 2. No text recognition follows this side.
        alertDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        //调用照相机
                        Intent intent = new Intent(MineWatcherInfoActivity.this, CameraActivity.class);
                        //命令和图片路径
                        imageIndex = 2;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra("outputFilePath", mTempPath);
                        intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());  // 本地质量控制
                        intent.putExtra("nativeEnable", true);
                        intent.putExtra("contentType", "IDCardBack");//身份证反面
                        startActivityForResult(intent, 2);

                    }
                });
        alertDialog.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }

                });
        alertDialog.show();
    }

    /**
     * Every successful branch writes a scaled, watermarked JPEG to mSavePath and starts
     * UpLoadImage, which reads mSavePath and imageIndex when it finishes. A cancelled or failed
     * result does nothing, so the slot keeps its old value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1://身份证正面
                // The content type echoed back by the camera must match the side that was
                // requested. A mismatch is ignored like a cancel.
                if (resultCode == RESULT_OK && "IDCardFront".equals(data.getStringExtra("contentType"))) {

                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // 识别身份证信息
                    IDCardParams param = new IDCardParams();
                    // Recognition uses the unscaled temp file rather than the watermarked copy. It
                    // runs alongside the upload, and on success it overwrites the ID and name
                    // fields with the recognized values.
                    param.setImageFile(new File(mTempPath));
                    // 设置身份证正反面
                    param.setIdCardSide("front");
                    OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                        @Override
                        public void onResult(IDCardResult result) {
                            LogUtil.Log(result.toString());
                            userID = result.getIdNumber().toString() ;
                            userName = result.getName().toString() ;
                            lilID.setInfoText(userID);
                            lilName.setInfoText(userName);
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
                break;
            case 2://身份证背面
                if (resultCode == RESULT_OK && "IDCardBack".equals(data.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {

                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:
                // A gallery pick returns a content Uri. The file path is read from the MediaStore
                // DATA column of the first cursor row, and an empty cursor leaves imagePath null.
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    if (ValueUtils.isNotEmpty(selectedImage)) {
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        if (ValueUtils.isNotEmpty(c)) {
                            String imagePath = null;
                            if (c.moveToFirst()) {
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                imagePath = c.getString(columnIndex);
                            }
                            // The cursor is closed before scaling, and a null path skips both
                            // scaling and upload, so a pick whose file path cannot be found
                            // changes nothing.
                            c.close();

                            if (imagePath != null) {
                                ImageUtil.scaleImage(new File(imagePath), new File(mSavePath),
                                        rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                                        true, watermarkLine1, watermarkLine2);
                                //上传图片
                                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
    public void onClick(View view) {
        // Clicks on the ID field and the name field also lead to the front scan, since recognition
        // fills both. The qualification images open the photo source dialog instead. Their
        // imageIndex, 3 or 4, is kept until the chosen source reports back.
        switch (view.getId()) {
            case R.id.btnBack:
            case R.id.llTitleLeft://返回
                MineWatcherInfoActivity.this.finish();
                break;
            case R.id.ivID1://身份证正面
            case R.id.lilID://身份证
            case R.id.lilName://姓名
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivID2://身份证背面
                imageIndex = 2;
                ScanIDCardBack();
                break;
            case R.id.ivDriver1://资格证A
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.ivDriver2://资格证B
                imageIndex = 4;
                mPhotoDialog.show();
                break;
            case R.id.lilLimitTime://日期框
                // The picker opens on year, monthOfYear and dayOfMonth, which are set only in
                // initData, so it starts on today's date each time. The chosen date goes into
                // mSchedule and is shown in yyyy-MM-dd form. For example, picking month index 9,
                // day 31 of year 2030 shows 2030-10-31.
                DatePickerDialog dpd = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date date = mSchedule.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String str = sdf.format(date);
                        lilLimitTime.setInfoText(str);

                    }
                }, year, monthOfYear, dayOfMonth);
                dpd.show();
                break;

            case R.id.btnDone://完成
                // The form is read fresh from the views at submit time, so these fields hold what
                // AddDriver will send.
                userPhone = lilPhone.getInfoText();
                userName = lilName.getInfoText();
                time1 = lilLimitTime.getInfoText();
                userID = lilID.getInfoText();

                try {
                    // The identity number must first pass IdCardVerificationUtils, which is
                    // checked by comparing the returned message text with the exact success
                    // string. A ParseException counts as invalid. The checks below then run in
                    // order, and only the first failure is shown.
                    if(IdCardVerificationUtils.idCardValidate(userID).equals("该身份证有效！")){
                        //身份证是有效的
                        if (ValueUtils.isStrEmpty(userID)){
                            ToastTool.toastByString(mContext,"请填写身份证号");
                        } else if (!ValueUtils.isValidUserIdentity(userID)) {
                            ToastTool.toastByString(mContext,"身份证号错误");
                        }else if (ValueUtils.isStrEmpty(userName)){
                            ToastTool.toastByString(mContext,"请填写姓名");
                        } else if (userName.length() <2){
                            ToastTool.toastByString(mContext,"姓名至少有2个字");
                        } else if (ValueUtils.isStrEmpty(userPhone)){
                            ToastTool.toastByString(mContext,"请填写电话");
                        } else if (ValueUtils.isStrEmpty(time1)){
                            ToastTool.toastByString(mContext,"请填写有效期");
                        } else if (!ValueUtils.isValidTime(time1)){
                            ToastTool.toastByString(mContext,"有效期已过期");
                        } else if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack)
                                || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB)){
                            ToastTool.toastByString(mContext,"请上传扫描件");
                        } else {
                            // Runs only when every check passed, which includes all four image
                            // paths being non-empty.
                            new AddDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }else{
                        ToastTool.toastByString(mContext,"身份证无效，请检查");
                    }

                } catch (ParseException e) {
                    // 身份证号解析失败时提示无效
                    ToastTool.toastByString(mContext,"身份证无效，请检查");
                }

                break;
            case R.id.btnDel://删除
                AlertDialog.Builder delalertDialog = new AlertDialog.Builder(mContext);
                delalertDialog.setTitle("确认");
                delalertDialog.setMessage("确认删除？");
                delalertDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The network state is checked only after the user confirms.
                                // Without a connection a toast is shown and no request is made.
                                if (HttpUtil.checkNetWorkStatus(mContext)) {
                                    //接口
                                    new DelWatcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    ToastTool.toastByNoAvailableNetwork(mContext);
                                }


                            }
                        });
                delalertDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }

                        });
                delalertDialog.show();

                break;

            case R.id.tvTakePhoto:
                // A fresh timestamp gives new temp and save paths for each photo, so earlier files
                // are not overwritten.
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder+mTimeStr+".jpg";
                mSavePath = mSaveFolder+mTimeStr+".jpg";

                //7.0以上权限问题解决Uri
                //创建临时文件
                File file = new File(mTempPath);
                if (!file.exists())//createImagePath目录不存在
                {
                    file.getParentFile().mkdirs();//创建该目录
                }

                // Below Android N the camera gets a file Uri. From N on, a MediaStore row whose
                // DATA column points at mTempPath is inserted and its content Uri is used instead.
                // Either way the camera writes to mTempPath, which the ADDTAKEPHOTO branch then
                // scales.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPhotoUri = Uri.fromFile(file);
                }
                else{
                    // ContentUri转换
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }

                LogUtil.Log("拍照保存路径: "+mSavePath);
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoUri);//设置存储路径
                startActivityForResult(takeIntent, ADDTAKEPHOTO);

                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                // Only the save path is needed for a gallery pick, because the source file path
                // comes from MediaStore in onActivityResult.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder+mTimeStr+".jpg";
                LogUtil.Log("相册保存路径: "+mSavePath);
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent,ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
            default:
                break;

        }
    }

    // 上传图片
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        /**
         * The upload dialog stays up from start to finish. onPostExecute dismisses it in every
         * branch: success, server failure and empty response.
         */
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Uploads the scaled file at mSavePath with today's date. ImageManager returns the
            // JSON response as a string, and the code below treats an empty one as a failed
            // upload.
            return ImageManager.UploadImage(new File(mSavePath),today);
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)){
                boolean succuss = new JsonAnalysisTool().getBoolValueByKey(json,"succuss");
                if (succuss){
                    String filePath = new JsonAnalysisTool().getStrValueByKey(json,"filePath");
                    switch (imageIndex){
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" +mSavePath,ivID1);
                            idCardFront = filePath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" +mSavePath,ivID2);
                            idCardBack = filePath;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" +mSavePath,ivDriver1);
                            qualificationA = filePath;
                            break;
                        case 4:
                            ImageLoader.getInstance().displayImage("file:///" +mSavePath,ivDriver2);
                            qualificationB = filePath;
                            break;
                        default:
                            break;
                    }
                }else{
                    String info = new JsonAnalysisTool().getStrValueByKey(json,"info");
                    ToastTool.toastByString(mContext,"上传失败"+info);
                }

            }else{
                ToastTool.toastByUploadFailure(mContext);
            }
            mSubmitDialog.dismiss();
        }
    }

    //添加押运员
    private class AddDriver extends AsyncTask<String, Void, String> {
        /**
         * Sends the validated form as a new escort. On code 0 it hands back the new id under
         * "watcherID" with RESULT_OK and closes the screen. Any other code, or no response, shows
         * a toast and the screen stays open.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = getResources().getString(R.string.server_url)+"/api/carrier/v1/supercargo";
            HttpUtil httpUtil = new HttpUtil();
            String downResultJson = null;
            try {
                // The Authorization value is token_type, a space and then access_token from the
                // user preferences. If both are missing the value is a single space.
                SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String access_token = sharedPreferences.getString("access_token", "");
                String token_type = sharedPreferences.getString("token_type", "");

                // Eight fields are sent. The four image fields carry the server paths from uploads
                // or from a lookup, not local files.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("qualificationValidity",time1);
                jsonObject.put("idCardBack",idCardBack);
                jsonObject.put("idCardCode",userID);
                jsonObject.put("idCardFront",idCardFront);
                jsonObject.put("mobile",userPhone);
                jsonObject.put("name",userName);
                jsonObject.put("qualificationA",qualificationA);
                jsonObject.put("qualificationB",qualificationB);
                LogUtil.Log("添加押运员: "+url+"参数: "+jsonObject.toString());
                // An IOException or JSONException leaves downResultJson null, which onPostExecute
                // reports as a plain failure.
                downResultJson = httpUtil.httpPostConnection(url, jsonObject.toString(), token_type+" "+access_token);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("添加押运员-JSON数据: "+downResultJson);
            return downResultJson;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // 根据code 判断是否成功
                int code = new JsonAnalysisTool().getIntValueByKey(result,"code");
                // The new id is read from the "id" key inside the "data" object of the response.
                if (code == 0) {
                    String data = new JsonAnalysisTool().getStrValueByKey(result,"data");
                    watcherID = new JsonAnalysisTool().getStrValueByKey(data, "id");
                    Intent intent = new Intent();
                    intent.putExtra("watcherID",watcherID);
                    setResult(RESULT_OK,intent);
                    ((MineWatcherInfoActivity)mContext).finish();
                } else {// 添加失败
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "添加失败:" + desc);
                }
            } else {//请求失败
                ToastTool.toastByString(mContext, "添加失败");
            }
            mLoadingDialog.dismiss();
        }
    }

    //根据身份证号码获取押运员
    private class GetDriverInfoByUserID extends AsyncTask<String, Void, String> {
        /**
         * Looks up an existing escort by the identity number in userID and fills the form from the
         * first match, images included. Any exception during the request leaves the result null,
         * and then the form is left untouched.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            // The identity number is appended as a path segment of the lookup URL, and the query
            // parameter list is empty.
            String url = getResources().getString(R.string.server_url)+"/api/carrier/v1/supercargo"+"/"+userID;
            HttpUtil httpUtil = new HttpUtil();
            String downResultJson = null;
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String access_token = sharedPreferences.getString("access_token", "");
                String token_type = sharedPreferences.getString("token_type", "");
                ArrayList params = new ArrayList<>();
                downResultJson = httpUtil.httpGet(url, params, token_type+" "+access_token);
                LogUtil.Log("根据身份证号码获取押运员: "+url+"参数: "+params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据身份证号码获取押运员-JSON数据: "+downResultJson);
            return downResultJson;
        }
        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // The "data" part of the response is parsed into a list of maps keyed by the
                // WatcherInfoJson field names. Only the first entry is used.
                List list = new JsonAnalysisTool().getJsonToData(result,null,"data", WatcherJsonEntity.WatcherInfoJson,
                        WatcherJsonEntity.WatcherInfoJson);
                if (ValueUtils.isListNotEmpty(list)) {
                    // A match also sets watcherID and the four image fields. A later Done
                    // therefore sends the looked-up image paths unless new uploads replace them,
                    // and a delete targets this escort.
                    watcherID = ((Map)list.get(0)).get("id").toString();
                    time1 = ((Map)list.get(0)).get("qualificationValidity").toString();
                    lilLimitTime.setInfoText(time1);
                    lilName.setInfoText(((Map)list.get(0)).get("name").toString());
                    lilPhone.setInfoText(((Map)list.get(0)).get("mobile").toString());

                    idCardFront = ((Map)list.get(0)).get("idCardFront").toString();
                    ImageLoader.getInstance().displayImage(idCardFront,ivID1);
                    idCardBack = ((Map)list.get(0)).get("idCardBack").toString();
                    ImageLoader.getInstance().displayImage(idCardBack,ivID2);
                    qualificationA = ((Map)list.get(0)).get("qualificationA").toString();
                    ImageLoader.getInstance().displayImage(qualificationA,ivDriver1);
                    qualificationB = ((Map)list.get(0)).get("qualificationB").toString();
                    ImageLoader.getInstance().displayImage(qualificationB,ivDriver2);
                } else {//获取失败
                    // No match leaves watcherID and the fields as they were, as does an empty
                    // response.
                    LogUtil.Log("没有符合的押运员信息");
                }
            }
            mLoadingDialog.dismiss();
        }
    }
    // 删除押运员
    private class DelWatcher extends AsyncTask<String, Void, String> {
        /**
         * Marks the escort with id watcherID as deleted on the server. Code 0 returns RESULT_OK to
         * the caller and closes the screen. Code -2 shows the server's desc and data, and any
         * other outcome shows a delete-failure toast.
         */
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            // The {id} placeholder in the path is replaced with watcherID, so for an id of 42 the
            // path ends in /supercargos/42.
            String url = getResources().getString(R.string.server_url)+"/api/carrier/v1/supercargos/{id}".replaceAll("\\{id\\}",watcherID);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String access_token = sharedPreferences.getString("access_token", "");
            String token_type = sharedPreferences.getString("token_type", "");
            HttpUtil httpUtil = new HttpUtil();
            String responseData = null;
            try {
                JSONObject body=new JSONObject();
                LogUtil.Log("删除押运员: "+url+"参数: "+body.toString());
                // Deletion is sent as a PATCH with an empty JSON object ("{}") as the body. An
                // IOException leaves responseData null, which is reported as a failed deletion.
                responseData = httpUtil.httpPatch(url,body.toString(), token_type+" "+access_token);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.Log("删除押运员-JSON数据: "+responseData);
            return responseData;
        }
        @Override
        protected void onPostExecute(String responseData) {
            if (ValueUtils.isStrNotEmpty(responseData)) {
                // 根据code 判断是否成功
                int code = new JsonAnalysisTool().getIntValueByKey(responseData,"code");
                if (code == 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    ((MineWatcherInfoActivity)mContext).finish();
                } else if (code == -2) {
                    String desc = new JsonAnalysisTool().getStrValueByKey(responseData, "desc");
                    String data = new JsonAnalysisTool().getStrValueByKey(responseData, "data");
                    ToastTool.toastByString(mContext,desc+":"+data);
                } else {//删除失败
                    String desc = new JsonAnalysisTool().getStrValueByKey(responseData, "desc");
                    ToastTool.toastByString(mContext,"删除失败:"+desc);
                }
            } else {//请求失败
                ToastTool.toastByString(mContext,"删除失败");
            }
            mLoadingDialog.dismiss();
        }
    }
}
