/*
 * Reads the device clock on each call and formats it with a fresh SimpleDateFormat or reads fields
 * from a new Calendar, so the results follow the device's time zone.
 */
package com.zallato.center.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date in the forms the account centre stores.
 */
public class TimerUtils {

    private static String format(String pattern) {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * yyyy-MM-dd, the form SQLite's date functions read.
     */
    public static String getToday() {
        return format("yyyy-MM-dd");
    }

    /**
     * yyyyMMdd, e.g. "20180115", compared as a number.
     */
    public static String getTodayString() {
        return format("yyyyMMdd");
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String date() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0 for January, hence the +1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Today's day of the month.
     */
    public static int getSameday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of days in this month.
     */
    public static int getCurrentMonthDay() {
        // The month's real length, e.g. 29 for a leap February.
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
