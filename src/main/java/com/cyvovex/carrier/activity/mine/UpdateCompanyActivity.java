/*
 * Lets a carrier enter the company their vehicle is affiliated with: its unified social credit
 * code, its name, a permit validity date and three document images. Typing or scanning a credit
 * code that passes validation starts a server lookup two seconds after the last edit, and a found
 * record fills the name, date and images. Otherwise the user photographs or picks each document.
 * Each image is scaled, uploaded, and its returned path is stored in the field that imageIndex
 * selects. The business-licence scan also runs OCR and writes the recognised code and name into
 * the inputs, which in turn feeds the lookup. The done button validates every input and, when no
 * lookup result is held, builds the JSON record from the form.
 */
package com.cyvovex.carrier.activity.mine;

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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.CompanyJsonEntity;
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
 * Form state lives in fields shared by click handlers, activity results and two AsyncTasks. The
 * click that starts a capture must set mSavePath and imageIndex before its result arrives, because
 * the upload task reads them only when it runs and finishes.
 */
public class UpdateCompanyActivity extends BaseActivity implements View.OnClickListener {

    private Dialog mLoadingDialog;

    private RelativeLayout rlTitleLayout;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private ListItemLayout etCompanyName, etCompanyID, lilLimitedTime;


    private Button btnDone;

    private Dialog mSubmitDialog;
    private ImageView ivIDFront, ivID1, ivID2;

    private Dialog mPhotoDialog;
    private View mPhotoView;
    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    /**
     * Request codes for the system camera and the gallery; the business-licence scan uses the
     * literal 1 instead.
     */
    private final int ADDTAKEPHOTO = 10;
    private final int ADDLOCALPHOTO = 11;
    /**
     * Uri the system camera writes to; it always points at mTempPath.
     */
    private Uri mPhotoUri;
    private String mPhotoIDs = "";
    private boolean picRar = false;

    private String mPackagePath;
    private String mTempFolder, mSaveFolder;
    /**
     * Paths for the current capture, both named from the same timestamp, so stamp 123 gives
     * tempImage/123.jpg and CyvovexImage/123.jpg; each new capture overwrites them.
     */
    private String mTempPath, mSavePath;
    private long mTimeStr;
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    /**
     * Server file paths, or image URLs after a lookup, for the trading certificate and permit
     * sides A and B; done requires all three to be non-empty.
     */
    private String tradingCertificate;
    private String enterpriseTransferPermitA;
    private String enterpriseTransferPermitB;
    /**
     * Company record JSON: the server's data object after a successful lookup, cleared to empty
     * when a lookup finds nothing, and built from the form by done only while it is empty.
     */
    private String carrierRegisterValidateVO;
    private String certificateCode, enterpriseID;


    /**
     * mSchedule is reused to format the picked date; year, monthOfYear and dayOfMonth are today's
     * values, captured once in initData as the picker's start date.
     */
    private Calendar mSchedule;
    private int year, monthOfYear, dayOfMonth;
    private String today;

