/*
 * Gives "now" two ways: as wall-clock text, or as epoch milliseconds. getTimeDifference turns two
 * millisecond strings into elapsed whole seconds. All of it goes through one eagerly built
 * instance reached by getInstall.
 */
package com.zallato.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for reports and the play-time record.
 */
public class TimeCalcUtils {

    private static TimeCalcUtils instance = new TimeCalcUtils();

    private TimeCalcUtils() {
    }

    public static TimeCalcUtils getInstall() {
        return instance;
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public String getCurrentDateString() {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        // Locale.CHINA fixes how digits print, and the device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Now in milliseconds, the form getTimeDifference reads.
     */
    public long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds from start to end, both getNowTime values as text, e.g. "1000" and "3500"
     * give "2".
     */
    public String getTimeDifference(String start, String end) {
        // Integer division truncates toward zero, so "3500" to "1000" gives "-2". Text that is not
        // a number throws NumberFormatException.
        return String.valueOf((Long.parseLong(end) - Long.parseLong(start)) / 1000);
    }
}
