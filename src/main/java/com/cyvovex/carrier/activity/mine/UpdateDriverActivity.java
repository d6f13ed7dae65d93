/*
 * Lets a logged-in carrier view and edit a driver's record: phone, name, ID number, two expiry
 * dates and six document images. On creation, GetInfo loads the current record into the fields and
 * views. Taps on the image views either open the OCR camera (ID front and back, driving-licence
 * front) or a take-photo/pick-from-gallery dialog (the other three). Each finished capture is
 * scaled to a save path and sent by UpLoadImage, which stores the returned URL in the slot chosen
 * by imageIndex. OCR results fill the ID number, name and licence expiry and set isPass from a
 * name comparison. The done button validates everything and sends it with UpdateInfo; typing an ID
 * number also triggers a delayed lookup through GetDriverInfoByUserID.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.DriverJsonEntity;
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

import org.json.JSONObject;

public class UpdateDriverActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Shared loading dialog: GetInfo, UpdateInfo and GetDriverInfoByUserID each show it in
	 * onPreExecute and dismiss it in onPostExecute.
	 */
	private Dialog mLoadingDialog;
	private LinearLayout llTitleLeft;
	private RelativeLayout rlTitleLayout;
	private TextView tvTitleLeft, tvTitleName;
	
	//分别为身份证正反面、驾驶证正反面、从业资格证正反面
	private ImageView ivID1, ivID2, ivDriver1, ivDriver2, ivCard1, ivCard2;
	private ListItemLayout lilName, lilLimitTime, lilLimitTime2, lilID, lilPhone;//lilLimitTime是驾驶证到期时间，lilLimitTime2是从业证到期时间
	/**
	 * mSubmitDialog is shown only while UpLoadImage runs; mPhotoDialog hosts mPhotoView with the
	 * take-photo, gallery and cancel choices.
	 */
	private Dialog mSubmitDialog, mPhotoDialog;
	private View mPhotoView;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;
	/**
	 * Output target handed to the system camera for the take-photo flow: a file Uri below API 24,
	 * otherwise a MediaStore content Uri.
	 */
	private Uri mPhotoUri;
	/**
	 * One calendar shared by both date pickers; each pick overwrites its year, month and day
	 * before formatting.
	 */
	private Calendar mSchedule;
	/**
	 * Today's year, zero-based month and day, captured once in initData and used as the starting
	 * date of both date pickers.
	 */
	private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Button btnDone;//完成按钮，用于提交操作
    private String time1, time2, today;//分别为驾驶证到期时间和从业证到期时间以及当前时间（格式为yyyy-MM-dd）
    private String userID, userPhone, userName;//分别为身份证号码、电话、姓名
    private String idCardFront, idCardBack, drivingLicenseA, drivingLicenseB, qualificationA, qualificationB;
	//分别为身份证正反面、驾驶证正反面、从业资格证正反面网络图片地址
    private String drivingLicenseID = "", qualificationNo, userNameFromID, mTempPath, mTempFolder, mSavePath, mSaveFolder,
			mPackagePath, userNameFromDriverID, id;//id是司机的id
    /**
     * Gate checked by the done button before submission: set true when GetInfo succeeds or when an
     * OCR name matches, set false when the ID-card and driving-licence names differ.
     */
    private Boolean isPass = false;
	/**
	 * Request codes 10 and 11 are kept apart from 1, 2 and 3, which onActivityResult uses for the
	 * three OCR camera flows.
	 */
	private final int ADDTAKEPHOTO = 10;// 拍照
	private final int ADDLOCALPHOTO = 11;// 相册
	/**
	 * A single timestamp names both the temp file and the saved file of one capture, so the two
	 * paths always share a base name.
	 */
	private long mTimeStr;// 保存图片的时间戳
	private String mPhotoIDs = "";// 相片网络地址
	private boolean picRar = false;// 是否执行图片压缩操作
	private final int BASIC_PERMISSION_REQUEST_CODE = 110;
	/**
	 * Written by the click handlers and scan dialogs, but read only when an upload finishes, so it
	 * decides which field receives that upload's URL at that moment.
	 */
	private int imageIndex = 1;//图片索引，1~6分别代表身份证正反面、驾驶证正反面、从业资格证正反面
	/**
	 * Filled only by GetDriverInfoByUserID; UpdateInfo sends id instead.
	 */
	private String driverID;//司机的id

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Layout and mContext are set before the base class's onCreate runs.
		setContentView(R.layout.activity_update_driver);
		mContext = this;
		super.onCreate(savedInstanceState);
		requestBasicPermission();//请求基础权限
	}

	@Override
	protected void onDestroy()
	{
		// Drops a pending delayed ID lookup, so it cannot read lilID or start a request after the
		// activity has been destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void initTitle()
	{
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
		// Only the title text is set here; llTitleLeft gets its click listener in initClick and
		// finishes the activity.
		tvTitleName.setText("司机信息");
	}

	@Override
	public void initLayout()
	{
		ivID1 = (ImageView) findViewById(R.id.ivID1);
		ivID2 = (ImageView) findViewById(R.id.ivID2);
		ivDriver1 = (ImageView) findViewById(R.id.ivDriver1);
		ivDriver2 = (ImageView) findViewById(R.id.ivDriver2);
		ivCard1 = (ImageView) findViewById(R.id.ivCard1);
		ivCard2 = (ImageView) findViewById(R.id.ivCard2);
		lilPhone = (ListItemLayout) findViewById(R.id.lilPhone);
		btnDone = (Button) findViewById(R.id.btnDone);
		lilName = (ListItemLayout) findViewById(R.id.lilName);
		lilLimitTime = (ListItemLayout) findViewById(R.id.lilLimitTime);
		lilLimitTime2 = (ListItemLayout) findViewById(R.id.lilLimitTime2);
		lilID = (ListItemLayout) findViewById(R.id.lilID);
		// 拍照相册提示框
		mPhotoView = View.inflate(mContext, R.layout.dialog_gather_photo_view, null);
		tvTakePhoto = (TextView) mPhotoView.findViewById(R.id.tvTakePhoto);
		tvLocalPhoto = (TextView) mPhotoView.findViewById(R.id.tvLocalPhoto);
		tvCancelPhoto = (TextView) mPhotoView.findViewById(R.id.tvCancelPhoto);
	}

	@Override
	public void initClick()
	{
		llTitleLeft.setOnClickListener(this);
		lilLimitTime.setOnClickListener(this);
		lilLimitTime2.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		lilID.setOnClickListener(this);
		lilName.setOnClickListener(this);
		ivID1.setOnClickListener(this);
		ivID2.setOnClickListener(this);
		ivDriver1.setOnClickListener(this);
		ivDriver2.setOnClickListener(this);
		ivCard1.setOnClickListener(this);
		ivCard2.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);
		//文本输入框监听器
		TextWatcher mWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				LogUtil.Log("beforeTextChanged");
				// Cancelling here, before each edit, is what keeps only the last edit's lookup
				// alive.
				handler.removeCallbacks(runnable);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				LogUtil.Log("onTextChanged");
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Blank or whitespace-only text posts nothing, so clearing the field leaves no
				// lookup queued.
				if(!"".equals(s.toString().trim()))
				{
					//延迟执行Runnable
					handler.postDelayed(runnable, TIME_LISTEN);
				}
			}
		};
		lilID.addTextChangedListener(mWatcher);		
	}

	@Override
	public void initData()
	{
		mContext = this;
		mLoadingDialog = new DialogUtil(mContext).loading();
		//注册一个Calendar的实例，获取日期
		mSchedule = Calendar.getInstance();
	    Calendar ca = Calendar.getInstance();
	    year = ca.get(Calendar.YEAR);//获取年份  
	    monthOfYear = ca.get(Calendar.MONTH);//获取月份  
	    dayOfMonth = ca.get(Calendar.DATE);//获取日
	    //设置当前时间
	  	Date date = mSchedule.getTime();
	  	// today is formatted as yyyy-MM-dd and passed to every image upload.
	  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	  	today = sdf.format(date);
	  	mSubmitDialog = new DialogUtil(mContext).upload();
	 	// 选择拍照、相册弹框
	 	mPhotoDialog = new Dialog(mContext, R.style.viewDialog_halfTranslucent);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setContentView(mPhotoView);
        // Both folders hang off the package path prefix; temp holds raw camera output and save
        // holds the scaled copy that gets uploaded.
        mPhotoIDs = "";
        //获取包路径下的数据
        mPackagePath = DataInitTool.getInstance().getPackagePathPrefix();
		//临时文件夹，用于保存拍摄的图像
		mTempFolder =  mPackagePath + "/tempImage/";
		mSaveFolder = mPackagePath + "/CyvovexImage/";
  		File temp = new File(mTempFolder);
		// The folders are created up front so the camera and scaleImage can write into them;
		// tvTakePhoto checks the parent folder again before each capture.
		if(!temp.exists())
		{
		   	temp.mkdirs();
		}
		File save = new File(mSaveFolder);
		if(!save.exists())
		{
		   	save.mkdirs();
		}
  		//获取个人信息
        new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * 修改信息
	 */
	private class UpdateInfo extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			// 从SharedPreferences中获取token和user数据
			SharedPreferences mInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Activity.MODE_PRIVATE);
			// Missing preferences give empty strings, so the authorization value becomes a single
			// space.
			String accessToken = mInfo.getString("access_token", "");
			String tokenType = mInfo.getString("token_type", "");
			// The record's id comes from GetInfo; it appears both in the URL path and in the JSON
			// body.
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/driver-info/" + id;
			HttpUtil mHttpUti = new HttpUtil();
			String result = null;
			try
			{
				//请求体json对象
				JSONObject json = new JSONObject();
				// The body is rebuilt from the fields, which the done button has just refreshed
				// from the views and the uploads have filled with server image URLs.
				json.put("drivingLicenseA", drivingLicenseA);//驾驶证a
				json.put("drivingLicenseB", drivingLicenseB);//驾驶证b
				json.put("drivingLicenseNo", drivingLicenseID);//驾驶证id
				json.put("drivingLicenseValidity", time1);//驾驶证有效期
				json.put("id", id);//司机id
				json.put("idCardBack", idCardBack);//身份证反面
				json.put("idCardCode", userID);//身份证号
				json.put("idCardFront", idCardFront);//身份证正面
				json.put("mobile", userPhone);//电话
				json.put("name", userName);//姓名
				json.put("qualificationA", qualificationA);//从业证a
				json.put("qualificationB", qualificationB);//从业证b
				json.put("qualificationNo", qualificationNo);//从业证号
				json.put("qualificationValidity", time2);//从业证有效期
				LogUtil.Log("[更新信息]司机详情（修改）: " + url + ", 参数: " + json.toString());
				// Any exception from building the JSON or from the PUT leaves result null, which
				// onPostExecute reports as an upload failure.
				result = mHttpUti.httpPut(url, json.toString(), tokenType + " " + accessToken);
			} catch (Exception e)
			{
				e.printStackTrace();
				result = null;
			}
			LogUtil.Log("[更新信息]司机详情（修改）-JSON数据: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A response with code 0 counts as success; any other code shows the server's desc
			// text. Either way the loading dialog is closed.
			if(ValueUtils.isStrNotEmpty(result))
			{
				JsonAnalysisTool mAnalysisTool = new JsonAnalysisTool();
				int success = mAnalysisTool.getIntValueByKey(result, "code");
				if(success == 0)
				{
					ToastTool.toastByString(mContext, "操作成功");
				}
				else
				{
					String message = mAnalysisTool.getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, message);
				}
				mLoadingDialog.dismiss();
			}
			else
			{
				ToastTool.toastByUploadFailure(mContext);
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * 获取个人信息
	 */
	private class GetInfo extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			// 从SharedPreferences中获取token和user数据
			SharedPreferences mInfo = mContext.getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Activity.MODE_PRIVATE);
			String accessToken = mInfo.getString("access_token", "");
			String tokenType = mInfo.getString("token_type", "");
			// Same endpoint as UpdateInfo but without the id suffix, fetched with GET and an empty
			// parameter list.
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/carrier/update/driver-info";
			HttpUtil mHttpUti = new HttpUtil();
			String result = null;
			try
			{
				ArrayList mList = new ArrayList<>();
				// On exception result stays null, so onPostExecute takes the failure branch.
				result = mHttpUti.httpGet(url, mList, tokenType + " " + accessToken);
				LogUtil.Log("[更新信息]司机详情: " + url + ", 参数: " + mList.toString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.Log("[更新信息]司机详情-JSON数据: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(ValueUtils.isStrNotEmpty(result))
			{
				JsonAnalysisTool mAnalysisTool = new JsonAnalysisTool();
				int success = mAnalysisTool.getIntValueByKey(result, "code");
				if(success == 0)
				{
					// The data object is pulled out as a string, and each field is then read from
					// that string by key.
					String data = mAnalysisTool.getStrValueByKey(result, "data");
					userPhone = mAnalysisTool.getStrValueByKey(data, "mobile");//电话
					id = mAnalysisTool.getStrValueByKey(data, "id");//id
					userName = mAnalysisTool.getStrValueByKey(data, "name");//姓名
					userID = mAnalysisTool.getStrValueByKey(data, "idCardCode");//身份证号码
					idCardFront = mAnalysisTool.getStrValueByKey(data, "idCardFront");//身份证正面
					idCardBack = mAnalysisTool.getStrValueByKey(data, "idCardBack");//身份证反面
					drivingLicenseID = mAnalysisTool.getStrValueByKey(data, "drivingLicenseNo");//驾驶证号码
					time1 = mAnalysisTool.getStrValueByKey(data, "drivingLicenseValidity");//驾驶证有效期
					drivingLicenseA = mAnalysisTool.getStrValueByKey(data, "drivingLicenseA");//驾驶证a
					drivingLicenseB = mAnalysisTool.getStrValueByKey(data, "drivingLicenseB");//驾驶证b
					time2 = mAnalysisTool.getStrValueByKey(data, "qualificationValidity");//从业证有效期
					qualificationA = mAnalysisTool.getStrValueByKey(data, "qualificationA");//从业证a
					qualificationB = mAnalysisTool.getStrValueByKey(data, "qualificationB");//从业证b
					qualificationNo = mAnalysisTool.getStrValueByKey(data, "qualificationNo");//从业证号
					lilPhone.setInfoText(userPhone);
					lilLimitTime.setInfoText(time1);//驾驶证有效期
					lilLimitTime2.setInfoText(time2);//从业证有效期
					lilName.setInfoText(userName);
					lilID.setInfoText(userID);
					// A record loaded from the server counts as verified, so it can be resubmitted
					// without rescanning.
					isPass = true;//信息正确
					// The views show the stored server URLs; later uploads replace these fields
					// one slot at a time.
					ImageLoader.getInstance().displayImage(idCardFront, ivID1);//显示身份证正面
					ImageLoader.getInstance().displayImage(idCardBack, ivID2);//显示身份证反面
					ImageLoader.getInstance().displayImage(qualificationA, ivCard1);//显示从业证正面
					ImageLoader.getInstance().displayImage(qualificationB, ivCard2);//显示从业证反面
					ImageLoader.getInstance().displayImage(drivingLicenseA, ivDriver1);//显示驾驶证正面
					ImageLoader.getInstance().displayImage(drivingLicenseB, ivDriver2);//显示驾驶证反面
				}
				else
				{
					String message = mAnalysisTool.getStrValueByKey(result, "desc");
					ToastTool.toastByString(mContext, message);
				}
				mLoadingDialog.dismiss();
			}
			else
			{
				ToastTool.toastByUploadFailure(mContext);
				mLoadingDialog.dismiss();
			}
		}
	}
	
	// 上传图片
	private class UpLoadImage extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			mSubmitDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Uploads whatever file mSavePath names when the task runs, so the caller must finish
			// writing the scaled image before starting the task.
			return ImageManager.UploadImage(new File(mSavePath), today);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(ValueUtils.isStrNotEmpty(result))
			{
				JsonAnalysisTool mAnalysisTool = new JsonAnalysisTool();
				// Success is read from the boolean key "succuss" exactly as spelled here.
				if(mAnalysisTool.getBoolValueByKey(result, "succuss"))
				{
					// The server path is stored for submission while the view shows the local
					// scaled file. Example: imageIndex 4 sets ivDriver2 and drivingLicenseB.
					String path = mAnalysisTool.getStrValueByKey(result, "filePath");
					switch (imageIndex) {
					case 1:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID1);
						idCardFront = path;
						break;
					case 2:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivID2);
						idCardBack = path;
						break;
					case 3:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver1);
						drivingLicenseA = path;
						break;
					case 4:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivDriver2);
						drivingLicenseB = path;
						break;
					case 5:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivCard1);
						qualificationA = path;
						break;
					case 6:
						ImageLoader.getInstance().displayImage("file:///" + mSavePath, ivCard2);
						qualificationB = path;
						break;
					// Any index outside 1 to 6 leaves every field and view untouched.
					default:
						break;
					}
				}
				else
				{
					String message = mAnalysisTool.getStrValueByKey(result, "info");
					ToastTool.toastByString(mContext, "上传失败" + message);
				}
			}
			else
			{
				ToastTool.toastByUploadFailure(mContext);
			}
			// Dismissed on every branch, including failure.
			mSubmitDialog.dismiss();
		}
	}
	
	/**
     * 使用百度OCR提供的方法扫描身份证正面，自动获取身份证号和姓名
     */
	private void ScanIDCardFront() 
	{
    	// Opens a confirm dialog, then launches the OCR camera in ID-front mode with request code
    	// 1; onActivityResult uses that code and the returned contentType to route the result.
    	AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(mContext);
        // 设置对话框标题
        alertdialogbuilder.setTitle("拍摄身份证");
        // 设置对话框消息  
        alertdialogbuilder.setMessage("前去拍摄身份证正面,快速录入信息");
        // 添加选择按钮并注册监听  
        alertdialogbuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() 
        {  
        	@Override
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		Intent intent = new Intent(UpdateDriverActivity.this, CameraActivity.class);
        		// Set here too, so a lilID or lilName tap (which also sets 1) and an ivID1 tap
        		// lead to the same slot.
        		imageIndex = 1;//图片索引，1代表身份证正面
            	mTimeStr = DateUtil.getTimeStampByLocal();
            	// Fresh paths per capture: the camera writes mTempPath, and onActivityResult
            	// scales it into mSavePath.
            	mTempPath = mTempFolder + mTimeStr + ".jpg";// 临时相片存储路径
            	mSavePath = mSaveFolder + mTimeStr + ".jpg";// 相片保存路径
    			intent.putExtra("outputFilePath", mTempPath);
    			// The OCR SDK's license is passed on so the camera screen can run its native-mode
    			// detection.
    			intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
    			intent.putExtra("nativeEnable",true);
    			intent.putExtra("contentType", "IDCardFront");
    			startActivityForResult(intent, 1);
        	}  
        });  
            
        // 添加取消按钮  
        alertdialogbuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
        {  
               @Override  
               public void onClick(DialogInterface dialog, int which) 
                       {  
                       }  
               });  
            // 显示对话框  
            alertdialogbuilder.show();     
    }
	
	/**
     * 使用百度OCR提供的相机拍摄身份证反面
     */
    private void ScanIDCardBack() 
    {
    	// Same flow as the ID front but in ID-back mode with request code 2 and imageIndex 2; no
    	// OCR runs on the result.
    	AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(mContext);  
        // 设置对话框标题
        alertdialogbuilder.setTitle("拍摄身份证");  
        // 设置对话框消息
        alertdialogbuilder.setMessage("前去拍摄身份证反面");
        // 添加选择按钮并注册监听
        alertdialogbuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() 
        {  
        	@Override
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		Intent intent = new Intent(UpdateDriverActivity.this, CameraActivity.class);
        		imageIndex = 2;//图片索引，2代表身份证反面
        		mTimeStr = DateUtil.getTimeStampByLocal();
            	mTempPath = mTempFolder + mTimeStr + ".jpg";// 临时相片存储路径
            	mSavePath = mSaveFolder + mTimeStr + ".jpg";// 相片保存路径
    			intent.putExtra("outputFilePath", mTempPath);
    			intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
    			intent.putExtra("nativeEnable",true);
    			intent.putExtra("contentType", "IDCardBack");
    			startActivityForResult(intent, 2);
        	}
        });  
        // 添加取消按钮  
        alertdialogbuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
        {  
        	@Override  
        	public void onClick(DialogInterface dialog, int which)
        	{
        	}  
        	});  
        	// 显示对话框  
        	alertdialogbuilder.show();     
    }
    
    /**
     * 使用百度OCR提供的方法扫描驾驶证正面
     */
    private void ScanDriverID() 
    {
    	// Opens the camera in general mode with request code 3; the driving-licence OCR runs
    	// afterward in onActivityResult on the captured file.
    	AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(mContext);  
    	// 设置对话框标题  
    	alertdialogbuilder.setTitle("拍摄驾驶证");  
    	// 设置对话框消息  
    	alertdialogbuilder.setMessage("前去拍摄驾驶证,快速录入信息");
    	// 添加选择按钮并注册监听  
    	alertdialogbuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() 
    	{  
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			Intent intent = new Intent(UpdateDriverActivity.this, CameraActivity.class);
    			imageIndex = 3;//图片索引，3代表驾驶证正面
    			mTimeStr = DateUtil.getTimeStampByLocal();
            	mTempPath = mTempFolder + mTimeStr + ".jpg";// 临时相片存储路径
            	mSavePath = mSaveFolder + mTimeStr + ".jpg";// 相片保存路径
        		intent.putExtra("outputFilePath", mTempPath);
        		intent.putExtra("nativeToken", OCR.getInstance(mContext).getLicense());
        		intent.putExtra("nativeEnable",true);
        		intent.putExtra("contentType", "general");
        		startActivityForResult(intent, 3);
    		}
    	});  
    	// 添加取消按钮  
    	alertdialogbuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
    	{  
    		@Override  
			public void onClick(DialogInterface dialog, int which) 
               {  
               }  
    	});  
    	// 显示对话框  
    	alertdialogbuilder.show();     
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every branch first checks resultCode, and the && stops evaluation there, so data is not
		// read when the user cancels.
		switch (requestCode)
		{
			case 1:// 身份证正面
				// The returned contentType must match the mode that was requested; otherwise the
				// capture is ignored.
				if(resultCode == Activity.RESULT_OK && "IDCardFront".
						equals(data.getStringExtra("contentType")))
				{	
					// 保存相片并上传
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
							rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					// Started before OCR, so the upload and the recognition run at the same time
					// and finish in either order.
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//上传
					IDCardParams param = new IDCardParams();
					param.setImageFile(new File(mTempPath));
					param.setIdCardSide("front");
					OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() 
					{
						@Override
		                public void onResult(IDCardResult result) 
						{
							LogUtil.Log(result.toString());
							userID = result.getIdNumber().toString();// 获取身份证号
							userNameFromID = result.getName().toString();//从身份证获取姓名
							//获取证号和姓名成功
							lilID.setInfoText(userID);
							// The names are compared only once a driving-licence name exists. If
							// none has been scanned, the ID name is accepted and isPass becomes
							// true.
							if (ValueUtils.isStrNotEmpty(userNameFromDriverID) && 
									!(userNameFromID.trim().equals(userNameFromDriverID.trim())))
							{
								isPass = false;
								ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
							} 
							else
							{
								isPass = true;
								lilName.setInfoText(userNameFromID);// 将姓名显示到页面上
							}							
						}
						@Override
		                public void onError(OCRError error) 
						{
							LogUtil.Log(error.getMessage());
						}
					});
				}
				break;
			case 2:// 身份证反面
				if(resultCode == Activity.RESULT_OK && "IDCardBack".
						equals(data.getStringExtra("contentType")))
				{
					// 保存相片并上传
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
							rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//上传
				}
				break;
			case 3:// 驾驶证正面
				if(resultCode == Activity.RESULT_OK && "general".
						equals(data.getStringExtra("contentType")))
				{
					// 保存相片并上传
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
							rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//上传					
					// 参数为本地图片文件路径  
					OcrRequestParams param = new OcrRequestParams();  
			        // detect_direction asks the recognizer to handle rotated images.
			        param.setImageFile(new File(mTempPath));
			        param.putParam("detect_direction", true);
			        OCR.getInstance(this).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() 
			        {
			            @Override
			            public void onResult(OcrResponseResult result) 
			            {
			                // 调用成功，返回result对象
			            	LogUtil.Log(result.getJsonRes());
		                	// words_result holds one object per licence field; the ID number, name
		                	// and end date are each read from the words key of their entry.
		                	String tempData = new JsonAnalysisTool().getStrValueByKey(result.getJsonRes(), "words_result");
		                	String temp01 = new JsonAnalysisTool().getStrValueByKey(tempData, "证号");
		                	String temp02 = new JsonAnalysisTool().getStrValueByKey(tempData, "姓名");
		                	String temp03 = new JsonAnalysisTool().getStrValueByKey(tempData, "至");
		                	drivingLicenseID = new JsonAnalysisTool().getStrValueByKey(temp01, "words");//获取驾驶证ID
		                	String validTime = new JsonAnalysisTool().getStrValueByKey(temp03, "words");//获取驾驶证有效期
		                	userNameFromDriverID = new JsonAnalysisTool().getStrValueByKey(temp02, "words");//获取驾驶证姓名
		                	// An eight-character end date is split at offsets 4 and 6 into
		                	// yyyy-MM-dd. Any other length leaves time1 unchanged, and the label
		                	// below shows that old value.
		                	if(validTime.length() == 8)
		                	{
		                		time1 = validTime.substring(0, 4) + "-" + validTime.substring(4, 6) + "-" + validTime.substring(6, 8);
		                	}
		                	lilLimitTime.setInfoText(time1);
		                	//对比身份证和驾驶证姓名
		                	if(ValueUtils.isStrNotEmpty(userNameFromID) && !(userNameFromDriverID.trim().equals(userNameFromID.trim())))
		                	{
		                		isPass = false;
		                		ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请检查");
		                	}
		                	else
		                	{
		                		isPass = true;
		                		lilName.setInfoText(userNameFromDriverID);
		                	}
			            }
			            @Override
			            public void onError(OCRError error) {
			            	LogUtil.Log(error.getMessage());
			            }
			        });
				}
				break;
			case ADDTAKEPHOTO:// 拍照
				// The system camera wrote to mPhotoUri, which points at mTempPath, so the temp
				// file is scaled to mSavePath before upload.
				if(resultCode == Activity.RESULT_OK)
				{
					// 保存相片并上传
					ImageUtil.scaleImage(new File(mTempPath), new File(mSavePath),
							rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
					new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//上传
				}
				break;
			case ADDLOCALPHOTO:// 相册
				// For a gallery pick, the chosen Uri is resolved to a file path through the
				// MediaStore DATA column. mSavePath was set when the gallery was opened.
				if(resultCode == Activity.RESULT_OK && ValueUtils.isNotEmpty(data))
				{
					Uri mUri = data.getData();
					if (ValueUtils.isNotEmpty(mUri))
					{
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualImageCursor = getContentResolver().query(mUri, proj, null, null, null);
						if (ValueUtils.isNotEmpty(actualImageCursor))
						{
							// Only the first row is read, and the cursor is closed before the file
							// is used.
							actualImageCursor.moveToFirst();
							String actualImagePath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
							actualImageCursor.close();
							// A row with no file path skips scaling and upload without any
							// message.
							if (actualImagePath != null)
							{
								File actualImage = new File(actualImagePath);
								ImageUtil.scaleImage(actualImage, new File(mSavePath),
										rarPicWidth, Bitmap.CompressFormat.JPEG, rarPicQuality, true, watermarkLine1, watermarkLine2);
								//显示到页面上
								new UpLoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnDone://完成按钮
			// 下面是提交时判断信息完整时候正确
			userPhone = lilPhone.getInfoText();//获取电话
			userName = lilName.getInfoText();//获取姓名
			time1 = lilLimitTime.getInfoText();//获取驾驶证有效期
			time2 = lilLimitTime2.getInfoText();//获取从业证有效期
			// Upper-casing means a trailing lowercase x in the ID number is sent as X.
			userID = lilID.getInfoText().toUpperCase();//获取身份证号码
			if(ValueUtils.isStrEmpty(userID))
			{
				ToastTool.toastByString(mContext, "请填写身份证号");
				return;
			}
			// Checks stop at the first failure in this order: ID present, isPass, ID format, name
			// present and at least two characters, phone, each expiry date present and valid, then
			// all six image URLs.
			if(!isPass)//验证是否通过
			{
				ToastTool.toastByString(mContext, "身份证和驾驶证姓名不一致，请重新扫描");
				return;
			}
			if(!ValueUtils.isValidUserIdentity(userID))
			{
				ToastTool.toastByString(mContext, "身份证号格式错误");
				return;
			}
			if(ValueUtils.isStrEmpty(userName))
			{
				ToastTool.toastByString(mContext, "请填写姓名");
				return;
			}
			if(userName.length()<2)
			{
				ToastTool.toastByString(mContext, "姓名至少有2个字");
				return;
			}
			if(ValueUtils.isStrEmpty(userPhone))
			{
				ToastTool.toastByString(mContext, "请填写电话");
				return;
			}
			if(ValueUtils.isStrEmpty(time1))
			{
				ToastTool.toastByString(mContext, "请填写有效期");
				return;
			}
			if (!ValueUtils.isValidTime(time1))
			{
				ToastTool.toastByString(mContext, "驾驶证有效期已过期");
				return;
			}
			if (ValueUtils.isStrEmpty(time2))
			{
				ToastTool.toastByString(mContext, "请填写有效期");
				return;
			}
			if(!ValueUtils.isValidTime(time2))
			{
				ToastTool.toastByString(mContext, "从业资格证有效期已过期");
				return;
			}
			// All six image slots must hold URLs, either loaded from the server or returned by
			// uploads.
			if(ValueUtils.isStrEmpty(idCardFront) || ValueUtils.isStrEmpty(idCardBack) || ValueUtils.isStrEmpty(qualificationA) ||
					ValueUtils.isStrEmpty(qualificationB) || ValueUtils.isStrEmpty(drivingLicenseA) || ValueUtils.isStrEmpty(drivingLicenseB))
			{
				ToastTool.toastByString(mContext, "请上传扫描件");
				return;
			}
			new UpdateInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//修改信息
			break;
		case R.id.llTitleLeft:
		case R.id.btnBack:
			finish();
			break;	
		// The three OCR-backed slots (ID front, ID back, licence front) go to scan dialogs; the
		// other three open the photo-source dialog.
		case R.id.ivDriver1:
			imageIndex = 3;
			ScanDriverID();//扫描驾驶证正面
			break;
		case R.id.ivDriver2:
			imageIndex = 4;
			mPhotoDialog.show();//上传驾驶证反面
			break;
		case R.id.ivCard1:
			imageIndex = 5;
			mPhotoDialog.show();//上传从业资格证正面
			break;
		case R.id.ivCard2:
			imageIndex = 6;
			mPhotoDialog.show();//上传从业资格证反面
			break;
		case R.id.ivID1:
			imageIndex = 1;
			ScanIDCardFront();//扫描身份证正面
			break;
		case R.id.ivID2:
			imageIndex = 2;
			ScanIDCardBack();//扫描身份证反面
			break;
		// Tapping the ID or name row rescans the ID front instead of opening an editor.
		case R.id.lilID:
			imageIndex = 1;
			//重新扫描身份证正面
			ScanIDCardFront();
			break;
		case R.id.lilName:
			//重新扫描身份证正面
			imageIndex = 1;
			ScanIDCardFront();
			break;
		case R.id.lilLimitTime://驾驶证有效期
			// The picker starts at today's date. Its month argument is zero-based, the same as
			// Calendar.MONTH, so it can go straight into mSchedule.set.
			DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonths)
				{
					// 修改日历的年，月，日
					mSchedule.set(year, month, dayOfMonths);
					// 并更新文本输入框的内容
					Date date = mSchedule.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// This local time1 shadows the field, so only the label changes; the field
					// picks the value up from the label when done is pressed.
					String time1 = sdf.format(date);
					lilLimitTime.setInfoText(time1);
				}
			}, year, monthOfYear, dayOfMonth);
			dialog.show();//弹出日期选择器
			break;
		case R.id.lilLimitTime2://从业证有效期
			DatePickerDialog dialog2 = new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonths)
				{
					// 修改日历的年，月，日
					mSchedule.set(year, month, dayOfMonths);
					// 并更新文本输入框的内容
					Date date = mSchedule.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Same as above: this local time2 shadows the field, and the label is what the
					// done button reads.
					String time2 = sdf.format(date);
					lilLimitTime2.setInfoText(time2);
				}
			}, year, monthOfYear, dayOfMonth);
			dialog2.show();//弹出日期选择器
			break;
		case R.id.tvTakePhoto:// 拍照
			mPhotoDialog.dismiss();
			mTimeStr = DateUtil.getTimeStampByLocal();
			mTempPath = mTempFolder + mTimeStr + ".jpg";// 临时相片存储路径
			mSavePath = mSaveFolder + mTimeStr + ".jpg";// 相片保存路径
			// 判断是否有这个目录，没有的话就新建一个
			File temp = new File(mTempPath);
			if(!temp.exists())
			{
				// Creates the temp folder if it was removed after initData made it.
				temp.getParentFile().mkdirs();
			}
			// Below API 24 a plain file Uri is handed to the camera. From 24 on, a MediaStore row
			// whose DATA column is the temp path gives a content Uri instead.
			if(Build.VERSION.SDK_INT < 24)
			{
				mPhotoUri = Uri.fromFile(temp);						
			}
			else//对android 7.0及以上版本照片路径进行特殊处理
			{
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, mTempPath);
				mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
			LogUtil.Log("拍照保存路径: " + mSavePath);
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(takeIntent, ADDTAKEPHOTO);
			break;
		case R.id.tvLocalPhoto:// 相册
			mPhotoDialog.dismiss();
			// Only mSavePath is refreshed here, since a gallery image is read from its own path
			// rather than from mTempPath.
			mTimeStr = DateUtil.getTimeStampByLocal();
			mSavePath = mSaveFolder + mTimeStr + ".jpg";// 相片保存路径
			LogUtil.Log("相册保存路径: " + mSavePath);
			Intent photoIntent = new Intent(Intent.ACTION_PICK);
			photoIntent.setType("image/*");
			startActivityForResult(photoIntent, ADDLOCALPHOTO);
			break;
		case R.id.tvCancelPhoto:// 取消
			mPhotoDialog.dismiss();
			break;
		}
	}
	/**
	 * 监听身份证号码，输入有效号码后自动获取司机信息
	 */
	private static Handler handler = new Handler();//延迟监听
    private long TIME_LISTEN = 2000;//2秒后触发，即开始监听
    private Runnable runnable = new Runnable()
    {
		@Override
    	public void run() 
    	{
    		// The view read and the task start are wrapped in runOnUiThread, so they run on the UI
    		// thread whichever thread the handler dispatches on.
    		runOnUiThread(new Runnable() //UI操作,否则报异常
    		{
				@Override
				public void run() 
				{
					userID = lilID.getInfoText();//获取身份证号码
					// A lookup starts only when the text passes the ID-number format check;
					// partial numbers start nothing.
					if(ValueUtils.isValidUserIdentity(userID))//已经输入正确身份证号码
					{
						new GetDriverInfoByUserID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//获取司机信息
					}
				}
     		});
    	}
    };
    
    
    /**
	 * 根据身份证号码获取司机详细信息
	 */
	private class GetDriverInfoByUserID extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Looks the driver up by the upper-cased ID number, sending no authorization value,
			// unlike GetInfo and UpdateInfo.
			String url = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/driver/" + userID.toUpperCase();
			HttpUtil mHttpUti = new HttpUtil();
			String result = null;
			try
			{
				ArrayList mList = new ArrayList<>();
				result = mHttpUti.httpGet(url, mList);
				LogUtil.Log("根据身份证号码获取驾驶员: " + url + "参数: " + mList.toString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.Log("根据身份证号码获取驾驶员-JSON数据: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (ValueUtils.isStrNotEmpty(result))
			{
				String data = new JsonAnalysisTool().getStrValueByKey(result, "data");
				List<Map<String, Object>> mList = new JsonAnalysisTool().getJsonToData(result, null,
						"data", DriverJsonEntity.DriverInfoJson, DriverJsonEntity.DriverInfoJson);
				// Only the first matching driver is used. An empty list is only logged, and every
				// field keeps its value.
				if (ValueUtils.isListNotEmpty(mList))
				{
					// Each key is read with toString, so the entity mapping must supply every key
					// used below.
					driverID = mList.get(0).get("id").toString();// 驾驶员id
					String data01 = mList.get(0).get("drivingLicenseValidity").toString();//驾驶证有效期
					time1 = data01;
					lilLimitTime.setInfoText(data01);//设置到页面上
					String data02 = mList.get(0).get("qualificationValidity").toString();//从业证有效期
					time2 = data02;
					lilLimitTime2.setInfoText(data02);//设置到页面上
					String data03 = mList.get(0).get("name").toString();//姓名
					lilName.setInfoText(data03);//设置到页面上
					String data04 = mList.get(0).get("mobile").toString();//电话号码
					lilPhone.setInfoText(data04);//手机
					// The regex matches a backslash followed by a slash and replaces it with a
					// plain slash. Example: a\/b becomes a/b.
					String data05 = mList.get(0).get("idCardFront").toString().replaceAll("\\\\/", "/");//身份证正面
					idCardFront = data05;
					ImageLoader.getInstance().displayImage(data05, ivID1);//设置到页面上
					String data06 = mList.get(0).get("idCardBack").toString().replaceAll("\\\\/", "/");//身份证反面
					idCardBack = data06;
					ImageLoader.getInstance().displayImage(data06, ivID2);//设置到页面上
					String data07 = mList.get(0).get("drivingLicenseA").toString().replaceAll("\\\\/", "/");//驾驶证正面
					drivingLicenseA = data07;
					ImageLoader.getInstance().displayImage(data07, ivDriver1);//设置到页面上
					String data08 = mList.get(0).get("drivingLicenseB").toString().replaceAll("\\\\/", "/");//驾驶证反面
					drivingLicenseB = data08;
					ImageLoader.getInstance().displayImage(data08, ivDriver2);//设置到页面上
					String data09 = mList.get(0).get("qualificationA").toString().replaceAll("\\\\/", "/");//从业证正面
					qualificationA = data09;
					ImageLoader.getInstance().displayImage(data09, ivCard1);//设置到页面上
					String data10 = mList.get(0).get("qualificationB").toString().replaceAll("\\\\/", "/");//从业证反面
					qualificationB = data10;
					ImageLoader.getInstance().displayImage(data10, ivCard2);//设置到页面上
				} 
				else
				{
					LogUtil.Log("没有符合的驾驶员信息");
				}
			}
			// The dialog is closed whether or not the response was empty.
			mLoadingDialog.dismiss();
		}
	}
}
