/*
 * Shows and edits a vehicle road transport permit: a validity date and three scanned images. On
 * start, GetInfo loads the stored record and fills the date row and the three image slots. Tapping
 * a slot records its number in imageIndex and opens a camera or gallery chooser. onActivityResult
 * scales the chosen picture into mSavePath, and UpLoadImage then stores the returned server path
 * in the field for that slot. The Done button checks the date and all three paths before
 * UpdateInfo sends them in a PUT keyed by the record id from GetInfo.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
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

import org.json.JSONObject;

/**
 * Description: 道路运输许可证
 */

public class UpdatePermissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Today's date as Calendar fields, used as the date picker's first selection; monthOfYear is
     * zero-based, so January is 0.
     */
    private int year, monthOfYear, dayOfMonth;
    /**
     * Today's date as "yyyy-MM-dd", passed with each image upload.
     */
    private String today;
    /**
     * Calendar reused by the date picker: each pick overwrites its fields before it is formatted
     * for display.
     */
    private Calendar mSchedule;
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft, tvTitleName;
    private RelativeLayout rlTitleLayout;
    private ListItemLayout lilLimitedTime;
    private ImageView ivID1, ivID2, ivID3, ivID4;
    private Button btnDone;
    private Dialog mPhotoDialog, mLoadingDialog, mSubmitDialog;
    private View mPhotoView;
    private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery pick.
     */
    private final int ADDTAKEPHOTO = 10, ADDLOCALPHOTO = 11;
    /**
     * A, B and C hold the server paths of the three scans; GetInfo fills them and each upload
     * replaces one. id is the permit record id used in the update URL.
     */
    private String vanTransferPermitValidity, vanTransferPermitA, vanTransferPermitB, vanTransferPermitC, vanTransferPermitCode, id;
    /**
     * mTempPath is where the camera writes its full-size image; mSavePath is the scaled JPEG that
     * gets uploaded. Both are rebuilt on each camera or gallery choice.
     */
    private String mPhotoIDs = "", mTempPath, mSavePath, mPackagePath, mTempFolder, mSaveFolder;
    private long mTimeStr;
    private Uri mPhotoUri;
    private boolean picRar = false;
    /**
     * Which slot (1 to 3) the next finished upload fills; set when an image view is tapped, read
     * when the upload completes.
     */
    private int imageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContext are set before super.onCreate, so view lookups and dialogs built
        // from mContext can work if the base class runs the init methods from there.
        setContentView(R.layout.activity_update_permission);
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
        tvTitleName.setText("车辆道路运输许可证");
    }

    @Override
    public void initLayout() {
        lilLimitedTime = (ListItemLayout) findViewById(R.id.lilLimitedTime);
        ivID1 = (ImageView) findViewById(R.id.ivID1);
        btnDone = (Button) findViewById(R.id.btnDone);
        ivID2 = (ImageView) findViewById(R.id.ivID2);
        ivID3 = (ImageView) findViewById(R.id.ivID3);
        ivID4 = (ImageView) findViewById(R.id.ivID4);

        // The chooser view is inflated once here; initData places it in mPhotoDialog and initClick
        // wires its three options.
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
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
        btnDone.setOnClickListener(this);
        lilLimitedTime.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mLoadingDialog = new DialogUtil(mContext).loading();
        // mSchedule and c both start at the current moment: c supplies the picker's first date,
        // and mSchedule supplies today's string.
        mSchedule = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        Date date = mSchedule.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//转化格式
        today = sdf.format(date);
        mSubmitDialog = new DialogUtil(mContext).upload();
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        mPhotoIDs = "";
        // Both folders are created up front so the camera can write into tempImage and scaleImage
        // can write into CyvovexImage without failing on a missing directory.
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";
        File file = new File(mTempFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(mSaveFolder);
        if (!file2.exists()) {
            file2.mkdirs();
        }

        //获取许可证信息
        new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;

        switch (requestCode) {
            case ADDTAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera was told to write to mTempPath, so the raw file is read from
                    // there, not from the intent data; the JPEG scaled from it goes to mSavePath,
                    // which UpLoadImage then sends.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
                            Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    uri = data.getData();
                    if (ValueUtils.isNotEmpty(uri)) {
                        // The gallery returns a content Uri, so its filesystem path is looked up
                        // through the MediaStore DATA column.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            boolean hasRow = cursor.moveToFirst();
                            int index = cursor.getColumnIndex(proj[0]);
                            // The path stays null when the cursor has no row or lacks the column,
                            // and then no scaling or upload happens.
                            String path = hasRow && index >= 0 ? cursor.getString(index) : null;
                            // The cursor is closed as soon as the path is read, before any slow
                            // scaling work starts.
                            cursor.close();
                            if (path != null) {
                                File oFile = new File(path);
                                ImageUtil.scaleImage(oFile, new File(mSavePath), rarPicWidth,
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
        switch (v.getId()) {
            case R.id.llTitleLeft://返回
                finish();
                break;
            case R.id.lilLimitedTime://有效期
                new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        // The picker passes a zero-based month, so a pick with month 2 becomes
                        // March and is formatted as "03" in the string.
                        mSchedule.set(startYear, startMonthOfYear, startDayOfMonth);
                        Date date = mSchedule.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//转化格式
                        String str = sdf.format(date);
                        lilLimitedTime.setInfoText(str);
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.btnDone://完成
                // The date is read back from the row's text, so both a loaded value and a newly
                // picked one go through the same checks.
                vanTransferPermitValidity = lilLimitedTime.getInfoText();
                // Checks run in order: empty date, then a date that fails isValidTime, then any
                // missing scan. Only the first failure is shown, and the request is sent only when
                // all of them pass.
                if (ValueUtils.isStrEmpty(vanTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "请填写有效期");
                } else if (!ValueUtils.isValidTime(vanTransferPermitValidity)) {
                    ToastTool.toastByString(mContext, "有效期已过期");
                } else if (ValueUtils.isStrEmpty(vanTransferPermitA)
                        || ValueUtils.isStrEmpty(vanTransferPermitB)
                        || ValueUtils.isStrEmpty(vanTransferPermitC)) {
                    ToastTool.toastByString(mContext, "请上传扫描件");
                } else {
                    new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.ivID1:
                // The slot number is recorded before the chooser opens, because the upload reads
                // it only when it finishes.
                imageIndex = 1;
                mPhotoDialog.show();
                break;
            case R.id.ivID2:
                imageIndex = 2;
                mPhotoDialog.show();
                break;
            case R.id.ivID3:
                imageIndex = 3;
                mPhotoDialog.show();
                break;
            case R.id.tvTakePhoto://拍照
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                // Both paths share one timestamp, so the raw camera file and its scaled copy pair
                // up by name, e.g. stamp 123 gives tempImage/123.jpg and CyvovexImage/123.jpg.
                mTempPath = mTempFolder + mTimeStr + ".jpg";
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                Intent intent = null;
                String action;
                File file = new File(mTempPath);
                if (!file.exists()) {
                    // Creates the temp folder again in case it was removed after initData ran.
                    file.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //android 7.0以下版本
                    mPhotoUri = Uri.fromFile(file);
                } else {
                    //android 7.0以上版本
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                LogUtil.Log("拍照保存路径: " + mSavePath);
                action = MediaStore.ACTION_IMAGE_CAPTURE;
                intent = new Intent(action);
                // EXTRA_OUTPUT makes the camera save the full image to mPhotoUri, which backs the
                // file at mTempPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, ADDTAKEPHOTO);
                break;
            case R.id.tvLocalPhoto://本地上传
                mPhotoDialog.dismiss();
                mTimeStr = DateUtil.getTimeStampByLocal();
                // Only the scaled target is set here; the source path comes from the gallery
                // result.
                mSavePath = mSaveFolder + mTimeStr + ".jpg";
                LogUtil.Log("相册保存路径: " + mSavePath);
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType("image/*");
                startActivityForResult(intent2, ADDLOCALPHOTO);
                break;
            case R.id.tvCancelPhoto://取消
                mPhotoDialog.dismiss();
                break;
        }
    }

    /*
     * 更新道路运输许可证信息
     * */
    private class UpdateInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Credentials come from the user preferences saved at login; missing keys become empty
            // strings.
            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String id = sp.getString("user_id", "");
            String access_token = sp.getString("access_token", "");
            String token_type = sp.getString("token_type", "");
            // Uses the activity's record id, qualified because the local id read from preferences
            // hides the field of the same name.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/transfer-permit-info/" + UpdatePermissionActivity.this.id;
            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                JSONObject param = new JSONObject();
                param.put("vanTransferPermitCode", vanTransferPermitCode);
                param.put("vanTransferPermitA", vanTransferPermitA);
                param.put("vanTransferPermitB", vanTransferPermitB);
                param.put("vanTransferPermitC", vanTransferPermitC);
                param.put("vanTransferPermitValidity", vanTransferPermitValidity);
                LogUtil.Log("[更新信息]道路运输许可证（修改）: " + url + ", 参数: " + param.toString());
                // The header value joins token type and token with one space, for example "Bearer
                // abc".
                result = httpUtil.httpPut(url, param.toString(), token_type + " " + access_token);
            } catch (Exception e) {
                // Any failure while building or sending the request leaves result null, which
                // onPostExecute reports as an upload failure.
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]道路运输许可证（修改）-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // A code of 0 means success; any other code shows the server's desc text.
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {//请求成功
                    ToastTool.toastByString(mContext, "操作成功");
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, info);
                }
                // The loading dialog is dismissed on every path so the screen is never left
                // blocked.
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }

    /*
      * 获取车辆基础信息
      * */
    private class GetInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sp = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);
            String access_token = sp.getString("access_token", "");
            String token_type = sp.getString("token_type", "");
            // This GET takes no query parameters; the empty list only fills the httpGet signature.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/carrier-info";
            HttpUtil httpUtil = new HttpUtil();
            String result = null;
            try {
                ArrayList param = new ArrayList<>();
                result = httpUtil.httpGet(url, param, token_type + " " + access_token);
                LogUtil.Log("[更新信息]车辆基础信息: " + url + ", 参数: " + param.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Log("[更新信息]车辆基础信息-JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {//请求成功
                    // All permit fields are read from the nested data object, including the id
                    // that a later UpdateInfo call needs.
                    String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
                    vanTransferPermitValidity = new JsonAnalysisTool().getStrValueByKey(data, "vanTransferPermitValidity");
                    vanTransferPermitA = new JsonAnalysisTool().getStrValueByKey(data, "vanTransferPermitA");
                    vanTransferPermitB = new JsonAnalysisTool().getStrValueByKey(data, "vanTransferPermitB");
                    vanTransferPermitC = new JsonAnalysisTool().getStrValueByKey(data, "vanTransferPermitC");
                    vanTransferPermitCode = new JsonAnalysisTool().getStrValueByKey(data, "vanTransferPermitCode");
                    id = new JsonAnalysisTool().getStrValueByKey(data, "id");
                    // The validity and the three scan paths are shown at once, so Done can pass
                    // the checks without new uploads when the record is already complete.
                    lilLimitedTime.setInfoText(vanTransferPermitValidity);
                    // The stored A, B and C values are passed to ImageLoader as image addresses,
                    // so each slot shows its saved scan.
                    ImageLoader.getInstance().displayImage(vanTransferPermitA, ivID1);
                    ImageLoader.getInstance().displayImage(vanTransferPermitB, ivID2);
                    ImageLoader.getInstance().displayImage(vanTransferPermitC, ivID3);
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, info);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }


    /*
     * 图像上传
     * */
    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            // Uploads whatever file mSavePath names now, namely the one scaled in
            // onActivityResult.
            File file = new File(mSavePath);
            result = ImageManager.UploadImage(file, today);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success is read from the key "succuss" as it stands in the upload response.
                Boolean success = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (success) {
                    // filePath is the server-side path kept for the PUT; the preview below uses
                    // the local scaled file instead of downloading it again.
                    String imgPath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    // imageIndex and mSavePath are read when the upload finishes; a value outside
                    // 1 to 3 leaves every scan field unchanged.
                    switch (imageIndex) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                            vanTransferPermitA = imgPath;
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
                            vanTransferPermitB = imgPath;
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
                            vanTransferPermitC = imgPath;
                            break;
                    }
                } else {
                    // On failure the server's info text is added after the fixed message.
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // The submit dialog is closed on every branch, whether the upload succeeded, failed or
            // returned nothing.
            mSubmitDialog.dismiss();
        }
    }
}
