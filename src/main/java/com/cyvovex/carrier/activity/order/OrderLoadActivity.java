/*
 * Collects a load record for an order and posts it to the server: the actual weight, one photo of
 * the loading document, and the GPS point passed in by the caller. The photo comes from the camera
 * or the gallery, chosen in a small dialog. onActivityResult scales and watermarks it into the
 * save folder, then UpLoadImage sends that file and stores the returned server path in loadPic. On
 * submit the weight is checked, then loadPic and the network, before OrderUpload posts the record
 * with the stored token. A code 0 reply closes the screen with RESULT_OK.
 */
package com.cyvovex.carrier.activity.order;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

// 装货上传
public class OrderLoadActivity extends BaseActivity implements View.OnClickListener {
	private Button btnDone;
	private ImageView ivID1;
	private TextView tvClose;
	private ListItemLayout lilWeight;

	private Dialog mLoadingDialog;
	private Dialog mSubmitDialog;
    private Dialog mPhotoDialog;

	private Calendar mSchedule;
	private String orderID;
	/**
	 * Current date as yyyy-MM-dd, sent with every image upload.
	 */
	private String today;
	private double latitude;
	private double longitude;
	/**
	 * Server path of the uploaded photo. It stays null until an upload reports success, and until
	 * then submission is refused.
	 */
	private String loadPic;
    private Bundle bundle;
    /**
     * Entered weight times 1000, set by the submit check and read by OrderUpload.
     */
    private double dWeight;
    private String weight;

// 相片上传
private View mPhotoView;
    private TextView tvTakePhoto;
    private TextView tvLocalPhoto;
    private TextView tvCancelPhoto;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private final int ADDTAKEPHOTO = 10;
    private final int ADDLOCALPHOTO = 11;

    private Uri mPhotoUri;

    private String mPhotoIDs = "";
    private boolean picRar = false;

    private String mTempFolder;
    private String mTempPath;
    /**
     * The camera writes to mTempPath. Both sources end up as a scaled copy at mSavePath, which
     * UpLoadImage reads.
     */
    private String mSaveFolder;
    private String mSavePath;
    private String mPackagePath;

