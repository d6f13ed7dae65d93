/*
 * Collects a vehicle road transport permit's expiry date and three scanned images, then forwards
 * them, with the extras this screen received, to the next registration screen. Tapping an image
 * slot opens a dialog offering the camera or the gallery. onActivityResult scales and watermarks
 * the chosen picture into mSavePath, and UpLoadImage sends it and stores the returned server path
 * in the slot picked by imageIndex. mSavePath and imageIndex are set when the user clicks and read
 * again when the upload finishes. Done checks the date and all three paths, then picks the next
 * screen from rootCargoType and selectRole.
 */
package com.cyvovex.carrier.activity.login;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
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
import com.cyvovex.common.util.ImageManager;
import com.cyvovex.common.util.ImageUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class VehicleRoadPermitActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft, tvTitleName;
	private RelativeLayout rlTitleLayout;
	private ListItemLayout lilLimitedTime;
	private ImageView ivID1, ivID2, ivID3, ivID4;
	private Button btnBack, btnDone;
	/**
	 * Validity holds the chosen date text. A, B and C hold the server file paths for slots 1 to 3;
	 * UpLoadImage sets them and Done requires all three to be non-empty.
	 */
	private String vanTransferPermitValidity, vanTransferPermitA,
			vanTransferPermitB, vanTransferPermitC;
	// 使用Bundle传参
	private Bundle bundle;

	// 添加日期
	private Calendar mSchedule;
	/**
	 * The year, month and day fields are filled once in initData and used only as the picker's
	 * starting date, so a later pick does not move the picker's start. The month is zero-based, as
	 * DatePickerDialog expects.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Today's date as yyyy-MM-dd, sent with every upload.
	 */
	private String today;

	// 初始化选择图片对话框
	private Dialog mPhotoDialog;
	private View mPhotoView;
	private TextView tvTakePhoto, tvLocalPhoto, tvCancelPhoto;
	// 拍照和相册
	private final int ADDTAKEPHOTO = 10, ADDLOCALPHOTO = 11;
	private Uri mPhotoUri;
	/**
	 * The camera writes the full-size photo here. It is then scaled into mSavePath, which is the
	 * file that gets uploaded and displayed.
	 */
	private String mTempPath;
	private String mSavePath;
	private String mPhotoIDs = "";
	private long mTimeStr;
	private boolean picRar = false;
	private String mPackagePath, mTempFolder, mSaveFolder;
	// 加载框
	private Dialog mLoadingDialog;
	private Dialog mSubmitDialog;
	// 记录上传的图片索引
	private int imageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vehicle_road_permit);
		mContext = VehicleRoadPermitActivity.this;
		super.onCreate(savedInstanceState);
		// 请求基础权限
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
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDone = (Button) findViewById(R.id.btnDone);
		ivID2 = (ImageView) findViewById(R.id.ivID2);
		ivID3 = (ImageView) findViewById(R.id.ivID3);
		ivID4 = (ImageView) findViewById(R.id.ivID4);

		// 选择图片View
		mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view,
				null);
		// These option views belong to mPhotoView, which initData later sets as the content of
		// mPhotoDialog, so they can be found before the dialog exists.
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
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		lilLimitedTime.setOnClickListener(this);

		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 加载框
		mLoadingDialog = new DialogUtil(mContext).loading();
		// Extras from the previous screen. Done reads rootCargoType and selectRole from them and
		// forwards all of them to the next screen.
		bundle = this.getIntent().getExtras();

		// 默认设置为今天
		mSchedule = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		Date now = mSchedule.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = simpleDateFormat.format(now);

		// 上传图片提示框
		mSubmitDialog = new DialogUtil(mContext).upload();

		// 选择上传图片
		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		// 设置按对话框外会dismiss
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);

		mPhotoIDs = "";
		// Both folders sit under the package path prefix and are created if absent, so the camera
		// and the scaler always have an existing parent directory.
		mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
		mTempFolder = mPackagePath + "/tempImage/";
		mSaveFolder = mPackagePath + "/CyvovexImage/";
		File file = new File(mTempFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		File saveFile = new File(mSaveFolder);
		if (!saveFile.exists()) {
			saveFile.mkdirs();
		}

		// 测试环境
		if (DEBUG) {
			// When DEBUG is true, the date and all three paths are prefilled so that Done passes
			// without picking or uploading anything.
			lilLimitedTime.setInfoText("2019-11-30");
			vanTransferPermitA = "TEST123";
			vanTransferPermitB = "TEST123";
			vanTransferPermitC = "TEST123";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADDTAKEPHOTO:
			if (resultCode == RESULT_OK) {
				File tempFile = new File(mTempPath);
				File saveFile = new File(mSavePath);
				// Scales the camera output into the save file using the width, quality and
				// watermark lines defined outside this file, then starts the upload. The temp file
				// is left in place.
				ImageUtil.scaleImage(tempFile, saveFile, rarPicWidth,
						Bitmap.CompressFormat.JPEG, rarPicQuality, true,
						watermarkLine1, watermarkLine2);
				// 上传图片
				new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
			break;

		case ADDLOCALPHOTO:
			if (resultCode == RESULT_OK) {
				if (ValueUtils.isNotEmpty(data)) {
					Uri mPhotoUri = data.getData();
					if (ValueUtils.isNotEmpty(mPhotoUri)) {
						// Queries the DATA column to turn the gallery's content Uri into a file
						// path. If the path is null, nothing is scaled or uploaded.
						String[] pictureName = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(mPhotoUri,
								pictureName, null, null, null);
						if (ValueUtils.isNotEmpty(cursor)) {
							// 移动到行首
							cursor.moveToFirst();
							String path = cursor.getString(cursor
									.getColumnIndex(pictureName[0]));
							cursor.close();
							if (path != null) {
								// 原始图库图片
								File orignalFile = new File(path);
								// 保存到本地图库图片
								File scaleFile = new File(mSavePath);
								ImageUtil.scaleImage(orignalFile, scaleFile,
										rarPicWidth, Bitmap.CompressFormat.JPEG,
										rarPicQuality, true, watermarkLine1,
										watermarkLine2);
								// 上传图片
								new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
		case R.id.llTitleLeft:
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnDone:
			// Done checks, in order: a date is present, the date passes ValueUtils.isValidTime (a
			// failure shows the expired message), and all three scans are uploaded. Each failed
			// check shows a toast and stops.
			vanTransferPermitValidity = lilLimitedTime.getInfoText();
			if (ValueUtils.isStrEmpty(vanTransferPermitValidity)) {
				ToastTool.toastByString(mContext, "请填写有效期");
				return;
			} else if (!ValueUtils.isValidTime(vanTransferPermitValidity)) {
				ToastTool.toastByString(mContext, "有效期已过期");
				return;
			}

			if (ValueUtils.isStrEmpty(vanTransferPermitA)
					|| ValueUtils.isStrEmpty(vanTransferPermitB)
					|| ValueUtils.isStrEmpty(vanTransferPermitC)) {
				ToastTool.toastByString(mContext, "请上传扫描件");
				return;
			}

			// rootCargoType 1 goes to VehicleCompanyInfoActivity. Otherwise selectRole 0 goes to
			// UserInfoActivity and 1 to CompanyInfoActivity, and only these two also get
			// carrierRegisterValidateVO "{}". Any other selectRole opens nothing, and a missing
			// selectRole reads as 0.
			if (bundle.getInt("rootCargoType", 0) == 1) {
				Intent intent = new Intent(mContext,
						VehicleCompanyInfoActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("vanTransferPermitValidity",
						vanTransferPermitValidity);
				intent.putExtra("vanTransferPermitA", vanTransferPermitA);
				intent.putExtra("vanTransferPermitB", vanTransferPermitB);
				intent.putExtra("vanTransferPermitC", vanTransferPermitC);
				startActivity(intent);
			} else {
				int selectRole = bundle.getInt("selectRole");
				switch (selectRole) {
				case 0:
					Intent userInfo = new Intent(mContext,
							UserInfoActivity.class);
					userInfo.putExtras(bundle);
					userInfo.putExtra("vanTransferPermitValidity",
							vanTransferPermitValidity);
					userInfo.putExtra("vanTransferPermitA", vanTransferPermitA);
					userInfo.putExtra("vanTransferPermitB", vanTransferPermitB);
					userInfo.putExtra("vanTransferPermitC", vanTransferPermitC);
					userInfo.putExtra("carrierRegisterValidateVO", "{}");
					startActivity(userInfo);
					break;
				case 1:
					Intent companyInfo = new Intent(mContext,
							CompanyInfoActivity.class);
					companyInfo.putExtras(bundle);
					companyInfo.putExtra("vanTransferPermitValidity",
							vanTransferPermitValidity);
					companyInfo.putExtra("vanTransferPermitA",
							vanTransferPermitA);
					companyInfo.putExtra("vanTransferPermitB",
							vanTransferPermitB);
					companyInfo.putExtra("vanTransferPermitC",
							vanTransferPermitC);
					companyInfo.putExtra("carrierRegisterValidateVO", "{}");
					startActivity(companyInfo);
					break;
				}
			}

			break;
		case R.id.lilLimitedTime:
			DatePickerDialog dateDialog = new DatePickerDialog(mContext,
					R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker dp, int year,
											  int monthOfYear, int dayOfMonth) {
							// Stores the picked date in mSchedule and shows it as yyyy-MM-dd.
							// Calendar months are zero-based, so picker month 0 is shown as 01.
							mSchedule.set(year, monthOfYear, dayOfMonth);
							Date dat = mSchedule.getTime();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							String dateStr = simpleDateFormat.format(dat);
							lilLimitedTime.setInfoText(dateStr);
						}
					}, year, monthOfYear, dayOfMonth);
			dateDialog.show();
			break;

		case R.id.ivID1:
			// Each image tap records its slot first and then opens the same dialog; the slot is
			// remembered until the upload result comes back.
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

		// 打开拍照功能
		case R.id.tvTakePhoto:
			mPhotoDialog.dismiss();
			mTimeStr = DateUtil.getTimeStampByLocal();
			// Both paths share one timestamp name. For a timestamp T they are mTempFolder + T +
			// ".jpg" and mSaveFolder + T + ".jpg".
			mTempPath = mTempFolder + mTimeStr + ".jpg";
			mSavePath = mSaveFolder + mTimeStr + ".jpg";
			File tempFile = new File(mTempPath);
			if (!tempFile.exists()) {
				final File dir = tempFile.getParentFile();
				dir.mkdirs();
			}

			// 兼容7.0+
			if (Build.VERSION.SDK_INT < 24) {
				mPhotoUri = Uri.fromFile(tempFile);
			} else {
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
				mPhotoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues);
			}

			LogUtil.Log("拍照保存路径: " + mSavePath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(intent, ADDTAKEPHOTO);
			break;

		// 打开相册选择图片
		case R.id.tvLocalPhoto:
			mPhotoDialog.dismiss();
			mTimeStr = DateUtil.getTimeStampByLocal();
			// The gallery path needs only a save path, because the source file is read straight
			// from the path the gallery returns.
			mSavePath = mSaveFolder + mTimeStr + ".jpg";
			LogUtil.Log("相册保存路径: " + mSavePath);
			Intent openLocalAlbum = new Intent(Intent.ACTION_PICK);
			openLocalAlbum.setType("image/*");
			startActivityForResult(openLocalAlbum, ADDLOCALPHOTO);
			break;

		case R.id.tvCancelPhoto:
			mPhotoDialog.dismiss();
			break;
		default:
			break;

		}

	}

	/**
	 * Shows the upload dialog, uploads mSavePath off the main thread, and on the main thread
	 * either fills the current slot or shows a failure toast.
	 */
	private class UpLoadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mSubmitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response string from ImageManager.UploadImage for onPostExecute to
			// parse.
			return ImageManager.UploadImage(new File(mSavePath), today);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// The response is read as JSON: the boolean key "succuss" decides success, then
				// "filePath" is read on success or "info" on failure. An empty result gives the
				// generic upload-failure toast.
				boolean resultStatus = new JsonAnalysisTool()
						.getBoolValueByKey(result, "succuss");
				if (resultStatus) {
					String getFilePath = new JsonAnalysisTool()
							.getStrValueByKey(result, "filePath");
					switch (imageIndex) {
					case 1:
						// Shows the local scaled file in the slot's ImageView and keeps the server
						// path for Done. An imageIndex outside 1 to 3 stores nothing.
						ImageLoader.getInstance().displayImage("file:///"
								+ mSavePath, ivID1);
						vanTransferPermitA = getFilePath;
						break;
					case 2:
						ImageLoader.getInstance().displayImage("file:///"
								+ mSavePath, ivID2);
						vanTransferPermitB = getFilePath;
						break;
					case 3:
						ImageLoader.getInstance().displayImage("file:///"
								+ mSavePath, ivID3);
						vanTransferPermitC = getFilePath;
						break;

					}

				} else {
					String getMessage = new JsonAnalysisTool().getStrValueByKey(
							result, "info");
					ToastTool.toastByString(mContext, "上传失败" + getMessage);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}

			// Runs after every branch, so the upload dialog always closes once a result arrives.
			mSubmitDialog.dismiss();
		}

	}

}
