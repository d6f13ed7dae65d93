/*
 * Shows one semitrailer's details, or collects a new one, and talks to the carrier server to load,
 * add or delete it. Launch extras decide the mode: an "id" extra starts GetTrailerInfoByID and
 * shows the delete button, and a "total" extra of 0 shows the submit button. Seven image slots are
 * filled from the camera, the gallery or, for slot 1, an OCR camera whose reading also fills in
 * the plate number. onClick records the slot in imageIndex and sets the target paths,
 * onActivityResult compresses and watermarks the picture into mSavePath, and UpLoadImage stores
 * the returned server path in the matching id field. Submitting validates the form and the seven
 * ids before AddTrailer posts them, and a successful add or delete returns RESULT_OK and closes
 * the screen.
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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.TrailerJsonEntity;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DateUtil;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.ImageManager;
import com.cyvovex.common.util.ImageUtil;
import com.cyvovex.common.util.LogUtil;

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

import static com.cyvovex.common.util.ValueUtils.isListNotEmpty;
import static com.cyvovex.common.util.ValueUtils.isNotEmpty;
import static com.cyvovex.common.util.ValueUtils.isStrEmpty;
import static com.cyvovex.common.util.ValueUtils.isStrNotEmpty;
import static com.cyvovex.common.util.ValueUtils.isValidCarNumber;
import static com.cyvovex.common.util.ValueUtils.isValidTime;

/**
 * 挂车详情及添加挂车
 */

