/*
 * Runs a form for registering a trailer: the user enters a plate number, a deadweight, two expiry
 * dates and seven document images, and the screen returns a trailer id and plate to its caller.
 * Typing in the plate row arms a 2000 ms delay; when it fires, GetTrailerInfoByTrailerID looks the
 * plate up. A match fills the form and sets semitrailerID, so Done returns that id without
 * posting. Each image slot sets imageIndex and then starts the OCR camera, the system camera or
 * the gallery; onActivityResult scales the picture to mSavePath, and UpLoadImage uploads it and
 * stores the returned path in the id field that imageIndex selects. If no trailer was found, Done
 * validates the form and sends everything in one POST through AddTrailer.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Activity;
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
import com.cyvovex.common.util.ValueUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTrailerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;
    private RelativeLayout rlTitleLayout;
    /**
     * Image slots pair with id fields: ivID1–ivID4 with id1–id4 (vehicleCertificateA–D), and
     * ivID21–ivID23 with id21–id23 (vanTransferPermitA–C), as the lookup and the POST both show.
     */
    private ImageView ivID1;
    private ImageView ivID2;
    private ImageView ivID3;
    private ImageView ivID21;
    private ImageView ivID22;
    private ImageView ivID23;
    private ImageView ivID4;
    private ListItemLayout lilLimitTime;
    private ListItemLayout lilLimitTime2;
    /**
     * Both date pickers reuse this one Calendar, so each picked date overwrites the previous value
     * before it is formatted.
     */
    private Calendar mSchedule;
    /**
     * year, monthOfYear and dayOfMonth are captured once in initData and set the starting date of
     * both pickers; monthOfYear is zero-based, as Calendar.MONTH is.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Today's date as yyyy-MM-dd, passed with every image upload.
     */
    private String today;
    private ListItemLayout lilWeight;
    private ListItemLayout lilID;
    private Button btnDone;
    private Dialog mLoadingDialog;
    private Dialog mSubmitDialog;
    /**
     * The plate, weight and both dates are read from the rows when Done is pressed, or filled by
     * the lookup, and are sent as-is by AddTrailer.
     */
    private String trailerID = "";
    private String weight = "";
    private String time = "";
    private String time2 = "";
    /**
     * The id fields start out null and hold server file paths from uploads or image URLs from the
     * lookup; Done refuses to submit while any of the seven is empty.
     */
    private String id1;
    private String id2;
    private String id21;
    private String id22;
    private String id23;
    private String id3;
    private String id4;

    private Dialog mPhotoDialog;
    private TextView tvTakePhoto;
    private TextView tvLocalPhoto;
    private TextView tvCancelPhoto;
    private View mPhotoView;
    /**
     * Request codes for the system camera and the gallery; the OCR camera uses request code 1,
     * which must stay distinct from these two.
     */
    private final int ADDTAKEPHOTO = 10;
    private final int ADDLOCALPHOTO = 11;
    private String mPhotoIDs = "";
    /**
     * Output target handed to the system camera; it resolves to mTempPath, so the result branch
     * reads the file and never uses the returned Intent.
     */
    private Uri mPhotoUri;
    /**
     * One timestamp names both the raw and the scaled file: a timestamp T gives tempImage/T.jpg
     * and T.jpg in the save folder.
     */
    private long mTimeStr;
    /**
     * Raw capture written by either camera; it is the source for scaling and, in the OCR branch,
     * for recognition.
     */
    private String mTempPath;
    private String mPackagePath;
    private String mTempFolder;
    private String mSaveFolder;
    /**
     * Scaled, watermarked copy that UpLoadImage sends and then shows in the slot; it must not
     * change between the capture and the end of the upload.
     */
    private String mSavePath;
    private boolean picRar = false;

    /**
     * Static, so the debounce Handler is shared across instances; onDestroy removes the pending
     * runnable from it.
     */
    private static Handler handler = new Handler();
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Id of an existing trailer from the lookup, or of a new one from AddTrailer. When it is
     * non-empty, Done returns it without a POST. A lookup with no match resets it to an empty
     * string; an empty lookup response leaves it unchanged.
     */
    private String semitrailerID;
    /**
     * Slot selector read in UpLoadImage.onPostExecute: 1–4 map to ivID1–ivID4 and 5–7 to
     * ivID21–ivID23. Changing it before an upload finishes sends that upload's result to the other
     * slot.
     */
    private int imageIndex = 1;
    /**
     * Debounce delay in milliseconds between the last plate edit and the lookup.
     */
    private long TIME_LISTEN = 2000;
    /**
     * Debounced plate lookup; it starts a request only when the current plate passes
     * ValueUtils.isValidCarNumber.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Wrapped in runOnUiThread so that reading the plate view always happens on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uppercased so a plate typed in lower case is looked up the same way Done
                    // later submits it.
                    trailerID = lilID.getInfoText().toUpperCase();
                    if (ValueUtils.isValidCarNumber(trailerID)) {
                        new GetTrailerInfoByTrailerID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate runs; basic permissions are
        // requested after it.
        this.setContentView(R.layout.activity_add_trailer);
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
    protected void onDestroy() {
        // Removes a scheduled lookup so it cannot fire once the activity is gone, since the static
        // handler outlives the instance.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Binds the title bar views and sets the page title.
     */
    @Override
    public void initTitle() {
        llTitleLeft = findViewById(R.id.llTitleLeft);
        tvTitleLeft = findViewById(R.id.tvTitleLeft);
        tvTitleName = findViewById(R.id.tvTitleName);
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        tvTitleName.setText("增加挂车");
    }

    /**
     * Binds the form views. The photo chooser view is only inflated here; initData makes it the
     * content of mPhotoDialog, and initClick needs its three buttons, so this must run before
     * both.
     */
    @Override
    public void initLayout() {
        ivID1 = findViewById(R.id.ivID1);
        ivID2 = findViewById(R.id.ivID2);
        ivID3 = findViewById(R.id.ivID3);
        ivID21 = findViewById(R.id.ivID21);
        ivID22 = findViewById(R.id.ivID22);
        ivID23 = findViewById(R.id.ivID23);
        ivID4 = findViewById(R.id.ivID4);
        btnDone = findViewById(R.id.btnDone);
        lilWeight = findViewById(R.id.lilWeight);
        lilID = findViewById(R.id.lilID);
        lilLimitTime = findViewById(R.id.lilLimitTime);
        lilLimitTime2 = findViewById(R.id.lilLimitTime2);
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = mPhotoView.findViewById(R.id.tvCancelPhoto);
    }

    /**
     * Registers this activity as the click listener for every tappable view and installs the
     * debounce watcher on the plate row.
     */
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
        lilLimitTime.setOnClickListener(this);
        lilLimitTime2.setOnClickListener(this);
        lilID.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
        // Each edit first cancels the pending lookup, then schedules a new one if the text is not
        // blank. Typing seven characters quickly therefore triggers a single lookup, 2000 ms after
        // the last one.
        TextWatcher textWatcher = new TextWatcher() {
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
                // Clearing the row leaves nothing scheduled, because beforeTextChanged has already
                // cancelled the earlier runnable.
                if (!"".equals(s.toString().trim())) {
                    handler.postDelayed(runnable, TIME_LISTEN);
                }
            }
        };
        lilID.addTextChangedListener(textWatcher);
    }

    /**
     * Prepares the dialogs, today's date and the two image folders under the package path,
     * creating any missing folder; the result of mkdirs is not checked.
     */
    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        mSchedule = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        Date d = mSchedule.getTime();
        // Same yyyy-MM-dd pattern the date pickers write into the rows.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        today = df.format(d);
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File file = new File(mTempFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(mSaveFolder);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // In DEBUG builds this pre-fills the form and all seven image ids with fixed values, so
        // the emptiness checks on Done pass without any uploads.
        if (DEBUG) {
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
    }

    /**
     * Dispatches every click. Image slots set imageIndex before opening anything, because the
     * upload result is routed by that value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTitleLeft:
            case R.id.btnBack:
                finish();
                break;
            // Slot 1 goes through the OCR scan prompt rather than the photo chooser, so its image
            // also fills the plate row.
            case R.id.ivID1:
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
            // Checks run in order and stop at the first failure with a toast: plate present, plate
            // valid, weight, each date present, each date passing ValueUtils.isValidTime (reported
            // as expired), then all seven images uploaded.
            case R.id.btnDone:
                trailerID = lilID.getInfoText().toUpperCase();
                weight = lilWeight.getInfoText();
                time = lilLimitTime.getInfoText();
                time2 = lilLimitTime2.getInfoText();
                if (ValueUtils.isStrEmpty(trailerID)) {
                    ToastTool.toastByString(mContext, "请填写车牌号");
                } else if (!ValueUtils.isValidCarNumber(trailerID)) {
                    ToastTool.toastByString(mContext, "请填写正确的车牌号");
                } else if (ValueUtils.isStrEmpty(weight)) {
                    ToastTool.toastByString(mContext, "请填写载重量");
                } else if (ValueUtils.isStrEmpty(time)) {
                    ToastTool.toastByString(mContext, "请填写车辆行驶证有效期");
                } else if (!ValueUtils.isValidTime(time)) {
                    ToastTool.toastByString(mContext, "车辆行驶证有效期已过期");
                } else if (ValueUtils.isStrEmpty(time2)) {
                    ToastTool.toastByString(mContext, "请填写道路运输许可证有效期");
                } else if (!ValueUtils.isValidTime(time2)) {
                    ToastTool.toastByString(mContext, "道路运输许可证有效期已过期");
                } else if (ValueUtils.isStrEmpty(id1)
                        || (ValueUtils.isStrEmpty(id2))
                        || (ValueUtils.isStrEmpty(id3))
                        || (ValueUtils.isStrEmpty(id4))
                        || (ValueUtils.isStrEmpty(id21))
                        || (ValueUtils.isStrEmpty(id22))
                        || (ValueUtils.isStrEmpty(id23))) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else if (ValueUtils.isStrNotEmpty(semitrailerID)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", semitrailerID);
                    intent.putExtra("name", trailerID);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    new AddTrailer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Tapping the plate row also starts the OCR scan for slot 1.
            case R.id.lilID:
                imageIndex = 1;
                ScanDrivingID();
                break;
            case R.id.lilLimitTime:
                // The picker opens on today's date. onDateSet receives a zero-based month,
                // Calendar.set takes the same convention, so picking the first month formats as
                // -01-.
                DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date d = mSchedule.getTime();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String time = df.format(d);
                        lilLimitTime.setInfoText(time);
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog.show();
                break;
            case R.id.lilLimitTime2:
                // Same as the first picker, but writes into the second date row; the two share
                // mSchedule.
                DatePickerDialog dialog2 = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mSchedule.set(year, month, dayOfMonth);
                        Date d = mSchedule.getTime();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String time = df.format(d);
                        lilLimitTime2.setInfoText(time);
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog2.show();
                break;
            // Builds the temp and save paths from one fresh timestamp and makes sure the temp
            // folder exists before the camera writes to it.
            case R.id.tvTakePhoto:
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                File tempFile = new File(mTempPath);
                if (!tempFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < 24) {
                    mPhotoUri = Uri.fromFile(tempFile);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                Intent t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                t.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(t, ADDTAKEPHOTO);
                break;
            // Only mSavePath is set here; the source file path comes from the gallery result in
            // onActivityResult.
            case R.id.tvLocalPhoto:
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent g = new Intent(Intent.ACTION_PICK);
                g.setType("image/*");
                startActivityForResult(g, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto:
                mPhotoDialog.dismiss();
                break;
        }
    }

    /**
     * Asks for confirmation, then opens the OCR SDK's CameraActivity with request code 1. It
     * writes the capture to mTempPath and passes the SDK license token, native mode and content
     * type "general". The button that launches the camera is the one set with setNegativeButton.
     */
    private void ScanDrivingID() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mContext);
        normalDialog.setTitle("拍摄行驶证");
        normalDialog.setMessage("前去拍摄行驶证,快速录入信息");
        normalDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddTrailerActivity.this, CameraActivity.class);
                // Forces slot 1 so that the scanned licence image lands in ivID1 and id1.
                imageIndex = 1;
                mTimeStr = DateUtil.getTimeStampByLocal();
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                intent.putExtra("outputFilePath",
                        mTempPath);
                intent.putExtra("nativeToken",
                        OCR.getInstance(mContext).getLicense());
                intent.putExtra("nativeEnable",
                        true);
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, 1);
            }
        });
        normalDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 显示
        normalDialog.show();
    }

    /**
     * Handles the three sources in the same way: scale the raw image to mSavePath with the
     * base-class width, quality and watermark lines, then start UpLoadImage. A cancelled or failed
     * result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The OCR camera echoes the contentType extra back; only "general" is handled. The
                // scaled copy is uploaded while the unscaled temp file goes to vehicle-licence
                // recognition, so the two run at the same time.
                if (resultCode == Activity.RESULT_OK && "general".equals(data.getStringExtra("contentType"))) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    OcrRequestParams param = new
                            OcrRequestParams();
                    param.setImageFile(new File(mTempPath));
                    param.putParam("detect_direction", true);
                    // The plate is read from the nested JSON words_result, then the 号牌号码 object,
                    // then its words value, and uppercased into the plate row; recognition errors
                    // are only logged.
                    OCR.getInstance(this).recognizeVehicleLicense(param, new
                            OnResultListener<OcrResponseResult>() {
                        @Override
                        public void onResult(OcrResponseResult result) {
                            LogUtil.Log(result.getJsonRes());
                            JsonAnalysisTool jsonAnalysisTool = new
                                    JsonAnalysisTool();
                            String words_result = jsonAnalysisTool.getStrValueByKey(result.getJsonRes(),
                                    "words_result");
                            String 号牌号码 = jsonAnalysisTool.getStrValueByKey(words_result,
                                    "号牌号码");
                            trailerID = jsonAnalysisTool.getStrValueByKey(号牌号码,
                                    "words").toUpperCase();
                            lilID.setInfoText(trailerID);
                        }

                        @Override
                        public void onError(OCRError error) {
                            LogUtil.Log(error.getMessage());
                        }
                    });
                }
                break;
            case ADDTAKEPHOTO:
                // The camera wrote to mPhotoUri, which maps to mTempPath, so the returned Intent
                // is not read.
                if (resultCode == Activity.RESULT_OK) {
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:
                // Resolves the picked URI to a file path through the MediaStore DATA column and
                // scales straight from that path. If there is no URI, no cursor or a null path,
                // nothing is uploaded.
                if (resultCode == Activity.RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri imageUri = data.getData();
                    if (ValueUtils.isNotEmpty(imageUri)) {
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
                        if (ValueUtils.isNotEmpty(c)) {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String imagePath = c.getString(columnIndex);
                            c.close();
                            if (imagePath != null) {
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

    /**
     * Looks up a trailer by plate with a GET on server_url plus the uppercased plate. It reads the
     * trailerID field when it runs, not when it was scheduled.
     */
    private class GetTrailerInfoByTrailerID extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The plate is appended to the path and sent with an empty parameter list. Any
            // exception leaves content null, which onPostExecute treats as no response.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/semitrailer/" + trailerID.toUpperCase();
            HttpUtil http = new HttpUtil();
            String content = null;
            try {
                ArrayList pairs = new ArrayList<>();
                content = http.httpGet(url, pairs);
                LogUtil.Log("根据挂车车牌号获取挂车信息: " + url + "参数: " + pairs.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("根据挂车车牌号获取挂车信息-JSON数据: " + content);
            return content;
        }

        /**
         * Copies the first matching record into the fields and rows, and shows each stored image
         * URL in its slot.
         */
        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                String data = jsonAnalysisTool.getStrValueByKey(json, "data");
                List<Map<String, Object>> infoList = jsonAnalysisTool.getJsonToData(json, null, "data",
                        TrailerJsonEntity.TrailerInfoJson, TrailerJsonEntity.TrailerInfoJson);
                if (ValueUtils.isListNotEmpty(infoList)) {
                    // Storing the id here is what makes Done return this trailer instead of
                    // posting a new one.
                    semitrailerID = infoList.get(0).get("id").toString();
                    weight = infoList.get(0).get("deadweight").toString();
                    lilWeight.setInfoText(weight);
                    time = infoList.get(0).get("vehicleCertificateValidity").toString();
                    lilLimitTime.setInfoText(time);
                    time2 = infoList.get(0).get("vanTransferPermitValidity").toString();
                    lilLimitTime2.setInfoText(time2);
                    // The regex \\/ matches a backslash followed by a slash, so escaped paths such
                    // as a\/b.jpg become a/b.jpg before they are stored and displayed.
                    id1 = infoList.get(0).get("vehicleCertificateA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id1, ivID1);
                    id2 = infoList.get(0).get("vehicleCertificateB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id2, ivID2);
                    id3 = infoList.get(0).get("vehicleCertificateC").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id3, ivID3);
                    id4 = infoList.get(0).get("vehicleCertificateD").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id4, ivID4);
                    id21 = infoList.get(0).get("vanTransferPermitA").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id21, ivID21);
                    id22 = infoList.get(0).get("vanTransferPermitB").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id22, ivID22);
                    id23 = infoList.get(0).get("vanTransferPermitC").toString().replaceAll("\\\\/", "/");
                    ImageLoader.getInstance().displayImage(id23, ivID23);
                } else {
                    // With no match, the id is cleared so Done posts a new trailer; rows filled by
                    // an earlier match keep their values.
                    semitrailerID = "";
                    LogUtil.Log("没有符合的挂车信息");
                }
            }
            // The loading dialog is dismissed whether or not a response arrived.
            mLoadingDialog.dismiss();
        }
    }

    //上传图片的线程
    private class UpLoadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        /**
         * Uploads whatever file mSavePath names at this moment, together with today's date.
         */
        @Override
        protected String doInBackground(String... params) {
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        /**
         * A response whose succuss flag is true puts the local file into the slot chosen by
         * imageIndex and stores the server's filePath as that slot's id. A false flag toasts the
         * info message, and an empty response shows the generic upload-failure toast.
         */
        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                boolean flag = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (flag) {
                    String imageName = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            id1 = imageName;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            id2 = imageName;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
                            id3 = imageName;
                            break;
                        case 4:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID4);
                            id4 = imageName;
                            break;
                        case 5:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID21);
                            id21 = imageName;
                            break;
                        case 6:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID22);
                            id22 = imageName;
                            break;
                        case 7:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID23);
                            id23 = imageName;
                            break;
                    }
                } else {
                    String message = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + message);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            mSubmitDialog.dismiss();
        }
    }

    /**
     * Creates the trailer with a single JSON POST built from the validated fields; the JSON keys
     * match the ones the lookup reads back.
     */
    private class AddTrailer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/semitrailer";
            HttpUtil http = new HttpUtil();
            String content = null;
            // IOException or JSONException leaves content null, which is reported as a failed add.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("carLicenseNumber", trailerID);
                jsonObject.put("deadweight", weight);
                jsonObject.put("vehicleCertificateA", id1);
                jsonObject.put("vehicleCertificateB", id2);
                jsonObject.put("vehicleCertificateC", id3);
                jsonObject.put("vehicleCertificateD", id4);
                jsonObject.put("vehicleCertificateValidity", time);
                jsonObject.put("vanTransferPermitA", id21);
                jsonObject.put("vanTransferPermitB", id22);
                jsonObject.put("vanTransferPermitC", id23);
                jsonObject.put("vanTransferPermitValidity", time2);
                LogUtil.Log("添加挂车: " + url + "参数: " + jsonObject.toString());
                content = http.httpPostConnection(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.Log("添加挂车-JSON数据: " + content);
            return content;
        }

        /**
         * A code of 0 returns the new id from data.id and the plate to the caller and closes the
         * screen. A code of -2 shows desc joined with data, and any other code shows desc after
         * the failure text.
         */
        @Override
        protected void onPostExecute(String json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                if (code == 0) {
                    String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    semitrailerID = new JsonAnalysisTool().getStrValueByKey(data, "id");
                    Intent intent = new Intent();
                    intent.putExtra("id", semitrailerID);
                    intent.putExtra("name", trailerID);
                    setResult(Activity.RESULT_OK, intent);
                    ((AddTrailerActivity) mContext).finish();
                } else if (code == -2) {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    String data = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    ToastTool.toastByString(mContext, desc + ":" + data);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    ToastTool.toastByString(mContext, "添加失败:" + desc);
                }
            } else {
                ToastTool.toastByString(mContext, "添加失败");
            }
            // Dismissed on every path, including success, where finish has already been requested.
            mLoadingDialog.dismiss();
        }
    }
}
