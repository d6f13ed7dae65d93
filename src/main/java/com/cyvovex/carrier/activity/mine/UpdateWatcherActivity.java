/*
 * Screen for viewing and editing one escort's profile: ID number, name, phone, qualification
 * validity date and four document images, which are two ID card sides and two qualification scans.
 * On start GetInfo loads the current record into the fields and views, and Done validates
 * everything before UpdateInfo sends it back with a PUT. Each image is captured through the OCR
 * camera, the system camera or the gallery, then scaled into mSavePath and uploaded by
 * UpLoadImage, which stores the returned server path in the field chosen by imageIndex. Typing a
 * valid ID number triggers a debounced GetDriverInfoByUserID lookup that overwrites the other
 * fields. mTempPath, mSavePath and imageIndex must be set before a capture starts, because
 * onActivityResult and UpLoadImage read them later.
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
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.WatcherJsonEntity;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DateUtil;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.IdCardVerificationUtils;
import com.cyvovex.common.util.ImageManager;
import com.cyvovex.common.util.ImageUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改押运员信息页面.
 */
public class UpdateWatcherActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Calendar reused by every date-picker selection, so each pick overwrites the previous one
	 * before it is formatted.
	 */
	private Calendar mSchedule;
	private Dialog mLoadingDialog;
	private Dialog mSubmitDialog;
	private Dialog mPhotoDialog;
	private View mPhotoView;
	/**
	 * Output URI handed to the system camera, pointing at mTempPath.
	 */
	private Uri mPhotoUri;
	/**
	 * Timestamp shared by mTempPath and mSavePath for the current capture.
	 */
	private long mTimeStr;
	/**
	 * Date captured once in initData and used as the picker's starting date; the picker callback's
	 * parameters shadow these fields, so picking a date never changes them.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Full-size file written by the camera and read by OCR and the scaler.
	 */
	private String mTempPath;
	/**
	 * Scaled, watermarked copy that UpLoadImage sends and then shows locally.
	 */
	private String mSavePath;
	private String mTempFolder; //文件夹
	private String mSaveFolder; //文件夹
	private String mPackagePath; //包路径前缀
	/**
	 * Date as yyyy-MM-dd, passed with every image upload.
	 */
	private String today;
	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private RelativeLayout rlTitleLayout;
	private ImageView ivID1;
	private ImageView ivID2;
	private ImageView ivDriver1;
	private ImageView ivDriver2;
	private ListItemLayout lilPhone;
	private Button btnDone;
	private ListItemLayout lilName;
	private ListItemLayout lilLimitTime;
	private ListItemLayout lilID;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;
	/**
	 * Request codes 10 and 11 for camera and gallery results, separate from codes 1 and 2 used by
	 * the ID card scans.
	 */
	private final int ADDTAKEPHOTO = 10;
	private final int ADDLOCALPHOTO = 11;
	/**
	 * Record id appended to the UpdateInfo URL, set by GetInfo or by the ID-number lookup.
	 */
	private String watcherID;
	private String mPhotoIDs = "";
	private String userPhone;
	private String userName;
	private String userID;
	/**
	 * The qualification fields hold server file paths; GetInfo and GetDriverInfoByUserID set them,
	 * UpLoadImage replaces them after a successful upload, and Done requires all four image fields
	 * to be non-empty.
	 */
	private String qualificationA;
	private String qualificationB;
	private String idCardFront;
	private String idCardBack;
	private String time1;

	private boolean picRar = false;
	private final int BASIC_PERMISSION_REQUEST_CODE = 110;

	/**
	 * Selects which image field the next upload fills: 1 front ID, 2 back ID, 3 qualificationA, 4
	 * qualificationB.
	 */
	private int imageIndex = 1;

	/**
	 * Static handler that carries the debounced ID lookup; onDestroy removes the pending runnable
	 * from it.
	 */
	private static Handler handler = new Handler();
	/**
	 * Quiet period in milliseconds. Edits at 0 ms and 1500 ms cancel the first post, so the lookup
	 * runs at 3500 ms.
	 */
	private long TIME_LISTEN = 2000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and mContext are set before super.onCreate runs, so both already exist when
		// it executes.
		setContentView(R.layout.activity_update_watcher);
		mContext = UpdateWatcherActivity.this;
		super.onCreate(savedInstanceState);

		requestBasicPermission();
	}

	@Override
	protected void onDestroy() {
		// Drops a lookup that is still pending so it cannot run against a finished activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
		tvTitleName.setText("押运员信息");
	}

	@Override
	public void initLayout() {
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		ivID2 = (ImageView) findViewById(R.id.ivID2);
		ivDriver1 = (ImageView) findViewById(R.id.ivDriver1);
		ivDriver2 = (ImageView) findViewById(R.id.ivDriver2);
		lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
		btnDone = (Button) findViewById(R.id.btnDone);
		lilName = (ListItemLayout) findViewById(R.id.lilName);
		lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
		lilID = (ListItemLayout) findViewById(R.id.lilID);
		// The photo-choice view is inflated here and becomes the content of mPhotoDialog in
		// initData; its three buttons are wired in initClick.
		mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
		tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
		tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
		tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
	}

	@Override
	public void initClick() {
		// The activity handles every click in onClick, including the buttons inside the photo
		// dialog.
		llTitleLeft.setOnClickListener(this);
		lilLimitTime.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		ivID1.setOnClickListener(this);
		ivID2.setOnClickListener(this);
		ivDriver1.setOnClickListener(this);
		ivDriver2.setOnClickListener(this);
		lilID.setOnClickListener(this);
		lilName.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);

		// Debounces edits to the ID row: each change cancels the pending lookup and, if text
		// remains, schedules a new one.
		TextWatcher tw = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtil.Log("beforeTextChanged");
				handler.removeCallbacks(runnable);//每次editText有变化的时候，则移除上次发出的延迟线程  
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.Log("onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = s.toString().trim();
				// Clearing the row, or leaving only whitespace, schedules nothing, so the lookup
				// stays cancelled.
				if (!"".equals(string)) {
					handler.postDelayed(runnable, TIME_LISTEN);
				}
			}
		};
		lilID.addTextChangedListener(tw);
	}

	@Override
	public void initData() {
		mContext = UpdateWatcherActivity.this;
		// One loading dialog is shared by GetInfo, UpdateInfo and GetDriverInfoByUserID.
		mLoadingDialog = new DialogUtil(mContext).loading();
		//获取日历Calendar对象
		mSchedule = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);//获取年份
		monthOfYear = ca.get(Calendar.MONTH);//获取月份
		dayOfMonth = ca.get(Calendar.DATE);//获取日
		Date date = mSchedule.getTime();
		// yyyy-MM-dd, the same pattern the date picker writes into the validity row.
		today = new SimpleDateFormat("yyyy-MM-dd").format(date);

		// Separate progress dialog shown only during image uploads.
		mSubmitDialog = new DialogUtil(mContext).upload();
		// Bottom sheet offering camera, gallery or cancel for the two qualification images.
		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);
		mPhotoIDs = "";

		mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
		// Raw captures go to tempImage and the scaled copies that get uploaded go to CyvovexImage.
		// Each file is named by a local timestamp, so every capture gets its own pair of paths.
		mTempFolder = mPackagePath + java.io.File.separator + "tempImage" + java.io.File.separator; //临时图片保存地址
		mSaveFolder = mPackagePath + java.io.File.separator + "CyvovexImage" + java.io.File.separator;
		// Both folders are created up front so the camera and the scaler can write directly into
		// them.
		File tempFolder = new File(mTempFolder);
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		File saveFolder = new File(mSaveFolder);
		if (!saveFolder.exists()) {
			saveFolder.mkdirs();
		}

		//获取押运员信息
		new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * 获取押运员信息
	 */
	private class GetInfo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The matching dismiss happens in onPostExecute on both the success and the failure
			// branches.
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			//-----------------------------获取请求路径--------------------------------//
			SharedPreferences perference = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
			// Missing preferences default to empty strings, so the Authorization value is then a
			// single space.
			String accessToken = perference.getString("access_token", "");
			String tokenType = perference.getString("token_type", "");

			// GET with no query parameters; the server identifies the escort from the token.
			String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/supercargo-info";
			HttpUtil getNet = new HttpUtil();
			String mData = null;
			try {
				//-----------------------------获取请求参数--------------------------------//
				ArrayList nameValuePairs = new ArrayList<>();

				//------------------------------获取JSON数据--------------------------------//
				mData = getNet.httpGet(requestUrl, nameValuePairs, tokenType + " " + accessToken);
				// Logged only when httpGet returns without throwing.
				LogUtil.Log("[更新信息]押运员详情更新: " + requestUrl + ", 参数: " + nameValuePairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("[更新信息]押运员详情更新-JSON数据: " + mData);
			// Null when the request threw, which onPostExecute reports as a failure toast.
			return mData;
		}

		@Override
		protected void onPostExecute(String result) {
			//-----------------------------对返回结果进行处理-------------------------//
			if (ValueUtils.isStrNotEmpty(result)) {
				// The numeric code is compared as a string, so only the value 0 counts as success.
				String ret = new JsonAnalysisTool().getIntValueByKey(result, "code") + "";
				if (ret.equals("0")) {
					// Every field below is read from the nested data object, not from the top
					// level.
					String data = new JsonAnalysisTool().getStrValueByKey(result, "data");

					userPhone = new JsonAnalysisTool().getStrValueByKey(data, "mobile");
					watcherID = new JsonAnalysisTool().getStrValueByKey(data, "id");
					userName = new JsonAnalysisTool().getStrValueByKey(data, "name");
					userID = new JsonAnalysisTool().getStrValueByKey(data, "idCardCode");
					idCardFront = new JsonAnalysisTool().getStrValueByKey(data, "idCardFront");
					idCardBack = new JsonAnalysisTool().getStrValueByKey(data, "idCardBack");
					time1 = new JsonAnalysisTool().getStrValueByKey(data, "qualificationValidity");
					qualificationA = new JsonAnalysisTool().getStrValueByKey(data, "qualificationA");
					qualificationB = new JsonAnalysisTool().getStrValueByKey(data, "qualificationB");


					// Fills the rows so Done can read them back later through getInfoText.
					lilPhone.setInfoText(userPhone);
					lilLimitTime.setInfoText(time1);
					lilName.setInfoText(userName);
					lilID.setInfoText(userID);
					// The views show the remote URLs; after a new upload UpLoadImage shows the
					// local file instead.
					ImageLoader.getInstance().displayImage(idCardFront, ivID1);
					ImageLoader.getInstance().displayImage(idCardBack, ivID2);
					ImageLoader.getInstance().displayImage(qualificationA, ivDriver1);
					ImageLoader.getInstance().displayImage(qualificationB, ivDriver2);
				} else {
					String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, msg);
				}
				mLoadingDialog.dismiss();
			} else {
				ToastTool.toastByUploadFailure(mContext);
				mLoadingDialog.dismiss();
			}
		}
	}

	//扫描身份证正面
	private void ScanIDCardFront() {
		// The negative button carries the confirm label and starts the scan, while the positive
		// one only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("拍摄身份证");
		builder.setMessage("前去拍摄身份证正面,快速录入信息");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(UpdateWatcherActivity.this, CameraActivity.class);

				// Sets imageIndex again, so the upload routes to the front image even when the
				// dialog is reached by other clicks.
				imageIndex = 1;
				mTimeStr = DateUtil.getTimeStampByLocal();
				// A new timestamp gives a fresh pair of paths, e.g. T gives tempImage/T.jpg and
				// CyvovexImage/T.jpg.
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				intent.putExtra("outputFilePath", mTempPath);
				// The OCR camera receives the SDK license and is told to write the photo to
				// mTempPath.
				intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
				intent.putExtra("nativeEnable", true);

				// 设置身份证正面
				intent.putExtra("contentType", "IDCardFront");

				// Request code 1 matches the front-side case in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.show();
	}

	//扫描身份证反面
	private void ScanIDCardBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("拍摄身份证");
		builder.setMessage("前去拍摄身份证背面");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(UpdateWatcherActivity.this, CameraActivity.class);

				// Back side: index 2, request code 2, with the same path scheme as the front scan.
				imageIndex = 2;
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				intent.putExtra("outputFilePath", mTempPath);
				intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
				intent.putExtra("nativeEnable", true);

				// 设置身份证反面
				intent.putExtra("contentType", "IDCardBack");

				// Request code 2 matches the back-side case in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Every successful branch scales a source image into mSavePath and then starts
		// UpLoadImage; cancelled results are ignored.
		switch (requestCode) {
			case 1:
				// The returned contentType must match the side that was requested, or the result
				// is dropped.
				if (resultCode == RESULT_OK && "IDCardFront".equals(data.getStringExtra("contentType"))) {
					// The scale must finish before the upload starts, because UpLoadImage reads
					// mSavePath.
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
							Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					// OCR reads the raw temp file, not the scaled and watermarked copy.
					IDCardParams param = new IDCardParams();
					param.setImageFile(new File(mTempPath));
					param.setIdCardSide("front");              // 设置身份证正反面

					OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
						@Override
						public void onResult(IDCardResult idCardResult) {
							LogUtil.Log(idCardResult.toString());

							// A successful recognition overwrites the ID number and name fields
							// and their rows.
							userID = idCardResult.getIdNumber().toString();
							userName = idCardResult.getName().toString();
							lilID.setInfoText(userID);
							lilName.setInfoText(userName);
						}

						@Override
						public void onError(OCRError ocrError) {
							// An OCR failure is only logged and leaves the rows unchanged.
							LogUtil.Log(ocrError.getMessage());
						}
					});
				}
				break;
			case 2:
				// The back side gets no OCR; it is only scaled and uploaded.
				if (resultCode == RESULT_OK && "IDCardBack".equals(data.getStringExtra("contentType"))) {
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
							Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case ADDTAKEPHOTO:
				// The camera wrote to mPhotoUri, which points at mTempPath, so that file is the
				// source.
				if (resultCode == RESULT_OK) {
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
							Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case ADDLOCALPHOTO:
				// Gallery result: the picked URI is resolved to a file path through the MediaStore
				// DATA column.
				if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
					Uri uri = data.getData();
					if (ValueUtils.isNotEmpty(uri)) {
						String[] projection = { MediaStore.MediaColumns.DATA };
						// A null cursor skips the upload silently, and an empty path shows a
						// failure toast instead.
						Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
						if (ValueUtils.isNotEmpty(cursor)) {
							cursor.moveToFirst();
							int column_index = cursor.getColumnIndex(projection[0]);
							// Only the first row is read, since a single image was picked.
							String pathName = cursor.getString(column_index);
							cursor.close();
							if (ValueUtils.isStrNotEmpty(pathName)) {
								// The source is the gallery file itself; mTempPath is not involved
								// here.
								ImageUtil.scaleImage(new File(pathName), new File(mSavePath), rarPicWidth,
										Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
								new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								ToastTool.toastByUploadFailure(mContext);
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks on the ID and name rows start an ID scan instead of editing, and the
		// qualification images open the photo dialog.
		switch (view.getId()) {
			case R.id.llTitleLeft:
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvTakePhoto:
				mPhotoDialog.dismiss();
				// Same timestamp-based path pair as the ID scans, set before the camera starts.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				File pathFile = new File(mTempPath);
				if (!pathFile.exists()) {
					pathFile.getParentFile().mkdirs();
				}
				// Below API 24 a file URI is passed directly; from API 24 on, file URIs shared
				// with other apps are rejected, so a MediaStore content URI for the same path is
				// inserted and used.
				if (Build.VERSION.SDK_INT < 24) {
					mPhotoUri = Uri.fromFile(pathFile);
				} else {
					ContentValues contentValues = new ContentValues(1);
					contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
					mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				}
				LogUtil.Log("拍照保存路径: " + mSavePath);
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				// The result arrives in the ADDTAKEPHOTO case of onActivityResult.
				startActivityForResult(takePhotoIntent, ADDTAKEPHOTO);
				break;
			case R.id.tvLocalPhoto:
				mPhotoDialog.dismiss();
				// Only mSavePath is needed here, because the gallery already provides the source
				// file.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				LogUtil.Log("相册保存路径: " + mSavePath);
				Intent profileIntent = new Intent(Intent.ACTION_PICK);
				profileIntent.setType("image/*");
				startActivityForResult(profileIntent, ADDLOCALPHOTO);
				break;
			case R.id.tvCancelPhoto:
				mPhotoDialog.dismiss();
				break;
			case R.id.btnDone:
				// The current row texts replace the fields before validation, so manual edits and
				// OCR results are both sent.
				userPhone = lilPhone.getInfoText();
				userName = lilName.getInfoText();
				time1 = lilLimitTime.getInfoText();
				userID = lilID.getInfoText();
				try {
					// The validator returns a message string, and only that exact success text
					// lets the other checks run.
					String ss = IdCardVerificationUtils.idCardValidate(userID);
					if (ss.equals("该身份证有效！")) {
						if (ValueUtils.isStrEmpty(userID)) {
							ToastTool.toastByString(mContext, "请填写身份证号");
						} else if (!ValueUtils.isValidUserIdentity(userID)) {
							ToastTool.toastByString(mContext, "身份证号错误");
						} else if (ValueUtils.isStrEmpty(userName)) {
							ToastTool.toastByString(mContext, "请填写姓名");
						} else if (userName.length() < 2) {
							ToastTool.toastByString(mContext, "姓名至少有2个字");
						} else if (ValueUtils.isStrEmpty(userPhone)) {
							ToastTool.toastByString(mContext, "请填写电话");
						} else if (ValueUtils.isStrEmpty(time1)) {
							ToastTool.toastByString(mContext, "请填写有效期");
						} else if (!ValueUtils.isValidTime(time1)) {
							ToastTool.toastByString(mContext, "有效期已过期");
						} else if (ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(qualificationA) || ValueUtils.isStrEmpty(qualificationB)) {
							ToastTool.toastByString(mContext, "请上传扫描件");
						} else {
							// Runs only after every check above has passed; the first failing
							// check shows its toast and stops.
							new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else {
						ToastTool.toastByString(mContext, "身份证无效，请检查");
					}
				} catch (ParseException e1) {
					ToastTool.toastByString(mContext, "身份证无效，请检查");
				}
				break;
			// The ID row, the name row and the front image all lead to the front-side scan, which
			// fills both rows through OCR.
			case R.id.lilID:
			case R.id.lilName:
			case R.id.ivID1:
				imageIndex = 1;
				ScanIDCardFront();
				break;
			case R.id.ivID2:
				imageIndex = 2;
				ScanIDCardBack();
				break;
			case R.id.ivDriver1:
				// Index 3 or 4 is set before the dialog opens, so the camera or gallery result
				// uploads into the right qualification field.
				imageIndex = 3;
				mPhotoDialog.show();
				break;
			case R.id.ivDriver2:
				imageIndex = 4;
				mPhotoDialog.show();
				break;
			case R.id.lilLimitTime:
				// Opens on the date captured in initData and writes the choice as yyyy-MM-dd into
				// the validity row.
				new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The zero-based month from the picker goes straight into Calendar, and
						// the formatter turns it into a one-based number.
						mSchedule.set(year, monthOfYear, dayOfMonth);
						Date date = mSchedule.getTime();
						String selectTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
						lilLimitTime.setInfoText(selectTime);
					}
				}, year, monthOfYear, dayOfMonth).show();
				break;
			default:
				break;
		}
	}

	/**
	 * 编辑监听
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The lookup starts on the UI thread whichever thread the handler uses, because it
			// reads the row and starts an AsyncTask.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//发请求
					userID = lilID.getInfoText();
					// The lookup runs only for numbers that pass the identity format check;
					// shorter input is ignored.
					if (ValueUtils.isValidUserIdentity(userID)) {//判断身份证的合法性
						new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}
	};

	/**
	 * 更新押运员信息
	 */
	private class UpdateInfo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			//-----------------------------获取请求路径--------------------------------//
			SharedPreferences perference = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
			String accessToken = perference.getString("access_token", "");
			String tokenType = perference.getString("token_type", "");

			// PUT to the record path ending in watcherID, with the whole profile as a JSON body.
			String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/supercargo-info/" + watcherID;
			HttpUtil getNet = new HttpUtil();
			String mData = null;
			try {
				//-----------------------------获取请求参数--------------------------------//
				JSONObject json = new JSONObject();
				json.put("qualificationValidity", time1);
				json.put("idCardBack", idCardBack);
				json.put("idCardCode", userID);
				json.put("idCardFront", idCardFront);
				json.put("mobile", userPhone);
				json.put("name", userName);
				json.put("qualificationA", qualificationA);
				json.put("qualificationB", qualificationB);
				LogUtil.Log("[更新信息]押运员详情更新（修改）: " + requestUrl + ", 参数: " + json.toString());

				//------------------------------获取JSON数据--------------------------------//
				mData = getNet.httpPut(requestUrl, json.toString(), tokenType + " " + accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("[更新信息]押运员详情更新（修改）-JSON数据: " + mData);
			// Null when the request threw, which onPostExecute shows as a failure toast.
			return mData;
		}

		@Override
		protected void onPostExecute(String result) {
			//--------------------------对返回结果进行处理------------------------------//
			if (ValueUtils.isStrNotEmpty(result)) {
				// Success shows a toast but keeps the screen open; any other code shows the
				// server's desc text.
				String ret = new JsonAnalysisTool().getIntValueByKey(result, "code") + "";
				if (ret.equals("0")) {
					ToastTool.toastByString(mContext, "操作成功");
				} else {
					String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, msg);
				}
				mLoadingDialog.dismiss();
			} else {
				ToastTool.toastByUploadFailure(mContext);
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * 根据身份证获取押运员信息
	 */
	private class GetDriverInfoByUserID extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			//-----------------------------获取请求路径--------------------------------//
			String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/supercargo/" + userID;
			HttpUtil getNet = new HttpUtil();
			String mData = null;
			try {
				//-----------------------------获取请求参数--------------------------------//
				SharedPreferences perference = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
				String accessToken = perference.getString("access_token", "");
				String tokenType = perference.getString("token_type", "");
				ArrayList nameValuePairs = new ArrayList<>();

				//-----------------------------获取JSON数据--------------------------------//
				mData = getNet.httpGet(requestUrl, nameValuePairs, tokenType + " " + accessToken);
				LogUtil.Log("根据身份证号码获取押运员: " + requestUrl + "参数: " + nameValuePairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("根据身份证号码获取押运员-JSON数据: " + mData);
			return mData;
		}

		@Override
		protected void onPostExecute(String result) {
			//--------------------------对返回结果进行处理------------------------------//
			if (ValueUtils.isStrNotEmpty(result)) {
				// The data payload is parsed with the WatcherJsonEntity key set, and only the
				// first match is used.
				List<Map<String, Object>> list = new JsonAnalysisTool().getJsonToData(result, null, "data", WatcherJsonEntity.WatcherInfoJson, WatcherJsonEntity.WatcherInfoJson);
				if (ValueUtils.isListNotEmpty(list)) {
					// A match replaces the record id, so a later save updates that escort's
					// record.
					watcherID = list.get(0).get("id").toString();
					time1 = list.get(0).get("qualificationValidity").toString();
					lilLimitTime.setInfoText(time1);
					lilName.setInfoText(list.get(0).get("name").toString());
					lilPhone.setInfoText(list.get(0).get("mobile").toString());

					idCardFront = list.get(0).get("idCardFront").toString();
					ImageLoader.getInstance().displayImage(idCardFront, ivID1);
					idCardBack = list.get(0).get("idCardBack").toString();
					ImageLoader.getInstance().displayImage(idCardBack, ivID2);
					qualificationA = list.get(0).get("qualificationA").toString();
					ImageLoader.getInstance().displayImage(qualificationA, ivDriver1);
					qualificationB = list.get(0).get("qualificationB").toString();
					ImageLoader.getInstance().displayImage(qualificationB, ivDriver2);

				} else {
					// No match keeps watcherID, which UpdateInfo appends to its URL.
					LogUtil.Log("没有符合的押运员信息");
				}
			}
			// Dismissed on every path, including a null response, which shows no toast here.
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
			// Uploads whatever file mSavePath names when the task runs, with today's date as the
			// second argument.
			String result = ImageManager.UploadImage(new File(mSavePath), today);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// Success is read from the boolean under the key succuss; the failure toast adds
				// the info text.
				boolean bl = new JsonAnalysisTool().getBoolValueByKey(result, "succuss");
				if (bl) {
					String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
					// Routes the returned server path by imageIndex as it is when the upload
					// finishes; any value outside 1 to 4 stores nothing.
					switch (imageIndex) {
						case 1:
							// Shows the local scaled file rather than downloading the uploaded
							// copy.
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
							idCardFront = filePath;
							break;
						case 2:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
							idCardBack = filePath;
							break;
						case 3:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver1);
							qualificationA = filePath;
							break;
						case 4:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver2);
							qualificationB = filePath;
							break;
					}
				} else {
					String msg = new JsonAnalysisTool().getStrValueByKey(result, "info");
					ToastTool.toastByString(mContext, "上传失败" + msg);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// The upload dialog closes after every outcome.
			mSubmitDialog.dismiss();
		}
	}
}
