/*
 * Collects the details of the enterprise a vehicle is registered under: a unified social credit
 * code, an enterprise name, a permit validity date and three uploaded scans. It then passes them
 * on as one JSON string to the next registration screen. The fields are filled in three ways: OCR
 * on a business-licence photo fills the code and name, a delayed server lookup fills every field
 * from an existing record once the code field stops changing, and the user can type. Capture,
 * gallery pick and upload share the mutable path fields and imageIndex, so each upload result goes
 * to whichever slot was chosen last. On Done the fields are checked in a fixed order, and only the
 * first failure is shown.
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
 * Acts as its own click listener for the title, the three image slots, the date row, the code and
 * name rows and the photo-choice options; onClick dispatches on the view id.
 */
public class VehicleCompanyInfoActivity extends BaseActivity implements View.OnClickListener {

    //标题
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private RelativeLayout rlTitleLayout;
    //控件
    private ImageView ivID1, ivID2, ivIDFront;
    private Button btnBack, btnDone;
    private ListItemLayout lilLimitedTime, etCompanyName, etCompanyID;
    //拍照dialog
    private Dialog mPhotoDialog;
    private View mPhotoView;
    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    /**
     * Today's date, read once in initData and used only as the date picker's starting selection;
     * monthOfYear is 0-based, as Calendar returns it.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Today's date as year-month-day text, sent with every image upload.
     */
    private String today;
    /**
     * Shared with the date picker callback, which overwrites it on each pick.
     */
    private Calendar mSchedule;
    /**
     * Extras from the launching intent; Done reads selectRole from it and forwards all of it to
     * the next screen.
     */
    private Bundle bundle;
    //图片路径
    private String mTempFolder, mPackagePath, mSaveFolder, mTempPath, mSavePath;
    private long mTimeStr;
    /**
     * Request codes for camera capture and gallery pick; the licence scan uses 1, so these must
     * stay different from it and from each other.
     */
    final private int ADDTAKEPHOTO = 10;
    final private int ADDLOCALPHOTO = 11;
    //上传等待dialog
    private Dialog mSubmitDialog, mLoadingDialog;
    private Uri mPhotoUri;
    private String mPhotoIDs = "";
    private boolean picRar = false;
    //请求权限
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Slot that the next successful upload fills: 1 is the business licence (ivIDFront,
     * tradingCertificate), 2 is permit A (ivID1), 3 is permit B (ivID2).
     */
    private int imageIndex = 1;
    //企业信息
    private String enterpriseID, enterpriseTransferPermitA, enterpriseTransferPermitB, tradingCertificate,
            certificateCode, carrierRegisterValidateVO;
    /**
     * Delay in ms between the last edit of the code field and the server lookup.
     */
    private long TIME_LISTEN = 2000;
    //runnable
    private static Handler handler = new Handler();

    /**
     * The layout and mContext are set before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_company_info);
        mContext = this;
        super.onCreate(savedInstanceState);
        //申请基本权限
        requestBasicPermission();
    }

    /**
     * The handler is static and its runnable reads this activity's views, so a lookup still
     * waiting after destroy is removed here.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        llTitleLeft = this.findViewById(R.id.llTitleLeft);
        tvTitleLeft = this.findViewById(R.id.tvTitleLeft);
        tvTitleName = this.findViewById(R.id.tvTitleName);
        rlTitleLayout = this.findViewById(R.id.rlTitleLayout);

        tvTitleName.setText("车辆挂靠企业信息");
    }

    /**
     * The photo-choice view is inflated detached here; initData then makes it the content of
     * mPhotoDialog, so initLayout has to run before initData.
     */
    @Override
    public void initLayout() {
        ivIDFront = this.findViewById(R.id.ivIDFront);
        ivID1 = this.findViewById(R.id.ivID1);
        ivID2 = this.findViewById(R.id.ivID2);
        btnBack = this.findViewById(R.id.btnBack);
        btnDone = this.findViewById(R.id.btnDone);
        lilLimitedTime = this.findViewById(R.id.lilLimitedTime);
        etCompanyName = this.findViewById(R.id.etCompanyName);
        etCompanyID = this.findViewById(R.id.etCompanyID);
        //拍照
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        ivIDFront.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        lilLimitedTime.setOnClickListener(this);

        // Tapping the code or name row opens the licence-scan prompt (see onClick); typing in the
        // code row is handled by the watcher below.
        etCompanyID.setOnClickListener(this);
        etCompanyName.setOnClickListener(this);

        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
        //文本框监听
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtil.Log("beforeTextChanged");
                // Each change removes the lookup that is still pending, so only a pause of
                // TIME_LISTEN ms after the last edit starts one. The enterprise found for the old
                // code no longer applies.
                handler.removeCallbacks(runnable);
                carrierRegisterValidateVO = "";
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.Log("onTextChanged");
            }

