/*
 * Mirrors the plain base Activity on top of FragmentActivity. onCreate registers with
 * ActivityManagerTool and then calls initTitle, initLayout, initClick and initData in that order;
 * all are empty for subclasses to fill. Storage-with-camera and location permissions are requested
 * through MPermission under one shared request code, and results flow back through
 * onRequestPermissionsResult to the annotated handlers. There is no phone-call group here, and
 * none of the image, watermark or number-format fields.
 */
package com.cyvovex.common.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyvovex.common.permission.MPermission;
import com.cyvovex.common.permission.annotation.OnMPermissionDenied;
import com.cyvovex.common.permission.annotation.OnMPermissionGranted;
import com.cyvovex.common.permission.annotation.OnMPermissionNeverAskAgain;
import com.cyvovex.common.tool.ActivityManagerTool;
import com.cyvovex.common.util.LogUtil;

/**
 * Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity
{

    private int mKeyBack = 0;
	public Context mContext;
	protected boolean DEBUG = false;//打印信息开关


	/**
	 * Both request methods share this code, so the handlers cannot tell which group the answer
	 * belongs to.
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



	protected void requestBasicPermission() {
		//适配动态权限
		MPermission.with(BaseFragmentActivity.this)
				.setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
				.permissions(BASIC_PERMISSIONS)
				.request();
	}

	protected void requestBasicPermissionLocation() {
		//适配动态权限
		MPermission.with(BaseFragmentActivity.this)
				.setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
				.permissions(BASIC_PERMISSIONS_LOCATION)
				.request();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The super call comes first so FragmentActivity can still deliver results to the
		// fragments that asked for them; MPermission then dispatches to the annotated methods.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);//权限申请的结果
	}


	@OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
	public void onBasicPermissionSuccess(){//同意授权
		LogUtil.Log("授权成功");
	}

	/**
	 * Handles both a plain denial and a never-ask-again denial, and only logs them.
	 */
	@OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
	@OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
	public void onBasicPermissionFailed(){//拒绝授权
		LogUtil.Log("授权失败");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
