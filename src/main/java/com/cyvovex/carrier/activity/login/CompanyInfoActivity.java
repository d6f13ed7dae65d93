/*
 * Collects an enterprise vehicle owner's details and two scans, the business licence and the
 * authorization letter, then hands them to the trailer or driver step. Typing a unified social
 * credit code starts a delayed server lookup. A match fills the name and licence image and keeps
 * the server's owner JSON in enterpriseOwnerInfo. Scanning the licence with the OCR camera uploads
 * the picture and fills the form from the recognized fields. Every picture, whether from the scan,
 * the camera or the gallery, is scaled into mSavePath and then sent by UpLoadImage, which uses
 * imageIndex to pick the field that receives the returned file path.
 */
package com.cyvovex.carrier.activity.login;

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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.CompanyJsonEntity;
import com.cyvovex.common.json.UrlJsonEntity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司信息页面
 */
public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private LinearLayout llTitleLeft;
    private RelativeLayout rlTitleLayout;

    private ListItemLayout etCompanyBank;
    private ListItemLayout etCompanyBankNo;
    private ListItemLayout etCompanyID;
    private ListItemLayout etCompanyName;
    private ListItemLayout lilContact;
    private Button btnBack;
    private Button btnDone;
    private ImageView ivIDFront;
    private ImageView ivAuthorize;
    private RelativeLayout llDownLoad;
    private RelativeLayout llPage;

    /**
     * 相机系统
     */
    private final int ADDTAKEPHOTO = 10;            //拍照添加
    /**
     * Request codes for the camera and the gallery. The licence scan uses request code 1, so both
     * values must stay different from 1 for onActivityResult to route each result correctly.
     */
    private final int ADDLOCALPHOTO = 11;           //本地相册

    private Uri mPhotoUri;                          //拍照路径
    /**
     * One timestamp names both copies of a picture. For example, stamp 12345 gives
     * tempImage/12345.jpg and CyvovexImage/12345.jpg.
     */
    private long mTimeStr;                          //时间戳
    private String mPackagePath;                    //图片路径头
    private String mTempPath;                       //临时路径
    /**
     * Holds the scaled, watermarked copy that UpLoadImage reads. Each capture path sets it before
     * starting a picker, and writes the file before the upload task starts.
     */
    private String mSavePath;                       //保存路径
    private String mTempFolder;                     //临时图片文件夹
    private String mSaveFolder;                     //图片保存文件夹
    private String mPhotoIDs = "";                  //附件ID

    private View mPhotoView;                        //相机布局
    private TextView tvTakePhoto;                   //拍照添加
    private TextView tvLocalPhoto;                  //本地相册
    private TextView tvCancelPhoto;                 //取消拍照

    /**
     * 图片处理系统
     */
    private boolean picRar = false;                 //是否压缩
    private Dialog mSubmitDialog;                   //上传等待
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;  //请求码

    /**
     * 业务系统
     */
    private String companyID;                                   //手动输入的公司编号
    /**
     * Start as resource defaults in initData. GetUrl replaces either one only when the server
     * lists it by name.
     */
    private String url1, url2;                                  //管理办法与授权委托书的url
    /**
     * Is non-empty only after a successful lookup. btnDone either forwards this server JSON or
     * builds a new one from the form.
     */
    private String enterpriseOwnerInfo;                         //根据统一社会信用代码查询的公司信息
    private String contact, userName, userIDNum, userPhone;      //联系人,公司名称,统一社会信用代码,手机号
    private String bankName, bankNO;
    /**
     * Filled either by the lookup (a server URL) or by a licence upload (the returned filePath).
     * btnDone refuses to continue while this or the authorization letter path is empty.
     */
    private String tradingCertificate;                  //营业执照影像件地址
    private String businessAuthorizationLetter;         //企业授权委托书影像件地址
    private String today;                               //当前日期
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_company_info);
        mContext = this;
        // The content view and mContext are set before super.onCreate runs, so any view lookup or
        // context use it triggers already finds them.
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // The handler is static and outlives this activity. Removing the pending lookup keeps it
        // from running after destroy, when it would read etCompanyID and show mLoadingDialog.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("车主信息");
    }

    @Override
    public void initLayout() {
        //公司信息
        ivIDFront = (ImageView) findViewById(R.id.ivIDFront);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnDone = (Button) findViewById(R.id.btnDone);
        etCompanyBank = (ListItemLayout) findViewById(R.id.etCompanyBank);
        etCompanyBankNo = (ListItemLayout) findViewById(R.id.etCompanyBankNo);
        etCompanyID = (ListItemLayout) findViewById(R.id.etCompanyID);
        etCompanyName = (ListItemLayout) findViewById(R.id.etCompanyName);
        lilContact = (ListItemLayout) findViewById(R.id.lilContact);
        ivAuthorize = (ImageView) findViewById(R.id.ivAuthorize);
        llPage = (RelativeLayout) findViewById(R.id.llPage);
        llDownLoad = (RelativeLayout) findViewById(R.id.llDownLoad);

        //相机
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        ivIDFront.setOnClickListener(this);
        ivAuthorize.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        llPage.setOnClickListener(this);
        llDownLoad.setOnClickListener(this);
        // Tapping the code or name rows opens the same licence scan prompt as tapping the licence
        // image, so all three routes go through OCR.
        etCompanyID.setOnClickListener(this);
        etCompanyName.setOnClickListener(this);

        //相机
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        etCompanyID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                // Each edit cancels the pending lookup, and afterTextChanged posts a fresh one.
                // The query therefore runs only after TIME_LISTEN ms with no edits. Blank text
                // leaves nothing posted. The owner found for the old code no longer applies.
                handler.removeCallbacks(runnable);
                enterpriseOwnerInfo = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((!"".equals(s.toString().trim()))) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        });
    }


    private Dialog mLoadingDialog;  //等待加载框
    /**
     * Debounce delay in milliseconds. If the last key is typed at time t, the lookup runs at
     * t+2000 unless another edit removes it first.
     */
    private long TIME_LISTEN = 2000;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates it.
     * It is shared by every instance, and removeCallbacks keeps at most one lookup pending.
     */
    private static Handler handler = new Handler();
    //输入停止后按统一社会信用代码查询车主信息
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The field read and the task start run on the UI thread, where AsyncTask requires
            // execute calls to be made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userIDNum = etCompanyID.getInfoText();
                    // Partial or malformed codes fail this check, so only a complete valid code
                    // reaches the server.
                    if (ValueUtils.isValidUnifiedSocialCreditIdentifier(userIDNum)) {
                        // THREAD_POOL_EXECUTOR runs the lookup alongside GetUrl or an upload
                        // instead of queuing behind them on the serial executor.
                        new GetCompanyInfoByCertificateCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    /**
     * 根据统一社会信用代码获取车主信息
     */
    private class GetCompanyInfoByCertificateCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // mLoadingDialog is created in initData, so a lookup can only start after initData has
            // run.
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the shared userIDNum when the task runs and uppercases it for the path. For
            // example, a code ending in "t" is requested ending in "T".
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/enterprise-owner"
                    + "/" + userIDNum.toUpperCase();

            HttpUtil hu = new HttpUtil();
            String info = null;

            try {
                ArrayList params1 = new ArrayList<>();

                // Any exception is caught and only logged. info then stays null, so onPostExecute
                // skips parsing and just closes the loading dialog.
                info = hu.httpGet(url, params1);
                LogUtil.Log("根据统一社会信用代码获取车主: " + url + "参数: " + params1.toString());


            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("根据统一社会信用代码获取车主-JSON数据: " + info);
            return info;
        }

        @Override
        protected void onPostExecute(final String result) {

            if (ValueUtils.isStrNotEmpty(result)) {
                // Keeps the raw "data" JSON string so that btnDone can forward it unchanged.
                String enterpriseOwnerJson = new JsonAnalysisTool().getStrValueByKey(result, "data");
                String jsonName = "data";
                List<Map<String, Object>> data = new JsonAnalysisTool()
                        .getJsonToData(result, null, jsonName, CompanyJsonEntity.EnterpriseOwnerJson,
                                CompanyJsonEntity.EnterpriseOwnerJson);
                if (ValueUtils.isListNotEmpty(data)) {
                    enterpriseOwnerInfo = enterpriseOwnerJson;
                    // Only the first matching record is used.
                    etCompanyName.setInfoText(data.get(0).get("ownerName").toString());
                    tradingCertificate = data.get(0).get("tradingCertificate").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(tradingCertificate, ivIDFront);
                } else {
                    // An empty value marks that no registered owner was found, and btnDone then
                    // builds the owner JSON from the form. A failed request skips this whole block;
                    // the edit that started it has already cleared the value.
                    enterpriseOwnerInfo = "";
                    LogUtil.Log("没有符合的企业信息");
                }

            }
            // Runs on every outcome, including a null response, so the loading dialog never stays
            // open.
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        mContext = this;

        // Two separate dialogs: this one covers the owner lookup, and mSubmitDialog covers picture
        // uploads.
        mLoadingDialog = new DialogUtil(mContext).loading();

        Date date = Calendar.getInstance().getTime();
        //当前日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted as yyyy-MM-dd and passed to ImageManager.UploadImage with every file.
        today = simpleDateFormat.format(date);

        mSubmitDialog = new DialogUtil(mContext).upload();

        //相机
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";
        //文件夹
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        // Both folders sit under the package path prefix and are created once here. tvTakePhoto
        // still creates the temp file's parent before handing it to the camera.
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        //临时文件夹
        File tempFolder = new File(mTempFolder);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        //保存文件夹
        File saveFolder = new File(mSaveFolder);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        // The extras are forwarded whole to the next step, and btnDone reads whetherTrailer from
        // them.
        bundle = getIntent().getExtras();


        // When DEBUG is set, the form starts with fixed sample values for contact, code and name.
        if (DEBUG) {
            lilContact.setInfoText("李四");
            etCompanyID.setInfoText("91530100000000000T");
            etCompanyName.setInfoText("TEST1");
        }


        //请求url
        url1 = getResources().getString(R.string.authorized_regulation);
        // These are fallbacks. If GetUrl fails or lacks an entry, the pages open these resource
        // URLs.
        url2 = getResources().getString(R.string.authorized_doc);

        // GetUrl's onPostExecute runs after these assignments, so any server URL replaces the
        // defaults set just above.
        new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Dialog mPhotoDialog;                        //相机对话框


    /**
     * 扫描营业执照
     */
    private void ScanComID() {

        // The negative button carries the confirm label and starts the camera. The positive one
        // has an empty listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄营业执照");
        builder.setMessage("前去拍摄营业执照,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(CompanyInfoActivity.this, CameraActivity.class);
                // Routes the coming upload to tradingCertificate and ivIDFront.
                imageIndex = 1;

                mTimeStr = DateUtil.getTimeStampByLocal();
                // The OCR camera writes its picture to the temp path. onActivityResult later
                // scales it into the save path.
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, mTempPath);
                // Gives the camera the OCR SDK's license token with native mode turned on.
                intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN, OCR.getInstance(mContext).getLicense());
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                // The content type comes back in the result and is checked in case 1 before any
                // processing.
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, "general");
                // Request code 1 sends the result to the licence branch of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    private int imageIndex = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only an OK result whose content type comes back as "general" goes on. A cancelled
            // scan changes nothing.
            case 1: //营业执照扫描
                // 识别成功回调
                if (resultCode == RESULT_OK && "general".equals(data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE))) {

                    // scaleImage runs synchronously here and must finish first, because
                    // UpLoadImage opens mSavePath in the background.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                    // The upload and the OCR request run at the same time. The upload sets
                    // tradingCertificate, and OCR fills the text fields.
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // 设置 ocr模版，模版选择请注意与接口类型匹配
                    OcrRequestParams param = new OcrRequestParams();

                    // OCR reads the unscaled temp file, not the watermarked copy.
                    param.setImageFile(new File(mTempPath));

                    OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {

                        @Override
                        public void onResult(OcrResponseResult result) {
                            // Each value is nested two levels deep, e.g.
                            // {"words_result":{"社会信用代码":{"words":"X"}}} gives userIDNum "X". The
                            // legal representative and company name are read the same way.
                            LogUtil.Log(result.getJsonRes());

                            String numberJson = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
                            String numberResult = new JsonAnalysisTool().getStrValueByKey(numberJson, "社会信用代码");
                            String legalResult = new JsonAnalysisTool().getStrValueByKey(numberJson, "法人");
                            String nameResult = new JsonAnalysisTool().getStrValueByKey(numberJson, "单位名称");
                            userIDNum = new JsonAnalysisTool().getStrValueByKey(numberResult, "words");
                            contact = new JsonAnalysisTool().getStrValueByKey(legalResult, "words");
                            userName = new JsonAnalysisTool().getStrValueByKey(nameResult, "words");

                            // Overwrites whatever the user had typed in contact, code and name.
                            lilContact.setInfoText(contact);
                            etCompanyID.setInfoText(userIDNum);
                            etCompanyName.setInfoText(userName);

                        }

                        @Override
                        public void onError(OCRError error) {
                            // A recognition error is only logged. The form keeps its values, and
                            // the upload started above still proceeds.
                            LogUtil.Log(error.getMessage());
                        }
                    });

                }
                break;
            // The camera wrote to mPhotoUri, which points at mTempPath. The picture is then scaled
            // into mSavePath and uploaded under the current imageIndex.
            case ADDTAKEPHOTO://拍照添加
                if (resultCode == RESULT_OK) {

                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);

                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO://本地相册添加
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri uri = data.getData();
                    if (ValueUtils.isNotEmpty(uri)) {
                        // Turns the picked content URI into a file path through MediaStore's DATA
                        // column. If the cursor or the path is null, nothing is uploaded and no
                        // message is shown.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri
                                , filePathColumn, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String imagePath = cursor.getString(columnIndex);
                            // The cursor is closed as soon as the path string has been read.
                            cursor.close();
                            if (imagePath != null) {
                                // The gallery's own file is the source. mSavePath was set when the
                                // gallery option was tapped.
                                ImageUtil.scaleImage(new File(imagePath), new File(mSavePath), rarPicWidth,
                                        Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.ivIDFront:
            case R.id.etCompanyName:
            case R.id.etCompanyID:
                // Set before the prompt, so imageIndex stays 1 even if the prompt is cancelled.
                imageIndex = 1;
                ScanComID();
                break;
            case R.id.ivAuthorize://上传授权委托书
                // Routes the next upload to businessAuthorizationLetter and ivAuthorize. The photo
                // dialog then offers the camera or the gallery.
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.btnDone://下一步
                // Uppercasing makes lowercase input validate and submit the same way the lookup
                // requests it.
                userIDNum = etCompanyID.getInfoText().toUpperCase();
                userName = etCompanyName.getInfoText();

                // Checks run in order (name, then code, then scans), and each failure shows a
                // toast and returns. For example, the name "A" passes the empty check but fails
                // the two-character check.
                if (ValueUtils.isStrEmpty(userName)) {
                    ToastTool.toastByString(mContext, "请填写企业名称");
                    return;
                }
                if (userName.length() < 2) {
                    ToastTool.toastByString(mContext, "企业名称至少有2个字");
                    return;
                }

                if (ValueUtils.isStrEmpty(userIDNum)) {
                    ToastTool.toastByString(mContext, "请填写统一社会信用代码");
                    return;
                }
                if (!ValueUtils.isValidUnifiedSocialCreditIdentifier(userIDNum)) {
                    ToastTool.toastByString(mContext, "请检查统一社会信用代码是否正确");
                    return;
                }

                // Both scans must have server paths. The licence path can come from the lookup
                // instead of an upload.
                if (ValueUtils.isStrEmpty(tradingCertificate) || ValueUtils.isStrEmpty(businessAuthorizationLetter)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                    return;
                }

                // A found owner's server JSON is forwarded as is. Otherwise, the else branch
                // builds a new owner JSON from the form fields and the uploaded paths.
                if(ValueUtils.isStrNotEmpty(enterpriseOwnerInfo)){
                    // Bundle.getInt returns 0 for a missing key, so a bundle without
                    // whetherTrailer also goes to the trailer step.
                    if (bundle.getInt("whetherTrailer") == 0) {
                        intent = new Intent(mContext, TrailerInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("enterpriseOwnerInfo", enterpriseOwnerInfo);
                        startActivity(intent);

                    }else {
                        intent = new Intent(mContext, DriverInfoActivity.class);
                        intent.putExtras(bundle);
                        // The driver step receives an empty semitrailer list because the trailer
                        // step is skipped.
                        intent.putExtra("semitrailerIDs", "");
                        intent.putExtra("enterpriseOwnerInfo", enterpriseOwnerInfo);
                        startActivity(intent);

                    }

                }else {
                    // The four keys match those read from a lookup result, so the next step
                    // receives the same shape either way.
                    JSONObject enterpriseOwnerObject = new JSONObject();
                    try {
                        enterpriseOwnerObject.put("businessAuthorizationLetter", businessAuthorizationLetter);
                        enterpriseOwnerObject.put("certificateCode", userIDNum);
                        enterpriseOwnerObject.put("ownerName", userName);
                        enterpriseOwnerObject.put("tradingCertificate", tradingCertificate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (bundle.getInt("whetherTrailer") == 0) {
                        intent = new Intent(mContext, TrailerInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("enterpriseOwnerInfo", enterpriseOwnerObject.toString());
                        startActivity(intent);

                    }else {
                        intent = new Intent(mContext, DriverInfoActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("semitrailerIDs", "");
                        intent.putExtra("enterpriseOwnerInfo", enterpriseOwnerObject.toString());
                        startActivity(intent);

                    }
                }
                break;
            case R.id.btnBack:
                finish();
                break;

            case R.id.llPage:
                intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("title", "管理办法");
                intent.putExtra("url", url1);
                intent.putExtra("hastitlebar", 1);
                startActivity(intent);
                break;
            case R.id.llDownLoad:
                // Hands url2 to whichever app handles VIEW for that URL, such as a browser, rather
                // than opening it in CommonWebActivity.
                Intent intent1 = new Intent();
                intent1.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url2);
                intent1.setData(content_url);
                startActivity(intent1);

                break;

            case R.id.tvTakePhoto://拍照添加
                mPhotoDialog.dismiss();
                // A fresh timestamp per capture keeps each picture from overwriting an earlier
                // one.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File cameraImage = new File(mTempPath);
                if (!cameraImage.exists()) {
                    cameraImage.getParentFile().mkdirs();
                }
                // Below Android 7.0 a file URI is passed directly. From 7.0 on, exposing a file
                // URI to another app throws FileUriExposedException, so a MediaStore row whose
                // DATA points at mTempPath supplies a content URI instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPhotoUri = Uri.fromFile(cameraImage);
                } else {
                    //兼容android7.0 使用共享文件的形式
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                // The camera writes the full picture to mPhotoUri. ADDTAKEPHOTO routes the result
                // to the scale-and-upload branch.
                startActivityForResult(takePhotoIntent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto://本地图库
                mPhotoDialog.dismiss();
                // Only the save path is needed here, because the source file path comes from the
                // picker result.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent loaclPhotoIntent = new Intent(Intent.ACTION_PICK);
                loaclPhotoIntent.setType("image/*");
                startActivityForResult(loaclPhotoIntent, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto://取消拍照
                mPhotoDialog.dismiss();
                break;
        }

    }

    /**
     * 获取授权管理办法与授权委托书的url
     */
    private class GetUrl extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts an empty parameter list. Errors are only logged, and a null result leaves both
            // default URLs in place.
            String url = getResources().getString(R.string.server_url)
                    + "/api/carrier/v1/user-center/url";
            HttpUtil hu = new HttpUtil();
            String info = null;
            try {
                ArrayList params1 = new ArrayList<>();

                info = hu.httpPost(url, params1);
                LogUtil.Log("url地址: " + url + "参数: " + params1.toString());


            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("url地址-JSON数据: " + info);
            return info;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ValueUtils.isStrNotEmpty(result)) {

                List<Map<String, Object>> data = new JsonAnalysisTool()
                        .getJsonToData(result, null, "data", UrlJsonEntity.UrlListJson,
                                UrlJsonEntity.UrlListJson);
                if (ValueUtils.isListNotEmpty(data)) {

                    // Entries are matched by their exact name, and any other entry is ignored.
                    // Each entry is expected to carry both "name" and "url".
                    for (Map<String, Object> urlMap : data) {
                        if (urlMap.get("name").toString().equals("授权管理办法")) {
                            url1 = urlMap.get("url").toString();
                        } else if (urlMap.get("name").toString().equals("授权委托书")) {
                            url2 = urlMap.get("url").toString();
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
     * 附件上传
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads mSavePath when the task runs, not when it was created, so the path must not
            // change before the upload begins.
            File file = new File(mSavePath);

            // Sends the formatted current date along with the file.
            return ImageManager.UploadImage(file, today);
        }

        @Override
        protected void onPostExecute(final String result) {

            if (ValueUtils.isStrNotEmpty(result)) {
                // The flag is read under the key "succuss", which is the key this response parsing
                // expects.
                boolean isSuccess = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (isSuccess) {

                    // The returned filePath is what btnDone later checks and forwards as the
                    // scan's address.
                    String picID = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    // imageIndex is read when the upload completes. Values other than 1 and 2
                    // store nothing.
                    switch (imageIndex) {
                        case 1:
                            // Shows the local scaled copy, not the server file.
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDFront);
                            tradingCertificate = picID;
                            break;
                        case 2:

                            //显示采集图片
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivAuthorize);
                            businessAuthorizationLetter = picID;
                            break;
                    }

                } else {
                    // A rejected upload shows the server's info text and leaves the stored path
                    // unchanged.
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                // A null or empty response shows the generic upload-failure toast.
                ToastTool.toastByUploadFailure(mContext);

            }
            // The upload dialog closes on every outcome.
            mSubmitDialog.dismiss();

        }

    }

}
