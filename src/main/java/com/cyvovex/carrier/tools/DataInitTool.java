/*
 * Holds one app-wide instance that picks a storage path prefix and seeds the settings preferences.
 * initialize(context) must run before getInstance(), which otherwise returns null. The constructor
 * uses external storage when it is mounted and the internal files directory when it is not.
 * initSharePreference() writes the login, server URL and paging defaults only until the init flag
 * has been saved, and refreshes the stored version code on every call.
 */
package com.cyvovex.carrier.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cyvovex.carrier.R;
import com.cyvovex.common.entity.ContantsEntity;
import com.cyvovex.common.entity.PreferenceSettingEntity;

public class DataInitTool {

	private static DataInitTool DATAMANAGER;
	private Context mContext;
	public static String PREFERENCE_SETTING = "com.cyvovex.carrier.setting";
	public static String PREFERENCE_USER_INFO = "com.cyvovex.carrier.userinfo";
	private String mCopyDestinationPathPrefix;

	/**
	 * Only the first call builds the instance; later calls, even with another context, leave it
	 * unchanged.
	 */
	public static void initialize(Context context) {
		if (DATAMANAGER == null) {
			DATAMANAGER = new DataInitTool(context);
		}
	}

	public static DataInitTool getInstance() {
		return DATAMANAGER;
	}

	private DataInitTool(Context context) {
		this.mContext = context;
		// With external storage mounted at /sdcard and package com.example.app, the prefix becomes
		// /sdcard/com.example.app, with no trailing slash.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 如果SD卡可用: 外部存储/包名
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + mContext.getPackageName();
			this.mCopyDestinationPathPrefix = path;
		} else {
			// 如果SD卡不可用: 应用内部files目录
			String path = mContext.getFilesDir().getPath();
			mCopyDestinationPathPrefix = path; // 手机内存
		}
	}

	public void initSharePreference() {
		try {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences(PREFERENCE_SETTING,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (!sharedPreferences.getBoolean(
					PreferenceSettingEntity.SETTING_INIT_DONE, false)) {
				editor.putBoolean(PreferenceSettingEntity.IS_LOGIN, false);
				editor.putBoolean(PreferenceSettingEntity.SETTING_INIT_DONE,
						true);
				editor.putString(PreferenceSettingEntity.SERVER_URL, mContext
						.getResources().getString(R.string.server_url));
				editor.putInt(PreferenceSettingEntity.PAGE_NUMBER,
						ContantsEntity.PAGE_NUMBER);
				editor.putInt(PreferenceSettingEntity.PAGE_SIZE,
						ContantsEntity.PAGE_SIZE);
			}
			// This is written outside the first-run check, so the stored code follows the
			// installed version after each upgrade.
			editor.putInt(
					PreferenceSettingEntity.VERSION_CODE,
					mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 16384).versionCode);
			// 提交数据
			editor.commit();
		} catch (Exception e) {
			// A failure anywhere above skips commit, so none of the edits made in this call are
			// saved.
			e.printStackTrace();
		}
	}

	public String getPackagePathPrefix() {
		return this.mCopyDestinationPathPrefix;
	}
}
