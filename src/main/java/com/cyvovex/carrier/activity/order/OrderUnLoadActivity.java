/*
 * Lets a carrier confirm unloading of one order: it reads the order ID and GPS coordinates from
 * the launching intent, takes a weight and one photo, and posts them to the server. A photo comes
 * from either the camera or the gallery; onActivityResult scales and watermarks it into mSavePath,
 * and UpLoadImage sends that file and keeps the returned server path in loadPic. Pressing done
 * checks the weight and that loadPic is set, then OrderUpload posts the unload record and, on code
 * 0, finishes with RESULT_OK. The path fields are shared state, so a photo-choice click must set
 * them before the matching result arrives.
 */
package com.cyvovex.carrier.activity.order;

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

// 卸货签收
public class OrderUnLoadActivity extends BaseActivity implements View.OnClickListener{

	private String orderID;//订单ID
	private Bundle bundle;
	private double latitude;//纬度
	private double longitude;//经度
	private Calendar mSchedule;
	/**
	 * Current date as yyyy-MM-dd, computed once in initData and sent with every image upload.
	 */
	private String today;

	private TextView tvClose;
	private ListItemLayout lilWeight;
	private ImageView ivID1;
	private Button btnDone;

	private Dialog mLoadingDialog;
	private Dialog mSubmitDialog;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
	 * result from a gallery result.
	 */
	private final int ADDTAKEPHOTO = 10;//拍照
	private final int ADDLOCALPHOTO = 11;//从相册上传照片
	private String mPackagePath;
	private String mTempFolder;
	private String mSaveFolder;
	/**
	 * Target of the scaled, watermarked copy that is both uploaded and shown in the preview;
	 * rebuilt from a fresh timestamp on each photo choice.
	 */
	private String mSavePath;
	/**
	 * Camera output file, set only on the camera path; the camera writes the full-size picture
	 * here before it is scaled into mSavePath.
	 */
	private String mTempPath;
	private long mTimeStr;
	private Dialog mPhotoDialog;
	private Uri mPhotoUri;
	private View mPhotoView;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;

	private String mPhotoIDs = "";
	private boolean picRar = false;

	private String weight;
	/**
	 * Weight as sent to the server: the entered number times 1000, e.g. "2.5" becomes 2500.0; set
	 * when done is pressed and read by OrderUpload.
	 */
	private double dWeight;
	/**
	 * Server-side path of the uploaded photo; stays null until an upload succeeds, and done
	 * refuses to submit while it is empty.
	 */
	private String loadPic;

