/*
 * Wraps one private preferences file with keys per account (a JSON array of recent names, tokens,
 * passwords and play-time records) plus one age value. The key names come from Consts.Cache or the
 * format constants here. The play-time helpers combine the stored record with the day's allowance
 * and the night cutoff to give the minutes left. Register switches go to Variables, and the
 * remaining helpers forward to PhoneInfoUtil, the H5 page list, display metrics and Toast.
 */
package com.zallato.center.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.H5WebViewActivity;
import com.zallato.center.Variables;
import com.zallato.center.ZallaToSDK;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The account centre's stored state: account history, tokens, saved passwords, age and the play
 * time per day, in one preferences file. The calls without a Context use ZallaToSDK's Activity.
 */
public class Utils {

    private static final String PREFERENCES = "zallato_center";
    /**
     * Formatted with the account name, so each account has its own password key.
     */
    private static final String PWD_NAME = "pwd_%1$s";
    private static final String AGE = "age";

    /** Minutes minors may play on a working day and on a holiday. */
    private static final int WORKDAY_MINUTES = 90;
    private static final int HOLIDAY_MINUTES = 180;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The account names, the most recent first.
     */
    public static List<String> getUserNameList() {
        return getUserNameList(ZallaToSDK.getContext());
    }

    public static void updateUserNameList(String userName) {
        updateUserNameList(ZallaToSDK.getContext(), userName);
    }

    /**
     * Puts the name first; an empty name is not listed.
     */
    public static void updateUserNameList(Context context, String userName) {
        if (StringUtils.isEmpty(userName)) {
            return;
        }
        // Removing first keeps the names unique, e.g. ["b","a"] plus "a" becomes ["a","b"]; the
        // list has no length limit.
        List<String> names = getUserNameList(context);
        names.remove(userName);
        names.add(0, userName);
        // Stored as a JSON array of strings, the form getUserNameList reads back.
        preferences(context).edit().putString(Consts.Cache.USERNAME_LIST, new JSONArray(names).toString()).commit();
    }

    /**
     * The account names, the most recent first.
     */
    private static List<String> getUserNameList(Context context) {
        List<String> names = new ArrayList<String>();
        try {
            // The "[]" default makes a first launch give an empty list. Unreadable text is logged,
            // and the method returns whatever names were read before the error.
            JSONArray array = new JSONArray(preferences(context).getString(Consts.Cache.USERNAME_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (JSONException e) {
            ZallaToLogger.e("username list unreadable: " + e.getMessage());
        }
        return names;
    }

    public static void saveUserToken(String userName, String token) {
        saveUserToken(ZallaToSDK.getContext(), userName, token);
    }

    /**
     * An empty token forgets the remembered login of that account.
     */
    public static void saveUserToken(Context context, String userName, String token) {
        // Each account's token has its own key, formed from Consts.Cache.TOKEN_NAME with the name.
        preferences(context).edit().putString(String.format(Consts.Cache.TOKEN_NAME, userName), token).commit();
    }

    public static String getTokenByUserName(String userName) {
        // "" when no token is stored for the name.
        return preferences(ZallaToSDK.getContext()).getString(String.format(Consts.Cache.TOKEN_NAME, userName), "");
    }

    /**
     * The password saved for the account, null when none is saved.
     */
    public static String getPwd(String userName) {
        return preferences(ZallaToSDK.getContext()).getString(String.format(PWD_NAME, userName), null);
    }

    public static void setAge(Context context, String age) {
        preferences(context).edit().putString(AGE, age).commit();
    }

    public static String getAge(Context context) {
        return preferences(context).getString(AGE, "0");
    }

    /**
     * regType lists the register kinds the game offers: "1" normal, "2" guest (one-key), "3" phone,
     * e.g. "1,3".
     */
    public static void setRegisterSwitch(String regType) {
        // contains looks for single digits, so "1,3" turns on normal and phone register and leaves
        // guest off.
        Variables.setIsShowNormalRegister(regType.contains("1"));
        Variables.setIsShowGuestRegister(regType.contains("2"));
        Variables.setIsShowPhoneRegister(regType.contains("3"));
    }

    /**
     * Today's play time of the account as {date, minutes}; a record of another day counts as
     * {today, "0"}.
     */
    public static String[] getAccumTimeByName(String userName) {
        String saved = preferences(ZallaToSDK.getContext()).getString(String.format(Consts.Cache.TIME_NAME, userName), "");
        // A record reads date, "|", minutes. Anything that does not split into exactly two parts,
        // such as no record at all, counts as a fresh day.
        String[] record = saved.split("\\|");
        // A record from an earlier day fails the date check, so play time restarts at 0 each day
        // without clearing storage.
        if (record.length != 2 || !record[0].equals(getDate())) {
            return new String[]{getDate(), "0"};
        }
        return record;
    }

    public static void saveAccumTime(String userName, String date, String minutes) {
        // Stored as date, "|", minutes, the form getAccumTimeByName splits.
        preferences(ZallaToSDK.getContext()).edit()
                .putString(String.format(Consts.Cache.TIME_NAME, userName), date + "|" + minutes).commit();
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getDate() {
        return TimerUtils.getTodayString();
    }

    /**
     * The day's allowance in minutes.
     */
    public static int getAllTime(boolean isHoliday) {
        return isHoliday ? HOLIDAY_MINUTES : WORKDAY_MINUTES;
    }

    /**
     * Minutes the account may still play now: what is left of the day's allowance, cut at the
     * 22:00 curfew; 0 or less when none is left.
     */
    public static int getLastTimeByName(String userName, boolean isHoliday) {
        // E.g. 30 minutes played on a working day leaves 90 - 30 = 60.
        int left = getAllTime(isHoliday) - Integer.parseInt(getAccumTimeByName(userName)[1]);
        // At 21:00 the curfew is 60 minutes away, so the result is min(60, 60) = 60. From 22:00 to
        // 8:00 the scope check gives 0.
        return (int) Math.min(left, isCurrentInTimeScope(22, 0, 8, 0));
    }

    /**
     * Minutes from now until the scope [begin, end) starts, e.g. 60 at 21:00 for 22:00-8:00; 0 while
     * now is inside it. The scope may run over midnight.
     */
    public static long isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        return isCurrentInTimeScope(beginHour, beginMin, endHour, endMin, Calendar.getInstance());
    }

    static long isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin, Calendar now) {
        // Minutes since midnight, e.g. 21:00 is 1260.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMin;
        int end = endHour * 60 + endMin;
        // begin > end means the scope crosses midnight, e.g. 22:00-8:00 runs from 1320 to 480, so
        // inside means at or after begin, or before end.
        boolean inside = begin <= end ? minute >= begin && minute < end : minute >= begin || minute < end;
        if (inside) {
            return 0;
        }
        // Adding a whole day before the modulo keeps the result positive, e.g. at 9:00 (540) for a
        // 22:00 begin: (1320 - 540 + 1440) % 1440 = 780.
        return (begin - minute + 24 * 60) % (24 * 60);
    }

    public static void closeAllPjActivity() {
        H5WebViewActivity.finishAll();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 12 dp at density 1.33
        // is 15.96 and becomes 16 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize gives the full display in pixels, system bars included, in the current
        // orientation.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static String getUDID(Context context) {
        return PhoneInfoUtil.getUDID(context);
    }

    public static String getIMEI(Context context) {
        return PhoneInfoUtil.getIMEI(context);
    }

    public static String getPhoneModel() {
        return PhoneInfoUtil.getPhoneModel();
    }

    public static void showToast(String msg) {
        Toast.makeText(ZallaToSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