public class MineTrailerInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlTitleLayout;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    /**
     * Image slots. onClick maps ivID1 to ivID4 to imageIndex values 1 to 4, and ivID21, ivID22 and
     * ivID23 to values 5, 6 and 7.
     */
    private ImageView ivID1, ivID2, ivID3, ivID21, ivID22, ivID23, ivID4;
    private Button btnDel, btnDone;
    private ListItemLayout lilID, lilWeight, lilLimitTime, lilLimitTime2;
    /**
     * Plate number, server record id, load weight and the two validity dates. btnDone refreshes
     * the plate, weight and dates from the form, and AddTrailer posts them.
     */
    private String trailerID = "", semitrailerID = "", weight = "", time = "", time2 = "";
    /**
     * Server file paths of the seven uploaded images, set by UpLoadImage or GetTrailerInfoByID.
     * All seven must be non-empty before btnDone submits.
     */
    private String id1, id2, id3, id21, id22, id23, id4;
    private Dialog mSubmitDialog, mPhotoDialog, mLoadingDialog;
    /**
     * Current date as yyyy-MM-dd, taken once in initData and passed with every image upload.
     */
    private String today;
    private View mPhotoView;
    /**
     * Today's date, used as the starting date of both date pickers. The picker listeners'
     * parameters shadow these names, so a pick never changes them.
     */
    private int year, monthOfYear, dayOfMonth;
    /**
     * Shared by both date pickers. Each pick overwrites its year, month and day before the date is
     * formatted.
     */
    private Calendar mSchedule;

    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    private final int ADDTAKEPHOTO = 10;  // 拍照
    private final int ADDLOCALPHOTO = 11; //相册
    private String mSavePath;   // 原图 (保存路径)
    private String mTempPath;   // 临时地址
    /**
     * The temp and save folders sit under the package path and are created in initData.
     */
    private String mSaveFolder, mTempFolder, mPackagePath;
    private String mPhotoIDs = "";
    /**
     * Local timestamp that names the next picture, so the temp file and the saved file of one
     * capture share a name.
     */
    private long mTimeStr;
    private Uri mPhotoUri;
    private boolean picRar = false;
    /**
     * Slot the next upload belongs to, from 1 to 7. UpLoadImage reads it only when the upload
     * finishes, so it must still name the same slot at that point.
     */
    private int imageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_trailer_info);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("挂车详情");
    }

    @Override
    public void initLayout() {
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        ivID3 = (ImageView) findViewById(R.id.ivID3);
        ivID21 = (ImageView) findViewById(R.id.ivID21);
        ivID22 = (ImageView) findViewById(R.id.ivID22);
        ivID23 = (ImageView) findViewById(R.id.ivID23);
        ivID4 = (ImageView) findViewById(R.id.ivID4);
        btnDone = (Button) findViewById(R.id.btnDone);
        lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);

        lilID = (ListItemLayout) findViewById(R.id.lilID);
        lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
        lilLimitTime2 = (ListItemLayout) findViewById(R.id.lilLimitTime2);
        btnDel = (Button) findViewById(R.id.btnDel);

        // 拍照弹窗界面 底部-右侧弹窗
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        // These three rows belong to the photo dialog, not the activity layout, so they are looked
        // up on mPhotoView.
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
        ivID1.setOnClickListener(this);
        ivID2.setOnClickListener(this);
        ivID3.setOnClickListener(this);
        ivID21.setOnClickListener(this);
        ivID22.setOnClickListener(this);
        ivID23.setOnClickListener(this);
        ivID4.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        lilID.setOnClickListener(this);
        lilLimitTime.setOnClickListener(this);
        lilLimitTime2.setOnClickListener(this);
        btnDel.setOnClickListener(this);


        tvTakePhoto.setOnClickListener(this);//拍照
        tvLocalPhoto.setOnClickListener(this);//从相册选择
        tvCancelPhoto.setOnClickListener(this);//取消
    }

    @Override
    public void initData() {
        mContext = this;
        //旋转引导对话框
        mLoadingDialog = new DialogUtil(mContext).loading();
        mSchedule = Calendar.getInstance();//获取日历实例

        // Separate calendar, so the picker defaults stay at today even after a pick has changed
        // mSchedule.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        Date d = mSchedule.getTime();
        today = new SimpleDateFormat("yyyy-MM-dd").format(d);

        mSubmitDialog = new DialogUtil(mContext).upload();
        // Half-translucent dialog that holds the take, pick and cancel rows. Tapping outside it
        // dismisses it.
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        //初始化参数
        mPhotoIDs = "";
        // Both folders are created up front so that later writes by the camera and by
        // ImageUtil.scaleImage have an existing folder.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File file = new File(mTempFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(mSaveFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        //=====================测试================================
        if(DEBUG) {
            lilWeight.setInfoText("20");
            lilID.setInfoText("云D12345");
            lilLimitTime.setInfoText("2019-10-31");
            lilLimitTime2.setInfoText("2019-10-31");
            id1 = "TEST123";
            id2 = "TEST123";
            id3 = "TEST123";
            id4 = "TEST123";
            id21 = "TEST123";
            id22 = "TEST123";
            id23 = "TEST123";
        }
        //===========================================================

        if (getIntent().getExtras().keySet().contains("total")) {
            if (getIntent().getExtras().getInt("total", 0) == 0) {
                btnDone.setVisibility(View.VISIBLE);
            } else {
                btnDone.setVisibility(View.GONE);
            }
        }

        // With an id the screen is in view mode: delete is offered and the record is fetched.
        // Without one it is an add form with no delete button.
        if (getIntent().getExtras().keySet().contains("id")) {
            //查看车辆详情
            semitrailerID = getIntent().getExtras().getString("id");          //车辆ID
            btnDel.setVisibility(View.VISIBLE);
            //获取车辆信息
            new GetTrailerInfoByID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            //其他情况
            btnDel.setVisibility(View.GONE);
        }
    }

    /**
     * 扫描行驶证
     */
    private void ScanDrivingID() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拍摄行驶证");
        builder.setMessage("前去拍摄行驶证,快速录入信息");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1 sends the result to the OCR branch of onActivityResult.
                // CameraActivity writes the shot to the temp path, and the save path receives the
                // compressed copy for upload.
                Intent intent = new Intent(MineTrailerInfoActivity.this, CameraActivity.class);
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath", mTempPath);
                // The OCR license token and native mode are passed to CameraActivity with content
                // type general, which onActivityResult checks before it reads the plate.
                intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("contentType", "general");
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code relies on paths set in onClick or ScanDrivingID before the launch. The
        // result itself carries only the content type or a gallery Uri.
        switch (requestCode) {
            case 1: //扫描完成后回调
                if (resultCode == RESULT_OK) {
                    String contentType = data.getStringExtra("contentType");
                    // Only results tagged general are processed. Any other content type is
                    // ignored.
                    if ("general".equals(contentType)) {
                        // The uncompressed temp image is kept for OCR, while the scaled,
                        // watermarked copy at mSavePath is what gets uploaded as slot 1.
                        ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                        //上传图片
                        new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        //扫码
                        OcrRequestParams param = new OcrRequestParams();
                        //设置本地图片
                        param.setImageFile(new File(mTempPath));
                        // 设置方向检测
                        param.putParam("detect_direction", true);
                        // Recognition runs alongside the upload. Its result is read through
                        // words_result, then the plate-number key, then words, and the uppercased
                        // text replaces trailerID and the plate field. Errors are only logged and
                        // leave the field as it was.
                        OCR.getInstance(this).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
                            @Override
                            public void onResult(OcrResponseResult result) {
                                LogUtil.Log(result.getJsonRes());

                                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                                String json = jsonAnalysisTool.getStrValueByKey(result.getJsonRes(), "words_result");
                                json = jsonAnalysisTool.getStrValueByKey(json, "号牌号码");
                                json = jsonAnalysisTool.getStrValueByKey(json, "words");
                                trailerID = json.toUpperCase();
                                lilID.setInfoText(trailerID);
                            }

                            @Override
                            public void onError(OCRError error) {
                                LogUtil.Log(error.getMessage());
                            }
                        });
                    }
                }
                break;
            case ADDTAKEPHOTO: //拍照
                if (resultCode == RESULT_OK) {
                    // mTempPath is the file the camera was told to write to in onClick. Nothing
                    // happens if the user cancels.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);  //压缩打水印
                    //上传图片
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO: //相册选取
                // data is null-checked because the picker may return none. mTempPath is not used
                // here, since the source is the gallery file itself.
                if (resultCode == RESULT_OK && isNotEmpty(data)) {      //OK
                    Uri uri = data.getData();
                    if (isNotEmpty(uri)) {
                        // The Uri is resolved to a file path through the MediaStore DATA column. A
                        // null cursor or a null path ends the flow with no upload.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        //查询多媒体数据库
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (isNotEmpty(cursor)) {
                            cursor.moveToFirst();
                            //根据索引值获取图片路径
                            String imagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            cursor.close();
                            if (imagePath != null) {
                                // The gallery file is compressed straight into mSavePath, which
                                // was set when the picker was opened.
                                ImageUtil.scaleImage(new File(imagePath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);  //压缩打水印
                                //上传图片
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
        // ivID1 and the plate row both start the OCR scan for slot 1. The other image slots set
        // imageIndex and open the photo dialog, whose rows then launch the camera or the gallery.
        switch (view.getId()) {
            case R.id.llTitleLeft: //系统返回
                finish();
                break;
            case R.id.ivID1:
            case R.id.lilID:
                imageIndex = 1;
                ScanDrivingID();
                break;
            case R.id.ivID2:
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.ivID3:
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.ivID21:
                imageIndex = 5;
                mPhotoDialog.show();
                break;
            case R.id.ivID22:
                imageIndex = 6;
                mPhotoDialog.show();
                break;
            case R.id.ivID23:
                imageIndex = 7;
                mPhotoDialog.show();
                break;
            case R.id.ivID4:
                imageIndex = 4;
                mPhotoDialog.show();
                break;
            case R.id.btnDel:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("确认");
                builder.setMessage("确认删除？");
                // Delete runs only after confirmation and only with a network. Otherwise a
                // no-network toast is shown and nothing is sent.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (HttpUtil.checkNetWorkStatus(mContext)) {
                            new DelTrailer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ToastTool.toastByNoAvailableNetwork(mContext);
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            case R.id.lilLimitTime:
                // The picker opens on today's date every time, not on the last pick. Calendar
                // months start at zero, so a pick with monthOfYear 0 is formatted as month 01.
                DatePickerDialog dd = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mSchedule.set(year, monthOfYear, dayOfMonth);
                        Date d = mSchedule.getTime();
                        String showDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
                        lilLimitTime.setInfoText(showDate);
                    }
                }, year, monthOfYear, dayOfMonth);
                dd.show();
                break;
            case R.id.lilLimitTime2:
                // Works like the first picker but writes the road transport permit date. Both
                // pickers share mSchedule.
                DatePickerDialog dd2 = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mSchedule.set(year, monthOfYear, dayOfMonth);
                        Date d = mSchedule.getTime();
                        String showDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
                        lilLimitTime2.setInfoText(showDate);
                    }
                }, year, monthOfYear, dayOfMonth);
                dd2.show();
                break;
            case R.id.btnDone:
                //获取页面文本信息
                trailerID = lilID.getInfoText();
                weight = lilWeight.getInfoText();
                time = lilLimitTime.getInfoText();
                time2 = lilLimitTime2.getInfoText();

                // Checks run in order and stop at the first failure with its toast: plate present
                // and valid, weight, licence date present and valid, permit date present and
                // valid, then all seven image ids. A false isValidTime result is reported as
                // expired.
                if (isStrEmpty(trailerID)) {
                    ToastTool.toastByString(mContext, "请填写车牌号");
                } else if (!isValidCarNumber(trailerID)) {
                    ToastTool.toastByString(mContext, "请填写正确的车牌号");
                } else if (isStrEmpty(weight)) {
                    ToastTool.toastByString(mContext, "请填写载重量");
                } else if (isStrEmpty(time)) {
                    ToastTool.toastByString(mContext, "请填写车辆行驶证有效期");
                } else if (!isValidTime(time)) {
                    ToastTool.toastByString(mContext, "车辆行驶证有效期已过期");
                } else if (isStrEmpty(time2)) {
                    ToastTool.toastByString(mContext, "请填写道路运输许可证有效期");
                } else if (!isValidTime(time2)) {
                    ToastTool.toastByString(mContext, "道路运输许可证有效期已过期");
                } else if (isStrEmpty(id1) || isStrEmpty(id2) || isStrEmpty(id3) || isStrEmpty(id4) || isStrEmpty(id21) || isStrEmpty(id22) || isStrEmpty(id23)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    // AddTrailer reads, on its background thread, the fields refreshed just above.
                    new AddTrailer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.tvTakePhoto:  //拍照
                mPhotoDialog.dismiss();
                // One timestamp names both files. For a timestamp T, tempImage/T.jpg receives the
                // camera output and CyvovexImage/T.jpg receives the compressed, watermarked copy.
                mTimeStr = DateUtil.getTimeStampByLocal();      //TimeStr
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                //将保存图片的路径转换为Uri
                File saveFile = new File(mTempPath);
                // Only the folder is ensured here. The camera app writes the file through
                // mPhotoUri.
                if (!saveFile.exists()) {
                    saveFile.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(saveFile);
                } else { //7.0及以上适配
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);

                // The result arrives in onActivityResult under ADDTAKEPHOTO. EXTRA_OUTPUT makes
                // the camera write the full image to mPhotoUri rather than return a thumbnail.
                Intent takeIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(takeIntent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto: //相册选取
                mPhotoDialog.dismiss();
                //如果从本地获取照片:提取压缩路径
                mTimeStr = DateUtil.getTimeStampByLocal();      //TimeStr
                // Only the save path is set here. The source path comes from the picked image in
                // onActivityResult.
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");  //选择图片
                startActivityForResult(intent, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:    //取消
                mPhotoDialog.dismiss();
                break;
        }
    }

    /**
     * 上传图片    ====================
     */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads the compressed file at mSavePath with today's date. The result is the raw
            // server reply, and onPostExecute checks it for emptiness first.
            String back = ImageManager.UploadImage(new File(mSavePath), today);
            return back;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success, the server file path goes into the id field for imageIndex and the local
            // compressed file is shown in the matching view. For example, imageIndex 5 fills id21
            // and ivID21. A failed reply toasts its info text, and an empty reply toasts a generic
            // upload failure.
            if (isStrNotEmpty(result)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                boolean success = jsonAnalysisTool.getBoolValueByKey(result, "succuss");
                if (success) {
                    String id = jsonAnalysisTool.getStrValueByKey(result, "filePath");
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            id1 = id;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            id2 = id;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
                            id3 = id;
                            break;
                        case 4:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID4);
                            id4 = id;
                            break;
                        case 5:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID21);
                            id21 = id;
                            break;
                        case 6:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID22);
                            id22 = id;
                            break;
                        case 7:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID23);
                            id23 = id;
                            break;
                    }
                } else {
                    String info = jsonAnalysisTool.getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // Dismissed on every outcome, after the result has been applied.
            mSubmitDialog.dismiss();
        }
    }


    /**
     * 查询挂车详情     ===========
     */
    private class GetTrailerInfoByID extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Fetches one record by semitrailerID with a GET. The token argument is the token
            // type, a space, then the access token, so Bearer and abc give Bearer abc.
            String server = getResources().getString(R.string.server_url);
            String url = server + "/api/carrier/v1/carrier-account-semitrailer/" + semitrailerID;

            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");

            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            // Any exception leaves result null, which onPostExecute treats as a query failure.
            try {
                ArrayList headerParams = new ArrayList<>();
                result = httpUtil.httpGet(url, headerParams, tokenType + " " + accessToken);
                LogUtil.Log("挂车详情: " + url + "参数: " + headerParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("挂车详情-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isStrNotEmpty(result)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                jsonAnalysisTool.getStrValueByKey(result, "data");
                // The data object is mapped through TrailerInfoJson into a list of maps, and only
                // the first entry is used. Every key read below must be present and non-null,
                // because toString is called on each value.
                List<Map<String, Object>> imageUrlList = jsonAnalysisTool.getJsonToData(result, null, "data", TrailerJsonEntity.TrailerInfoJson, TrailerJsonEntity.TrailerInfoJson);
                if (isListNotEmpty(imageUrlList)) {
                    //车ID
                    semitrailerID = imageUrlList.get(0).get("id").toString();
                    //车牌号
                    trailerID = imageUrlList.get(0).get("carLicenseNumber").toString();
                    lilID.setInfoText(trailerID);
                    lilID.setTitleModel(true);
                    //载重
                    weight = imageUrlList.get(0).get("deadweight").toString();
                    lilWeight.setInfoText(weight);
                    //车辆行驶证有效期
                    time = imageUrlList.get(0).get("vehicleCertificateValidity").toString();
                    lilLimitTime.setInfoText(time);
                    //道路运输许可证有效期
                    time2 = imageUrlList.get(0).get("vanTransferPermitValidity").toString();
                    lilLimitTime2.setInfoText(time2);
                    //挂车行驶证正面 --1
                    id1 = imageUrlList.get(0).get("vehicleCertificateA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id1, ivID1);
                    //挂车行驶证反面 --2
                    id2 = imageUrlList.get(0).get("vehicleCertificateB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id2, ivID2);

                    // Slots 3 and 4 follow the same pattern, using the C and D licence fields.
                    id3 = imageUrlList.get(0).get("vehicleCertificateC").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id3, ivID3);

                    id4 = imageUrlList.get(0).get("vehicleCertificateD").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id4, ivID4);
                    //道路运输证正面 --1
                    id21 = imageUrlList.get(0).get("vanTransferPermitA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id21, ivID21);

                    id22 = imageUrlList.get(0).get("vanTransferPermitB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id22, ivID22);

                    id23 = imageUrlList.get(0).get("vanTransferPermitC").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id23, ivID23);

                } else {
                    // When no record matches, semitrailerID is cleared and the form fields are
                    // left untouched.
                    semitrailerID = "";
                    LogUtil.Log("没有符合的挂车信息");
                }
            } else {
                ToastTool.toastByQueryDataFailure(mContext);
            }
            // The loading dialog is closed whatever the outcome.
            mLoadingDialog.dismiss();
        }

    }

    /**
     * 添加挂车        ===========
     */
    private class AddTrailer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String server = getResources().getString(R.string.server_url);
            // Posts all form values and the seven image paths as one JSON body, with the same
            // token value as the detail query.
            String url = server + "/api/carrier/v1/carrier-account-semitrailer/add-semitrailer";

            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");

            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                JSONObject entity = new JSONObject();

                entity.put("carLicenseNumber", trailerID);
                entity.put("deadweight", weight);
                entity.put("vehicleCertificateA", id1);
                entity.put("vehicleCertificateB", id2);
                entity.put("vehicleCertificateC", id3);
                entity.put("vehicleCertificateD", id4);
                entity.put("vehicleCertificateValidity", time);
                entity.put("vanTransferPermitA", id21);
                entity.put("vanTransferPermitB", id22);
                entity.put("vanTransferPermitC", id23);
                entity.put("vanTransferPermitValidity", time2);
                LogUtil.Log("添加挂车: " + url + "参数: " + entity.toString());
                // An IOException or JSONException is only printed. That leaves result null, so
                // onPostExecute shows the plain failure toast.
                result = httpUtil.httpPostConnection(url, entity.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("添加挂车-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isStrNotEmpty(result)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                int code = jsonAnalysisTool.getIntValueByKey(result, "code");
                // Code 0 means the trailer was added: the new id from data and the plate number
                // are returned to the caller with RESULT_OK, and the screen closes. Code -2 shows
                // desc and data together, and any other code shows desc after the failure prefix.
                if (code == 0) {
                    String json = jsonAnalysisTool.getStrValueByKey(result, "data");
                    semitrailerID = jsonAnalysisTool.getStrValueByKey(json, "id");
                    //车ID
                    Intent data = new Intent();
                    data.putExtra("id", semitrailerID);
                    data.putExtra("name", trailerID);
                    setResult(RESULT_OK, data);
                    ((MineTrailerInfoActivity) mContext).finish();
                } else if (code == -2) {
                    String desc = jsonAnalysisTool.getStrValueByKey(result, "desc");
                    String data = jsonAnalysisTool.getStrValueByKey(result, "data");
                    ToastTool.toastByString(mContext, desc + ":" + data);
                } else {
                    String desc = jsonAnalysisTool.getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "添加失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "添加失败");
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 删除挂车      ===========
     */
    private class DelTrailer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String server = getResources().getString(R.string.server_url);
            // replaceAll applies to the path literal before the server prefix is added, putting
            // the record id in place of {id}. For example, id 42 gives
            // .../carrier-account-semitrailer/42/delete-semitrailer. The id is also sent in the
            // body.
            String url = server + "/api/carrier/v1/carrier-account-semitrailer/{id}/delete-semitrailer".replaceAll("\\{id\\}", semitrailerID);

            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
            String accessToken = sp.getString("access_token", "");
            String tokenType = sp.getString("token_type", "");

            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                JSONObject entity = new JSONObject();
                entity.put("id", semitrailerID);
                LogUtil.Log("删除挂车: " + url + "参数: " + entity.toString());

                // Any exception is only printed and leaves result null, which leads to the plain
                // delete-failure toast.
                result = httpUtil.httpPostConnection(url, entity.toString(), tokenType + " " + accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.Log("删除挂车-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isStrNotEmpty(result)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                int code = jsonAnalysisTool.getIntValueByKey(result, "code");
                // Success returns RESULT_OK with no extras and closes the screen. Code -2 and
                // other codes are reported as in AddTrailer, with a delete prefix.
                if (code == 0) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    ((MineTrailerInfoActivity) mContext).finish();
                } else if (code == -2) {
                    String desc = jsonAnalysisTool.getStrValueByKey(result, "desc");
                    String data = jsonAnalysisTool.getStrValueByKey(result, "data");
                    ToastTool.toastByString(mContext, desc + ":" + data);
                } else {
                    String desc = jsonAnalysisTool.getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, "删除失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "删除失败");
            }
            // The loading dialog is closed on every branch, including after finish.
            mLoadingDialog.dismiss();
        }
    }


}
