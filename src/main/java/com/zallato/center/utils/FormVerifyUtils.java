/*
 * Stateless checks that each return false for null. Lengths count UTF-16 chars, and the user name
 * and password checks look only at length, not at which characters are used.
 */
package com.zallato.center.utils;

/**
 * The login and register forms' checks, as their toasts state them.
 */
public class FormVerifyUtils {

    /**
     * 6 to 15 characters.
     */
    public static boolean checkUserName(String userName) {
        return userName != null && userName.length() >= 6 && userName.length() <= 15;
    }

    /**
     * 6 to 30 characters.
     */
    public static boolean checkPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 30;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkMobile(String mobile) {
        // String.matches needs the whole text to fit, so leading or trailing spaces fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 4 to 6 digits.
     */
    public static boolean checkSmsCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
