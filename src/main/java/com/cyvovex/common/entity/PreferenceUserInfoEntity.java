/*
 * Holds string key names for user account, profile and token values; the class declares the keys
 * but stores nothing itself.
 */
package com.cyvovex.common.entity;

/**
 * 此类作用:用户信息记录
 */
public class PreferenceUserInfoEntity
{

    /**
     * This key and USER_PASSWORD are separate keys, so a value saved under one is not read back
     * under the other.
     */
    public final static String USER_LOGIN_PWD = "user_login_pwd";
    public final static String USER_LOGIN_NAME = "user_login_name";
    public final static String USER_TYPE = "user_type";
    public final static String ROLE_ID = "role_id";
    public final static String USER_ID = "user_id";
    public final static String USER_NAME = "user_name";
    public final static String REAL_NAME = "real_name";
    public final static String ID_NUMBER = "id_number";
    public final static String COMPANY_NAME = "company_name";
    public final static String MOBILE_PHONE = "mobile_phone";
    public final static String JOB_POSITION = "job_position";
    public final static String EMAIL = "email";
    public final static String ADDRESS = "address";
    public final static String SEX = "sex";
    public final static String BIRTHDAY = "birthday";
    public final static String PHOTO_URL = "photo_url";
    /**
     * Unlike the upper-case constants above, these field names match their keys exactly; for
     * example, access_token maps to "access_token".
     */
    public final static String access_token ="access_token";
    public final static String token_type ="token_type";
    public final static String expires_in ="expires_in";
    public final static String rootCargoType ="rootCargoType";
    public final static String whetherTrailer ="whetherTrailer";
    public final static String remember_pwd ="remember_pwd";
    public final static String USER_PASSWORD = "user_password";
    /**
     * This key is upper case, unlike the other upper-case constants, whose keys are lower case.
     */
    public final static String USER_LOGIN_TIME ="USER_LOGIN_TIME";//用户登陆时间

}
