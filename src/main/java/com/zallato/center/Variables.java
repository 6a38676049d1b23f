/*
 * Holds process-wide switches for which register screens appear, a logged-in flag and the string
 * upwd, all kept in static fields behind static getters and setters. The lazily created instance
 * from getInstance carries no state of its own. Dropping it with destroyInstance therefore leaves
 * every flag and upwd at its current value.
 */
package com.zallato.center;

public class Variables {
    private static Variables instance = null;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized Variables getInstance() {
        if (instance == null) {
            instance = new Variables();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if(instance != null) {
            instance = null;
        }
    }

    /**
     * Read by ZallaToSDK.doLogin. When this is true and no user name is remembered, PhoneDialog
     * opens instead of MainDialog.
     */
    private static boolean IS_SHOW_PHONE_REGISTER = true;

    public static boolean getIsShowPhoneRegister() {
        return IS_SHOW_PHONE_REGISTER;
    }

    public static void setIsShowPhoneRegister(boolean isShowPhoneRegister) {
        IS_SHOW_PHONE_REGISTER = isShowPhoneRegister;
    }

    private static boolean IS_SHOW_GUEST_REGISTER = true;

    public static boolean getIsShowGuestRegister() {
        return IS_SHOW_GUEST_REGISTER;
    }

    public static void setIsShowGuestRegister(boolean isShowGuestRegister) {
        IS_SHOW_GUEST_REGISTER = isShowGuestRegister;
    }

    private static boolean IS_SHOW_NORMAL_REGISTER = true;

    public static boolean getIsShowNormalRegister() {
        return IS_SHOW_NORMAL_REGISTER;
    }

    public static void setIsShowNormalRegister(boolean isShowNormalRegister) {
        IS_SHOW_NORMAL_REGISTER = isShowNormalRegister;
    }

    private static boolean IS_LOGINED = false;

    public static boolean getIsLogined() {
        return IS_LOGINED;
    }

    public static void setIsLogined(boolean isLogined) {
        IS_LOGINED = isLogined;
    }


    private static String upwd = "";

    public static String getUpwd(){
        return upwd;
    }

    public static void setUpwd(String upwd1){
        upwd=upwd1;
    }
}
