/*
 * Lets a carrier view and edit their vehicle's basic information and the four certificate images
 * that go with it. initData prepares the dialogs and image folders, then GetInfo loads the current
 * record with the stored token, fills the rows and image views, and keeps the server values in
 * fields. Tapping the cargo row or the vehicle-type rows fetches option lists into pick dialogs,
 * and choosing a vehicle type chains into a second fetch for its details. Each image slot is
 * filled from the camera, the gallery or the OCR SDK camera; the file is scaled, UpLoadImage
 * uploads it, and the returned path is stored in the certificate field picked by imageIndex.
 * btnDone checks the fields in a fixed order, then UpdateInfo PUTs them as JSON to the record's
 * id.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Activity;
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
import com.cyvovex.common.json.CargoJsonEntity;
import com.cyvovex.common.json.VehicleTypeJsonEntity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view and for the photo dialog's three
 * options, so all taps arrive in the single onClick switch.
 */
public class UpdateVehicleActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private RelativeLayout rlTitleLayout;

	private ListItemLayout lilBrand;
	private ListItemLayout lilEngineCode;
	private ListItemLayout lilVehicleID;
	private Button btnDone;

	/**
	 * Cargo type id sent as cargoId. GetInfo seeds it from the loaded record, and a pick in
	 * GetCargoTypeList replaces it, so submitting without re-picking still sends the loaded id.
	 */
	private String selectCargoFullTypeID = "";
	private ListItemLayout lilVehicleType;
	private ListItemLayout lilID;
	private ListItemLayout lilWeight;
	private ListItemLayout lilType;
	private ImageView ivID1;
	private ImageView ivID2;
	private ImageView ivID3;
	private ImageView ivID4;
	/**
	 * Id of the vehicle type picked in GetVehiclType, sent as the only query parameter of
	 * GetVehiclTypeDetail. GetInfo declares a local with the same name, so loading the record
	 * leaves this field empty.
	 */
	private String vehicleType = "";// 车辆类型
	/**
	 * Detail id, seeded by GetInfo from vehicleTypeDetails.id and replaced by a detail pick;
	 * btnDone copies it into vehicleTypeDetailsId.
	 */
	private String vehicleTypeDetail = "";// 车辆明细
	private List<Map<String, Object>> mListDataVehicleType;
	private List<Map<String, Object>> mListDataVehicleTypeDetail;
	private ListItemLayout lilLimitedTime;
	private List<Map<String, Object>> mListDataCargoType;
	private Dialog mLoadingDialog;

	/**
	 * The fields from here down to vehicleTypeDetailsId hold the record as GetInfo parsed it.
	 * btnDone overwrites most of them from the rows before validation, and UpdateInfo serialises
	 * them.
	 */
	private String brandModel;
	private String carLicenseNumber;
	private String cargoId;
	private String deadweight;
	private String engineNumber;
	/**
	 * Record id from GetInfo, appended to the PUT URL path by UpdateInfo.
	 */
	private String id;

	/**
	 * Loaded by GetInfo and sent back unchanged, because nothing in this activity edits it.
	 */
	private String vehicleCertificateCode;
	private String vin;
	/**
	 * Server paths of the four certificate images, one per slot ivID1 to ivID4. GetInfo sets them
	 * first and UpLoadImage replaces one per upload; submission needs all four to be non-empty.
	 */
	private String vehicleCertificateA;
	private String vehicleCertificateB;
	private String vehicleCertificateC;
	private String vehicleCertificateD;
	private String vehicleCertificateValidity;
	private String vehicleTypeDetailsId;
	private Dialog mSubmitDialog;

	/**
	 * mTempFolder holds raw camera output and mSaveFolder the scaled copies that get uploaded.
	 * Both sit under the package path prefix and are created in initData.
	 */
	private String mSaveFolder;
	private String mTempFolder;
	private String mPackagePath;
	private Dialog mPhotoDialog;
	private View mPhotoView;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;
	/**
	 * Local timestamp used as the file name in both folders, so a capture becomes
	 * tempImage/<t>.jpg and is then scaled to <save folder>/<t>.jpg.
	 */
	private long mTimeStr;
	private String mTempPath;
	private String mSavePath;
	private Uri mPhotoUri;
	/**
	 * Request codes for the system camera (10) and the gallery picker (11). The OCR SDK camera
	 * uses request code 1, which onActivityResult also handles.
	 */
	private final int ADDTAKEPHOTO = 10;
	private final int ADDLOCALPHOTO = 11;
	private TextView tvTextChatAddPhoto;
	private int whetherTrailer;
	private int rootCargoType;
	private String mPhotoIDs = "";
	/**
	 * Today's date, taken once in initData, which DatePickerDialog uses as its starting selection.
	 * It is not updated after a pick.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Calendar that each date pick mutates before the date is formatted.
	 */
	private Calendar mSchedule;
	private boolean picRar = false;
	private String cargoString;

	private String vehicleTypeDetailString;
	/**
	 * Today as yyyy-MM-dd, passed to ImageManager.UploadImage with every upload.
	 */
	private String today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and mContext are set before super.onCreate runs.
		setContentView(R.layout.activity_update_vehicle);
		mContext = this;
		super.onCreate(savedInstanceState);
		requestBasicPermission();

	}

	private final int BASIC_PERMISSION_REQUEST_CODE = 110;

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);

		tvTitleName.setText("车辆基础信息");
	}

	@Override
	public void initLayout() {
		lilBrand = (ListItemLayout) findViewById(R.id.lilBrand);
		lilEngineCode = (ListItemLayout) findViewById(R.id.lilEngineCode);
		lilVehicleID = (ListItemLayout) findViewById(R.id.lilVehicleID);
		btnDone = (Button) findViewById(R.id.btnDone);
		lilVehicleType = (ListItemLayout) findViewById(R.id.lilVehicleType);
		lilID = (ListItemLayout) findViewById(R.id.lilID);
		lilWeight = (ListItemLayout) findViewById(R.id.lilWeight);
		lilType = (ListItemLayout) findViewById(R.id.lilType);
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		ivID2 = (ImageView) findViewById(R.id.ivID2);
		ivID3 = (ImageView) findViewById(R.id.ivID3);
		ivID4 = (ImageView) findViewById(R.id.ivID4);
		lilLimitedTime = (ListItemLayout) findViewById(R.id.lilLimitedTime);
		// The photo-option view is inflated on its own, not from the activity layout. It must
		// exist before initClick registers its three options and before initData sets it as
		// mPhotoDialog's content.
		mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
		tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
		tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
		tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
	}

	@Override
	public void initClick() {
		llTitleLeft.setOnClickListener(this);
		lilType.setOnClickListener(this);
		lilVehicleType.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		// ivID1 leads to the licence scan, while ivID2 to ivID4 open mPhotoDialog (see onClick).
		ivID1.setOnClickListener(this);
		ivID2.setOnClickListener(this);
		ivID3.setOnClickListener(this);
		ivID4.setOnClickListener(this);
		lilLimitedTime.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);
		lilID.setOnClickListener(this);
		lilBrand.setOnClickListener(this);
		lilEngineCode.setOnClickListener(this);
		lilVehicleID.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// A single loading dialog is shared by GetInfo, the three list fetches and UpdateInfo.
		// Uploads use the separate mSubmitDialog.
		mLoadingDialog = new DialogUtil(mContext).loading();
		mListDataCargoType = new ArrayList<Map<String, Object>>();
		mListDataVehicleType = new ArrayList<Map<String, Object>>();
		mListDataVehicleTypeDetail = new ArrayList<Map<String, Object>>();
		mSchedule = Calendar.getInstance();
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects for
		// its month argument.
		monthOfYear = ca.get(Calendar.MONTH);
		dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		Date dt = mSchedule.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat pattern yyyy-MM-dd turns the current time into a ten-character string
		// with a four-digit year and two-digit month and day.
		today = sdf.format(dt);
		mSubmitDialog = new DialogUtil(mContext).upload();

		mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
		// Tapping outside the dialog closes it the same way tvCancelPhoto does.
		mPhotoDialog.setCanceledOnTouchOutside(true);
		mPhotoDialog.setContentView(mPhotoView);
		mPhotoIDs = "";
		mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
		// Raw camera output goes to tempImage, and the scaled, watermarked copy that gets uploaded
		// goes to CyvovexImage. Both folders are created up front so the camera and the scaler have
		// somewhere to write.
		mTempFolder = mPackagePath + "/tempImage/";
		mSaveFolder = mPackagePath + "/CyvovexImage/";
		File tempfile = new File(mTempFolder);
		if (!tempfile.exists())
			tempfile.mkdirs();
		File savefile = new File(mSaveFolder);
		if (!savefile.exists())
			savefile.mkdirs();
		// Runs on the thread pool executor, so this request does not queue behind other AsyncTasks
		// on the default serial executor.
		new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the current vehicle record, fills every row and image slot, and seeds the selection
	 * fields that submission reads.
	 */
	private class GetInfo extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
					Context.MODE_PRIVATE);
			// Both values default to empty, so an unsaved login sends a header of a single space.
			// A stored pair sends the type, a space and the token, such as "Bearer abc".
			String access_token = preferences.getString("access_token", "");
			String token_type = preferences.getString("token_type", "");
			String httpUrl = getResources()
					.getString(R.string.server_url) + "/api/carrier/v1/carrier/update/carrier-info";
			HttpUtil httpUtil = new HttpUtil();
			String jsonString = null;
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				jsonString = httpUtil.httpGet(httpUrl, pairs,  token_type + " " + access_token);
				LogUtil.Log("[更新信息]车辆基础信息: " + httpUrl

						+", 参数: " +  pairs.toString());
			} catch (Exception e) {
				// A failed request is only printed, which leaves jsonString null; onPostExecute
				// then shows the upload-failure toast.
				e.printStackTrace();
			}

			LogUtil.Log("[更新信息]车辆基础信息-JSON数据: " + jsonString);
			return jsonString;
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// A code of 0 means success. Any other code shows the server's desc text.
				if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
					String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
					// The structure is nested: data holds vehicleTypeDetails, which holds
					// vehicleType, and modelName is read from that innermost object.
					String vehicleTypeDetails = new JsonAnalysisTool().getStrValueByKey(data, "vehicleTypeDetails");
					String vehicleType = new JsonAnalysisTool().getStrValueByKey(vehicleTypeDetails, "vehicleType");

					// data解析
					String cargoType = new JsonAnalysisTool().getStrValueByKey(data, "cargoType");
					vehicleCertificateCode = new JsonAnalysisTool().getStrValueByKey(data, "vehicleCertificateCode");
					id = new JsonAnalysisTool().getStrValueByKey(data, "id");
					brandModel = new JsonAnalysisTool().getStrValueByKey(data, "brandModel");
					vin = new JsonAnalysisTool().getStrValueByKey(data, "vin");
					engineNumber = new JsonAnalysisTool().getStrValueByKey(data, "engineNumber");
					carLicenseNumber = new JsonAnalysisTool().getStrValueByKey(data, "carLicenseNumber");

					// vehicleTypeDetails解析
					vehicleTypeDetailsId = new JsonAnalysisTool().getStrValueByKey(vehicleTypeDetails, "id");
					// Row text is built as detail name, "-", model name. For example, detail "Box"
					// with model "Light" gives "Box-Light". A fresh pick builds the reverse order,
					// type then detail.
					vehicleTypeDetailString =
							new JsonAnalysisTool().getStrValueByKey(vehicleTypeDetails, "name")
									+ "-" +
									new JsonAnalysisTool().getStrValueByKey(vehicleType, "modelName");

					deadweight = new JsonAnalysisTool().getStrValueByKey(data, "deadweight");

					// cargoType解析
					cargoString = new JsonAnalysisTool().getStrValueByKey(cargoType, "cargoFullName");
					cargoId = new JsonAnalysisTool().getStrValueByKey(cargoType, "id");

					vehicleCertificateValidity = new JsonAnalysisTool().getStrValueByKey(data,
							"vehicleCertificateValidity");
					vehicleCertificateA = new JsonAnalysisTool().getStrValueByKey(data, "vehicleCertificateA");
					vehicleCertificateB = new JsonAnalysisTool().getStrValueByKey(data, "vehicleCertificateB");
					vehicleCertificateC = new JsonAnalysisTool().getStrValueByKey(data, "vehicleCertificateC");
					vehicleCertificateD = new JsonAnalysisTool().getStrValueByKey(data, "vehicleCertificateD");

					lilWeight.setInfoText(deadweight);
					lilBrand.setInfoText(brandModel);

					lilEngineCode.setInfoText(engineNumber);
					lilID.setInfoText(carLicenseNumber);
					lilVehicleID.setInfoText(vin);
					lilVehicleType.setInfoText(vehicleTypeDetailString);
					lilType.setInfoText(cargoString);
					// Seeding the ids here lets btnDone pass its cargo and vehicle-type checks
					// without the user re-picking anything.
					vehicleTypeDetail = vehicleTypeDetailsId;
					selectCargoFullTypeID = cargoId;
					rootCargoType = new JsonAnalysisTool().getIntValueByKey(cargoType, "rootCargoType");
					lilLimitedTime.setInfoText(vehicleCertificateValidity);
					// The slots show the server URLs at first. UpLoadImage later swaps in local
					// files.
					ImageLoader.getInstance().displayImage(vehicleCertificateA, ivID1);
					ImageLoader.getInstance().displayImage(vehicleCertificateB, ivID2);
					ImageLoader.getInstance().displayImage(vehicleCertificateC, ivID3);
					ImageLoader.getInstance().displayImage(vehicleCertificateD, ivID4);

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

	/**
	 * Fetches the cargo type list without an auth header and shows it as a single-choice dialog.
	 * Each tap on lilType fetches it again.
	 */
	private class GetCargoTypeList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String httpUrl = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/user-center/carrier-cargo-type";
			HttpUtil httpUtil = new HttpUtil();
			String jsonString = null;
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				jsonString = httpUtil.httpGet(httpUrl, pairs);
				LogUtil.Log("货物类型信息列表: " + httpUrl

						+ "参数: " + pairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("货物类型信息列表JSON数据: " + jsonString);
			return jsonString;
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				String jsonData = new JsonAnalysisTool().getStrValueByKey(result, "data");
				// Pulls the "content" array out of data into a list of maps keyed by the
				// CargoFullTypeJson fields.
				mListDataCargoType = new JsonAnalysisTool().getJsonToData(jsonData, null, "content",
						CargoJsonEntity.CargoFullTypeJson, CargoJsonEntity.CargoFullTypeJson);
				if (ValueUtils.isListNotEmpty(mListDataCargoType)) {
					List<String> cargoLists = new ArrayList<String>();
					for (int i = 0; i < mListDataCargoType.size(); i++) {
						cargoLists.add(mListDataCargoType.get(i).get("cargoFullName").toString());
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateVehicleActivity.this);
					builder.setTitle("选择");
					// The labels are built in list order, so the dialog's which index also indexes
					// mListDataCargoType.
					final String[] cargoList = cargoLists.toArray(new String[cargoLists.size()]);
					builder.setItems(cargoList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectCargoFullTypeID = mListDataCargoType.get(which).get("id").toString();
							lilType.setInfoText(cargoList[which]);
							// rootCargoType is kept from the pick. GetInfo reads the same value
							// from the record.
							rootCargoType = ValueUtils.stringToInteger(mListDataCargoType.get(which).get("rootCargoType").toString());
						}
					});
					builder.show();
				} else {
					LogUtil.Log("json数据解析错误");
					ToastTool.toastByQueryDataFailure(mContext);
				}
			} else {
				ToastTool.toastByQueryDataFailure(mContext);
			}
			// Reached on every branch, so the loading dialog closes after success, an empty list
			// or a failed request.
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * First step of the two-step vehicle type choice: it lists model names and starts the detail
	 * fetch once a model is picked.
	 */
	private class GetVehiclType extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String httpUrl = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/user-center/carrier-vehicle-type";
			HttpUtil httpUtil = new HttpUtil();
			String jsonString = null;
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				jsonString = httpUtil.httpGet(httpUrl, pairs);
				LogUtil.Log("查询车辆型号列表: " + httpUrl

						+ "参数: " + pairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("查询车辆型号列表-JSON数据: " + jsonString);
			return jsonString;
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				String jsonData = new JsonAnalysisTool().getStrValueByKey(result, "data");
				mListDataVehicleType = new JsonAnalysisTool().getJsonToData(jsonData, null, "content",
						VehicleTypeJsonEntity.VehicleType, VehicleTypeJsonEntity.VehicleType);
				if (ValueUtils.isListNotEmpty(mListDataVehicleType)) {
					List<String> cargoLists = new ArrayList<String>();
					for (int i = 0; i < mListDataVehicleType.size(); i++) {
						cargoLists.add(mListDataVehicleType.get(i).get("modelName").toString());
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateVehicleActivity.this);
					builder.setTitle("选择");
					final String[] cargoList = cargoLists.toArray(new String[cargoLists.size()]);
					builder.setItems(cargoList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vehicleType = mListDataVehicleType.get(which).get("id").toString();
							// The row is reset to the model name alone, so the detail pick can
							// append its name to it.
							lilVehicleType.setInfoText(cargoList[which]);
							// The detail fetch reads the vehicleType field set on the line above,
							// so the order of these two statements matters.
							new GetVehiclTypeDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					builder.show();
				} else {
					LogUtil.Log("json数据解析错误");
					ToastTool.toastByQueryDataFailure(mContext);
				}
			} else {
				ToastTool.toastByQueryDataFailure(mContext);
			}
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Second step: it lists the details of the type in vehicleType and records the chosen detail
	 * id and trailer flag.
	 */
	private class GetVehiclTypeDetail extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String httpUrl = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/user-center/carrier-vehicle-type-details/type-page";
			HttpUtil httpUtil = new HttpUtil();
			String jsonString = null;
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("vehicleType", vehicleType));

				jsonString = httpUtil.httpGet(httpUrl, pairs);
				LogUtil.Log("根据车辆型号id查询车辆型号明细列表: " + httpUrl

						+ "参数: " + pairs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("根据车辆型号id查询车辆型号明细列表-JSON数据: " + jsonString);
			return jsonString;
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				String jsonData = new JsonAnalysisTool().getStrValueByKey(result, "data");
				mListDataVehicleTypeDetail = new JsonAnalysisTool().getJsonToData(jsonData, null, "content",
						VehicleTypeJsonEntity.VehicleTypeDetail, VehicleTypeJsonEntity.VehicleTypeDetail);
				if (ValueUtils.isListNotEmpty(mListDataVehicleTypeDetail)) {
					List<String> cargoLists = new ArrayList<String>();
					for (int i = 0; i < mListDataVehicleTypeDetail.size(); i++) {
						cargoLists.add(mListDataVehicleTypeDetail.get(i).get("name").toString());
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateVehicleActivity.this);
					builder.setTitle("选择");
					final String[] cargoList = cargoLists.toArray(new String[cargoLists.size()]);
					builder.setItems(cargoList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vehicleTypeDetail = mListDataVehicleTypeDetail.get(which).get("id").toString();
							// Appends to whatever the row shows, for example "Van" becomes
							// "Van-Light". This relies on the type pick having just reset the row
							// text.
							lilVehicleType.setInfoText(lilVehicleType.getInfoText() + "-" + cargoList[which]);
							whetherTrailer = ValueUtils.stringToInteger(mListDataVehicleTypeDetail.get(which).get("whetherTrailer").toString());
						}
					});
					builder.show();
				} else {
					LogUtil.Log("json数据解析错误");
					ToastTool.toastByQueryDataFailure(mContext);
				}
			} else {
				ToastTool.toastByQueryDataFailure(mContext);
			}
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Slot ("1" to "4") that the next upload fills. UpLoadImage reads it when the upload finishes,
	 * so it must not change between choosing a source and the upload completing.
	 */
	private String imageIndex = "1";

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tvCancelPhoto:
				mPhotoDialog.dismiss();
				break;
			case R.id.tvLocalPhoto:
				mPhotoDialog.dismiss();
				// A gallery pick needs only a save path, because the picked file is scaled
				// straight into it.
				mTimeStr = DateUtil.getTimeStampByLocal();
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				LogUtil.Log("相册保存路径: " + mSavePath);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, ADDLOCALPHOTO);
				break;
			case R.id.tvTakePhoto:
				mPhotoDialog.dismiss();
				mTimeStr = DateUtil.getTimeStampByLocal();
				// A camera capture needs two paths: the camera writes to the temp path and the
				// scaler writes to the save path. Both share mTimeStr.
				mTempPath = mTempFolder + mTimeStr + ".jpg";
				mSavePath = mSaveFolder + mTimeStr + ".jpg";
				File imageFile = new File(mTempPath);
				if (!imageFile.exists()) {
					imageFile.getParentFile().mkdirs();
				}
				// API 24 及以上通过 MediaStore 获取拍照输出 Uri
				if (Build.VERSION.SDK_INT < 24) {
					mPhotoUri = Uri.fromFile(imageFile);
				} else {
					ContentValues contentValues = new ContentValues(1);
					contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
					mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				}
				LogUtil.Log("拍照保存路径: " + mSavePath);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(intent, ADDTAKEPHOTO);
				break;
			// All four text rows and slot 1 open the licence scan, because that scan fills slot 1
			// and its OCR result fills those four rows.
			case R.id.lilBrand:
			case R.id.lilEngineCode:
			case R.id.lilVehicleID:
			case R.id.lilID:
			case R.id.ivID1:
				imageIndex = "1";
				ScanDrivingID();
				break;
			// Slots 2 to 4 only need an image, so they open the generic camera/gallery chooser.
			case R.id.ivID2:
				imageIndex = "2";
				mPhotoDialog.show();
				break;
			case R.id.ivID3:
				imageIndex = "3";
				mPhotoDialog.show();
				break;
			case R.id.ivID4:
				imageIndex = "4";
				mPhotoDialog.show();
				break;
			case R.id.lilLimitedTime:
				new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// month is zero-based here, so index 0 is formatted as "01".
						mSchedule.set(year, month, dayOfMonth);
						Date dt = mSchedule.getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String strshu = sdf.format(dt);
						lilLimitedTime.setInfoText(strshu);
					}
				}, year, monthOfYear, dayOfMonth).show();
				break;
			case R.id.llTitleLeft:
				finish();
				break;
			case R.id.btnDone:
				// Plate, engine number and VIN are uppercased before validation and sending. OCR
				// results are uppercased too when they are written into the rows.
				brandModel = lilBrand.getInfoText();
				carLicenseNumber = lilID.getInfoText().toUpperCase();
				cargoId = selectCargoFullTypeID;
				deadweight = lilWeight.getInfoText();
				engineNumber = lilEngineCode.getInfoText().toUpperCase();
				vehicleTypeDetailsId = vehicleTypeDetail;
				vin = lilVehicleID.getInfoText().toUpperCase();
				vehicleCertificateValidity = lilLimitedTime.getInfoText();

				// Checks run in this order and stop at the first failure, showing its toast. Only
				// when all pass does UpdateInfo start. The validity date must be non-empty and
				// also pass ValueUtils.isValidTime.
				if (ValueUtils.isStrEmpty(brandModel)) {
					ToastTool.toastByString(mContext, "品牌不能为空");
				} else if (ValueUtils.isStrEmpty(carLicenseNumber)) {
					ToastTool.toastByString(mContext, "车牌号不能为空");
				} else if (!ValueUtils.isValidCarNumber(carLicenseNumber)) {
					ToastTool.toastByString(mContext, "车牌号格式错误");
				} else if (ValueUtils.isStrEmpty(cargoId)) {
					ToastTool.toastByString(mContext, "车辆准运货物不能为空");
				} else if (ValueUtils.isStrEmpty(deadweight)) {
					ToastTool.toastByString(mContext, "核定载重量不能为空");
				} else if (ValueUtils.isStrEmpty(engineNumber)) {
					ToastTool.toastByString(mContext, "发动机号不能为空");
				} else if (ValueUtils.isStrEmpty(vehicleTypeDetailsId)) {
					ToastTool.toastByString(mContext, "车辆类型不能为空");
				} else if (ValueUtils.isStrEmpty(vin)) {
					ToastTool.toastByString(mContext, "车架号不能为空");
				} else if (ValueUtils.isStrEmpty(vehicleCertificateValidity)) {
					ToastTool.toastByString(mContext, "请填写有效期");
				} else if (!ValueUtils.isValidTime(vehicleCertificateValidity)) {
					ToastTool.toastByString(mContext, "有效期已过期");
				} else if (ValueUtils.isStrEmpty(vehicleCertificateA) || ValueUtils.isStrEmpty(vehicleCertificateB)
						|| ValueUtils.isStrEmpty(vehicleCertificateC) || ValueUtils.isStrEmpty(vehicleCertificateD)) {
					ToastTool.toastByString(mContext, "请上传扫描件");
				} else {
					new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;

			case R.id.lilType:
				new GetCargoTypeList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.lilVehicleType:
				new GetVehiclType().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the edited record as a JSON PUT with the stored token. On success it only shows a
	 * toast and leaves the activity open.
	 */
	private class UpdateInfo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
					Context.MODE_PRIVATE);
			String user_id = preferences.getString("user_id", "");
			String access_token = preferences.getString("access_token", "");
			String token_type = preferences.getString("token_type", "");
			String httpUrl = getResources()
					.getString(R.string.server_url) + "/api/carrier/v1/carrier/update/carrier-info/" + id;
			HttpUtil httpUtil = new HttpUtil();
			String jsonString = null;
			try {
				// The body carries the fields btnDone just refreshed, together with the four
				// certificate paths and the unchanged vehicleCertificateCode.
				JSONObject requestJson = new JSONObject();
				requestJson.put("brandModel", brandModel);
				requestJson.put("carLicenseNumber", carLicenseNumber);
				requestJson.put("cargoId", cargoId);
				requestJson.put("deadweight", deadweight);
				requestJson.put("engineNumber", engineNumber);
				requestJson.put("vehicleCertificateA", vehicleCertificateA);
				requestJson.put("vehicleCertificateB", vehicleCertificateB);
				requestJson.put("vehicleCertificateC", vehicleCertificateC);
				requestJson.put("vehicleCertificateCode", vehicleCertificateCode);
				requestJson.put("vehicleCertificateD", vehicleCertificateD);
				requestJson.put("vehicleCertificateValidity", vehicleCertificateValidity);
				requestJson.put("vehicleTypeDetailsId", vehicleTypeDetailsId);
				requestJson.put("vin", vin);
				LogUtil.Log("[更新信息]车辆基础信息（修改）: " + httpUrl

						+ ", 参数: " + requestJson.toString());
				jsonString = httpUtil.httpPut(httpUrl, requestJson.toString(),  (token_type + " " + access_token));
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.Log("[更新信息]车辆基础信息（修改）-JSON数据: " + jsonString);
			return jsonString;
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// As in GetInfo, code 0 means success and any other code shows desc.
				if (new JsonAnalysisTool().getIntValueByKey(result, "code") == 0) {
					ToastTool.toastByString(mContext, "操作成功");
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

	/**
	 * Uploads the scaled file at mSavePath and stores the returned server path in the certificate
	 * field for the current imageIndex.
	 */
	private class UpLoadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mSubmitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads mSavePath when the task runs, so a new pick that changes the path before then
			// would upload the newer file.
			return ImageManager.UploadImage(new File(mSavePath), today);
		}

		protected void onPostExecute(String result) {
			if (ValueUtils.isStrNotEmpty(result)) {
				// The success flag is read under the key "succuss", exactly as spelled.
				if (new JsonAnalysisTool().getBoolValueByKey(result, "succuss")) {
					String filePath = new JsonAnalysisTool().getStrValueByKey(result, "filePath");

					switch (Integer.valueOf(imageIndex)) {
						case 1:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
							vehicleCertificateA = filePath;
							break;
						case 2:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
							vehicleCertificateB = filePath;
							break;
						case 3:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID3);
							vehicleCertificateC = filePath;
							break;
						case 4:
							ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID4);
							vehicleCertificateD = filePath;
							break;
					}

				} else {
					String info = new JsonAnalysisTool().getStrValueByKey(result, "info");
					ToastTool.toastByString(mContext, "上传失败" + info);
				}
			} else {
				ToastTool.toastByUploadFailure(mContext);
			}
			// mSubmitDialog is dismissed on success, on a server error and on a failed upload
			// alike.
			mSubmitDialog.dismiss();
		}
	}

	// 调用相机的方式拍摄行驶证
	private void ScanDrivingID() {
		// The dialog's confirm button is wired as the negative button and its cancel button as the
		// positive one. The cancel button does nothing, so the dialog simply closes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("拍摄行驶证");
		dialog.setMessage("前去拍摄行驶证,快速录入信息");
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(UpdateVehicleActivity.this, CameraActivity.class);

				// Forces slot 1, so the scanned photo always becomes vehicleCertificateA.
				imageIndex = "1";
				mTimeStr = DateUtil.getTimeStampByLocal();
				mTempPath = mTempFolder + mTimeStr + ".jpg";

				mSavePath = mSaveFolder + mTimeStr + ".jpg";

				// The SDK camera writes to the temp path, and the SDK license serves as the native
				// token. The general content type is what onActivityResult checks for under
				// request code 1.
				intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, mTempPath);
				intent.putExtra(CameraActivity.KEY_NATIVE_TOKEN,
						OCR.getInstance(mContext).getLicense());
				intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
				intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
				startActivityForResult(intent, 1);
			}
		});
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();

	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only RESULT_OK scales and uploads. Any other result leaves the fields as they were.
			case ADDTAKEPHOTO:
				if (resultCode == Activity.RESULT_OK) {
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG,
							rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
				break;
			case ADDLOCALPHOTO:
				// Each guard simply skips the upload if the result intent, its Uri or the cursor
				// is missing.
				if (resultCode == Activity.RESULT_OK && ValueUtils.isNotEmpty(data)) {
					Uri uri = data.getData();
					if (ValueUtils.isNotEmpty(uri)) {
						// The picked image's file path is read from the MediaStore DATA column,
						// because scaleImage works on a File.
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						if (ValueUtils.isNotEmpty(cursor)) {
							cursor.moveToFirst();
							String cameraPath = cursor.getString(cursor.getColumnIndex(proj[0]));
							cursor.close();

							// A provider that returns no path for the DATA column leaves the image
							// slot unchanged, with no toast.
							if (cameraPath != null) {
								File scaleFile = new File(cameraPath);
								ImageUtil.scaleImage(scaleFile, new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG,
										rarPicQuality, true, watermarkLine1, watermarkLine2);
								new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
				break;
			// Result from the OCR SDK camera started in ScanDrivingID.
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					if ("general".equals(data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE))) {
						// The OCR reads the unscaled temp file, while the scaled copy at mSavePath
						// is uploaded in parallel for slot 1.
						String filePath = mTempPath;
						ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath), rarPicWidth, Bitmap.CompressFormat.JPEG,
								rarPicQuality, true, watermarkLine1, watermarkLine2);
						new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						OcrRequestParams param = new OcrRequestParams();
						param.setImageFile(new File(filePath));
						// 设置云端参数, 可选
						param.putParam("detect_direction", true);
						OCR.getInstance(UpdateVehicleActivity.this).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
							@Override
							public void onResult(OcrResponseResult result) {
								LogUtil.Log(result.getJsonRes());
								// words_result maps each licence field name to an object. The
								// "words" value from each of the four entries is uppercased into
								// the plate, brand, engine number and VIN rows.
								String data = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
								String carIDDetail = new JsonAnalysisTool().getStrValueByKey(data, "号牌号码");
								String cardNoDetail = new JsonAnalysisTool().getStrValueByKey(data, "品牌型号");
								String engineNoDetail = new JsonAnalysisTool().getStrValueByKey(data, "发动机号码");
								String vinDetail = new JsonAnalysisTool().getStrValueByKey(data, "车辆识别代号");

								lilID.setInfoText(new JsonAnalysisTool().getStrValueByKey(carIDDetail, "words").toUpperCase());
								lilBrand.setInfoText(new JsonAnalysisTool().getStrValueByKey(cardNoDetail, "words").toUpperCase());
								lilEngineCode.setInfoText(new JsonAnalysisTool().getStrValueByKey(engineNoDetail, "words").toUpperCase());
								lilVehicleID.setInfoText(new JsonAnalysisTool().getStrValueByKey(vinDetail, "words").toUpperCase());
							}

							@Override
							public void onError(OCRError error) {
								// An OCR error is only logged. The rows keep their values, and the
								// upload started above goes ahead.
								LogUtil.Log(error.getMessage());

							}
						});
					}

				}
				break;
		}
	}

}
