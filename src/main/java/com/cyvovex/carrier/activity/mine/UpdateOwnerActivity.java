/*
 * Lets the signed-in individual vehicle owner view and edit their name, ID card number and three
 * scanned images (ID card front, ID card back and letter of authorization), then save them to the
 * server. On start, GetInfo loads the current record into the fields and image views, and GetUrl
 * replaces the two default document links from string resources with links supplied by the server.
 * Each image is captured through the OCR camera, the system camera or the gallery, scaled into the
 * save folder by onActivityResult, and sent by UpLoadImage, which stores the returned path in the
 * field picked by imageIndex. Typing an ID number starts a delayed lookup that can prefill the
 * name and ID images. The Done button validates every field before UpdateInfo sends a PUT.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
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
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.IndividualJsonEntity;
import com.cyvovex.common.json.UrlJsonEntity;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 更新车主信息
 */
public class UpdateOwnerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private Button btnBack, btnDone;
    private RelativeLayout rlTitleLayout;
    private ImageView ivIDFront, ivIDBack, ivAuthorize;
    private ListItemLayout lilName, lilID;
    private Dialog mLoadingDialog;
    private Dialog mPhotoDialog, mSubmitDialog;
    private View view;
    /**
     * id is the owner record id from GetInfo and forms the last segment of the UpdateInfo URL.
     * idCardFront, idCardBack and businessAuthorizationLetter hold image locations, either URLs
     * loaded from the server or the filePath returned by an upload. The Done button requires all
     * three to be non-empty.
     */
    private String userIDNum, userName, bankNO, bankName, businessAuthorizationLetter, idCardBack, idCardFront, id, individualOwnerInfo;
    private RelativeLayout llPage, llDownLoad;
    private TextView tvTextChatAddPhoto, tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    //拍照
    private final int ADDTAKEPHOTO = 10;  //从相机中获取
    private final int ADDLOCALPHOTO = 11;  //从相册中获取
    //图片储存
    private static final String IMAGE_UNSPECIFIED = "image/*";  //图片的模式
    private String mPackagePath;  //图片存储根文件夹
    private long mTimeStr;  //时间戳
    /**
     * Both paths are built from the same timestamp, so a raw photo and its scaled copy share a
     * file name and differ only by folder.
     */
    private String mTempPath, mSavePath;  //缩放前后图片存储路径
    private String mTempFolder, mSaveFolder;  //缩放前后图片存储文件夹
    private String mPhotoIDs = "";
    private Uri mPhotoUri;
    /**
     * Year-month-day string built in initData and passed with every upload.
     */
    private String today;
    private boolean picRar = false;
    /**
     * url1 is the page opened by llPage and url2 is the document opened by llDownLoad. They start
     * as string resources and are overwritten by GetUrl when the server lists them.
     */
    private String url1, url2;
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;  //请求多个权限
    /**
     * Selects which slot the next finished upload fills: 1 is the ID front, 2 the ID back and 3
     * the authorization letter. UpLoadImage reads it only when the upload completes, so it must
     * still hold the value set when that capture began.
     */
    private int imageIndex = 1;
    /**
     * Static, so it outlives any single activity instance, which is why onDestroy must drop the
     * pending ID-check runnable.
     */
    private static Handler handler = new Handler();
    /**
     * Delay in milliseconds between the last edit of the ID field and the validity check.
     */
    private long TIME_LISTEN = 2000;

    @Override
    protected void onCreate(Bundle bundleTemp) {
        // mContext is set before setContentView and super.onCreate, so init methods run from the
        // base class can already use it.
        mContext = UpdateOwnerActivity.this;
        /**接口化布局*/
        setContentView(R.layout.activity_update_owner);
        super.onCreate(bundleTemp);
        // Asks for the permissions the camera and storage flows need.
        this.requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // Drops any ID check still pending, so it cannot run against views of a destroyed
        // activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        /**标题*/
        llTitleLeft = findViewById(R.id.llTitleLeft);
        tvTitleLeft = findViewById(R.id.tvTitleLeft);
        tvTitleName = findViewById(R.id.tvTitleName);
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        //更新标题
        tvTitleName.setText("车主信息");
    }

    @Override
    public void initLayout() {
        ivIDFront = findViewById(R.id.ivIDFront);
        ivIDBack = findViewById(R.id.ivIDBack);
        btnBack = findViewById(R.id.btnBack);
        btnDone = findViewById(R.id.btnDone);
        lilName = findViewById(R.id.lilName);
        lilID = findViewById(R.id.lilID);
        ivAuthorize = findViewById(R.id.ivAuthorize);
        llPage = findViewById(R.id.llPage);
        llDownLoad = findViewById(R.id.llDownLoad);
        // The photo-source sheet is inflated once here, and initData later attaches it to
        // mPhotoDialog. Its three buttons route through the same onClick as the page views.
        view = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = view.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = view.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = view.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        ivIDFront.setOnClickListener(this);
        ivIDBack.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivAuthorize.setOnClickListener(this);
        llPage.setOnClickListener(this);
        llDownLoad.setOnClickListener(this);
        // Tapping the ID or name row opens the front-side scan instead of editing directly, so the
        // OCR result can fill both fields.
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        //  拍照，相册
        tvTakePhoto.setOnClickListener(UpdateOwnerActivity.this);
        tvLocalPhoto.setOnClickListener(UpdateOwnerActivity.this);
        tvCancelPhoto.setOnClickListener(UpdateOwnerActivity.this);
        // Debounces ID input. Each edit first cancels the pending check in beforeTextChanged, then
        // afterTextChanged posts a new one. The check therefore runs only once TIME_LISTEN (2000
        // ms) passes with no further edit, and never when the field is blank after trimming.
        lilID.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);
            }

            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString().trim())) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        });
    }

    @Override
    public void initData() {
        // mContext is set again because initData may run apart from onCreate.
        mContext = UpdateOwnerActivity.this;
        /**初始化加载框*/
        DialogUtil dialogUtil = new DialogUtil(mContext);
        // Shared by GetInfo, UpdateInfo and GetUserInfoByUserID. Each one shows it before its
        // request and dismisses it on every result path.
        mLoadingDialog = dialogUtil.loading();
        /**日期类*/
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        today = s.format(date);
        // mSubmitDialog covers image uploads only, so an upload and a data request can each show
        // their own dialog.
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(view);
        // mPhotoDialog closes when touched outside, with no other side effect.
        mPhotoIDs = "";
        /**存储图片*/
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();  //获取存储根文件夹路径
        mTempFolder = mPackagePath + "/tempImage/";  //缩放前存储路径
        mSaveFolder = mPackagePath + "/CyvovexImage/";  //缩放后存储路径
        //创建文件夹
        File tempImage = new File(mTempFolder);
        if (!tempImage.exists()) {
            tempImage.mkdirs();
        }
        File cyvovexImage = new File(mSaveFolder);
        if (!cyvovexImage.exists()) {
            cyvovexImage.mkdirs();
        }
        // Loads the current owner record, which also supplies the id that UpdateInfo later needs.
        // Saving before this finishes would send a null id.
        GetInfo getInfo = new GetInfo();
        getInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        /**获取规章*/
        url1 = getResources().getString(R.string.authorized_regulation);
        url2 = getResources().getString(R.string.authorized_doc);
        GetUrl getUrl = new GetUrl();
        // Runs in parallel with GetInfo on the thread pool. Until it returns, the two links keep
        // their resource defaults.
        getUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for confirmation, then opens the OCR camera for the card's front side. The photo is
     * written to a fresh temp path, and request code 1 sends the result to the front branch of
     * onActivityResult. The button labelled as confirm is attached as the negative button and
     * launches the camera, while the one labelled cancel does nothing.
     */
    private void ScanIDCardFront() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mContext);
        normalDialog.setTitle("拍摄身份证");
        normalDialog.setMessage("前去拍摄身份证正面,快速录入信息");
        normalDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UpdateOwnerActivity.this, CameraActivity.class);
                        // imageIndex is set again inside the click handler, because another path
                        // may have changed it while the dialog was open.
                        imageIndex = 1;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";  // 临时照片路径
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, mTempPath);
                        // The OCR license token and native mode are passed so the camera screen
                        // can run quality checks locally.
                        intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN, OCR.getInstance(mContext).getLicense());
                        intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                        startActivityForResult(intent, 1);
                    }
                });
        normalDialog.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Same flow as ScanIDCardFront, but for the back side. It uses request code 2 and imageIndex
     * 2, and no text is recognised afterwards.
     */
    private void ScanIDCardBack() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mContext);
        normalDialog.setTitle("拍摄身份证");
        normalDialog.setMessage("前去拍摄身份证背面");
        normalDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UpdateOwnerActivity.this, CameraActivity.class);
                        imageIndex = 2;
                        mTimeStr = DateUtil.getTimeStampByLocal();
                        mTempPath = mTempFolder + mTimeStr + ".jpg";  // 临时照片路径
                        mSavePath = mSaveFolder + mTimeStr + ".jpg";
                        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, mTempPath);
                        intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN, OCR.getInstance(mContext).getLicense());
                        intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                        startActivityForResult(intent, 2);
                    }
                });
        normalDialog.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * 扫描
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The returned content type must match the side that was requested. Otherwise
                    // the photo is neither uploaded nor recognised.
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE))) {
                        // The scaled copy is written to mSavePath for upload, and the unscaled
                        // temp file stays in place for the OCR call below.
                        ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                        new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        IDCardParams param = new IDCardParams();
                        param.setImageFile(new File(mTempPath));
                        // 设置身份证正反面
                        param.setIdCardSide("front");
                        // Recognition runs asynchronously alongside the upload. On success it
                        // overwrites the ID and name fields with what was read from the card, and
                        // on error it only logs.
                        OCR.getInstance(UpdateOwnerActivity.this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                            @Override
                            public void onResult(IDCardResult result) {
                                LogUtil.Log(result.toString());
                                userIDNum = result.getIdNumber().toString();
                                userName = result.getName().toString();
                                lilID.setInfoText(userIDNum);
                                lilName.setInfoText(userName);
                            }

                            @Override
                            public void onError(OCRError error) {
                                LogUtil.Log(error.getMessage());
                            }
                        });
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE))) {
                        ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                        new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The system camera wrote into mTempPath through mPhotoUri, so the temp file
                    // is the scaling source here.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    UpLoadImage upLoadImage = new UpLoadImage();
                    upLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:
                // A gallery pick has no temp file. The source path comes from MediaStore's DATA
                // column for the chosen URI, and mSavePath was already set when the picker opened.
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri uri = data.getData();
                    if (ValueUtils.isNotEmpty(uri)) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // 查询所选图片的文件路径
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            // Only the first row is read, since a single picked URI maps to one
                            // image.
                            cursor.moveToFirst();
                            // 根据列索引获取图片路径
                            String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                            // The cursor is closed before scaling starts. If the column returns no
                            // path, the pick is silently dropped.
                            cursor.close();
                            if (path != null) {
                                ImageUtil.scaleImage(new File(path), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                UpLoadImage upLoadImage = new UpLoadImage();
                                upLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
            case R.id.btnBack:
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.btnDone:
                // The ID is upper-cased so a trailing check character entered as lowercase x is
                // checked and sent as X.
                userIDNum = lilID.getInfoText().toUpperCase();
                userName = lilName.getInfoText();
                // Checks run in order and stop at the first failure: name present, name at least 2
                // characters, ID present, ID format valid, then all three images present. Only
                // when every check passes is UpdateInfo started.
                if (ValueUtils.isStrEmpty(userName)) {
                    ToastTool.toastByString(mContext, "请填写姓名");
                } else if (userName.length() < 2) {
                    ToastTool.toastByString(mContext, "姓名至少有2个字");
                } else if (ValueUtils.isStrEmpty(userIDNum)) {
                    ToastTool.toastByString(mContext, "请填写身份证号码");
                } else if (!ValueUtils.isValidUserIdentity(userIDNum)) {
                    ToastTool.toastByString(mContext, "身份证号码格式不正确");
                } else if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(businessAuthorizationLetter)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.ivIDFront:
            case R.id.lilID:
            case R.id.lilName:
                // The ID and name rows share this case, so tapping either one also starts a
                // front-side scan.
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivIDBack:
                imageIndex = 2;
                ScanIDCardBack();
                break;
            case R.id.ivAuthorize:
                imageIndex = 3;
                // The authorization letter is the only image offered through the camera/gallery
                // sheet, and imageIndex 3 routes its upload into businessAuthorizationLetter.
                mPhotoDialog.show();
                break;
            case R.id.llPage:
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("title", "管理办法");
                intent.putExtra("url", url1);
                // hastitlebar 1 is passed so the web screen shows its own title bar.
                intent.putExtra("hastitlebar", 1);
                startActivity(intent);
                break;
            case R.id.llDownLoad:
                String url = url2;
                Intent intent1 = new Intent();
                // Hands url2 to any app that can view it, such as a browser. This fails if no
                // installed app handles the URI.
                intent1.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent1.setData(content_url);
                startActivity(intent1);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                //获取图片存储文件夹路径, 进行初始化
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intentCameraFromLocal = new Intent(Intent.ACTION_PICK, null);
                intentCameraFromLocal.setType(IMAGE_UNSPECIFIED);
                startActivityForResult(intentCameraFromLocal, ADDLOCALPHOTO);
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();
                //获取图片存储文件夹路径, 进行初始化
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";  // 临时照片路径
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                //将图片转换为uri形式，用于进行权限认证
                File photoFile = new File(mTempPath);
                // The parent folder is recreated here in case it was removed after initData ran.
                if (!photoFile.exists()) {
                    photoFile.getParentFile().mkdirs();
                }
                // Below API 24 a plain file URI can be given to the camera app. From API 24 on,
                // exposing a file URI to another app throws, so a MediaStore content URI whose
                // DATA column points at mTempPath is inserted and used instead.
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(photoFile);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                //开启相机（进行拍照）
                Intent intentCameraFromCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the full-size photo to mPhotoUri, which resolves to
                // mTempPath, and returns no data of its own.
                intentCameraFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intentCameraFromCamera, ADDTAKEPHOTO);
                break;
            default:
                break;
        }
    }

    /**
     * Posted by the ID field's debounce on the static handler. It re-reads the field on the UI
     * thread and starts GetUserInfoByUserID only when the validator returns its exact valid-ID
     * message.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //身份证号输入停顿后校验，有效则查询车主信息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userIDNum = lilID.getInfoText();
                    // b starts empty, so a ParseException from the validator, or any other
                    // message, skips the lookup.
                    String b = "";
                    try {
                        b = IdCardVerificationUtils.idCardValidate(userIDNum);
                    } catch (ParseException e) {
                    }
                    if (b.equals("该身份证有效！")) {
                        GetUserInfoByUserID getUserInfoByUserID = new GetUserInfoByUserID();
                        getUserInfoByUserID.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    /**
     * 更新身份信息
     */
    private class UpdateInfo extends AsyncTask<String, Void, String> {
        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The auth header is built as token_type, a space, then access_token from the
            // user-info preferences. Missing values fall back to empty strings, which leaves just
            // a single space.
            SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                    Context.MODE_PRIVATE);
            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/individual-info" +
                    "/" + id;
            HttpUtil postHttp = new HttpUtil();
            // Stays null when the request throws, so onPostExecute shows the generic failure
            // toast.
            String resultStr = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("businessAuthorizationLetter", businessAuthorizationLetter);//将授权委托书作为参数
                jsonObject.put("idCardCode", userIDNum);
                jsonObject.put("ownerID", id);
                jsonObject.put("ownerName", userName);
                jsonObject.put("idCardFront", idCardFront);
                jsonObject.put("idCardBack", idCardBack);
                //参数
                LogUtil.Log("[更新信息]个人车主（修改）: " + url + ", 参数: " + jsonObject.toString());
                resultStr = postHttp.httpPut(url, jsonObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]个人车主（修改）-JSON数据: " + resultStr);
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                //进行判断
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                // Code 0 means success. Any other code shows the server's desc text instead.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                } else {
                    String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, msg);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * 获取当前用户车主信息
     */
    private class GetInfo extends AsyncTask<String, Void, String> {
        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                    Context.MODE_PRIVATE);
            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/owner-info";
            HttpUtil postHttp = new HttpUtil();
            String resultStr = null;
            try {
                // No query parameters are sent. The list exists only because httpGet takes one.
                ArrayList attributeValue = new ArrayList<>();
                resultStr = postHttp.httpGet(url, attributeValue, token_type + " " + access_token);
                //参数
                LogUtil.Log("[更新信息]车主详情: " + url + ", 参数: " + attributeValue.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]车主详情-JSON数据: " + resultStr);
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                //进行判断
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                if (code == 0) {
                    //取出基本信息
                    String baseStr = new JsonAnalysisTool().getStrValueByKey(result, "data");
                    userIDNum = new JsonAnalysisTool().getStrValueByKey(baseStr, "idCardCode");
                    id = new JsonAnalysisTool().getStrValueByKey(baseStr, "id");
                    userName = new JsonAnalysisTool().getStrValueByKey(baseStr, "ownerName");
                    businessAuthorizationLetter = new JsonAnalysisTool().getStrValueByKey(baseStr, "businessAuthorizationLetter");
                    idCardBack = new JsonAnalysisTool().getStrValueByKey(baseStr, "idCardBack");
                    idCardFront = new JsonAnalysisTool().getStrValueByKey(baseStr, "idCardFront");
                    // Fields filled here can be overwritten later by OCR results or by the
                    // ID-number lookup.
                    lilID.setInfoText(userIDNum);
                    lilName.setInfoText(userName);
                    ImageLoader.getInstance().displayImage(businessAuthorizationLetter, ivAuthorize);
                    ImageLoader.getInstance().displayImage(idCardBack, ivIDBack);
                    ImageLoader.getInstance().displayImage(idCardFront, ivIDFront);
                } else {
                    String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, msg);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * 获取Url信息
     */
    private class GetUrl extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/url";
            HttpUtil postHttp = new HttpUtil();
            String resultStr = null;
            try {
                ArrayList attributeValue = new ArrayList<>();
                resultStr = postHttp.httpPost(url, attributeValue);
                //参数
                LogUtil.Log("url地址: " + url + "参数: " + attributeValue.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("url地址-JSON数据: " + resultStr);
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                //解析json
                List<Map<String, Object>> listMap = new JsonAnalysisTool().getJsonToData(result, null, "data", UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
                //返回结果
                if (ValueUtils.isListNotEmpty(listMap)) {
                    // When several entries share a name, the last one in the list wins, because
                    // each match overwrites the previous value.
                    for (Map map1 : listMap) {
                        if (map1.get("name").toString().equals("授权管理办法")) {
                            url1 = map1.get("url").toString();
                        } else if (map1.get("name").toString().equals("授权委托书")) {
                            url2 = map1.get("url").toString();
                        }
                    }
                } else {
                    LogUtil.Log("没有获得url信息");
                }
            } else {
                LogUtil.Log("没有获得url信息");
            }
        }
    }

    /**
     * 根据身份证号获取车主信息
     */
    private class GetUserInfoByUserID extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            mLoadingDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/individual-owner/" + userIDNum.toUpperCase();
            HttpUtil postHttp = new HttpUtil();
            String resultStr = null;
            try {
                ArrayList attributeValue = new ArrayList<>();
                resultStr = postHttp.httpGet(url, attributeValue);
                //参数
                LogUtil.Log("根据身份证信息获取车主: " + url + "参数: " + attributeValue.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据身份证信息获取车主-JSON数据: " + resultStr);
            return resultStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (ValueUtils.isStrNotEmpty(jsonStr)) {
                // The raw data string is kept in individualOwnerInfo, while the parsed list
                // supplies the individual fields.
                String listMaps = new JsonAnalysisTool().getStrValueByKey(jsonStr, "data");
                List<Map<String, Object>> listMap = new JsonAnalysisTool().getJsonToData(jsonStr, null, "data",
                        IndividualJsonEntity.IndividualInfoJson, IndividualJsonEntity.IndividualInfoJson);
                //返回结果
                if (ValueUtils.isListNotEmpty(listMap)) {
                    individualOwnerInfo = listMaps;
                    lilName.setInfoText(listMap.get(0).get("ownerName").toString());
                    idCardFront = listMap.get(0).get("idCardFront").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardFront, ivIDFront);
                    idCardBack = listMap.get(0).get("idCardBack").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardBack, ivIDBack);
                } else {
                    // An empty list clears individualOwnerInfo but leaves fields that were already
                    // filled untouched.
                    individualOwnerInfo = "";
                    LogUtil.Log("没有符合的企业信息");
                }
            }
            // The dialog is dismissed even when the response is empty, with no message shown.
            mLoadingDialog.dismiss();
        }
    }

    /*上传图片*/
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // mSavePath is read when the background work starts, so a new capture begun before
            // then would upload the newer file.
            File file = new File(mSavePath);
            //上传图片
            String imageStr = ImageManager.UploadImage(file, today);
            return imageStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                //获取返回值
                Boolean succuss = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (succuss) {
                    String fileName = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    switch (imageIndex) {
                        case 1:
                            // The local scaled copy is shown through a file URI, so the view
                            // updates without downloading the uploaded image.
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDFront);
                            idCardFront = fileName;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivAuthorize);
                            businessAuthorizationLetter = fileName;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDBack);
                            idCardBack = fileName;
                            break;
                        default:
                            break;
                    }
                } else {
                    // The server's info text is appended to the failure message. The field value
                    // from earlier stays in place.
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // Dismissed on every path, including an empty response.
            mSubmitDialog.dismiss();
        }
    }

}
