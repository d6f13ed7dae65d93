/*
 * Shows short Android toast messages. One method displays text supplied by the caller, and each of
 * the rest displays one fixed message held in a private static field. All of them use the shared
 * duration toastTime. Each static method calls Toast.makeText and then show immediately, so
 * callers must pass a Context and call from a thread with a Looper, normally the main thread.
 */
package com.cyvovex.common.tool;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
	
	 // 服务器连接异常
		private static String serverException = "服务器连接异常";
		// 连接失败
		private static String connectionFailure = "连接失败";
		// 无可用网络
		private static String noAvailableNetwork = "无可用网络";
		// 查询不到数据
		private static String queryDataFailure = "查询不到数据";

		// 请登录
		private static String plseaseLogin = "请登录！";
		// 登录成功
		private static String loginSuccess = "登录成功";
		// 账号是空
		private static String noLoginName = "账号不能为空";
		// 密码是空
		private static String noLoginPassword = "密码不能为空";
		// 账号或密码错误
		private static String loginError = "账号或密码错误";
		// 登录失败
		private static String loginFailure = "登录失败";

		// 上传成功
		private static String uploadSuccess = "上传数据成功";
		// 上传失败
		private static String uploadFailure = "上传数据出错";
		
		/**
		 * Every method passes this one value, so changing it alters every toast at once.
		 */
		private static int toastTime = Toast.LENGTH_SHORT;
		
		// 通过文字进入到Toast提示输出
		public static void toastByString(Context context, String errorDescription) {
			// Unlike the other methods, this shows caller text rather than a fixed field.
			Toast.makeText(context, errorDescription, toastTime).show();
		}

		// 通过文字进入到Toast提示输出
		public static void toastByServerException(Context context) {
			// Each method from here on differs only in which fixed message field it shows.
			Toast.makeText(context, serverException, toastTime).show();
		}

		// 通过文字进入到Toast提示输出
		public static void toastByConnectionFailure(Context context) {
			Toast.makeText(context, connectionFailure, toastTime).show();
		}

		// 通过文字进入到Toast提示输出
		public static void toastByNoAvailableNetwork(Context context) {
			Toast.makeText(context, noAvailableNetwork, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByQueryDataFailure(Context context) {
			Toast.makeText(context, queryDataFailure, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByLoginNotName(Context context) {
			// The empty-input checks are split in two, one for the account name and the next for
			// the password, so callers pick the method that matches the blank field.
			Toast.makeText(context, noLoginName, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByLoginNotPassword(Context context) {
			Toast.makeText(context, noLoginPassword, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByLoginError(Context context) {
			Toast.makeText(context, loginError, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByLoginFailure(Context context) {
			Toast.makeText(context, loginFailure, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByLoginSuccess(Context context) {
			Toast.makeText(context, loginSuccess, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByUploadSuccess(Context context) {
			Toast.makeText(context, uploadSuccess, toastTime).show();
		}

		
		// 通过文字进入到Toast提示输出
		public static void toastByUploadFailure(Context context) {
			Toast.makeText(context, uploadFailure, toastTime).show();
		}
		

		
		// 通过文字进入到Toast提示输出
		public static void toastByPlseaseLogin(Context context) {
			Toast.makeText(context, plseaseLogin, toastTime).show();
		}
}
