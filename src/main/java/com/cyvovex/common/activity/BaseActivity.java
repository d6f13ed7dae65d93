/*
 * Serves as a base Activity. onCreate registers the instance with ActivityManagerTool, then runs
 * the initTitle, initLayout, initClick and initData hooks in that order; all four are empty here
 * for subclasses to override. Three permission groups (storage with camera, location, and phone
 * call) are requested through MPermission under one request code. The system's results are routed
 * back into MPermission, which calls the annotated success or failure method. Shared fields give
 * subclasses image compression settings, two watermark text lines and a three-decimal number
 * format.
 */
package com.cyvovex.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvovex.common.permission.MPermission;
import com.cyvovex.common.permission.annotation.OnMPermissionDenied;
import com.cyvovex.common.permission.annotation.OnMPermissionGranted;
import com.cyvovex.common.permission.annotation.OnMPermissionNeverAskAgain;
import com.cyvovex.common.tool.ActivityManagerTool;
import com.cyvovex.common.util.LogUtil;

import java.text.DecimalFormat;

/**
 * Activity基类
 */
public class BaseActivity extends Activity
{

    private int mKeyBack = 0;
	public Context mContext;
	protected boolean DEBUG = false;//打印信息开关
	protected int rarPicWidth=1500;//压缩图片宽
	protected int rarPicQuality =80;//压缩图片质量
	protected String watermarkLine1="示例物流";//第一行
	protected String watermarkLine2="http://www.freight.example/";//第二行
	/**
	 * Always shows three decimals and rounds half-even: 2.5 becomes 2.500, and 1.23456 becomes
	 * 1.235.
	 */
	protected DecimalFormat df = new DecimalFormat("0.000");


	/**
	 * All three request methods share this code, so the handlers below cannot tell which group was
	 * answered.
	 */
	private final int BASIC_PERMISSION_REQUEST_CODE = 110;

	private final String[] BASIC_PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储权限
			Manifest.permission.READ_EXTERNAL_STORAGE,//存储权限
			Manifest.permission.CAMERA // 相机权限
	};

	private final String[] BASIC_PERMISSIONS_LOCATION = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,//粗略位置
			Manifest.permission.ACCESS_FINE_LOCATION,//精确位置
	};

	private final String[] BASIC_PERMISSIONS_CALLPHONE = new String[]{
			Manifest.permission.CALL_PHONE,//拨打电话权限

	};


	protected void requestBasicPermission() {
		//适配动态权限
		MPermission.with(BaseActivity.this)
				.setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
				.permissions(BASIC_PERMISSIONS)
				.request();
	}

	protected void requestBasicPermissionLocation() {
		//适配动态权限
		MPermission.with(BaseActivity.this)
				.setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
				.permissions(BASIC_PERMISSIONS_LOCATION)
				.request();
	}

	protected void requestBasicPermissionPhone(){
		MPermission.with(BaseActivity.this)
				.setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
				.permissions(BASIC_PERMISSIONS_CALLPHONE)
				.request();
	}

	/**
	 * Checks the given context rather than this activity, and returns true only when CALL_PHONE is
	 * granted to the caller or to this process.
	 */
	protected boolean hasCallPhonePermission(Context context){

		if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	/**
	 * Without this forwarding, MPermission never learns the outcome and neither annotated handler
	 * runs.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);//权限申请的结果
	}


	@OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
	public void onBasicPermissionSuccess(){//同意授权
		LogUtil.Log("授权成功");
	}

	/**
	 * Both an ordinary denial and a never-ask-again denial land here, and both are only logged.
	 */
	@OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
	@OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
	public void onBasicPermissionFailed(){//拒绝授权
		LogUtil.Log("授权失败");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The hooks run right after registration, so a subclass that calls super.onCreate first
		// sees them finish before the rest of its own onCreate body.
		super.onCreate(savedInstanceState);
		// 加入到Activity管理器
		ActivityManagerTool.getInstance().addActivity(this);
		init();


	}

	private void init() 
	{
		initTitle();
		initLayout();
		initClick();
		initData();
	}
	
	/**
	 * 获取Context
	 * @return
	 * @hide
	 */
	public Context getContext()
	{
		return this;
	}

    /**
	 * 设置标题
	 *
	 * @hide
	 */
	public void initTitle() 
	{
	}

    /**
	 * 设置布局
	 *
	 * @hide
	 */
	public void initLayout() 
	{
	}

	/**
	 * 设置点击事件监听
	 * @hide
	 */
	public void initClick() 
	{
	}

	/**
	 * 初始化数据
	 * @hide
	 */
	public void initData() 
	{		
	}

}
