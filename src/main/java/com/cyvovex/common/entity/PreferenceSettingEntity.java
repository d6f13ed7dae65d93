/*
 * Key names for the settings SharedPreferences file; DataInitTool writes several of them.
 */
package com.cyvovex.common.entity;

/**
 * 此类作用:用户的配置设置
 */
public class PreferenceSettingEntity {

	/**
	 * initSharePreference checks this key, and once it holds true the first-run defaults are not
	 * written again.
	 */
	public static final String SETTING_INIT_DONE = "setting_init_done";

	public final static String IS_LOGIN = "is_login";
	public final static String SERVER_URL = "server_url";
	public final static String PAGE_NUMBER = "page_number";
	public final static String PAGE_SIZE = "page_size";

	public final static String UPDATE_VER_CODE = "update_ver_code";
	public final static String APK_URL = "apk_url";
	public final static String CHECK_UPDATA_SERVER_URL = "check_updata";
	public final static String VERSION_CODE = "version_code";

}
