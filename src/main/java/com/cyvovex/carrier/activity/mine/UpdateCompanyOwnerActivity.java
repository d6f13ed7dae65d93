/*
 * Lets an enterprise vehicle owner review and edit their company record: company name, unified
 * social credit code, a business-licence image and an authorization-letter image. On start it
 * loads the current record and two document links in background tasks. Editing the credit code
 * triggers a debounced lookup that fills in the name and licence from an existing record. Images
 * come from a licence camera with OCR, the system camera or the gallery; each is scaled into a
 * save folder and uploaded, and imageIndex picks which field gets the returned path. Submit
 * validates the form and sends a PUT that relies on companyID from the initial load.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.AlertDialog;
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

import org.json.JSONObject;

/**
 * 描述 更新企业车主信息
 */
public class UpdateCompanyOwnerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mTempPath is where a camera writes its raw photo and mSavePath is where the scaled copy goes
     * before upload; both are rebuilt from one timestamp each time a capture starts.
     */
    private String mPackagePath, mTempPath, mSavePath;
    private String mTempFolder, mSaveFolder;
    private long mTimeStr;
    private Uri mPhotoUri;
    /**
     * Request codes for the system camera and gallery; the licence scanner uses request code 1.
     */
    private final int ADDTAKEPHOTO = 10, ADDLOCALPHOTO = 11;
    private String mPhotoIDs = "";
    private boolean picRar = false;
    private static Handler handler = new Handler();
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Selects the target of the next finished upload: 1 stores the path in tradingCertificate and
     * shows it in ivIDFront, 2 stores it in businessAuthorizationLetter and shows it in
     * ivAuthorize.
     */
    private int imageIndex = 1;

    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName, tvLocalPhoto, tvTakePhoto, tvCancelPhoto;
    private ImageView ivIDFront, ivAuthorize;
    private ListItemLayout etCompanyBank, etCompanyBankNo, etCompanyID, etCompanyName, lilContact;
    private Button btnDone, btnBack;
    private Dialog mSubmitDialog, mPhotoDialog, mLoadingDialog;
    private RelativeLayout llPage, llDownLoad, rlTitleLayout;
    private View mPhotoView;

    /**
     * These hold server-side image paths, filled either by GetInfo, by the credit-code lookup or
     * by a finished upload, and btnDone refuses to submit while either image path is empty.
     */
    private String tradingCertificate, //交易证件
            userIDNum,         //证件号码
    businessAuthorizationLetter,   //授权文件
            companyID,           //企业车主id
            userName,           //车主名字
            url1,
            url2;  //监管办法&授权协议
    /**
     * enterpriseOwnerInfo keeps the raw data string from the last credit-code lookup, or an empty
     * string when that lookup matched nothing.
     */
    private String enterpriseOwnerInfo, bankName, bankNO;

    /**
     * Debounce delay in milliseconds between the last edit of the credit code and the lookup.
     */
    private long TIME_LISTEN = 2000;
    /**
     * today is a yyyy-MM-dd string built once in initData and passed with every image upload.
     */
    private String today, contact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, so any view lookups made during
        // the base onCreate find this layout.
        setContentView(R.layout.activity_update_company_owner);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // The handler is static and outlives this activity, so a pending debounced lookup is
        // removed here to keep it from running after the screen is gone.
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

        ivIDFront = (ImageView) findViewById(R.id.ivIDFront);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnDone = (Button) findViewById(R.id.btnDone);
        // ListItemLayout rows expose their text through getInfoText and setInfoText, which the
        // rest of the class uses instead of EditText calls.
        etCompanyID = (ListItemLayout) findViewById(R.id.etCompanyID);
        etCompanyName = (ListItemLayout) findViewById(R.id.etCompanyName);
        lilContact = (ListItemLayout) findViewById(R.id.lilContact);
        ivAuthorize = (ImageView) findViewById(R.id.ivAuthorize);
        llPage = (RelativeLayout) findViewById(R.id.llPage);
        llDownLoad = (RelativeLayout) findViewById(R.id.llDownLoad);
        // The photo-source sheet is inflated once here and reused by mPhotoDialog, which initData
        // builds around it.
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
        etCompanyBank = (ListItemLayout) findViewById(R.id.etCompanyBank);
        etCompanyBankNo = (ListItemLayout) findViewById(R.id.etCompanyBankNo);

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
        etCompanyID.setOnClickListener(this);
        etCompanyName.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        //根据统一社会信用代码搜索
        etCompanyID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString().trim())) {
                    //handler 延迟2秒执行
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        });
    }

    /**
     * 继承Runnable的线程，表示handler需要执行的task
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The lookup reads a view and starts an AsyncTask, so it is forced onto the UI thread
            // whichever thread the handler dispatches on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code is stored in the shared userIDNum field, which
                    // GetCompanyInfoByCertificateCode later reads in the background. Malformed
                    // codes start no request.
                    userIDNum = etCompanyID.getInfoText();
                    if (ValueUtils.isValidUnifiedSocialCreditIdentifier(userIDNum)) {
                        new GetCompanyInfoByCertificateCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

        }
    };

    @Override
    public void initData() {
        mContext = this;
        // Two progress dialogs are used: mLoadingDialog for record requests and mSubmitDialog for
        // image uploads.
        mLoadingDialog = new DialogUtil(mContext).loading();
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(date);
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        // Both image folders sit under the package path prefix and are created up front, so later
        // camera and scaling steps can write into them.
        mPhotoIDs = "";
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File tempFolder = new File(mTempFolder);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File saveFolder = new File(mSaveFolder);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        //获取个人信息
        new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //获取url
        url1 = getResources().getString(R.string.authorized_regulation);
        url2 = getResources().getString(R.string.authorized_doc);
        new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //拍摄营业执照
    private void ScanComID() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄营业执照");
        builder.setMessage("前去拍摄营业执照,快速录入信息");
        // The button labelled confirm opens the licence scanner. The other button only closes the
        // dialog.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UpdateCompanyOwnerActivity.this, CameraActivity.class);
                // Request code 1 marks a licence scan, and imageIndex 1 routes the uploaded path
                // to tradingCertificate. Temp and save files share one timestamp name, e.g.
                // <prefix>/tempImage/<ts>.jpg and <prefix>/CyvovexImage/<ts>.jpg.
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                // The scanner writes its photo to mTempPath. The native token and general content
                // type configure the OCR camera, and the same contentType is checked when the
                // result comes back.
                intent.putExtra("outputFilePath", mTempPath);
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, 1);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                // Licence scan: the raw photo is scaled into mSavePath and uploaded, while the
                // untouched temp file is sent to business-licence OCR at the same time; the upload
                // and the recognition finish independently.
                if (resultCode == RESULT_OK && "general".equals(intent.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    //识别营业执照
                    OcrRequestParams param = new OcrRequestParams();
                    param.setImageFile(new File(mTempPath));
                    OCR.getInstance(UpdateCompanyOwnerActivity.this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult result) {
                            LogUtil.Log(result.getJsonRes());
                            // OCR returns words_result keyed by field label; the credit code,
                            // legal person and unit name entries each carry their text under
                            // "words", and these fill the code, contact and company-name rows.
                            String s = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
                            String s1 = new JsonAnalysisTool().getStrValueByKey(s, "社会信用代码");
                            String s2 = new JsonAnalysisTool().getStrValueByKey(s, "法人");
                            String s3 = new JsonAnalysisTool().getStrValueByKey(s, "单位名称");
                            userIDNum = new JsonAnalysisTool().getStrValueByKey(s1, "words");
                            contact = new JsonAnalysisTool().getStrValueByKey(s2, "words");
                            userName = new JsonAnalysisTool().getStrValueByKey(s3, "words");
                            lilContact.setInfoText(contact);
                            etCompanyID.setInfoText(userIDNum);
                            etCompanyName.setInfoText(userName);
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });

                }
                break;
            // The camera wrote to mPhotoUri, which points at mTempPath, so scaling reads that temp
            // file into mSavePath before upload.
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Gallery pick: the content URI is turned into a file path through the media DATA
            // column, reading only the first row. The picked file is scaled straight into
            // mSavePath, so mTempPath is not used. With no intent, URI, cursor or path, nothing is
            // uploaded.
            case ADDLOCALPHOTO:
                if (resultCode == RESULT_OK) {
                    if (ValueUtils.isNotEmpty(intent)) {
                        Uri selectedImage = intent.getData();
                        if (ValueUtils.isNotEmpty(selectedImage)) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (ValueUtils.isNotEmpty(cursor)) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String filePath = cursor.getString(columnIndex);
                                cursor.close();
                                if (filePath != null) {
                                    ImageUtil.scaleImage(new File(filePath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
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
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();

                // A fresh timestamp gives new temp and save paths for this capture, for example
                // <ts>.jpg in both folders.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File photoFile = new File(mTempPath);
                if (!photoFile.exists()) {
                    photoFile.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(photoFile);
                } else {
                    ContentValues photoValues = new ContentValues(1);
                    photoValues.put(MediaStore.Images.ImageColumns.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intentTakePhoto, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                // Only the save path is needed for a gallery pick, since the picked image is read
                // from its own location.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, ADDLOCALPHOTO);
                break;
            // Tapping the licence image, company name or credit code all route to the licence
            // scan, which can refill those fields through OCR.
            case R.id.ivIDFront:
            case R.id.etCompanyName:
            case R.id.etCompanyID:
                //营业执照
                imageIndex = 1;
                ScanComID();
                break;
            case R.id.ivAuthorize:
                // The authorization letter uses the generic photo sheet rather than the OCR
                // scanner, and a finished upload goes to slot 2.
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.btnDone:
                // The code is upper-cased before checking, so a lowercase but otherwise valid code
                // passes. The checks run in order and stop at the first failure: name present,
                // name at least 2 characters, code present, code valid, both images uploaded. For
                // example, a name of "A" stops at the length toast.
                userIDNum = etCompanyID.getInfoText().toUpperCase();
                userName = etCompanyName.getInfoText();
                if (ValueUtils.isStrEmpty(userName)) {
                    ToastTool.toastByString(mContext, "请填写企业名称");
                } else if (userName.length() < 2) {
                    ToastTool.toastByString(mContext, "企业名称至少有2个字");
                } else if (ValueUtils.isStrEmpty(userIDNum)) {
                    ToastTool.toastByString(mContext, "请填写统一社会信用代码");
                } else if (!ValueUtils.isValidUnifiedSocialCreditIdentifier(userIDNum)) {
                    ToastTool.toastByString(mContext, "请检查统一社会信用代码是否正确");
                } else if (ValueUtils.isStrEmpty(tradingCertificate) || ValueUtils.isStrEmpty(businessAuthorizationLetter)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.btnBack:
                finish();
                break;

            case R.id.llPage:
                // Opens the regulations link (url1) inside the app's web screen with its title bar
                // enabled.
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("title", "管理办法");
                intent.putExtra("url", url1);
                intent.putExtra("hastitlebar", 1);
                startActivity(intent);
                break;
            case R.id.llDownLoad:
                // The authorization-letter link (url2) is handed to whichever app handles
                // ACTION_VIEW for that URI, typically a browser.
                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url2);
                intent2.setData(content_url);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * 开始提交
     */
    private class UpdateInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/enterprise-info/" + companyID;
            // Any exception is printed and leaves result null, which onPostExecute reports as an
            // upload failure.
            String result = null;
            HttpUtil httpUtil = new HttpUtil();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("businessAuthorizationLetter", businessAuthorizationLetter);
                jsonObject.put("certificateCode", userIDNum);
                jsonObject.put("ownerID", companyID);
                jsonObject.put("ownerName", userName);
                jsonObject.put("tradingCertificate", tradingCertificate);
                LogUtil.Log("[更新信息]企业车主信息更新（修改）: " + url + ", 参数: " + jsonObject.toString());
                result = httpUtil.httpPut(url, jsonObject.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]企业车主信息更新（修改）-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // A response with code 0 counts as success; any other code shows the server's desc
            // text. The loading dialog is dismissed on every path.
            if (ValueUtils.isStrNotEmpty(s)) {
                int code = new JsonAnalysisTool().getIntValueByKey(s, "code");
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(s, "desc");
                    ToastTool.toastByString(mContext, info);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }


    /**
     * Fetches the server list of document links with an empty POST and no authorization, then
     * overrides url1 and url2 by matching entry names.
     */
    private class GetUrl extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/url";
            String result = null;
            HttpUtil httpUtil = new HttpUtil();
            try {
                ArrayList nameValuePairList = new ArrayList<>();
                result = httpUtil.httpPost(url, nameValuePairList);
                LogUtil.Log("url地址: " + url + "参数: " + nameValuePairList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("url地址-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                // Each entry is read as a name and url pair. "授权管理办法" sets url1, "授权委托书" sets
                // url2, and other names are ignored, so unmatched links keep their resource
                // defaults.
                List<Map<String, Object>> list = new JsonAnalysisTool().getJsonToData(s, null, "data",
                        UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
                if (ValueUtils.isListNotEmpty(list)) {
                    for (Map<String, Object> map : list) {
                        if (map.get("name").toString().equals("授权管理办法")) {
                            url1 = map.get("url").toString();
                        } else if (map.get("name").toString().equals("授权委托书")) {
                            url2 = map.get("url").toString();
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
     * 获取个人信息
     */
    private class GetInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = preferences.getString("access_token", "");
            String token_type = preferences.getString("token_type", "");
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/owner-info";
            String result = null;
            HttpUtil httpUtil = new HttpUtil();

            try {
                ArrayList nameValuePairList = new ArrayList<>();
                result = httpUtil.httpGet(url, nameValuePairList, token_type + " " + access_token);
                LogUtil.Log("[更新信息]车主详情: " + url + ", 参数: " + nameValuePairList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]车主详情-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // On code 0 this sets companyID, which the submit URL and body depend on, plus the
            // code, name and both image paths. The images are shown straight from the returned
            // paths. Any other code shows desc.
            if (ValueUtils.isStrNotEmpty(s)) {
                int code = new JsonAnalysisTool().getIntValueByKey(s, "code");
                if (code == 0) {
                    String info = new JsonAnalysisTool().getStrValueByKey(s, "data");
                    userIDNum = new JsonAnalysisTool().getStrValueByKey(info, "certificateCode");
                    companyID = new JsonAnalysisTool().getStrValueByKey(info, "id");
                    userName = new JsonAnalysisTool().getStrValueByKey(info, "ownerName");
                    tradingCertificate = new JsonAnalysisTool().getStrValueByKey(info, "tradingCertificate");
                    businessAuthorizationLetter = new JsonAnalysisTool().getStrValueByKey(info, "businessAuthorizationLetter");
                    etCompanyID.setInfoText(userIDNum);
                    etCompanyName.setInfoText(userName);

                    ImageLoader.getInstance().displayImage(businessAuthorizationLetter, ivAuthorize);
                    ImageLoader.getInstance().displayImage(tradingCertificate, ivIDFront);

                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(s, "desc");
                    ToastTool.toastByString(mContext, info);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }

    }

    /**
     * 根据证件号码 得到企业车主信息
     */
    private class GetCompanyInfoByCertificateCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/enterprise-owner/" + userIDNum.toUpperCase();
            HttpUtil httpUtil = new HttpUtil();
            try {
                ArrayList nameValuePairList = new ArrayList<>();
                result = httpUtil.httpGet(url, nameValuePairList);
                LogUtil.Log("根据统一社会信用代码获取车主: " + url + "参数: " + nameValuePairList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据统一社会信用代码获取车主-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (ValueUtils.isStrNotEmpty(s)) {
                // The raw data string is kept in enterpriseOwnerInfo, while the parsed list
                // supplies the fields; only the first entry is used.
                String jsonData = new JsonAnalysisTool().getStrValueByKey(s, "data");
                List<Map<String, Object>> list = new JsonAnalysisTool().getJsonToData(s, null, "data",
                        CompanyJsonEntity.EnterpriseOwnerJson, CompanyJsonEntity.EnterpriseOwnerJson);
                if (ValueUtils.isListNotEmpty(list)) {
                    enterpriseOwnerInfo = jsonData;
                    etCompanyName.setInfoText(list.get(0).get("ownerName").toString());
                    // Escaped slashes in the returned path are unescaped, e.g. a\/b.jpg becomes
                    // a/b.jpg. Because this sets tradingCertificate, a matched record counts as an
                    // uploaded licence for btnDone.
                    tradingCertificate = list.get(0).get("tradingCertificate").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(tradingCertificate, ivIDFront);
                } else {
                    enterpriseOwnerInfo = "";
                    LogUtil.Log("没有符合的企业信息");
                }
            }
            // The dialog is dismissed whether or not a response or match came back; an empty
            // response shows no message.
            mLoadingDialog.dismiss();
        }
    }


    /**
     * 上传图片
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success is read from the boolean response key "succuss" exactly as spelled, with
                // the server path under "filePath" and a failure reason under "info".
                boolean success = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (success) {
                    String photoPath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    // imageIndex is read when the upload finishes, not when it starts, and values
                    // other than 1 or 2 store nothing. The preview shows the local scaled file,
                    // while the field keeps the server path.
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDFront);
                            tradingCertificate = photoPath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivAuthorize);
                            businessAuthorizationLetter = photoPath;
                            break;

                    }

                } else {
                    String fail = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + fail);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // The upload dialog is closed in every outcome, including an empty response.
            mSubmitDialog.dismiss();
        }
    }


}
