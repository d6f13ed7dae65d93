/*
 * Lets the user correct an order's unloading record: it shows the weight and unloading picture
 * passed in by the caller, lets the user replace the picture from the camera or the gallery, and
 * posts weight, picture and GPS position back to the server. A new photo passes through onClick,
 * which fixes its temp and save paths; onActivityResult, which scales and watermarks it into
 * mSavePath; and UpLoadImage, which uploads that file and stores the returned server path in
 * loadPic. Pressing done checks the weight and loadPic, then OrderUpload posts them and, on code
 * 0, finishes with RESULT_OK. The two tasks share data only through the activity's fields.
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

public class ChangeUnLoadActivity extends BaseActivity implements View.OnClickListener {
	private ListItemLayout lilWeight;
	private ImageView ivID1;
	private Button btnDone;
	private TextView tvClose;
	/**
	 * Extras of the launching intent; initData reads orderID, latitude, longitude, unLoadPic and
	 * unloadWeight from it.
	 */
	private Bundle bundle;

	private String orderID;
	private double longitude;
	private double latitude;
	private String loadPic;
	/**
	 * Weight passed in by the caller, used only to fill lilWeight; the value submitted is whatever
	 * the field holds when done is pressed.
	 */
	private double unloadWeight;
	/**
	 * Today's date formatted as yyyy-MM-dd, computed once in initData and passed with every image
	 * upload to ImageManager.UploadImage.
	 */
	private String today;
	private String weight;
	private Calendar mSchedule;
	private Dialog mSubmitDialog, mLoadingDialog;

	// 弹窗变量
	private Dialog mPhotoDialog;
	private View mPhotoView;
	private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
	/**
	 * Request codes that let onActivityResult tell a camera result (10) from a gallery pick (11).
	 */
	private final int ADDTAKEPHOTO = 10, ADDLOCALPHOTO = 11;

	// 文件保存相关变量
	private Uri mPhotoUri;
	private String mPackagePath;    // 文件夹路径
	private String mSaveFolder;        // 文件夹保存位置
	private String mSavePath;        // 照片路径
	private String mTempFolder;        // 临时文件夹路径
	private String mTempPath;        // 临时照片路径
	/**
	 * Local timestamp shared by the temp and save file names of the current pick.
	 */
	private long mTimeStr;
	private String mPhotoIDs = "";
	/**
	 * Entered weight multiplied by 1000, set in onClick just before OrderUpload starts and read on
	 * its background thread as unloadWeight.
	 */
	private double dWeight;
	private boolean picRar = false;    // 是否压缩照片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_unload);
		// 获取上下文
		mContext = this;
		super.onCreate(savedInstanceState);

		// 申请权限
		requestBasicPermission();
	}

	@Override
	public void initTitle() {
		//无标题
	}

	@Override
	public void initLayout() {
		lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		btnDone = (Button) findViewById(R.id.btnDone);
		tvClose = (TextView) findViewById(R.id.tvClose);

		// The chooser view is inflated once here and becomes the content of mPhotoDialog in
		// initData, so initLayout must run before initClick and initData.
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
		// 获取传递参数
		bundle = getIntent().getExtras();
		orderID = bundle.getString("orderID");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		loadPic = bundle.getString("unLoadPic");
		// Bundle.getDouble returns 0.0 for a missing key, so the field then shows "0.0".
		unloadWeight = bundle.getDouble("unloadWeight");
		// 初始化控件
		lilWeight.setInfoText(String.valueOf(unloadWeight));
		// Shows the current unloading picture from the passed-in URL; loadPic keeps that URL until
		// a successful upload replaces it.
		ImageLoader.getInstance().displayImage(loadPic, ivID1);

		// 获取今日日期
		mSchedule = Calendar.getInstance();
		Date date = mSchedule.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = dateFormat.format(date);

		mSubmitDialog = new DialogUtil(mContext).upload();

		// 窗口对象
		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);

		// 初始化照片
		mPhotoIDs = "";
		mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();    // 存放父级路径
		mTempFolder = mPackagePath + "/tempImage/";                            // 临时照片存放地址
		mSaveFolder = mPackagePath + "/CyvovexImage/";                        // 照片存放地址

		// Both folders are created up front so the camera and ImageUtil.scaleImage have a
		// directory to write into.
		File folder = new File(mTempFolder);
		// 临时文件目录，不存在则创建
		if (!folder.exists()) {
			folder.mkdirs();
		}
		//  相册保存目录，不存在则创建
		File CyvovexImage = new File(mSaveFolder);
		if (!CyvovexImage.exists()) {
			CyvovexImage.mkdirs();
		}

		// Debug测试
		if (DEBUG) {
			// Runs after the passed-in weight is set, so in debug builds the field shows 50
			// instead.
			lilWeight.setInfoText("50");
		}
	}

	/**
	 * 此处进行照片处理
	 *
	 * @param requestCode 请求代码
	 * @param resultCode  返回代码
	 * @param intent      传递代值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both branches end by uploading mSavePath, which onClick set for this pick just before
		// starting the camera or gallery; a result other than RESULT_OK leaves the current picture
		// unchanged.
		switch (requestCode) {
			case ADDTAKEPHOTO: {
				// 拍摄照片成功执行保存图片操作
				if (resultCode == RESULT_OK) {
					// 压缩并添加水印后上传
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					// The upload starts only after scaleImage has returned, because UpLoadImage
					// reads the file at mSavePath.
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			}
			case ADDLOCALPHOTO: {
				// 选取照片成功执行保存图片操作
				if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(intent)) {
					Uri selectedImage = intent.getData();
					if (ValueUtils.isNotEmpty(selectedImage)) {
						// Asks the content provider for the picked image's file system path
						// through the MediaStore DATA column.
						String[] filePathColumns = {MediaStore.Images.Media.DATA};
						Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
						if (ValueUtils.isNotEmpty(c)) {
							String imagePath = null;
							if (c.moveToFirst()) {
								int columnIndex = c.getColumnIndex(filePathColumns[0]);
								// getColumnIndex returns -1 when the provider has no DATA column;
								// imagePath then stays null and no upload starts, the same as for
								// an empty cursor.
								if (columnIndex >= 0) {
									imagePath = c.getString(columnIndex);
								}
							}
							// The cursor is closed before scaling, whether or not a path was
							// found.
							c.close();
							if (imagePath != null) {
								// 压缩并添加水印后复制到照片保存路径，再上传
								ImageUtil.scaleImage(new File(imagePath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
								new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvClose:
				finish();
				break;
			case R.id.ivID1:
				mPhotoDialog.show();
				break;
			case R.id.btnDone:
				// Reads the text currently in the field, so a user edit or the debug value 50
				// takes the place of the passed-in weight.
				weight = lilWeight.getInfoText();
				if (ValueUtils.isStrEmpty(weight)) {
					ToastTool.toastByString(mContext, "请填写实际重量");
				} else {
					try {
						// Scales the entered value by 1000, e.g. "2.5" gives 2500.0 and "0" gives
						// 0.0, which is rejected below; any exception in this try block, including
						// from the conversion, shows the invalid-number toast.
						dWeight = ValueUtils.stringToDouble(weight) * 1000;
						if (dWeight <= 0) {
							ToastTool.toastByString(mContext, "重量必须为正");
						} else {
							// loadPic holds either the passed-in picture URL or the path returned
							// by the last successful UpLoadImage.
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
			case R.id.tvTakePhoto:
				mPhotoDialog.dismiss();
				// 获取时间戳
				mTimeStr = DateUtil.getTimeStampByLocal();
				// Gives two paths with the same stamp: tempImage/<stamp>.jpg for the camera and
				// CyvovexImage/<stamp>.jpg for the scaled copy.
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				// 创建文件
				File photo = new File(mTempPath);
				// Only the parent folders are ensured here; the camera writes the file itself
				// through mPhotoUri.
				if (!photo.exists()) {
					photo.getParentFile().mkdirs();
				}
				// 若安卓版本低于7.0
				if (Build.VERSION.SDK_INT < 24) {
					// 获取文件Uri
					mPhotoUri = Uri.fromFile(photo);
				}
				// 安卓版本高于等于7.0
				else {
					//创建文件地址图片
					ContentValues contentValues = new ContentValues(1);    // 定义容量为一的容器
					contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
					//获取文件Uri
					mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				}

				LogUtil.Log("拍照保存路径: " + mSavePath);
				// 开启拍照窗口
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size image to mPhotoUri, which refers to mTempPath;
				// onActivityResult then reads that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(intent, ADDTAKEPHOTO);
				break;
			case R.id.tvLocalPhoto:
				mPhotoDialog.dismiss();
				// 获取时间戳
				mTimeStr = DateUtil.getTimeStampByLocal();
				// A gallery pick needs no temp file: only the save path is set, and the picked
				// file is scaled straight into it.
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				LogUtil.Log("相册保存路径: " + mSavePath);
				Intent pickerIntent = new Intent(Intent.ACTION_PICK);
				pickerIntent.setType("image/*");
				startActivityForResult(pickerIntent, ADDLOCALPHOTO);
				break;
			case R.id.tvCancelPhoto:
				mPhotoDialog.dismiss();
				break;
		}
	}

	/*
	 * 异步任务-上传卸货单
	 * */
	private class OrderUpload extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The order id is part of the path, e.g. orderID "A1" posts to
			// /api/carrier/v1/orders/reunload/A1 under server_url.
			String apiName = "/api/carrier/v1/orders/reunload/" + orderID;
			String addressStr = getResources().getString(R.string.server_url) + apiName;
			String strJson = null;
			HttpUtil httpUtil = new HttpUtil();
			try {
				SharedPreferences sharePref = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
				String accessToken = sharePref.getString("access_token", "");
				String tokenType = sharePref.getString("token_type", "");
				// Authorization value is the token type, a space and the access token; with
				// nothing stored both default to empty and the value is a single space.
				String token = tokenType + " " + accessToken;

				JSONObject jsStr = new JSONObject();
				jsStr.put("unloadFiles", loadPic);
				// GPS is sent longitude first, e.g. longitude 121.5 and latitude 31.2 give
				// "121.5,31.2".
				jsStr.put("unloadGps", longitude + "," + latitude);
				jsStr.put("unloadWeight", dWeight);
				LogUtil.Log("上传卸货单: " + addressStr + ", 参数: " + jsStr.toString());
				strJson = httpUtil.httpPostConnection(addressStr, jsStr.toString(), token);
			} catch (Exception e) {
				// Any exception leaves strJson null, which onPostExecute reports as an upload
				// failure.
				e.printStackTrace();
			}
			LogUtil.Log("上传卸货单-JSON数据: " + strJson);
			return strJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// 判断是否解析到数据
			if (ValueUtils.isStrNotEmpty(result)) {
				int code = new JsonAnalysisTool().getIntValueByKey(result, "code");
				// Code 0 means success: the caller gets RESULT_OK with an empty intent and this
				// screen closes; any other code shows the server's desc text and keeps the screen
				// open for another try.
				if (code == 0) {
					ToastTool.toastByString(mContext, "操作成功");
					Intent intent = new Intent();
					((ChangeUnLoadActivity) mContext).setResult(RESULT_OK, intent);
					((ChangeUnLoadActivity) mContext).finish();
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

	/*
	 * 异步任务-图片上传
	 * */
	private class UpLoadImage extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mSubmitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// mSavePath is read when the background work starts, so it names the file scaleImage
			// just wrote.
			File folder = new File(mSavePath);
			return ImageManager.UploadImage(folder, today);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// The success flag is read under the key "succuss".
				boolean success = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
				if (success) {
					String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
					// 加载本地图片
					ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
					loadPic = filePath;
				} else {
					String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
					ToastTool.toastByString(mContext, "上传失败" + info);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// The upload dialog is closed on every outcome, success or failure.
			mSubmitDialog.dismiss();
		}
	}
}
