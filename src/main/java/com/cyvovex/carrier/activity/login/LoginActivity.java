/*
 * Drives the carrier login screen. It fills the form from the saved user-info preferences, then
 * fetches the agreement and privacy-policy links and the latest app version in the background, and
 * posts the typed credentials to the account auth endpoint. Each network call is an AsyncTask on
 * the thread pool. Its onPostExecute updates this activity's fields (url1, url2, newversion) or
 * the preferences on the UI thread. A successful login stores the token, user id, owner details
 * and login time, binds the user id as the push alias and opens the index screen. The
 * remember-password flag decides whether the password is kept for the next visit.
 */
package com.cyvovex.carrier.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.activity.mine.ChangePwdActivity;
import com.cyvovex.carrier.activity.mine.VersionUpdateActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.json.UrlJsonEntity;
import com.cyvovex.common.tool.ActivityManagerTool;
import com.cyvovex.common.tool.JsonAnalysisTool;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.HttpUtil;
import com.cyvovex.common.util.LogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 私有成员变量
     */
    private String mUserName; // 用户名
    /**
     * Copied from the password field on each login tap just before UserLogin starts; the task
     * reads it and mUserName from its background thread.
     */
    private String mUserPwd;  // 用户密码
    private String mUserID;   // 用户ID
	/**
	 * Counts back presses that have repeat count zero; it only grows, so the first press shows a
	 * toast and the second exits, whenever it comes.
	 */
	private int mKeyBack = 0; //按下返回键次数
	/**
	 * Set to the server's versionShow text by InitVersion and saved as passversion if the user
	 * cancels the update dialog.
	 */
	private String newversion;
    /**
     * Holds the installed package versionCode, an integer despite the name; InitVersion shows the
     * update dialog only when the server code is greater.
     */
    private int verName;      // app版本号
    /**
     * Start as bundled string resources and are replaced by GetUrl when the server list has
     * entries with the matching names; a tap before the reply arrives opens the bundled URL.
     */
    private String url1,url2; // 用户协议，隐私政策
    /**
     * 视图变量命名
     */
    // 等待Dialog
    private Dialog mLoadingDialog;

    // 标题栏视图变量命名
    private LinearLayout llTitleLeft;
    private TextView tvTitleLeft;
    private TextView tvTitleName;

    // 登录界面视图变量命名
    private EditText etUserLoginName;    // 用户名
    private EditText etUserLoginPassword;// 用户密码
    private LinearLayout llUserLogin;       // 登录按钮
    private TextView tvUserLoginRegister;   // 用户注册
    private TextView tvRememberPwd;         // 记住密码
    private ImageView ivOnekey;          // 一键登录
    private TextView tvForgetPwd;       // 忘记/修改 密码
    private TextView tvVersion,tvLicense1,tvLicense2;          // APP版本号、用户协议、隐私政策

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 布局
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        // The push SDK is initialised with the application context rather than this activity.
        JPushInterface.init(getApplicationContext());
        requestBasicPermission();
        requestBasicPermissionLocation();
    }

    @Override
    public void initTitle() {
        // 标题栏控件作用域
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        // 标题栏内容
        tvTitleLeft.setText("返回");
        tvTitleName.setText("登录");
    }

    @Override
    public void initLayout() {
        // 布局控件作用域
        etUserLoginName = (EditText) findViewById(R.id.etUserLoginName);    // 用户名
        etUserLoginPassword = (EditText) findViewById(R.id.etUserLoginPassword); // 用户密码

        llUserLogin = (LinearLayout) findViewById(R.id.llUserLogin);       // 登录按钮
        tvUserLoginRegister = (TextView) findViewById(R.id.tvUserLoginRegister); // 用户注册
        tvRememberPwd = (TextView) findViewById(R.id.tvRememberPwd);         // 记住密码
        ivOnekey = (ImageView) findViewById(R.id.ivOnekey);                 // 一键登录
        tvVersion = (TextView) findViewById(R.id.tvVersion);                // APP版本
        tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);                // 忘记密码
        tvLicense1 = (TextView) findViewById(R.id.tvLicense1);                // 用户协议
        tvLicense2 = (TextView) findViewById(R.id.tvLicense2);                // 隐私政策
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Only the first event of a press counts; a held key sends events with a nonzero repeat
	    // count, which fall through to the superclass.
	    if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
	        mKeyBack++;
	        // Example: first press gives mKeyBack 1 and the toast; second press gives 2 and exits
	        // the app through ActivityManagerTool.
	        if(mKeyBack==2){
	    		// 退出程序
	    		ActivityManagerTool.getInstance().exit();	
	    	}else{
	    		/**
	    		 * 弹出Toast提示：再按一次退出程序
	    		 */
	    		ToastTool.toastByString(mContext, "再按一次退出程序");		
	    	}
	        // Consuming the key stops the default back handling, so the first press does not
	        // finish the activity.
	        return true;
	        }
	    return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initClick() {
        // 监听
        llTitleLeft.setOnClickListener(this);
        llUserLogin.setOnClickListener(this);
        tvUserLoginRegister.setOnClickListener(this);
        tvRememberPwd.setOnClickListener(this);
        ivOnekey.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvLicense1.setOnClickListener(this);
        tvLicense2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 上下文
        mContext = this;

        // 实例化
        mLoadingDialog = new DialogUtil(mContext).login(); // 等待加载dialog初始化

        // 获取先前登录的用户名和密码
        SharedPreferences preferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                Context.MODE_PRIVATE);
        // The empty defaults leave both fields blank on first launch; a password is present only
        // if an earlier login saved it with remember-password on.
        String mLastUsername = preferences.getString("user_login_name", "");
        String mLastPassword = preferences.getString("user_login_pwd", "");
        etUserLoginName.setText(mLastUsername);
        etUserLoginPassword.setText(mLastPassword);
        
        url1 = getResources().getString(R.string.yhfwxy);
        url2 = getResources().getString(R.string.yszc);
        // Started without waiting, so it runs alongside the version check below.
        new GetUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
        try {    
            // versionCode is read first because InitVersion compares against it; if the package
            // lookup throws, the catch skips the version label and the update check.
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
            //app版本号
            String versionName = getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            tvVersion.setText("v"+versionName);
			// When there is no network, no update request is made, so no dialog can appear.
			if(HttpUtil.checkNetWorkStatus(mContext)){
				// 获取更新信息
				new InitVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
        } catch (Exception e) {           
            e.printStackTrace();
        }
    }

    /**
     * 功能：获取网页url
     */
    private class GetUrl extends AsyncTask<String, Void, String> {

    	@Override		
    	protected void onPreExecute() {
    	}
    	
    	/**
    	 * Posts an empty parameter list to the user-center url endpoint; any exception leaves json
    	 * null, which onPostExecute logs as no data.
    	 */
    	@Override		
    	protected String doInBackground(String... params) {
    		// url and Arguments
    		String httpUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/url";  	
    		// result
    		String json = null;
    		// Http
    		HttpUtil httpUtil = new HttpUtil();
    		try {
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    			// 返回url接口的结果
    			json = httpUtil.httpPost(httpUrl, nameValuePairs);
    			LogUtil.Log("url地址: " + httpUrl + "参数: " + nameValuePairs.toString());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// LogCat
    		LogUtil.Log("url地址-JSON数据: " + json);
    		return json;		
    	}
    	
    	@Override		
    	protected void onPostExecute(String json) {
    		// Parses the data array into maps and picks entries by their name field; other names
    		// are ignored, and a later entry with the same name overwrites an earlier one.
    		if (ValueUtils.isStrNotEmpty(json)) {
                JsonAnalysisTool jsonAnalysisTool = new JsonAnalysisTool();
                List<Map<String, Object>> listDatas = jsonAnalysisTool.getJsonToData(json, null, "data", 
                        UrlJsonEntity.UrlListJson, UrlJsonEntity.UrlListJson);
                if (ValueUtils.isListNotEmpty(listDatas)) {
                    for (Map<String, Object> mapTem : listDatas) {
                        if(mapTem.get("name").toString().equals("用户服务协议")){
                             url1 = mapTem.get("url").toString();
                        } else if(mapTem.get("name").toString().equals("隐私政策")){
                            url2 = mapTem.get("url").toString();
                        }
                    }
                }else{
                    LogUtil.Log("没有获得url信息");
                }
            }else{
                // LogCat
                LogUtil.Log("没有获得url信息");
            }
    	}	
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llTitleLeft:
            	finish();
            	break;
            case R.id.llUserLogin: // 用户登录
                // The texts are captured here on the UI thread, so the background task reads fixed
                // strings instead of the EditTexts.
                mUserName = etUserLoginName.getText().toString();
                mUserPwd = etUserLoginPassword.getText().toString();
                // Checks run in order: name, then password, then network. Only the first failing
                // check shows its toast; for example, an empty name with an empty password shows
                // only the missing-name toast.
                if (ValueUtils.isStrNotEmpty(mUserName)) {
                    if (ValueUtils.isStrNotEmpty(mUserPwd)) {
						if (HttpUtil.checkNetWorkStatus(this)) {
							new UserLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							// 没有可用网络的提示
							ToastTool.toastByNoAvailableNetwork(mContext);
						}
                    } else {
                        ToastTool.toastByLoginNotPassword(mContext);
                    }
                } else {
                    ToastTool.toastByLoginNotName(mContext);
                }
                break;
            case R.id.tvUserLoginRegister: // 新用户注册
            	intent = new Intent(mContext, LoginIntroduceActivity.class);
            	startActivity(intent);
            	break;              
            case R.id.tvRememberPwd: // 记住密码
                SharedPreferences preferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Only ever sets the flag to true; UserLogin reads it after a successful login to
                // decide whether to keep or remove the saved password.
                editor.putBoolean("remember_pwd", true);
                editor.commit();
                ToastTool.toastByString(mContext, "已设置为记住密码");
                break;
            case R.id.ivOnekey: // 一键登录
            	intent = new Intent(mContext, LoginOneKeyActivity.class);
            	startActivity(intent);
                break;
            case R.id.tvForgetPwd: // 修改密码
            	intent = new Intent(mContext, ChangePwdActivity.class);
            	startActivity(intent);
            	break;
            case R.id.tvLicense1: //用户协议
            	intent = new Intent(mContext, CommonWebActivity.class);
            	intent.putExtra("title", "用户服务协议");
            	intent.putExtra("url", url1);
            	// hastitlebar is put as an int extra, so the receiver must read it as an int.
            	intent.putExtra("hastitlebar", 1);
            	startActivity(intent);
            	break;    
            case R.id.tvLicense2: //隐私政策
            	intent = new Intent(mContext, CommonWebActivity.class);
            	intent.putExtra("title", "隐私政策");
            	intent.putExtra("url", url2);
            	intent.putExtra("hastitlebar", 1);
            	startActivity(intent);
            	break;    
        }
    }

    /**
     * 功能：版本更新
     */
	private class InitVersion extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * GETs the Android app-version endpoint with no parameters; a failure leaves json null.
		 */
		@Override
		protected String doInBackground(String... params) {
			// url and Arguments
			String httpUrl = getResources().getString(R.string.server_url)
					+ "/api/carrier/v1/app-version/android";
			// result
			String json = null;
			// Http
			HttpUtil httpUtil = new HttpUtil();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// 获取接口结果
				json = httpUtil.httpGet(httpUrl,nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// LogCat
			LogUtil.Log("JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String  json) {
            // flag starts false and is set only inside the non-empty branch, so an empty or failed
            // reply never shows the dialog.
            String desc = null;
            int code = 0;
            boolean flag = false;
			if (ValueUtils.isStrNotEmpty(json)) {          			    
				String strData = new JsonAnalysisTool().getStrValueByKey(json, "data");
				code = new JsonAnalysisTool().getIntValueByKey(strData, "versionCode");
				String version = new JsonAnalysisTool().getStrValueByKey(strData, "versionShow");
				newversion = version;
			    desc = "发现新版本："+version;
			    // Example: installed versionCode 12 and server 13 show the dialog; a server value
			    // of 12 or lower does not.
			    if(code>verName){
			        flag=true;
			    }
			}
            if(flag){
                // 创建更新对话框
                AlertDialog.Builder isExit = new AlertDialog.Builder(mContext);
                // 设置对话框标题
                isExit.setTitle("有新版本");     
                // 设置对话框消息
                isExit.setMessage(desc);          
                // 添加选择框按钮
                isExit.setPositiveButton("前去更新", new DialogInterface.OnClickListener() {       
                    // Opens the update screen; the dialog then closes through its default button
                    // handling.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// 获取升级APP信息
                    	Intent intent = new Intent(mContext,VersionUpdateActivity.class);
                    	startActivity(intent);
                    }
                });
                isExit.setNegativeButton("取消", new DialogInterface.OnClickListener() {          
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
            			// Cancelling stores the offered version string under passversion in the
            			// setting preferences, not in the user-info ones.
            			SharedPreferences preferences = mContext.getSharedPreferences(DataInitTool.PREFERENCE_SETTING,
            					Context.MODE_PRIVATE);
            			SharedPreferences.Editor editor = preferences.edit();
            			editor.putString("passversion", newversion);
            			editor.commit();
               
                    }
                });
                // 对话框显示
                isExit.show();
            }
		}
	}
    /**
     * 功能：登录
     */
	private class UserLogin extends AsyncTask<String, Void, String> {
        /**
         * Shown before the request; onPostExecute dismisses it at its end on every path.
         */
        @Override
        protected void onPreExecute() {
            // 显示等待Dialog
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // url and Arguments
            String httpUrl = getResources().getString(R.string.server_url) + "/api/carrier/v1/user-center/auth/account";
            // result
            String json = null;
            // Http
            HttpUtil httpUtil = new HttpUtil();
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("username", mUserName));
                nameValuePairs.add(new BasicNameValuePair("password", mUserPwd));
                // 返回登录接口后的结果，日志中不记录密码
                LogUtil.Log("用户登录: " + httpUrl);
                // The authorization string resource is sent along with the username and password
                // form fields.
                json = httpUtil.httpPost(httpUrl, nameValuePairs,getString(R.string.authorization));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String  json) {
            if (ValueUtils.isStrNotEmpty(json)) {
                // A code of 0 means success; any other value shows the server's desc text in the
                // failure toast.
                int code = new JsonAnalysisTool().getIntValueByKey(json, "code");
                if (code == 0) {
                    ToastTool.toastByString(mContext, "登录成功");
                    String strData = new JsonAnalysisTool().getStrValueByKey(json, "data");
                    // Token fields sit under data, and the user's id and owner details sit one
                    // level deeper, under data.expand.
                    String access_token = new JsonAnalysisTool().getStrValueByKey(strData, "access_token");
                    String token_type = new JsonAnalysisTool().getStrValueByKey(strData, "token_type");
                    String expires_in = new JsonAnalysisTool().getStrValueByKey(strData, "expires_in");

                    String expand = new JsonAnalysisTool().getStrValueByKey(strData, "expand");
                    String userId = new JsonAnalysisTool().getStrValueByKey(expand, "id");
                    // 保存 AccessToken、TokenType、ID
                    SharedPreferences userPreferences = getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, 
                            Context.MODE_PRIVATE);
                    // Every write below goes through this one editor and becomes visible only at
                    // the commit after the password step.
                    SharedPreferences.Editor uSharedPreferences = userPreferences.edit();
                    uSharedPreferences.putString("access_token", access_token);
                    uSharedPreferences.putString("token_type", token_type);
                    uSharedPreferences.putString("user_id", userId);
                    // 车主类型(1个人/2企业)、车主名称、是否挂车、是否危险品
                    uSharedPreferences.putInt("user_type", new JsonAnalysisTool().getIntValueByKey(expand, "ownerType"));
                    uSharedPreferences.putString("user_name", new JsonAnalysisTool().getStrValueByKey(expand, "name"));
                    uSharedPreferences.putInt("whetherTrailer", new JsonAnalysisTool().getIntValueByKey(expand, "whetherTrailer"));
                    uSharedPreferences.putInt("rootCargoType", new JsonAnalysisTool().getIntValueByKey(expand, "rootCargoType"));
                    // The login name is always saved; whether the password is kept depends on the
                    // flag read below.
                    uSharedPreferences.putString("user_login_name", mUserName);
                    // 保存用户登录的时间
                    uSharedPreferences.putString("USER_LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
                    // 保存AccessToken的过期时间
                    uSharedPreferences.putString("expires_in", expires_in);
                    // 判断先前是否设置记住密码先前判断过，这里逻辑性直接获取即可
                    boolean isRemembPwd = userPreferences.getBoolean(
                            "remember_pwd", false);
                    // remember_pwd is not touched by this editor, so reading it before the commit
                    // gives the stored value.
                    if (isRemembPwd) {
                        uSharedPreferences.putString("user_login_pwd", mUserPwd);
                    } else { // 未记住密码
                        // Removing the password makes initData show an empty password field on the
                        // next visit.
                        uSharedPreferences.remove("user_login_pwd");
                    }
                    uSharedPreferences.commit();
                    //恢复极光推送
					if (JPushInterface.isPushStopped(mContext)) {
						JPushInterface.resumePush(mContext);
					}
                    // Push is resumed first if it was stopped, then the user id is set as the
                    // alias with sequence 0, so pushes can target this user.
                    JPushInterface.setAlias(mContext, 0, userId);
                    
                    // 进入主界面
                    Intent intent = new Intent(mContext, IndexActivity.class);
                    // The login screen is not finished here, so it stays under the index screen.
                    startActivity(intent);
                } else {
                    String desc = new JsonAnalysisTool().getStrValueByKey(json, "desc");
                    ToastTool.toastByString(mContext, "登录失败:" + desc);
                }
            } else {
                // An empty or null reply, including one left null by an exception in the request,
                // gives this generic failure toast.
                ToastTool.toastByString(mContext, "登录失败");
            }
            // 取消等待Dialog
            mLoadingDialog.dismiss();
        }
    }
}
