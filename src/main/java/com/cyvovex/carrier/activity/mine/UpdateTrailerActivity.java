/*
 * Loads the current trailer record from the server, shows its plate, deadweight, two validity
 * dates and seven document photos, and sends the whole record back with a PUT when the user taps
 * done. GetInfo runs once from initData and fills semitrailerID and the id fields that UpdateInfo
 * later sends. Each new photo goes from the camera or gallery to onActivityResult, then
 * ImageUtil.scaleImage writes it to mSavePath, and UpLoadImage stores the returned server path in
 * the slot named by imageIndex. Tapping the plate row or the first licence image goes through the
 * OCR camera instead, which also reads the plate number back into the form.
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
 * 修改挂车信息页面: loads the trailer's record, shows its fields and photos as
 * MineTrailerInfoActivity does, and saves the changes.
 */
public class UpdateTrailerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Calendar that both date pickers write into before formatting; initData also takes today's
	 * date from it.
	 */
	private Calendar mSchedule;
	private Dialog mLoadingDialog;
	private Dialog mSubmitDialog;
	private Dialog mPhotoDialog;
	private View mPhotoView;
	private Uri mPhotoUri;
	/**
	 * Local timestamp that names both files of one photo, so mTempPath and mSavePath share a base
	 * name: stamp 123 gives tempImage/123.jpg and CyvovexImage/123.jpg.
	 */
	private long mTimeStr;
	/**
	 * The date the screen was opened, used as the start date of both pickers; monthOfYear is
	 * zero-based, as Calendar gives it.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * mTempPath is the raw file the camera writes; mSavePath is the scaled copy that UpLoadImage
	 * sends. Both are set again before each capture.
	 */
	private String mTempPath;
	private String mSavePath;
	private String mTempFolder;
	private String mSaveFolder;
	private String mPackagePath;
	/**
	 * Date in yyyy-MM-dd form, sent with every upload.
	 */
	private String today;
	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private RelativeLayout rlTitleLayout;
	private ImageView ivID1, ivID2, ivID3, ivID4, ivID21, ivID22, ivID23;
	private ListItemLayout lilID, lilWeight, lilLimitTime, lilLimitTime2;
	private Button btnDone;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;
	/**
	 * Request codes for the plain camera and the gallery. The OCR camera uses 1, so
	 * onActivityResult can tell all three apart.
	 */
	private final int ADDTAKEPHOTO = 10;
	private final int ADDLOCALPHOTO = 11;

	/**
	 * Set only by GetInfo's success path; UpdateInfo uses it as the last segment of the PUT URL.
	 */
	private String semitrailerID;
	private String trailerID, weight, time, time2;
	/**
	 * Server file paths of the seven photos. GetInfo loads them first, UpLoadImage replaces them
	 * one by one, and btnDone requires all seven to be non-empty.
	 */
	private String id1, id2, id3, id4, id21, id22, id23;

	/**
	 * Slot the next finished upload fills: 1 to 4 the licence pages (vehicleCertificateA to D),
	 * 5 to 7 the road transport permit pages (vanTransferPermitA to C).
	 */
	private int imageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_trailer);
		mContext = UpdateTrailerActivity.this;
		super.onCreate(savedInstanceState);

		requestBasicPermission();
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
		tvTitleName.setText("挂车信息");
	}

	@Override
	public void initLayout() {
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		ivID2 = (ImageView) findViewById(R.id.ivID2);
		ivID3 = (ImageView) findViewById(R.id.ivID3);
		ivID4 = (ImageView) findViewById(R.id.ivID4);
		ivID21 = (ImageView) findViewById(R.id.ivID21);
		ivID22 = (ImageView) findViewById(R.id.ivID22);
		ivID23 = (ImageView) findViewById(R.id.ivID23);
		lilID = (ListItemLayout) findViewById(R.id.lilID);
		lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
		lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
		lilLimitTime2 = (ListItemLayout) findViewById(R.id.lilLimitTime2);
		btnDone = (Button) findViewById(R.id.btnDone);
		// The photo-source dialog's view is inflated once and reused by mPhotoDialog. Its three
		// buttons share this activity's onClick with the image views.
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
		ivID4.setOnClickListener(this);
		ivID21.setOnClickListener(this);
		ivID22.setOnClickListener(this);
		ivID23.setOnClickListener(this);
		lilID.setOnClickListener(this);
		lilLimitTime.setOnClickListener(this);
		lilLimitTime2.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mContext = UpdateTrailerActivity.this;
		// The loading dialog is shared by GetInfo and UpdateInfo; uploads use the separate
		// mSubmitDialog.
		mLoadingDialog = new DialogUtil(mContext).loading();
		mSchedule = Calendar.getInstance();
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		monthOfYear = ca.get(Calendar.MONTH);
		dayOfMonth = ca.get(Calendar.DATE);
		Date date = mSchedule.getTime();
		// Taken from mSchedule before any picker has changed it, so it is the opening day.
		today = new SimpleDateFormat("yyyy-MM-dd").format(date);

		mSubmitDialog = new DialogUtil(mContext).upload();
		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);

		// Both folders are created up front, so the camera output and the scaled copies have a
		// place to go.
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

		//获取挂车信息
		new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 获取挂车信息
	 */
	private class GetInfo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The token is read on every run. The header is token_type, a space, then
			// access_token, for example "Bearer abc"; empty preferences give a lone space.
			SharedPreferences perference = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
			String accessToken = perference.getString("access_token", "");
			String tokenType = perference.getString("token_type", "");

			String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/semitrailer-info";
			HttpUtil getNet = new HttpUtil();
			String mData = null;
			try {
				ArrayList nameValuePairs = new ArrayList<>();
				// GET with no parameters. Any exception leaves mData null, which onPostExecute
				// treats as a failed load.
				mData = getNet.httpGet(requestUrl, nameValuePairs, tokenType + " " + accessToken);
				LogUtil.Log("[更新信息]挂车详情更新: " + requestUrl + ", 参数: " + nameValuePairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("[更新信息]挂车详情更新-JSON数据: " + mData);
			return mData;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply shows the upload-failure toast, and a code other than 0 shows
			// the server's desc. Only code 0 fills the form.
			if (ValueUtils.isStrNotEmpty(result)) {
				JsonAnalysisTool jat = new JsonAnalysisTool();
				if (jat.getIntValueByKey(result, "code") == 0) {
					String data = jat.getStrValueByKey(result, "data");

					semitrailerID = jat.getStrValueByKey(data, "id");
					trailerID = jat.getStrValueByKey(data, "carLicenseNumber");
					weight = jat.getStrValueByKey(data, "deadweight");
					time = jat.getStrValueByKey(data, "vehicleCertificateValidity");
					time2 = jat.getStrValueByKey(data, "vanTransferPermitValidity");
					// The regex \\/ matches a backslash followed by a slash, so an escaped
					// "a\/b.jpg" becomes "a/b.jpg" before ImageLoader uses it.
					id1 = jat.getStrValueByKey(data, "vehicleCertificateA").replaceAll("\\\\/", "/");
					id2 = jat.getStrValueByKey(data, "vehicleCertificateB").replaceAll("\\\\/", "/");
					id3 = jat.getStrValueByKey(data, "vehicleCertificateC").replaceAll("\\\\/", "/");
					id4 = jat.getStrValueByKey(data, "vehicleCertificateD").replaceAll("\\\\/", "/");
					id21 = jat.getStrValueByKey(data, "vanTransferPermitA").replaceAll("\\\\/", "/");
					id22 = jat.getStrValueByKey(data, "vanTransferPermitB").replaceAll("\\\\/", "/");
					id23 = jat.getStrValueByKey(data, "vanTransferPermitC").replaceAll("\\\\/", "/");

					// btnDone reads these rows back, so fields the user leaves alone are resent as
					// loaded.
					lilID.setInfoText(trailerID);
					lilWeight.setInfoText(weight);
					lilLimitTime.setInfoText(time);
					lilLimitTime2.setInfoText(time2);
					ImageLoader.getInstance().displayImage(id1, ivID1);
					ImageLoader.getInstance().displayImage(id2, ivID2);
					ImageLoader.getInstance().displayImage(id3, ivID3);
					ImageLoader.getInstance().displayImage(id4, ivID4);
					ImageLoader.getInstance().displayImage(id21, ivID21);
					ImageLoader.getInstance().displayImage(id22, ivID22);
					ImageLoader.getInstance().displayImage(id23, ivID23);
				} else {
					String msg = jat.getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, msg);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// Dismissed on every path, success or not.
			mLoadingDialog.dismiss();
		}
	}

	//扫描行驶证
	private void ScanDrivingID() {
		// "确定" is set as the negative button and starts the OCR camera; "取消", the positive one,
		// does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("拍摄行驶证");
		builder.setMessage("前去拍摄行驶证,快速录入信息");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(UpdateTrailerActivity.this, CameraActivity.class);
				// Slot 1, so the scanned page fills vehicleCertificateA.
				imageIndex = 1;
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				intent.putExtra("outputFilePath", mTempPath);
				// Extras for the OCR camera: where to write the photo, the OCR licence token,
				// native mode, and content type "general", which onActivityResult checks when the
				// result comes back.
				intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
				intent.putExtra("nativeEnable", true);
				intent.putExtra("contentType", "general");
				// Request code 1 routes the result to the OCR case in onActivityResult.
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
		switch (requestCode) {
			case 1:
				// Needs RESULT_OK and "general" echoed back in contentType; data is read without a
				// null check here.
				if (resultCode == RESULT_OK && "general".equals(data.getStringExtra("contentType"))) {
					// The raw capture is scaled into mSavePath and uploaded, while the OCR below
					// still reads the unscaled temp file.
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
							Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					OcrRequestParams param = new OcrRequestParams();
					param.setImageFile(new File(mTempPath));
					param.putParam("detect_direction", true);
					// Recognition runs alongside the upload. Only words_result → 号牌号码 → words is
					// used; it is upper-cased and overwrites the plate row.
					OCR.getInstance(this).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
						@Override
						public void onResult(OcrResponseResult result) {
							LogUtil.Log(result.getJsonRes());
							JsonAnalysisTool jat = new JsonAnalysisTool();
							String json = jat.getStrValueByKey(result.getJsonRes(), "words_result");
							json = jat.getStrValueByKey(json, "号牌号码");
							trailerID = jat.getStrValueByKey(json, "words").toUpperCase();
							lilID.setInfoText(trailerID);
						}

						@Override
						public void onError(OCRError error) {
							LogUtil.Log(error.getMessage());
						}
					});
				}
				break;
			// The camera wrote to mPhotoUri, which points at mTempPath, so that file is scaled and
			// uploaded.
			case ADDTAKEPHOTO:
				if (resultCode == RESULT_OK) {
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth,
							Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case ADDLOCALPHOTO:
				// For a gallery pick, the MediaStore DATA column gives the file path. If the
				// cursor or the path is null, nothing is uploaded and the slot keeps its old
				// photo.
				if (resultCode == RESULT_OK && ValueUtils.isNotEmpty(data)) {
					Uri uri = data.getData();
					if (ValueUtils.isNotEmpty(uri)) {
						String[] projection = {MediaStore.Images.Media.DATA};
						Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
						if (ValueUtils.isNotEmpty(cursor)) {
							// Only the first row is read.
							cursor.moveToFirst();
							String pathName = cursor.getString(cursor.getColumnIndex(projection[0]));
							cursor.close();
							if (pathName != null) {
								ImageUtil.scaleImage(new File(pathName), new File(mSavePath), rarPicWidth,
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
			// The plate row and the first licence image share the OCR path.
			case R.id.lilID:
			case R.id.ivID1:
				imageIndex = 1;
				ScanDrivingID();
				break;
			// Slots 2 to 7 set imageIndex and then offer camera or gallery. imageIndex is read
			// when the upload finishes, so the last tapped slot receives the result.
			case R.id.ivID2:
				imageIndex = 2;
				mPhotoDialog.show();
				break;
			case R.id.ivID3:
				imageIndex = 3;
				mPhotoDialog.show();
				break;
			case R.id.ivID4:
				imageIndex = 4;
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
			case R.id.lilLimitTime:
				// Opens on the screen-opening date. The chosen day goes through mSchedule and
				// prints as yyyy-MM-dd, so zero-based month 2 prints as 03.
				new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mSchedule.set(year, monthOfYear, dayOfMonth);
						lilLimitTime.setInfoText(new SimpleDateFormat("yyyy-MM-dd").format(mSchedule.getTime()));
					}
				}, year, monthOfYear, dayOfMonth).show();
				break;
			case R.id.lilLimitTime2:
				new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mSchedule.set(year, monthOfYear, dayOfMonth);
						lilLimitTime2.setInfoText(new SimpleDateFormat("yyyy-MM-dd").format(mSchedule.getTime()));
					}
				}, year, monthOfYear, dayOfMonth).show();
				break;
			case R.id.tvTakePhoto:
				mPhotoDialog.dismiss();
				// A new stamp for each capture, so earlier temp and saved files keep their names.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				File pathFile = new File(mTempPath);
				if (!pathFile.exists()) {
					pathFile.getParentFile().mkdirs();
				}
				// Below API 24 a plain file URI is passed. From 24 on, handing a file URI to
				// another app throws FileUriExposedException, so a MediaStore entry whose DATA is
				// mTempPath is inserted and its content URI is passed instead.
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
				startActivityForResult(takePhotoIntent, ADDTAKEPHOTO);
				break;
			case R.id.tvLocalPhoto:
				mPhotoDialog.dismiss();
				// Only mSavePath is set here; the source path comes from the gallery result.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				LogUtil.Log("相册保存路径: " + mSavePath);
				Intent localPhotoIntent = new Intent(Intent.ACTION_PICK);
				localPhotoIntent.setType("image/*");
				startActivityForResult(localPhotoIntent, ADDLOCALPHOTO);
				break;
			case R.id.tvCancelPhoto:
				mPhotoDialog.dismiss();
				break;
			case R.id.btnDone:
				// Upper-cased before the checks, so "abc" is validated and sent as "ABC".
				trailerID = lilID.getInfoText().toUpperCase();
				weight = lilWeight.getInfoText();
				time = lilLimitTime.getInfoText();
				time2 = lilLimitTime2.getInfoText();

				// Checks run in order and only the first failure is shown: plate present and
				// valid, weight, licence date present and passing isValidTime, the permit date the
				// same way, then all seven photo paths.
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
				} else if (ValueUtils.isStrEmpty(id1) || ValueUtils.isStrEmpty(id2) || ValueUtils.isStrEmpty(id3) || ValueUtils.isStrEmpty(id4)
						|| ValueUtils.isStrEmpty(id21) || ValueUtils.isStrEmpty(id22) || ValueUtils.isStrEmpty(id23)) {
					ToastTool.toastByString(mContext, "请上传扫描件");
				} else {
					// Reached only when every check passes.
					new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 更新挂车信息
	 */
	private class UpdateInfo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			SharedPreferences perference = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
			String accessToken = perference.getString("access_token", "");
			String tokenType = perference.getString("token_type", "");

			// PUT to the record loaded by GetInfo.
			String requestUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/semitrailer-info/" + semitrailerID;
			HttpUtil getNet = new HttpUtil();
			String mData = null;
			try {
				// The body carries all eleven fields, so unchanged values are sent again.
				JSONObject json = new JSONObject();
				json.put("carLicenseNumber", trailerID);
				json.put("deadweight", weight);
				json.put("vehicleCertificateA", id1);
				json.put("vehicleCertificateB", id2);
				json.put("vehicleCertificateC", id3);
				json.put("vehicleCertificateD", id4);
				json.put("vehicleCertificateValidity", time);
				json.put("vanTransferPermitA", id21);
				json.put("vanTransferPermitB", id22);
				json.put("vanTransferPermitC", id23);
				json.put("vanTransferPermitValidity", time2);
				LogUtil.Log("[更新信息]挂车详情更新（修改）: " + requestUrl + ", 参数: " + json.toString());
				mData = getNet.httpPut(requestUrl, json.toString(), tokenType + " " + accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.Log("[更新信息]挂车详情更新（修改）-JSON数据: " + mData);
			return mData;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// Code 0 shows 操作成功; the screen stays open either way.
				if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
					ToastTool.toastByString(mContext, "操作成功");
				} else {
					String msg = new JsonAnalysisTool().getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, msg);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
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
			// mSavePath is read when the task runs; today is sent with the file.
			return ImageManager.UploadImage(new File(mSavePath), today);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// The success flag is read from the key "succuss"; only then is filePath stored.
				if (new JsonAnalysisTool().getBoolValueByKey(result, "succuss")) {
					String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");
					// The slot is whatever imageIndex holds now. The preview shows the local
					// scaled file, and the id field takes the server path.
					switch (imageIndex) {
						case 1:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
							id1 = filePath;
							break;
						case 2:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
							id2 = filePath;
							break;
						case 3:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
							id3 = filePath;
							break;
						case 4:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID4);
							id4 = filePath;
							break;
						case 5:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID21);
							id21 = filePath;
							break;
						case 6:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID22);
							id22 = filePath;
							break;
						case 7:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID23);
							id23 = filePath;
							break;
					}
				} else {
					// The failure text comes from the reply's "info".
					String msg = new JsonAnalysisTool().getStrValueByKey(result, "info");
					ToastTool.toastByString(mContext, "上传失败" + msg);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// Dismissed on every path.
			mSubmitDialog.dismiss();
		}
	}
}