	/*** Activity实现的方法区 START***/
	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_order_unload);
		// mContext is assigned before super.onCreate, so it is already set when the base class's
		// onCreate runs.
		mContext = OrderUnLoadActivity.this;
		super.onCreate(savedInstanceState);
		requestBasicPermission();  //获取基本权限
	}

	@Override
	public void initLayout() {
		lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		btnDone = (Button) findViewById(R.id.btnDone);
		tvClose = (TextView) findViewById(R.id.tvClose);


		// The photo-choice view is inflated on its own because initData makes it the content of
		// mPhotoDialog rather than part of the activity layout.
		mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
		tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
		tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
		tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);

	}

	@Override
	public void initTitle() {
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
		// The launching intent must supply these extras; orderID forms the unload URL and the
		// coordinates are sent as unloadGps, with a missing coordinate reading as 0.0.
		bundle = this.getIntent().getExtras();
		orderID = bundle.getString("orderID");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");

		mSchedule = Calendar.getInstance();
		Date time = mSchedule.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//创建一个时间格式化类
		today = sdf.format(time);

		mSubmitDialog = new DialogUtil(mContext).upload();

		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);

		mPhotoIDs = "";

		// Both folders are created up front so the camera and the scaler can write into them.
		mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
		mTempFolder = mPackagePath + "/tempImage/";
		mSaveFolder = mPackagePath + "/CyvovexImage/";
		File file = new File(mTempFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		File saveFolderFile = new File(mSaveFolder);
		if (!saveFolderFile.exists()) {
			saveFolderFile.mkdirs();
		}

		// Debug builds prefill the weight so the form can be submitted without typing.
		if (DEBUG) {
			lilWeight.setInfoText("50");
		}

	}
    /***Activity实现的方法区 END***/


	//拍照相册开始-------------------------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADDTAKEPHOTO) {// 拍照
			// The camera wrote to mTempPath; the scaled, watermarked copy goes to mSavePath, which
			// the upload then reads, so scaling has to finish before the task starts.
			if (resultCode == RESULT_OK) {
				File tempPic = new File(mTempPath);
				File savePic = new File(mSavePath);
				ImageUtil.scaleImage(tempPic, savePic, rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
				new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (requestCode == ADDLOCALPHOTO) {// 从相册选择
			if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
				Uri original = data.getData();
				if (ValueUtils.isNotEmpty(original)) {
					// The picked Uri is resolved to a file path through the MediaStore DATA
					// column; when that path is null nothing is scaled or uploaded and loadPic
					// keeps its previous value.
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(original, proj, null, null, null);
					if (ValueUtils.isNotEmpty(cursor)) {
						int columnIndex = 0;
						String path = "";
						cursor.moveToFirst();
						columnIndex = cursor.getColumnIndex(proj[0]);
						path = cursor.getString(columnIndex);
						cursor.close();
						if (path != null) {
							File file = new File(path);
							ImageUtil.scaleImage(file, new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
							new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvClose:
				this.finish();
				break;
			case R.id.btnDone:

				weight = lilWeight.getInfoText();
				if(ValueUtils.isStrEmpty(weight)){
					ToastTool.toastByString(mContext, "请填写实际重量");
				} else {
					try {
						// Text such as "2.5" becomes 2500.0; any exception thrown in this block,
						// including from the conversion, is shown as the invalid-number toast
						// below.
						dWeight = ValueUtils.stringToDouble(weight) * 1000;

						// Checks run in order: positive weight, an uploaded photo, then network
						// availability; OrderUpload starts only when all three pass.
						if (dWeight <= 0) {
							ToastTool.toastByString(mContext, "重量必须为正");
						}else if(ValueUtils.isStrEmpty(loadPic)){
							ToastTool.toastByString(mContext, "请上传扫描件");
						}else if (HttpUtil.checkNetWorkStatus(mContext)) {
							// 发送订单
							new OrderUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						} else {
							ToastTool.toastByNoAvailableNetwork(mContext);
						}
					}catch (Exception e) {
						ToastTool.toastByString(mContext,"重量请填写有效数字");
					}

				}
				break;
			case R.id.ivID1:
				mPhotoDialog.show();
				break;
			case R.id.tvTakePhoto:
				mPhotoDialog.dismiss();
				// Temp and save names share one timestamp, giving <timestamp>.jpg in each folder,
				// so the scaled file pairs with its camera original.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				File tempPic = new File(mTempPath);

				if (!tempPic.exists()) {
					tempPic.getParentFile().mkdirs();
				}
				if (Build.VERSION.SDK_INT < 24) {
					mPhotoUri = Uri.fromFile(tempPic);
				} else {
					ContentValues contentValues = new ContentValues(1);
					contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
					mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				}
				LogUtil.Log("拍照保存路径: " + mSavePath);
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(takePhotoIntent, ADDTAKEPHOTO);
				break;
			case R.id.tvLocalPhoto:
				mPhotoDialog.dismiss();
				mTimeStr = DateUtil.getTimeStampByLocal();
				// Only mSavePath is needed here, because the gallery image is read from its own
				// location.
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				LogUtil.Log("相册保存路径: " + mSavePath);
				Intent getLocalPhotoIntent = new Intent(Intent.ACTION_PICK);
				getLocalPhotoIntent.setType("image/*");
				startActivityForResult(getLocalPhotoIntent, ADDLOCALPHOTO);
				break;
			case R.id.tvCancelPhoto:
				mPhotoDialog.dismiss();
			default:
				break;
		}

	}



    /*图片上传*/
	private class UpLoadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mSubmitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; uploads the file at mSavePath with today's date and returns
			// the raw response for onPostExecute to parse.
			return ImageManager.UploadImage(new File(mSavePath),today);
		}

		@Override
		protected void onPostExecute(String jsonData) {
			if (ValueUtils.isStrNotEmpty(jsonData)) {
				// On success the local scaled file is shown in the preview and the server path is
				// kept for the unload request; otherwise the server's info text is shown and
				// loadPic is unchanged.
				if (new JsonAnalysisTool().getBoolValueByKey(jsonData, "succuss")) {
					String filePath = new JsonAnalysisTool().getStrValueByKey(jsonData, "filePath");
					ImageLoader.getInstance().displayImage(("file:///" + mSavePath), ivID1);
					loadPic = filePath;//返回的路径，上传到服务器
				} else {
					String info = new JsonAnalysisTool().getStrValueByKey(jsonData, "info");
					ToastTool.toastByString(mContext, "上传失败" + info);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// The upload dialog is dismissed on every outcome.
			mSubmitDialog.dismiss();
		}
	}
/*图片上传结束*/



    /*发送订单信息*/

    private class OrderUpload extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // 构造参数并拼接url
            String url = OrderUnLoadActivity.this.getResources().getString(R.string.server_url) + "/api/carrier/v1/orders/unload/"+ orderID;//卸货
            HttpUtil http = new HttpUtil();

            String jsonData = null;
            try {
                SharedPreferences userInfoSP = OrderUnLoadActivity.this.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 0);
                // Saved credentials are joined as "<token_type> <access_token>" and passed with
                // the request; missing entries become empty strings.
                String accessToken = userInfoSP.getString("access_token", "");
                String token_type = userInfoSP.getString("token_type", "");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("unloadFiles",loadPic);
                // GPS goes longitude first, e.g. longitude 116.4 and latitude 39.9 give
                // "116.4,39.9".
                jsonObject.put("unloadGps",longitude+","+latitude);
                jsonObject.put("unloadWeight",dWeight);//卸货

                LogUtil.Log("上传卸货单: " + url + ", 参数: " + jsonObject.toString());
                jsonData = http.httpPostConnection(url, jsonObject.toString(), token_type + " " + accessToken);
            } catch (Exception e) {
                // Any failure leaves jsonData null, which onPostExecute reports as an upload
                // failure.
                e.printStackTrace();
            }
            LogUtil.Log("上传卸货单-JSON数据: " + jsonData);
            return jsonData;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if (ValueUtils.isStrNotEmpty(jsonData)) {
                int code = new JsonAnalysisTool().getIntValueByKey(jsonData, "code");
                // Code 0 means accepted: the caller gets result -1 (RESULT_OK) and the screen
                // closes; any other code shows the server's desc and keeps the form open for
                // another try.
                if (code == 0) {
                    ToastTool.toastByString(mContext, "操作成功");
                    Intent intent = new Intent();
                    OrderUnLoadActivity.this.setResult(-1, intent);
                    ((OrderUnLoadActivity) mContext).finish();
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(jsonData,"desc");
                    ToastTool.toastByString(mContext, desc);
                }
                mLoadingDialog.dismiss();
            } else {
                ToastTool.toastByUploadFailure(mContext);
                mLoadingDialog.dismiss();
            }
        }
    }



}