    private long mTimeStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_load);
        // Set before super.onCreate so it is already there for any hook run from it; initLayout
        // inflates with it.
        mContext = this;
        super.onCreate(savedInstanceState);
        requestBasicPermission();
    }

    @Override
	public void initTitle() {

	}

	@Override
	public void initLayout() {
		lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		btnDone = (Button) findViewById(R.id.btnDone);
		tvClose = (TextView) findViewById(R.id.tvClose);

        // The dialog view is built here, before initData wraps it in mPhotoDialog and initClick
        // registers its three options, so this hook must run first.
        mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
        tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
        tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
        tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
	}

	@Override
	public void initClick() {
		tvClose.setOnClickListener(this);
		ivID1.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		lilWeight.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvLocalPhoto.setOnClickListener(this);
        tvCancelPhoto.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mLoadingDialog = new DialogUtil(mContext).loading();
        bundle = getIntent().getExtras();
        // The caller must pass extras with orderID, latitude and longitude; without an extras
        // bundle this fails on null.
        orderID = bundle.getString("orderID");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		mSchedule = Calendar.getInstance();
		Date time = mSchedule.getTime();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		today = sd.format(time);
        mSubmitDialog = new DialogUtil(mContext).upload();
        // Half-translucent dialog holding the camera, gallery and cancel choices; a touch outside
        // closes it.
        mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);

        mPhotoIDs = "";
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();// 获取内存卡目录
        mTempFolder = mPackagePath + "/tempImage/";
        mSaveFolder = mPackagePath + "/CyvovexImage/";

        // Both folders are created once here so paths built under them later can be written.
        File tempDir = new File(mTempFolder);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File saveDir = new File(mSaveFolder);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
		if (DEBUG) {
			// Debug builds start with a weight of 50.
			lilWeight.setInfoText("50");
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADDTAKEPHOTO:// 拍照返回
                if (resultCode == RESULT_OK) {
                    // The camera has written the full image to mTempPath. The scaled, watermarked
                    // JPEG goes to mSavePath, and that copy is what gets uploaded. A cancelled
                    // capture uploads nothing.
                    ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);// 对图片进行缩放压缩并保存
                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ADDLOCALPHOTO:// 添加相册返回
                if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
                    Uri photoUri = data.getData();
                    if (ValueUtils.isNotEmpty(photoUri)) {
                        // Resolves the picked content Uri to a file path through the DATA column;
                        // a null cursor or null path means nothing is uploaded.
                        String[] pojo = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
                        if (ValueUtils.isNotEmpty(cursor)) {
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(pojo[0]);// 获取图片在本机中的地址
                                String path = cursor.getString(columnIndex);
                                if (path != null) {
                                    ImageUtil.scaleImage(new File(path), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);// 对图片进行缩放压缩并保存
                                    new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } finally {
                                // Closed in finally so the cursor is released even if reading or
                                // scaling throws.
                                cursor.close();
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
		case R.id.tvClose:
			finish();
			break;
		case R.id.btnDone:
            // Checks run in order: weight present, weight positive, photo uploaded, network up.
            // The first check that fails shows its toast and stops.
            weight = lilWeight.getInfoText();
            if (ValueUtils.isStrEmpty(weight)) {
                ToastTool.toastByString(mContext, "请填写实际重量");
            } else {
                try {
                    // The entered value is scaled by 1000, e.g. 2.5 becomes 2500.0. An exception
                    // from parsing lands in the catch below.
                    dWeight = ValueUtils.stringToDouble(weight) * 1000;
                    // Zero and negative values are refused, e.g. 0 or -1.5.
                    if (dWeight <= 0) {
                        ToastTool.toastByString(mContext, "重量必须为正");
                    } else {
                        if (ValueUtils.isStrEmpty(loadPic)) {
                            ToastTool.toastByString(mContext, "请上传扫描件");
                        } else {
                            if (HttpUtil.checkNetWorkStatus(mContext)) {
                                new OrderUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                ToastTool.toastByNoAvailableNetwork(mContext);
                            }
                        }
                    }
                } catch (Exception e) {
                    ToastTool.toastByString(mContext, "重量请填写有效数字");
                }
            }
			break;
		case R.id.ivID1:
			mPhotoDialog.show();
			break;
        case R.id.tvTakePhoto:
            mPhotoDialog.dismiss();
            // A fresh timestamp per pick gives each photo its own file names.
            mTimeStr = DateUtil.getTimeStampByLocal();
            // The temp and saved files share one timestamp name, e.g. 1700000000000 gives
            // tempImage/1700000000000.jpg and CyvovexImage/1700000000000.jpg.
            mTempPath = mTempFolder + mTimeStr + ".jpg";
            mSavePath = mSaveFolder + mTimeStr + ".jpg";
            File fileTakePhoto = new File(mTempPath);
            // Recreates the temp folder if it is missing at this point.
            if (!fileTakePhoto.exists()) {
                File parentFile = fileTakePhoto.getParentFile();
                parentFile.mkdirs();
            }
            // Below API 24 the camera gets a plain file Uri. From 24 on, file Uris cannot be
            // shared with another app, so the path is registered in MediaStore and the returned
            // content Uri is handed over instead.
            if (Build.VERSION.SDK_INT < 24) {
                mPhotoUri = Uri.fromFile(fileTakePhoto);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            LogUtil.Log("拍照保存路径: " + mSavePath);
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to the given Uri instead of
            // returning a thumbnail.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(takePhotoIntent, ADDTAKEPHOTO);
            break;
        case R.id.tvLocalPhoto:
            mPhotoDialog.dismiss();
            mTimeStr = DateUtil.getTimeStampByLocal();
            // Only a save path is needed here, because the picked image is read where it already
            // is.
            mSavePath = mSaveFolder + mTimeStr + ".jpg";
            LogUtil.Log("相册保存路径: " + mSavePath);
            Intent localPhotoIntent = new Intent(Intent.ACTION_PICK);
            localPhotoIntent.setType("image/*");
            startActivityForResult(localPhotoIntent, ADDLOCALPHOTO);
            break;
        case R.id.tvCancelPhoto:
            mPhotoDialog.dismiss();
            break;
		}
	}

    // 连接网络 提交装货信息
    private class OrderUpload extends AsyncTask<String, Void, String> {
        // 请求前的准备
        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        // 请求时的处理
        @Override
        protected String doInBackground(String... arg0) {
            // The orderID from the extras is the last path segment.
            String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/load/" + orderID;
            HttpUtil mHttpUtil = new HttpUtil();
            String result = null;

            try {
                SharedPreferences UserInfoSP = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
                String mAccessToken = UserInfoSP.getString("access_token", "");
                String mTokenType = UserInfoSP.getString("token_type", "");

                JSONObject object = new JSONObject();
                object.put("loadFiles", loadPic);
                // Longitude comes first, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9".
                object.put("loadGps", longitude + "," + latitude);
                object.put("loadWeight", dWeight);

                LogUtil.Log("上传装货单: " + url + ", 参数: " + object.toString());
                // A thrown exception leaves result null, which onPostExecute reports as an upload
                // failure.
                result = mHttpUtil.httpPostConnection(url, object.toString(), mTokenType + " " + mAccessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.Log("上传装货单-JSON数据: " + result);
            return result;
        }

        // 请求后的处理
        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
                // Code 0 returns RESULT_OK to the caller and closes. Any other code shows the
                // server's desc text and leaves the screen open for another try.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    ((OrderLoadActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(result, "desc");
                    ToastTool.toastByString(mContext, desc);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
				mLoadingDialog.dismiss();
            }
        }
    }


    private class UpLoadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSubmitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread on the file at mSavePath, the scaled copy written in
            // onActivityResult.
            return ImageManager.UploadImage(new File(mSavePath), today);
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValueUtils.isStrNotEmpty(result)) {
                // Success is read from the succuss key. Only then is the preview replaced and
                // loadPic set.
                boolean status = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
                if (status) {
                    String imageUrl = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
                    // The preview shows the local saved file, not the server copy.
                    ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
                    loadPic = imageUrl;
                } else {
                    String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
                    ToastTool.toastByString(mContext, "上传失败" + info);
                }
            } else {
                ToastTool.toastByUploadFailure(mContext);
            }
            // Reached after every outcome, so the upload dialog closes on failure too.
            mSubmitDialog.dismiss();
        }
    }
}
