/*
 * Holds app-wide state in public static fields that any code can read or overwrite, plus fixed
 * cache key names; nothing here is synchronized or saved, so readers see the last assigned value.
 */
package com.zallato.center;

import org.json.JSONArray;
import org.json.JSONObject;

public class Consts {

    public static float x;
    //震动
    public static boolean remind=true;

    //公告
    public static JSONObject data;
    //标题
    public static String title;
    //跑马灯内容
    public static JSONArray paomadengtext;
    //true为更新 false 为回复界面
    public static boolean checkup;

    public static Consts consts;
    /**
     * These start as empty strings rather than null until assigned.
     */
    public static String CUR_USERNAME = "";
    public static String CUR_UID = "";
    public static String LOGIN_USERNAME = "";
    public static int UNREADMSG = 0;
    public static String DO_THIRD_LOGIN = "do_third_login";
    public static boolean IS_REMEMBER_PASSWORD = true;
    public static boolean IS_THIRD_PART = false;
    public static int REQUEST_CODE = 2006;
    
    // 是否启用注册电话号码
    public static boolean IS_REGISTER_PHONE = false;
    // 是否绑定了手机
    public static String IS_BIND_PHONE;

    public static class Cache {
        public static final String CONFIG = "configuration";

        public static final String USERNAME_LIST = "username_list";
        public static final String SHIELD_LIST = "shield_list";

        /**
         * These two are format patterns: String.format(TOKEN_NAME, "abc") gives "token_abc", so
         * each supplied value gets its own key.
         */
        public static final String TIME_NAME = "time_%1$s";
        public static final String TOKEN_NAME = "token_%1$s";
        public static final String UDID = "udid";
    }
    
    // 登录成功后，登录默认密码
    public static final String LOGINED_DEFAULT_PASSWORD = "PJSDKPWD";

    /**
     * Replaces the single shared instance, and a later call overwrites an earlier one.
     */
    public static void setConsts(Consts consts) {
        Consts.consts = consts;
    }

}
