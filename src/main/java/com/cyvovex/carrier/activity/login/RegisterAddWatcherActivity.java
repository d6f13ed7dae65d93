/*
 * Collects one escort's details (ID number, name, phone, qualification validity date) and four
 * images (ID card front and back, two qualification images), then completes a registration whose
 * other fields arrive in the starting Intent's extras. Each image is scaled and watermarked into a
 * save folder, then uploaded; the returned server path is stored in the slot that imageIndex names
 * when the upload ends. An ID front capture is also run through OCR to fill the ID number and
 * name. Typing an ID number starts a debounced lookup of an existing record, which fills the form
 * and sets watcherID. On submit, a non-empty watcherID goes straight to registration; otherwise
 * the person is created first and the new id feeds registration.
 */
package com.cyvovex.carrier.activity.login;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAddWatcherActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitleLeft, tvTitleName;
    private LinearLayout llTitleLeft;
    private RelativeLayout rlTitleLayout;

    private Dialog mLoadingDialog;

    /**
     * Submit reads these from the form fields, and AddDriver then sends them. OCR and the ID
     * lookup also write userID, userName and time1. time1 holds the validity date as yyyy-MM-dd
     * text.
     */
    private String userName, userID, userPhone,time1;

    /**
     * Server paths of the four images. They are set by a successful UpLoadImage or by the ID
     * lookup, and submit refuses to proceed while any of them is empty.
     */
    private String idCardFront, idCardBack, qualificationA, qualificationB;

    /**
     * Server id of the escort. When non-empty, submit skips AddDriver and registers with it
     * directly. The lookup sets it on a match and clears it to "" on no match; AddDriver's reply
     * also sets it.
     */
    private String watcherID;

    private ListItemLayout lilPhone, lilLimitTime, lilName, lilID;

    private ImageView ivID1, ivID2, ivDriver1, ivDriver2;

    private Button btnDone;

    private Bundle bundle;

    private View mPhotoView;

    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;

    /**
     * Initial date shown by the validity date picker. These are captured once in initData, and
     * choosing a date does not update them, so the picker always reopens at the day the screen was
     * created.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * mSchedule supplies the creation date in initData and is then reused by the date picker to
     * build the chosen date. today is that creation date as yyyy-MM-dd, and every image upload
     * sends it.
     */
    private Calendar mSchedule;
    private String today;

    /**
     * mSubmitDialog is shown while an image uploads. mPhotoDialog offers camera, gallery or cancel
     * for the two qualification images.
     */
    private Dialog mSubmitDialog, mPhotoDialog;

    private String mPackagePath;
    /**
     * The temp folder receives the raw camera output, which is also the OCR input. The save folder
     * receives the scaled, watermarked copy, which is what gets uploaded and previewed.
     */
    private String mTempFolder, mTempPath;
    private String mSaveFolder, mSavePath;
    /**
     * Target the camera app writes into. It is a file Uri below Android N and a MediaStore content
     * Uri from N on.
     */
    private Uri mPhotoUri;

    /**
     * Timestamp shared by the temp and save file names of the current capture.
     */
    private long mTimeStr;

    /**
     * Request codes for the qualification camera and gallery. The ID scans use the literal codes 1
     * and 2, so these must stay different from those.
     */
    private final int ADDTAKEPHOTO = 10;
    private final int ADDLOCALPHOTO = 11;

    private String mPhotoIDs = "";

    private boolean picRar = false;

    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    /**
     * Image slot being filled: 1 ID front, 2 ID back, 3 and 4 the qualification images.
     * UpLoadImage reads it only when the upload finishes, so it must still name the slot of the
     * image in flight; any other value discards the returned path.
     */
    private int imageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_add_watcher);
        mContext = this;
        super.onCreate(savedInstanceState);

        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // The handler is static and shared by every instance, so a pending ID lookup posted by
        // this screen is removed here; otherwise it would still fire and touch this destroyed
        // activity's views.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("增加押运员");
    }

    /**
     * mPhotoView is inflated on its own, not into the activity layout. initClick needs its three
     * text views and initData installs it as mPhotoDialog's content, so initLayout must run before
     * both.
     */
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
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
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
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
//        监听身份证号码
        lilID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank field schedules nothing. Because beforeTextChanged has already cancelled
                // any pending lookup, clearing the field also stops a lookup that was about to
                // run.
                if (!"".equals(s.toString().trim())){
                    handler.postDelayed(runnable,TIME_LISTEN);
                }
            }
        });
    }

    @Override
    public void initData() {
        mContext = this;

        // These dialogs are created once here and shared by all the background tasks below, which
        // show them in onPreExecute and dismiss them in onPostExecute.
        mLoadingDialog = new DialogUtil(mContext).loading();
        mSchedule = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        monthOfYear = mCalendar.get(Calendar.MONTH);
        dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = simpleDateFormat.format(date);
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";
//        设置图片保存路径
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File mFolderTemp = new File(mTempFolder);
        if (!mFolderTemp.exists()) {
            mFolderTemp.mkdirs();
        }
        File mFolderSave = new File(mSaveFolder);
        if (!mFolderSave.exists()) {
            mFolderSave.mkdirs();
        }
//        接收Bundle
        bundle = getIntent().getExtras();
        // With DEBUG set, the text fields and all four image paths are prefilled, so submission
        // passes the empty-upload check without any capture.
        if (DEBUG){
            lilPhone.setInfoText("13700000000");
            lilLimitTime.setInfoText("2019-10-31");
            lilName.setInfoText("张三");
            lilID.setInfoText("110105199001010010");
            idCardBack = "TEST123";
            idCardFront = "TEST123";
            qualificationA = "TEST123";
            qualificationB = "TEST123";
        }
    }

    //        扫描身份证正面
    private void ScanIDCardFront() {
        // Asks for confirmation before opening the OCR camera screen. The confirm button sets the
        // front slot, names this capture's files by timestamp and expects the result under request
        // code 1 with contentType "IDCardFront". Cancel only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("拍摄身份证");
        dialog.setMessage("前去拍摄身份证正面,快速录入信息");
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegisterAddWatcherActivity.this, CameraActivity.class);
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath", mTempPath);
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, 1);
            }
        });
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    //        扫描身份证反面
    private void ScanIDCardBack() {
        // Same flow for the back side, using slot 2 and request code 2. The back image is only
        // uploaded and not run through OCR.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("拍摄身份证");
        dialog.setMessage("前去拍摄身份证背面");
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegisterAddWatcherActivity.this, CameraActivity.class);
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
        });
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 识别成功回调，身份证正面识别
        if (requestCode == 1) {
            // RESULT_OK is tested first, so data is read only on success. The raw capture is
            // scaled into mSavePath using the inherited width, quality and two watermark lines,
            // and its upload starts before OCR runs.
            if (resultCode == RESULT_OK && "IDCardFront".equals(data.getStringExtra("contentType"))) {
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                IDCardParams param = new IDCardParams();
                // OCR reads the raw temp file rather than the scaled, watermarked copy that is
                // uploaded.
                param.setImageFile(new File(mTempPath));
                param.setIdCardSide("front");
                OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                    @Override
                    public void onResult(IDCardResult result) {
                        // On success, the recognised number and name overwrite both the fields and
                        // the form. An OCR error is only logged and leaves the form as it was.
                        LogUtil.Log(result.toString());
                        userID = result.getIdNumber().toString();
                        userName = result.getName().toString();
                        lilID.setInfoText(userID);
                        lilName.setInfoText(userName);
                    }

                    @Override
                    public void onError(OCRError error) {
                        LogUtil.Log(error.getMessage());
                    }
                });
            }
            // 身份证反面拍照
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && "IDCardBack".equals(data.getStringExtra("contentType"))) {
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
//        拍资格证
        } else if (requestCode == ADDTAKEPHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera wrote into mTempPath, which tvTakePhoto set, and the scaled copy goes
                // to mSavePath from the same click.
                ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
//        相册选资格证
        } else if (requestCode == ADDLOCALPHOTO) {
            if (resultCode == RESULT_OK) {
                if (ValueUtils.isNotEmpty(data)) {
                    Uri uri = data.getData();
                    if (ValueUtils.isNotEmpty(uri)) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the picked Uri to a file path through the MediaStore DATA
                        // column. That file is scaled straight into mSavePath, which was set when
                        // the picker opened, with no temp file involved. A missing cursor or a
                        // null path uploads nothing.
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            cursor.moveToFirst();
                            String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            cursor.close();
                            if (picturePath != null) {
                                ImageUtil.scaleImage(new File(picturePath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.llTitleLeft:
//                返回
                finish();
                break;
            case R.id.btnDone:
//                检查身份证、姓名、电话、有效期、扫描件是否填写正确
                userPhone = lilPhone.getInfoText();
                userName = lilName.getInfoText();
                time1 = lilLimitTime.getInfoText();
                userID = lilID.getInfoText();
                // A ParseException from any of these checks ends the click with a message.
                try {
                    // Rules run in order, and the first failure shows its toast and ends the
                    // click. For example, a valid ID with a one-character name stops at the length
                    // check, before the phone or images are looked at.
                    String res = IdCardVerificationUtils.idCardValidate(userID);
                    if (!res.equals("该身份证有效！")) {
                        ToastTool.toastByString(mContext, "身份证无效，请检查");
                        return;
                    }
                    if (ValueUtils.isStrEmpty(userID)) {
                        ToastTool.toastByString(mContext, "请填写身份证号");
                        return;
                    }
                    if (!ValueUtils.isValidUserIdentity(userID)) {
                        ToastTool.toastByString(mContext, "身份证号错误");
                        return;
                    }
                    if (ValueUtils.isStrEmpty(userName)) {
                        ToastTool.toastByString(mContext, "请填写姓名");
                        return;
                    }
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
                    if (!ValueUtils.isValidTime(time1)){
                        ToastTool.toastByString(mContext, "有效期已过期");
                        return;
                    }
                    if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB)) {
                        ToastTool.toastByString(mContext, "请上传扫描件");
                        return;
                    }
//                    确认用户信息正确
//                    watcherID不为空则直接发起注册请求，否则先新增押运员
                    if (ValueUtils.isStrNotEmpty(watcherID)) {
                        new UserRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
//                        新增押运员并获取押运员id；更新watcherID
                        new AddDriver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (ParseException e) {
                    ToastTool.toastByString(mContext, "身份证号或有效期格式错误，请检查");
                    return;
                }
                break;
            case R.id.ivID1:
            case R.id.lilID:
            case R.id.lilName:
                // Tapping the ID photo, the ID field or the name field each starts the front scan,
                // because OCR of the front fills both fields.
                imageIndex = 1;
                ScanIDCardFront();
//                针对正面 imageIndex = 1
//                拍摄身份证正面,快速录入信息
                break;
            case R.id.ivID2:
                imageIndex = 2;
                ScanIDCardBack();
//                针对反面 imageidex = 2
//                拍摄身份证背面
                break;
            case R.id.ivDriver1:
                // The qualification images use the camera-or-gallery dialog instead of the OCR
                // camera. Slot 3 fills ivDriver1 and qualificationA; slot 4 fills ivDriver2 and
                // qualificationB.
                imageIndex = 3;
                mPhotoDialog.show();
//                针对正面 imageIndex = 3
                break;
            case R.id.ivDriver2:
                imageIndex = 4;
                mPhotoDialog.show();
//                针对反面 imageIndex = 4
                break;
            case R.id.lilLimitTime:
//                选择证件限效期
                new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date date = mSchedule.getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // This local string only fills the field; the today field sent with
                        // uploads keeps the creation date.
                        String today = simpleDateFormat.format(date);
                        lilLimitTime.setInfoText(today);
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.tvTakePhoto:
//                拍照
                mPhotoDialog.dismiss();
                // Each capture gets a fresh timestamp name. Given timestamp T, the raw file is
                // tempImage/T.jpg and the upload copy is CyvovexImage/T.jpg, both under the package
                // path, so earlier captures are not overwritten.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File file = new File(mTempPath);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPhotoUri = Uri.fromFile(file);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
//                加载相册图片
                mPhotoDialog.dismiss();
                // Gallery picks need only a save path; the picked file itself is the source for
                // scaling.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intentImage = new Intent(Intent.ACTION_PICK);
                intentImage.setType("image/*");
                startActivityForResult(intentImage, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
//                取消
                mPhotoDialog.dismiss();
                break;
        }
    }

    //    监听身份证输入
    private long TIME_LISTEN = 2000; //两秒后修改
    /**
     * Static, so one handler is shared by all instances of this screen; see the removal in
     * onDestroy.
     */
    private static Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs the field read and the task start on the UI thread, whatever thread the handler
            // delivers on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
//                    获取信息身份证号码
                    userID = lilID.getInfoText();
                    // Only numbers that pass isValidUserIdentity reach the server, so partial
                    // input produces no request.
                    if (ValueUtils.isValidUserIdentity(userID)){
//                        发起请求,通过身份证号码获取押运员信息
                        new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    /**
     * 通过身份证号码获取押运员信息
     * Url /api/carrier/v1/supercargo/{idCode}
     */
    private class GetDriverInfoByUserID extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... voids) {
            String result = null;
            // userID is read when the task runs and becomes the last path segment.
            String URL = getResources().getString(R.string.server_url) + "/api/carrier/v1/supercargo/" + userID;
            HttpUtil httpUtil = new HttpUtil();
            try {
                SharedPreferences preferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                String mAccessToken = preferences.getString("access_token", "");
                String mTokenType = preferences.getString("token_type", "");
                ArrayList params = new ArrayList<>();

                // The authorization value is the stored token type, a space and the access token.
                // The parameter list is empty. Any exception leaves result null.
                result = httpUtil.httpGet(URL, params, mTokenType + " " + mAccessToken);
                LogUtil.Log("根据身份证号码获取押运员: " + URL + "参数: " + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据身份证号码获取押运员-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply changes nothing, not even watcherID. A reply without entries
            // clears watcherID, so the next submit creates a new person.
            if (ValueUtils.isStrNotEmpty(result)) {
                JsonAnalysisTool analysisTool = new JsonAnalysisTool();
                List dataList = analysisTool.getJsonToData(result, null, "data", WatcherJsonEntity.WatcherInfoJson, WatcherJsonEntity.WatcherInfoJson);
                if (ValueUtils.isListNotEmpty(dataList)) {
                    // Only the first returned entry is used. It refills every field and all four
                    // image paths, so submit can pass the image check without new uploads.
                    watcherID = ((Map) dataList.get(0)).get("id").toString();
                    time1 = ((Map) dataList.get(0)).get("qualificationValidity").toString();
                    lilLimitTime.setInfoText(time1);
                    lilName.setInfoText(((Map) dataList.get(0)).get("name").toString());
                    lilPhone.setInfoText(((Map) dataList.get(0)).get("mobile").toString());
                    idCardFront = ((Map) dataList.get(0)).get("idCardFront").toString();
                    // The previews load the server paths directly through ImageLoader, while new
                    // uploads preview the local file.
                    ImageLoader.getInstance().displayImage(idCardFront, ivID1);
                    idCardBack = ((Map) dataList.get(0)).get("idCardBack").toString();
                    ImageLoader.getInstance().displayImage(idCardBack, ivID2);
                    qualificationA = ((Map) dataList.get(0)).get("qualificationA").toString();
                    ImageLoader.getInstance().displayImage(qualificationA, ivDriver1);
                    qualificationB = ((Map) dataList.get(0)).get("qualificationB").toString();
                    ImageLoader.getInstance().displayImage(qualificationB, ivDriver2);
                } else {
//                    没有搜索到押运员信息
                    watcherID = "";
                    LogUtil.Log("没有符合的押运员信息");
                }
            }
            mLoadingDialog.dismiss();
        }
    }


    /**
     * 上传扫描件照片
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads the scaled copy at mSavePath, not the raw capture, together with the
            // creation date, and returns the raw reply text.
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success is read from the boolean stored under the key exactly as written here.
                boolean state = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (state) {
                    String path = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    // Stores the returned server path in the slot named by imageIndex. For
                    // example, with imageIndex 3 the local file appears in ivDriver1 and the
                    // returned filePath goes into qualificationA.
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            idCardFront = path;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            idCardBack = path;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver1);
                            qualificationA = path;
                            break;
                        case 4:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver2);
                            qualificationB = path;
                            break;
                    }
                } else {
                    // A rejected upload toasts the server's info text and leaves the slot's old
                    // path and preview in place.
                    String msg = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + msg);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            mSubmitDialog.dismiss();
        }
    }

    /**
     * 新增押运员
     * /api/carrier/v1/user-center/supercargos
     * POST
     */
    private class AddDriver extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            String URL = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/supercargos";
            HttpUtil httpUtil = new HttpUtil();
            try {
                SharedPreferences preferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
                preferences.getString("access_token", "");
                preferences.getString("token_type", "");
//                整理参数
                JSONObject params = new JSONObject();
                params.put("qualificationValidity", time1);
                params.put("idCardBack", idCardBack);
                params.put("idCardCode", userID);
                params.put("idCardFront", idCardFront);
                params.put("mobile", userPhone);
                params.put("name", userName);
                params.put("qualificationA", qualificationA);
                params.put("qualificationB", qualificationB);

                LogUtil.Log("添加押运员: " + URL + "参数: " + params.toString());
                // IOException and JSONException are logged and leave result null, which
                // onPostExecute reports as a failure.
                result = httpUtil.httpPostConnection(URL, params.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("添加押运员-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                if (code == 0) {
                    // The reply's data member is itself parsed for id. Starting UserRegister only
                    // from here means registration always carries the id just created.
                    String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                    watcherID = new JsonAnalysisTool().getStrValueByKey(data, "id");
                    new UserRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "添加失败:" + desc);
                }

            } else {
                ToastTool.toastByString(mContext, "添加失败");
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * /api/carrier/v1/user-center/register
     * 注册账号
     * POST
     */
    private class UserRegister extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            String URL = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/register";
            HttpUtil httpUtil = new HttpUtil();
            try {
                JSONObject params = new JSONObject();
//                接收bundle中的值注册
                params.put("brandModel", bundle.getString("brandModel"));
                params.put("carLicenseNumber", bundle.getString("carLicenseNumber"));
                params.put("cargoId", bundle.getString("cargoId"));
                params.put("carrierRegisterValidateVO", bundle.getString("carrierRegisterValidateVO"));
                params.put("deadweight", bundle.getString("deadweight"));
                // The two id lists are sent as JSON arrays rather than strings.
                params.put("driverIDs", new JSONArray(bundle.getStringArrayList("driverIDs")));
                params.put("supercargoId", watcherID);
                params.put("engineNumber", bundle.getString("engineNumber"));
                params.put("mobile", bundle.getString("mobile"));
                params.put("ownerType", bundle.getString("ownerType"));
                params.put("password", bundle.getString("password"));
                params.put("semitrailerIDs", new JSONArray(bundle.getStringArrayList("semitrailerIDs")));
                params.put("vanTransferPermitA", bundle.getString("vanTransferPermitA"));
                params.put("vanTransferPermitB", bundle.getString("vanTransferPermitB"));
                params.put("vanTransferPermitC", bundle.getString("vanTransferPermitC"));
                params.put("vanTransferPermitValidity", bundle.getString("vanTransferPermitValidity"));
                params.put("vehicleCertificateA", bundle.getString("vehicleCertificateA"));
                params.put("vehicleCertificateB", bundle.getString("vehicleCertificateB"));
                params.put("vehicleCertificateC", bundle.getString("vehicleCertificateC"));
                params.put("vehicleCertificateD", bundle.getString("vehicleCertificateD"));
                params.put("vehicleCertificateValidity", bundle.getString("vehicleCertificateValidity"));
                params.put("vehicleTypeDetailsId", bundle.getString("vehicleTypeDetailsId"));
                params.put("vin", bundle.getString("vin"));
//                selectRole 0为个人车主，1为企业车主
                int selectRole = bundle.getInt("selectRole");
                switch (selectRole) {
                    case 0:
                        params.put("individualOwnerInfo", bundle.getString("individualOwnerInfo"));
                        params.put("ownerType", 1);
                        break;
                    case 1:
//                        ownerType = 2
                        params.put("enterpriseOwnerInfo", bundle.getString("enterpriseOwnerInfo"));
                        params.put("ownerType", 2);
                        break;
                    default:
                        break;
                }
                // Turns string values that hold JSON text into nested objects. \" becomes ", a
                // quote before { and one after } are dropped, and any backslashes before / are
                // removed. For example "{\"a\":1}" becomes {"a":1}. It applies to the whole text,
                // so any string value starting with { or ending with } loses its quotes too.
                String param = params.toString().replaceAll("\\\\\"","\"").replaceAll("\"\\{","{").replaceAll("\\}\"","}").replaceAll("\\\\+/","/");
                LogUtil.Log("注册: " + URL);
                result = httpUtil.httpPostConnection(URL, param);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("注册JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                // On code 0 the login screen is started on top of this one, without finishing it.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "注册成功，前去登录");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // A server rejection shows the desc text in a dialog whose button only closes
                    // it, so the form stays filled for another try.
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(RegisterAddWatcherActivity.this);
                    dialog.setTitle("错误");
                    dialog.setMessage("注册失败:" + desc);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            } else {
                // A null or empty reply, including one left by a caught exception, gets a generic
                // retry message.
                ToastTool.toastByString(mContext, "注册失败，请稍后再试");
            }
            mLoadingDialog.dismiss();
        }
    }
}