            public void afterTextChanged(Editable s) {
                String searchName = s.toString().trim();
                if (!"".equals(searchName)) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        };

        // Only the code field is watched; editing the name never starts a lookup.
        etCompanyID.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        mContext = this;
        //数据对话框
        mLoadingDialog = new DialogUtil(mContext).loading();
        // Read later when Done is pressed, for selectRole and for forwarding.
        bundle = this.getIntent().getExtras();
        //日期选择器
        mSchedule = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        // Month is 0-based, so March gives 2; the picker expects it in that form.
        year = ca.get(Calendar.YEAR);
        monthOfYear = ca.get(Calendar.MONTH);
        dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);

        Date date = mSchedule.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // mSchedule was just created, so this is the current date in the same pattern the picker
        // writes.
        today = simpleDateFormat.format(date);
        //上传等待dialog
        mSubmitDialog = new DialogUtil(mContext).upload();
        //拍照
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        //相片存储路径
        mPhotoIDs = "";
        // Camera output goes to tempImage and the scaled, watermarked copy that is uploaded goes
        // to CyvovexImage, both under the package path prefix.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        //判断路径是否存在
        File file1 = new File(mTempFolder);
        // Both folders are made up front because the camera and scaleImage write files straight
        // into them.
        if (!file1.exists()) {
            file1.mkdirs();//创建父路径
        }
        File file = new File(mSaveFolder);
        if (!file.exists()) {
            file.mkdirs();//创建父路径
        }

        // In debug builds every text field is prefilled and all three scan fields are set, so the
        // scan check on Done passes without any upload.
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
     * 扫描营业执照
     */
    private void ScanComID() {
        // Asks before opening the OCR camera; the work is on the button set as negative, and the
        // positive button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄营业执照");
        builder.setMessage("前去拍摄营业执照,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //营业执照
                Intent intent = new Intent(VehicleCompanyInfoActivity.this, CameraActivity.class);
                // Licence scans always fill slot 1, whichever view opened the prompt.
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                // Temp and saved files share one timestamp: the camera writes
                // tempImage/<stamp>.jpg and the scaled copy goes to CyvovexImage/<stamp>.jpg.
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath", mTempPath);
                // The OCR licence token and the native flag are passed so the camera screen can
                // use the SDK's native checks.
                intent.putExtra("nativeToken",
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable",
                        true);
                // onActivityResult requires this same contentType in the returned data before it
                // handles request 1.
                String contentType = "general";
                intent.putExtra("contentType", contentType);
                startActivityForResult(intent, 1);
            }
        });

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.show();
    }

    /**
     * 拍照及相册回调结果
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch scales into mSavePath and then uploads; they differ only in where the source
        // image comes from.
        switch (requestCode) {
            case 1:
                // -1 is Activity.RESULT_OK; a cancelled camera leaves every field as it was.
                if (resultCode == -1
                        && "general".equals(data.getStringExtra("contentType"))) {
                    // Scaling width, quality and the watermark lines are fields inherited from
                    // BaseActivity.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    );

                    // OCR reads the unscaled temp file, not the watermarked copy that is uploaded.
                    OcrRequestParams param = new OcrRequestParams();
                    param.setImageFile(new File(mTempPath));

                    OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult ocrResponseResult) {
                            LogUtil.Log(ocrResponseResult.getJsonRes());
                            // The reply is read in three steps: words_result, then the entry under
                            // the credit-code label or the unit-name label, then that entry's
                            // words value.
                            String result = new JsonAnalysisTool().getStrValueByKey(ocrResponseResult.getJsonRes(), "words_result");
                            String result1 = new JsonAnalysisTool().getStrValueByKey(result, "社会信用代码");
                            String result2 = new JsonAnalysisTool().getStrValueByKey(result, "单位名称");
                            //获取信用代码和企业名称
                            certificateCode = new JsonAnalysisTool().getStrValueByKey(result1, "words");
                            String enterpriseName = new JsonAnalysisTool().getStrValueByKey(result2, "words");
                            //设置核验码和企业名称
                            etCompanyID.setInfoText(certificateCode);
                            etCompanyName.setInfoText(enterpriseName);
                        }

                        @Override
                        public void onError(OCRError error) {
                            // OCR failures are only logged; the code and name fields stay as they
                            // were.
                            LogUtil.Log(error.getMessage());
                        }

                    });
                }
                break;
            // The system camera wrote the photo to mTempPath through mPhotoUri, set just before
            // capture.
            case ADDTAKEPHOTO:
                if (resultCode == -1) {
                    //压缩并加水印
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    );
                }
                break;
            // The gallery branch resolves the picked item to a file path through the MediaStore
            // DATA column and scales that file directly, without mTempPath.
            case ADDLOCALPHOTO:
                if (resultCode == -1) {
                    if (ValueUtils.isNotEmpty(data)) {
                        Uri dataUri = data.getData();
                        if (ValueUtils.isNotEmpty(dataUri)) {
                            String[] filePathColumns = {MediaStore.Images.Media.DATA};
                            Cursor c = this.getContentResolver().query(dataUri, filePathColumns, null, null, null);
                            if (ValueUtils.isNotEmpty(c)) {
                                c.moveToFirst();
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                String imagePath = c.getString(columnIndex);
                                c.close();
                                // A pick whose provider returns no DATA path is dropped without a
                                // message and nothing is uploaded.
                                if (imagePath != null) {
                                    //压缩并加水印
                                    ImageUtil.scaleImage(new File(imagePath), new File(mSavePath),
                                            rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                                    //上传图片
                                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                    );
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.llTitleLeft:
                //返回
                finish();
                break;

            // The picker always opens at the date read in initData, not at the date last chosen.
            case R.id.lilLimitedTime:
                //          设置营业期限
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // month is 0-based: picking November gives 10, and the formatter prints it
                        // as 11.
                        mSchedule.set(year, month, dayOfMonth);
                        //把date类型转换为Stirng类型
                        Date date = mSchedule.getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String day = simpleDateFormat.format(date);

                        lilLimitedTime.setInfoText(day);
                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
                break;
            case R.id.btnDone:
                //*********数据校验***********
                certificateCode =  etCompanyID.getInfoText().toUpperCase();
                enterpriseID="";
                String enterpriseName = etCompanyName.getInfoText();
                //有效期
                String enterpriseTransferPermitValidity = lilLimitedTime.getInfoText();
                // Checks run in this order and stop at the first failure: validity empty, validity
                // rejected by isValidTime, code empty, code rejected, name empty, name shorter
                // than 2, then any of the three scans missing.
                if (ValueUtils.isStrEmpty(enterpriseTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                } else if (!ValueUtils.isValidTime(enterpriseTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "有效期已过期");
                } else if (ValueUtils.isStrEmpty(certificateCode)) {
                    //营业执照编号为空
                    ToastTool.toastByString(mContext, "请填写统一社会信用代码");
                } else if (!ValueUtils.isValidUnifiedSocialCreditIdentifier(certificateCode)) {
                    //营业执照编号错误
                    ToastTool.toastByString(mContext, "请检查统一社会信用代码是否正确");
                } else if (ValueUtils.isStrEmpty(enterpriseName)) {
                    //名称为空
                    ToastTool.toastByString(mContext, "请填写名称");
                } else if (enterpriseName.length() < 2) {
                    //名称过短
                    ToastTool.toastByString(mContext, "名称至少有2个字");
                } else if (ValueUtils.isStrEmpty(enterpriseTransferPermitA)
                        || ValueUtils.isStrEmpty(enterpriseTransferPermitB)
                        || ValueUtils.isStrEmpty(tradingCertificate)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    // A successful lookup's JSON is forwarded as it is. Otherwise the JSON is
                    // built from the fields on screen on every press, and not kept.
                    String registerValidateVO = carrierRegisterValidateVO;
                    if (ValueUtils.isStrEmpty(carrierRegisterValidateVO)) {
                        //组合json字符串
                        JSONObject strCarrierRegisterValidateVO = new JSONObject();
                        try {
                            strCarrierRegisterValidateVO.put("certificateCode", certificateCode);
                            strCarrierRegisterValidateVO.put("enterpriseName", enterpriseName);
                            strCarrierRegisterValidateVO.put("enterpriseTransferPermitA", enterpriseTransferPermitA);
                            strCarrierRegisterValidateVO.put("enterpriseTransferPermitB", enterpriseTransferPermitB);
                            strCarrierRegisterValidateVO.put("enterpriseTransferPermitValidity", enterpriseTransferPermitValidity);
                            strCarrierRegisterValidateVO.put("tradingCertificate", tradingCertificate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        registerValidateVO = strCarrierRegisterValidateVO.toString();
                    }

                    Intent intent;

                    //获取角色编号
                    int selectRole = bundle.getInt("selectRole");
                    switch (selectRole) {
                        case 0:
                            //个人用户
                            //跳转到信息填写界面
                            intent = new Intent(mContext, UserInfoActivity.class);
                            //传值
                            intent.putExtras(bundle);
                            intent.putExtra("carrierRegisterValidateVO", registerValidateVO);
                            this.startActivity(intent);
                            break;
                        case 1:
                            //物流企业
                            //跳转到信息填写界面
                            intent = new Intent(mContext, CompanyInfoActivity.class);
                            //传值
                            intent.putExtras(bundle);
                            intent.putExtra("carrierRegisterValidateVO", registerValidateVO);
                            this.startActivity(intent);
                            break;
                    }
                }
                break;
            //扫描名称 号码
            case R.id.etCompanyID:
            case R.id.etCompanyName:
            case R.id.ivIDFront:
                //营业执照
                imageIndex = 1;
                ScanComID();
                break;
            case R.id.ivID1:
                // Slots 2 and 3 go through the photo-choice dialog, and the choice holds until the
                // upload finishes.
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.ivID2:
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();

                // A new timestamp gives the temp and save files the same base name, like the
                // licence scan does.
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                //新建一个临时文件夹，用于存放拍摄的图片
                File outputImage = new File(mTempPath);
                if (!outputImage.exists()) {
                    File newFile = outputImage.getParentFile();
                    newFile.mkdirs();
                }
                // Below API 24 a file URI is handed to the camera; from 24 on, a MediaStore entry
                // whose DATA column points at mTempPath is inserted and its content URI is used,
                // as passing file URIs to other apps is not allowed there.
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(outputImage);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                //本地相册
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType("image/*");
                startActivityForResult(intent2, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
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
            // Runs off the UI thread and reads mSavePath at run time, so it uploads whatever the
            // latest selection wrote.
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success is read from the key named succuss; the preview uses the local file,
                // while the returned filePath is the value kept.
                if (new JsonAnalysisTool().getBoolValueByKey(result, "succuss")) {
                    //上传成功
                    String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    //设置图片
                    switch (imageIndex) {
                        case 1:
                            //营业执照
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
                    // A reply that parses but reports failure shows the server's info text after
                    // the failure message.
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                // An empty reply, such as a failed request, shows the generic upload-failure
                // toast.
                ToastTool.toastByUploadFailure(mContext);
            }

            // The waiting dialog closes on every path, success or not.
            mSubmitDialog.dismiss();
        }
    }

    /**
     * 根据统一社会信用代码获取挂靠企业信息
     */
    private class GetCompanyInfoByCertificateCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            //显示等待框
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // The code in the URL is the one the runnable just read from the field, upper-cased;
            // for example "abc" becomes "ABC" in the path.
            String url = getResources().getString(R.string.server_url)+ "/api/carrier/v1/user-center/affiliated-enterprises/"  + certificateCode.toUpperCase();
            HttpUtil hu = new HttpUtil();
            try {
                // The GET request is sent with an empty parameter list.
                ArrayList httpParams = new ArrayList<>();

                result = hu.httpGet(url, httpParams);
                LogUtil.Log("根据统一社会信用代码获取危险品车辆挂靠企业: " + url + "参数: " + httpParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据统一社会信用代码获取危险品车辆挂靠企业-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result, such as a failed request, leaves the fields as they were, and
            // carrierRegisterValidateVO as the code's edit cleared it.
            if (ValueUtils.isStrNotEmpty(result)) {
                // The raw data object is kept as a string so it can be forwarded unchanged on
                // Done.
                String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                // Only the first entry of the parsed list is used.
                List mDataAll = new JsonAnalysisTool().getJsonToData(result, null, "data", CompanyJsonEntity.CompanyInfoJson, CompanyJsonEntity.CompanyInfoJson);
                if (ValueUtils.isListNotEmpty(mDataAll)) {
                    // Once this is set, Done sends this server record as it is instead of building
                    // JSON from the screen.
                    carrierRegisterValidateVO = data;
                    etCompanyName.setInfoText(((Map) mDataAll.get(0)).get("enterpriseName").toString());
                    lilLimitedTime.setInfoText(((Map) mDataAll.get(0)).get("enterpriseTransferPermitValidity").toString());
                    // The regex matches a backslash followed by a slash, which turns escaped paths
                    // into plain ones: a\/b.jpg becomes a/b.jpg.
                    enterpriseTransferPermitA = ((Map) mDataAll.get(0)).get("enterpriseTransferPermitA").toString().replaceAll("\\\\/", "/");
                    // Unlike uploads, which show the local copy, the lookup shows each image
                    // straight from the returned address.
                    ImageLoader.getInstance().displayImage(enterpriseTransferPermitA, ivID1);
                    enterpriseTransferPermitB = ((Map) mDataAll.get(0)).get("enterpriseTransferPermitB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(enterpriseTransferPermitB, ivID2);
                    //营业执照
                    tradingCertificate = ((Map) mDataAll.get(0)).get("tradingCertificate").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(tradingCertificate, ivIDFront);
                }else {
                    // A reply without a matching enterprise clears the forwarded JSON, so Done
                    // builds it from the screen.
                    carrierRegisterValidateVO = "";
                    LogUtil.Log("没有符合的企业信息");
                }
            }

            //隐藏等待框
            mLoadingDialog.dismiss();
        }
    }

    //监听
    private Runnable runnable = new Runnable() {
        @Override   // 该方法在Runnable实例所关联的线程中运行的
        public void run() {
            // The code is read from the view and the task is started on the UI thread, where views
            // must be read and where AsyncTask must be started; the lookup only runs when the code
            // passes the credit-code check.
            VehicleCompanyInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取关键字
                    certificateCode = etCompanyID.getInfoText();
                    //营业执照编号有效
                    if (ValueUtils.isValidUnifiedSocialCreditIdentifier(certificateCode)) {
                        //搜索
                        new GetCompanyInfoByCertificateCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

        }
    };
}