    /**
     * Which field the next upload result fills: 1 is the trading certificate (ivIDFront), 2 is
     * permit A (ivID1), 3 is permit B (ivID2).
     */
    private int imageIndex = 1;
    /**
     * Debounce delay in milliseconds before a typed credit code is looked up.
     */
    private long TIME_LISTEN = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are in place before super.onCreate, so the init overrides can
        // find views and use the context if the base class calls them there.
        setContentView(R.layout.activity_update_company);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // handler is static and outlives the activity, so a pending lookup would otherwise run
        // after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("车辆挂靠企业信息");
    }

    @Override
    public void initLayout() {
        ivIDFront = (ImageView) findViewById(R.id.ivIDFront);
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        btnDone = (Button) findViewById(R.id.btnDone);

        lilLimitedTime = (ListItemLayout) findViewById(R.id.lilLimitedTime);
        etCompanyName = (ListItemLayout) findViewById(R.id.etCompanyName);
        etCompanyID = (ListItemLayout) findViewById(R.id.etCompanyID);
        // The photo-source sheet is inflated once here and hosted by mPhotoDialog, which initData
        // builds.
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        ivIDFront.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        lilLimitedTime.setOnClickListener(this);
        etCompanyID.setOnClickListener(this);
        etCompanyName.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);

        // Debounce: every edit cancels the pending lookup, and a non-empty result schedules a new
        // one. Typing an 18-character code quickly therefore gives a single lookup two seconds
        // after the last keystroke. Text set from code, such as by OCR or debug prefill, also
        // passes through this watcher.
        etCompanyID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.Log("beforeTextChanged");
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入条件改变
                LogUtil.Log("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                //当输入完成后
                //重置计时器
                String search = s.toString().trim();
                // A field cleared to blanks leaves nothing scheduled.
                if (!"".equals(search)) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        });
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mSchedule = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        monthOfYear = ca.get(Calendar.MONTH);
        dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        // today is also passed with every upload in UpLoadImage.
        today = new SimpleDateFormat("yyyy-MM-dd").format(date);

        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";


        // Both folders are created up front so the camera and the scaler can write into them.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        // Raw captures go to tempImage. Scaled copies go to CyvovexImage and are the files that get
        // uploaded.
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";

        File file1 = new File(mTempFolder);
        if (!file1.exists()) {
            file1.mkdirs();
        }

        File file2 = new File(mSaveFolder);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // The prefill covers every value done requires. Setting etCompanyID fires the watcher, so
        // a lookup is scheduled if the code validates.
        if (DEBUG) {
            lilLimitedTime.setInfoText("2019-11-30");

            etCompanyID.setInfoText("A3423130PCX28EDUJF");
            etCompanyName.setInfoText("TEST");
            enterpriseTransferPermitA = "TEST123";
            enterpriseTransferPermitB = "TEST123";
            tradingCertificate = "TEST123";
        }
    }

    /**
     * The static Handler is shared by all instances. The per-instance runnable is the token that
     * the watcher and onDestroy remove.
     */
    private static Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Reads the field on the UI thread and starts the lookup only when the code passes the
            // credit-code check; otherwise nothing happens and no message is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    certificateCode = etCompanyID.getInfoText();
                    if (ValueUtils.isValidUnifiedSocialCreditIdentifier(certificateCode)) {
                        new GetCompanyInfoByCertificateCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    /**
     * On confirm, sets fresh temp and save paths and imageIndex 1, then starts the OCR SDK camera
     * in general mode. The camera writes to mTempPath and returns with request code 1. Cancel does
     * nothing.
     */
    private void ScanComID() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄营业执照");
        builder.setMessage("前去拍摄营业执照,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(UpdateCompanyActivity.this, CameraActivity.class);
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath", mTempPath);
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, 1);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera wrote the full-size photo to mTempPath through mPhotoUri; the
                    // scaled copy at mSavePath is the file UpLoadImage sends.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:
                if (resultCode == RESULT_OK) {
                    if (ValueUtils.isNotEmpty(data)) {
                        Uri uri = data.getData();
                        if (ValueUtils.isNotEmpty(uri)) {
                            // The gallery returns a content Uri, and the MediaStore DATA column
                            // resolves it to a file path. If the cursor or the path is null,
                            // nothing is uploaded and no message appears.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                            String img_path;
                            if (ValueUtils.isNotEmpty(actualimagecursor)) {
                                actualimagecursor.moveToFirst();
                                int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                                img_path = actualimagecursor.getString(actual_image_column_index);
                                actualimagecursor.close();
                                if (img_path != null) {
                                    File file = new File(img_path);
                                    // The picked file stays in place; only its scaled copy goes to
                                    // mSavePath, which the tvLocalPhoto click set.
                                    ImageUtil.scaleImage(file, new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
                break;
            case 1:// 相机
                // Handles the scan started by ScanComID. The same photo is uploaded as the trading
                // certificate (imageIndex 1) and also sent to business-licence OCR.
                if (resultCode == RESULT_OK && "general".equals(data.getStringExtra("contentType"))) {
                    //调用压缩工具类
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    OcrRequestParams param = new OcrRequestParams();
                    param.setImageFile(new File(mTempPath));
                    // In the OCR result, words_result holds one object per licence field, each
                    // with a words value, and the credit-code and name words go into the inputs.
                    // Setting etCompanyID fires the watcher, so a valid recognised code is looked
                    // up two seconds later, and that lookup may overwrite the name.
                    OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult result) {
                            LogUtil.Log(result.getJsonRes());
                            //解析返回的JSON数据
                            String company = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
                            String registerNum = new JsonAnalysisTool().getStrValueByKey(company, "社会信用代码");
                            String company1 = new JsonAnalysisTool().getStrValueByKey(company, "单位名称");
                            certificateCode = new JsonAnalysisTool().getStrValueByKey(registerNum, "words");
                            String ComName = new JsonAnalysisTool().getStrValueByKey(company1, "words");
                            etCompanyID.setInfoText(certificateCode);
                            etCompanyName.setInfoText(ComName);
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
            case R.id.btnBack://返回
                finish();
                break;
            // Tapping the code, the name or the licence image all open the licence scan, because
            // OCR fills both the code and the name.
            case R.id.etCompanyID:
            case R.id.etCompanyName:
            case R.id.ivIDFront:
                imageIndex = 1;
                ScanComID();
                break;
            // Permit sides open the photo-source sheet; imageIndex tells the later upload which
            // field to fill.
            case R.id.ivID1:
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.ivID2:
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                // When the temp file is absent, its parent folders are created so the camera can
                // write there.
                File file2 = new File(mTempPath);
                if (!file2.exists()) {
                    file2.getParentFile().mkdirs();
                }

                if (Build.VERSION.SDK_INT >= 24) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    mPhotoUri = Uri.fromFile(file2);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                //指定存储路径
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                startActivityForResult(intent1, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;


            case R.id.lilLimitedTime:
                // The picker always opens at the date captured in initData, not at the last pick.
                // Months are zero-based, so the third month arrives as 2 and formats as 03.
                new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mSchedule.set(year, month, day);
                        Date date = mSchedule.getTime();

                        String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        lilLimitedTime.setInfoText(time);
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.btnDone:
                // The code is uppercased before validation, so lowercase letters are accepted when
                // the code is otherwise valid.
                certificateCode = etCompanyID.getInfoText().toUpperCase();
                enterpriseID = "";
                String enterpriseName = etCompanyName.getInfoText();
                String enterpriseTransferPermitValidity = lilLimitedTime.getInfoText();

                // Checks run in order, and the first failure shows its toast and breaks. Validity
                // must be filled in and accepted by isValidTime, the code must be present and
                // valid, and the name must have at least two characters. All three images must
                // also be uploaded.
                if (ValueUtils.isStrEmpty(enterpriseTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                    break;
                }
                if (!ValueUtils.isValidTime(enterpriseTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "有效期已过期");
                    break;
                }

                if (ValueUtils.isStrEmpty(certificateCode)) {
                    ToastTool.toastByString(mContext, "请填写统一社会信用代码");
                    break;
                }
                if (!ValueUtils.isValidUnifiedSocialCreditIdentifier(certificateCode)) {
                    ToastTool.toastByString(mContext, "请检查统一社会信用代码是否正确");
                    break;
                }
                if (ValueUtils.isStrEmpty(enterpriseName)) {
                    ToastTool.toastByString(mContext, "请填写名称");
                    break;
                }
                if (enterpriseName.length() < 2) {
                    ToastTool.toastByString(mContext, "名称至少有2个字");
                    break;
                }
                if (ValueUtils.isStrEmpty(enterpriseTransferPermitA) || ValueUtils.isStrEmpty(enterpriseTransferPermitB) || ValueUtils.isStrEmpty(tradingCertificate)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                    break;
                }

                // JSON is built only when no lookup result is held, so a found record's JSON is
                // kept unchanged.
                if (ValueUtils.isStrEmpty(carrierRegisterValidateVO)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("certificateCode", certificateCode);
                        jsonObject.put("enterpriseName", enterpriseName);
                        jsonObject.put("enterpriseTransferPermitA", enterpriseTransferPermitA);
                        jsonObject.put("enterpriseTransferPermitB", enterpriseTransferPermitB);
                        jsonObject.put("enterpriseTransferPermitValidity", enterpriseTransferPermitValidity);
                        jsonObject.put("tradingCertificate", tradingCertificate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    carrierRegisterValidateVO = jsonObject.toString();
                }
                break;
        }
    }


    /**
     * Fetches an existing company by certificateCode and, on a match, fills the form and all three
     * images from it.
     */
    private class GetCompanyInfoByCertificateCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // certificateCode is read when the task runs and is uppercased again for the URL.
            String url = getResources().getString(R.string.server_url) +
                    "/api/carrier/v1/user-center/affiliated-enterprises/" + certificateCode.toUpperCase();
            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                // No query parameters are sent. Any exception leaves result null, so onPostExecute
                // skips parsing and only closes the loading dialog.
                ArrayList requestParameters = new ArrayList<>();
                result = httpUtil.httpGet(url, requestParameters);
                LogUtil.Log("根据统一社会信用代码获取危险品车辆挂靠企业: " + url + "参数: " + requestParameters.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据统一社会信用代码获取危险品车辆挂靠企业-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // dataJson is the raw data object kept as carrierRegisterValidateVO; dataResult is
                // the parsed list of maps, and only its first entry is used.
                String dataJson = new JsonAnalysisTool().getStrValueByKey(result, "data");
                List dataResult = new JsonAnalysisTool().getJsonToData(result, null, "data",
                        CompanyJsonEntity.CompanyInfoJson, CompanyJsonEntity.CompanyInfoJson);
                if (ValueUtils.isListNotEmpty(dataResult)) {
                    carrierRegisterValidateVO = dataJson;
                    etCompanyName.setInfoText(((Map) dataResult.get(0)).get("enterpriseName").toString());
                    lilLimitedTime.setInfoText(((Map) dataResult.get(0)).get("enterpriseTransferPermitValidity").toString());

                    // The regex \\\\/ matches a backslash followed by a slash, so a\/b.jpg becomes
                    // a/b.jpg before the image is loaded.
                    enterpriseTransferPermitA = ((Map) dataResult.get(0)).get("enterpriseTransferPermitA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(enterpriseTransferPermitA, ivID1);

                    enterpriseTransferPermitB = ((Map) dataResult.get(0)).get("enterpriseTransferPermitB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(enterpriseTransferPermitB, ivID2);

                    tradingCertificate = ((Map) dataResult.get(0)).get("tradingCertificate").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(tradingCertificate, ivIDFront);
                } else {
                    // No match clears any earlier lookup result so that done builds the JSON from
                    // the form.
                    carrierRegisterValidateVO = "";
                    LogUtil.Log("没有符合的企业信息");
                }
            }
            mLoadingDialog.dismiss();
        }

    }

    /**
     * Uploads the scaled file together with today's date and stores the returned filePath in the
     * field that imageIndex picks.
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // mSavePath is read only when the background step runs, so it is the path of the
            // latest capture.
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success depends only on the "succuss" key. On false, the server's info text is
                // appended to the toast; an empty result gets the generic upload-failure toast.
                if (new JsonAnalysisTool().getBoolValueByKey(result, "succuss")) {
                    String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivIDFront);
                            tradingCertificate = filePath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            enterpriseTransferPermitA = filePath;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            enterpriseTransferPermitB = filePath;
                            break;
                    }
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // The upload dialog is dismissed in every branch.
            mSubmitDialog.dismiss();
        }

    }

}
