/*
 * Collects a vehicle owner's identity details for a carrier registration flow: name, ID number,
 * photos of both sides of the ID card and an authorization letter image, then forwards them as a
 * JSON string to the trailer or driver screen. Tapping the card or the name and ID rows launches
 * an OCR camera, while the authorization slot uses the system camera or the gallery. Each picture
 * is compressed from a temporary file into a save file, uploaded by UpLoadImage, and its server
 * path is stored in the slot chosen by imageIndex. Typing a valid ID number triggers, after a
 * two-second pause, a lookup that can fill in an owner already known to the server. initLayout
 * must run before initClick and initData, since both use views it looks up.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and routes by view id in onClick.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlTitleLayout;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;

    private ImageView ivIDFront;
    private ImageView ivIDBack;
    private Button btnBack;
    private Button btnDone;
    private ListItemLayout lilName;
    private ListItemLayout lilID;
    private ImageView ivAuthorize;
    private RelativeLayout llPage;
    private RelativeLayout llDownLoad;

    private Dialog mLoadingDialog;
    private Dialog mPhotoDialog;
    private Dialog mSubmitDialog;
    private View mPhotoView;
    private TextView tvTakePhoto;
    private TextView tvLocalPhoto;
    private TextView tvCancelPhoto;

    private TextView tvTextChatAddPhoto;

    /**
     * Request codes 10 and 11 are for the system camera and gallery; they must stay distinct from
     * 1 and 2, which onActivityResult treats as the OCR camera's front and back results.
     */
    private final int ADDTAKEPHOTO = 10; //拍照参数
    private final int ADDLOCALPHOTO = 11; // 相册读取参数
    /**
     * Below API 24 this is a file Uri; from API 24 it is a MediaStore content Uri whose DATA
     * column points at mTempPath, so the camera still writes there.
     */
    private Uri mPhotoUri; //拍照保存URI
    /**
     * Raw capture written by the camera; scaleImage reads it and writes a compressed, watermarked
     * copy to mSavePath, which is the file actually uploaded.
     */
    private String mTempPath; // 临时文件
    private String mSavePath; // 压缩文件
    private String mSaveFolder; //保存的文件夹路径
    private String mTempFolder; //缓存的文件夹路径
    private String mPackagePath; //包的路径
    /**
     * Local timestamp used as the file name, so the temp and save files of one capture share a
     * name, e.g. 1700000000.jpg in both folders.
     */
    private long mTimeStr;
    private String bankName;
    private String bankNO;
    private String mPhotoIDs = ""; //图片id组
    private boolean picRar = false; //是否压缩图片

    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Static and shared by all instances; the debounce runnable is posted here and must be removed
     * in onDestroy.
     */
    private static Handler handler = new Handler();
    private Bundle bundle;
    /**
     * 1 = ID front, 2 = ID back, 3 = authorization letter. UpLoadImage reads it when the upload
     * finishes, not when it starts, to decide which field and ImageView receive the result.
     */
    private int imageIndex = 1; // 图片位置
    private String userIDNum;
    private String userName;
    /**
     * These three hold server file paths from uploads or from the owner lookup; all three must be
     * non-empty before Next proceeds.
     */
    private String idCardFront;
    private String idCardBack;
    private String businessAuthorizationLetter;
    /**
     * Upload date in yyyy-MM-dd form, computed once in initData and passed with every upload.
     */
    private String today;
    /**
     * Debounce delay in milliseconds between the last keystroke in the ID field and the owner
     * lookup.
     */
    private long TIME_LISTEN = 2000;
    /**
     * url1 is the regulation page and url2 the authorization document; both start from string
     * resources and are replaced by GetUrl if the server returns matching entries.
     */
    private String url1;
    private String url2;
    /**
     * Raw "data" JSON of an owner found by ID lookup. When non-empty, Next forwards it unchanged
     * instead of building a new object; it is null at first and set to "" after a lookup finds
     * nothing.
     */
    private String individualOwnerInfo; //车主信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, so they are ready for any code
        // that runs inside it.
        this.setContentView(R.layout.activity_user_info);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // Without this, a lookup queued on the static handler could still fire after the activity
        // is gone and touch its views.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) this.findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) this.findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) this.findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) this.findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("车主信息");
    }

    @Override
    public void initLayout() {
        ivIDFront = (ImageView)findViewById(R.id.ivIDFront);
        ivIDBack = (ImageView)findViewById(R.id.ivIDBack);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnDone = (Button)findViewById(R.id.btnDone);
        lilName = (ListItemLayout) findViewById(R.id.lilName);
        lilID = (ListItemLayout)findViewById(R.id.lilID);
        ivAuthorize = (ImageView)findViewById(R.id.ivAuthorize);
        llPage = (RelativeLayout) findViewById(R.id.llPage);
        llDownLoad = (RelativeLayout) findViewById(R.id.llDownLoad);

        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null); //动态显示拍摄界面
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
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
        lilID.setOnClickListener(this);
        lilName.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        // Debounce: every edit first cancels the queued runnable, then afterTextChanged requeues
        // it 2000 ms later if the text is not blank. Typing 18 digits quickly gives one lookup, 2
        // s after the last digit, and clearing the field leaves nothing queued.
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
                if (!"".equals(s.toString().trim())) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        });
    }

    /**
     * 延迟线程，看是否还有下一个字符输入
     */
    private Runnable runnable = new Runnable(){

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userIDNum = lilID.getInfoText();
                    try {
                        String flag = IdCardVerificationUtils.idCardValidate(userIDNum);
                        if (flag.equals("该身份证有效！")){
                            //根据身份证号获取车主信息
                            new GetUserInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } catch (ParseException e) {
                    }
                }
            });
        }
    };

    @Override
    public void initData() {
        mContext = this;
        // Loading dialog for the lookup, upload dialog for image uploads, and a half-translucent
        // sheet holding the camera, gallery and cancel options inflated in initLayout.
        mLoadingDialog = new DialogUtil(mContext).loading();
        bundle = this.getIntent().getExtras();
        //获取当前时间
        Date timeNow = Calendar.getInstance().getTime(); //获取当前时间
        SimpleDateFormat nowSdf = new SimpleDateFormat("yyyy-MM-dd");
        today = nowSdf.format(timeNow);

        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        mPhotoIDs = "";
        // Temp and save folders sit under the app's package path and are created up front so the
        // camera and scaleImage can write into them; the mkdirs results are not checked.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix(); //包路径
        mTempFolder = mPackagePath + "/tempImage/" ; //缓冲文件夹
        mSaveFolder = mPackagePath + "/CyvovexImage/" ; //保存文件夹
        // 生成文件夹
        File nTempFolder = new File(mTempFolder);
        if (!nTempFolder.exists())
            nTempFolder.mkdirs();
        File nSaveFolder = new File(mSaveFolder);
        if (!nSaveFolder.exists())
            nSaveFolder.mkdirs();
        if (DEBUG){
            lilID.setInfoText("652705199107242872");
            lilName.setInfoText("test");
            idCardFront = "TEST123";
            idCardBack = "TEST123";
        }
        // Resource defaults, so the regulation and document links still work if GetUrl fails or
        // returns no matching names.
        url1 = getResources().getString(R.string.authorized_regulation);
        url2 = getResources().getString(R.string.authorized_doc);
        //先拿到服务器的url
        new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 扫描身份证
     */
    private void ScanIDCardFront (){
        // 弹出提示 是否对身份证正面拍照
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证正面,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Intent intent = new Intent(UserInfoActivity.this, CameraActivity.class);
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg"; // 临时文件
                mSavePath = mSaveFolder + mTimeStr + ".jpg"; // 期望保存的路径
                intent.putExtra("outputFilePath",
                        mTempPath);
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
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
     * 扫描身份证
     */
    private void ScanIDCardBack (){
        // 弹出提示 是否对身份证背面拍照
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄身份证");
        builder.setMessage("前去拍摄身份证背面");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Intent intent = new Intent(UserInfoActivity.this, CameraActivity.class);
                imageIndex = 2;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg"; // 临时文件
                mSavePath = mSaveFolder + mTimeStr + ".jpg"; // 期望保存的路径
                intent.putExtra("outputFilePath",
                        mTempPath);
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // The echoed contentType must match the side requested. The upload uses the
                // compressed mSavePath file while recognition reads the uncompressed mTempPath
                // capture, so both files are needed here.
                if (resultCode == Activity.RESULT_OK && "IDCardFront".equals(data.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(
                                    mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // 以下代码进行识别身份证,正面
                    // 设置相关参数
                    IDCardParams param = new IDCardParams();
                    param.setImageFile(new File(mTempPath)); // 图片路径
                    param.setIdCardSide("front"); //身份证正反面类别 front:正面 back:反面
                    // 调用身份证识别服务
                    OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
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
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && "IDCardBack".equals(data.getStringExtra("contentType"))) {

                    ImageUtil.scaleImage(new File(mTempPath), new File(
                                    mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Reached only from the photo sheet, which only the authorization tap opens, so
            // imageIndex is 3 and the upload fills the letter slot.
            case ADDTAKEPHOTO: // 拍照结束后返回的结果
                if (resultCode == Activity.RESULT_OK) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(
                                    mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality,
                            true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // The picked image's content Uri is resolved to a file path through the MediaStore
            // DATA column and compressed straight from there into mSavePath; mTempPath is not
            // used. If the intent, Uri, cursor or path is missing, nothing is uploaded and no
            // message is shown.
            case ADDLOCALPHOTO: // 从相册选择结束后返回的结果
                if (resultCode == Activity.RESULT_OK) {
                    if (ValueUtils.isNotEmpty(data)) {
                        Uri uri = data.getData();
                        if (ValueUtils.isNotEmpty(uri)) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                            if (ValueUtils.isNotEmpty(cursor)) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(proj[0]);
                                String localPath = cursor.getString(columnIndex);
                                cursor.close();
                                if (localPath != null) {
                                    ImageUtil.scaleImage(new File(localPath), new File(
                                            mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        switch (v.getId()){
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.ivIDFront: //扫描身份证正面
            // Tapping the name or ID row also opens the front-side scan prompt instead of an
            // editor.
            case R.id.lilID:
            case R.id.lilName: // 点击姓名/身份证也进行扫描
                //扫描身份证
                imageIndex = 1;
                ScanIDCardFront();
                break;
            case R.id.ivIDBack: //扫描身份证反面
                imageIndex = 2;
                ScanIDCardBack();
                break;
            case R.id.btnBack: //返回上级
                finish();
                break;
            case R.id.btnDone: //点击下一步
                // Uppercased so a lowercase x check digit matches. Checks run in order: name
                // present and at least 2 characters, ID present and well formed, all three uploads
                // present; the first failure shows a toast and stops.
                userIDNum = lilID.getInfoText().toUpperCase();
                userName = lilName.getInfoText();
                if (ValueUtils.isStrEmpty(userName)){
                    ToastTool.toastByString(mContext, "请填写姓名");
                    return;
                }else if(userName.length() < 2){
                    ToastTool.toastByString(mContext, "姓名至少有2个字");
                    return;
                }
                if (ValueUtils.isStrEmpty(userIDNum)){
                    ToastTool.toastByString(mContext, "请填写身份证号码");
                    return;
                } else if (!ValueUtils.isValidUserIdentity(userIDNum)){ //身份证号码格式不正确
                    ToastTool.toastByString(mContext, "身份证号码格式不正确");
                    return;
                }
                if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(businessAuthorizationLetter)){
                    ToastTool.toastByString(mContext, "请上传扫描件");
                    return;
                }
                // An existing owner found by ID lookup is forwarded as the server's JSON;
                // otherwise a new object is built from the fields on screen.
                if (ValueUtils.isStrNotEmpty(individualOwnerInfo)){ //车主是否存在
                    // Bundle.getInt returns 0 for a missing key, so a bundle without
                    // whetherTrailer also goes to the trailer screen; any other value skips
                    // straight to the driver screen.
                    if (bundle.getInt("whetherTrailer") == 0){ //如果绑定挂车
                        Intent intent = new Intent(mContext, TrailerInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("individualOwnerInfo", individualOwnerInfo); //车主信息
                        startActivity(intent);
                    } else{ //非绑定挂车，直接跳到司机信息
                        Intent intent = new Intent(mContext, DriverInfoActivity.class);
                        intent.putExtras(bundle);
                        // Empty because no trailer step was taken on this path.
                        intent.putExtra("semitrailerIDs", "");
                        intent.putExtra("individualOwnerInfo", individualOwnerInfo); //车主信息
                        startActivity(intent);
                    }
                }
                else{
                    //拼写信息--传递下一个页面 车主信息
                    JSONObject objectInfo = new JSONObject();
                    try {
                        objectInfo.put("businessAuthorizationLetter", businessAuthorizationLetter);
                        objectInfo.put("idCardBack", idCardBack);
                        objectInfo.put("idCardCode", userIDNum);
                        objectInfo.put("idCardFront", idCardFront);
                        objectInfo.put("ownerName", userName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bundle.getInt("whetherTrailer") == 0){ //如果绑定挂车
                        Intent intent = new Intent(mContext, TrailerInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("individualOwnerInfo", objectInfo.toString());
                        startActivity(intent);
                    } else{ //非绑定挂车，直接跳到司机信息
                        Intent intent = new Intent(mContext, DriverInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("semitrailerIDs", "");
                        intent.putExtra("individualOwnerInfo", objectInfo.toString());
                        startActivity(intent);
                    }
                }

                break;
            case R.id.ivAuthorize: //扫描授权证件图片
                // Marks the authorization slot before showing the sheet, so whichever of camera or
                // gallery is chosen uploads into businessAuthorizationLetter.
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.llPage:
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("title", "管理办法");
                intent.putExtra("url", url1);
                intent.putExtra("hastitlebar", 1);
                startActivity(intent);
                break;
            // Hands url2 to any app that handles ACTION_VIEW, usually a browser, to open or
            // download the document.
            case R.id.llDownLoad:
                String url = url2;
                Intent intentDownLoad = new Intent();
                intentDownLoad.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intentDownLoad.setData(content_url);
                startActivity(intentDownLoad);
                break;
            case R.id.tvTakePhoto: // 点击拍照
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File filePath = new File(mTempPath);
                if (!filePath.exists()) {
                    // 生成文件夹
                    filePath.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(filePath);
                }else{
                    ContentValues cv = new ContentValues(1);
                    cv.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    cv);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intentImage = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intentImage.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                this.startActivityForResult(intentImage, ADDTAKEPHOTO);
                break;
            // Only mSavePath is prepared here; the source file path comes from the picker's result
            // in onActivityResult.
            case R.id.tvLocalPhoto: // 点击本地相册
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                //采用startActivityForResult的方式来启动一个系统程序
                Intent intentPhoto = new Intent(
                        "android.intent.action.PICK");

                intentPhoto.setType("image/*"); //选择图片

                //取得相片后返回本画面
                this.startActivityForResult(intentPhoto, ADDLOCALPHOTO);
                break;

            case R.id.tvCancelPhoto: //取消图片上传
                mPhotoDialog.dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * 根据身份证获取车主信息
     */
    private class GetUserInfoByUserID extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonData = null;
            HttpUtil http = new HttpUtil();
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/individual-owner/" + userIDNum.toUpperCase();

            try {
                ArrayList params_http = new ArrayList<>();
                jsonData = http.httpGet(url, params_http);
                LogUtil.Log("根据身份证信息获取车主: " + url + "参数: " + params_http.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("根据身份证信息获取车主-JSON数据: " + jsonData);

            return jsonData;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            // On a non-empty list, stores the raw "data" string, fills the name and sets both ID
            // card paths so Next passes without uploading them again; the authorization letter is
            // not filled and still has to be uploaded. The loading dialog is dismissed in every
            // case.
            if (ValueUtils.isStrNotEmpty(jsonData)) {
                String dataInfo = new JsonAnalysisTool().getStrValueByKey(jsonData, "data");
                //读取list
                List<Map<String, Object>> infoData = new JsonAnalysisTool().getJsonToData(jsonData, null, "data",
                        IndividualJsonEntity.IndividualInfoJson, IndividualJsonEntity.IndividualInfoJson);
                if (ValueUtils.isListNotEmpty(infoData)) {
                    individualOwnerInfo = dataInfo;
                    lilName.setInfoText(infoData.get(0).get("ownerName").toString());
                    // The regex removes escaping backslashes before slashes, e.g. a\/b.jpg becomes
                    // a/b.jpg, so ImageLoader gets a usable address.
                    idCardFront = infoData.get(0).get("idCardFront").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardFront, ivIDFront);
                    idCardBack = infoData.get(0).get("idCardBack").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(idCardBack, ivIDBack);
                } else {
                    LogUtil.Log("没有符合的企业信息");
                    individualOwnerInfo = "";
                }
            }
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Fetches the link list with an HTTP POST with no parameters and runs without a loading
     * dialog. Items named for the regulation replace url1 and items named for the authorization
     * letter replace url2; other names are ignored, and on failure both keep their resource
     * defaults.
     */
    private class GetUrl extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String jsonData = null;
            HttpUtil http = new HttpUtil();
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/url" ;

            try {
                ArrayList params_http = new ArrayList<>();
                jsonData = http.httpPost(url, params_http);
                LogUtil.Log("url地址: " + url + "参数: " + params_http.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("url地址-JSON数据: " + jsonData);

            return jsonData;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) {
                //读取list
                List<Map<String, Object>> urlData = new JsonAnalysisTool().getJsonToData(jsonData, null, "data",
                        UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
                if (ValueUtils.isListNotEmpty(urlData)) {
                    for (Map<String, Object> item : urlData){
                        if (item.get("name").toString().equals("授权管理办法")){
                            url1 = item.get("url").toString();
                        } else if (item.get("name").toString().equals("授权委托书")){
                            url2 = item.get("url").toString();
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
     * 图像上传
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            //执行上传
            File forImagePath = new File(mSavePath);
            return ImageManager.UploadImage(forImagePath, today);
        }

        @Override
        protected void onPostExecute(String resDatas) {
            if (ValueUtils.isStrNotEmpty(resDatas)) {
                //获取上传图片返回的信息：是否成功;文件路径
                boolean isSuccess = new JsonAnalysisTool().getBoolValueByKey(resDatas, "succuss");
                if (isSuccess){ //上传成功
                    String downloadPath = new JsonAnalysisTool().getStrValueByKey(resDatas, "filePath");
                    switch (imageIndex){
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDFront);
                            idCardFront = downloadPath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDBack);
                            idCardBack = downloadPath;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivAuthorize);
                            businessAuthorizationLetter = downloadPath;
                            break;
                    }

                }else{ //上传失败
                    String failureReason = new JsonAnalysisTool().getStrValueByKey(resDatas, "info");
                    ToastTool.toastByString(mContext,"上传失败" +failureReason );
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // Dismissed whatever the outcome, so the upload dialog never stays on screen after a
            // finished task.
            mSubmitDialog.dismiss();
        }

    }
}
