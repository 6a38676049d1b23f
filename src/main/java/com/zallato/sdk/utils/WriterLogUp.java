/*
 * Builds an in-memory text log of SDK events and uploads it. recordData appends a tag for a known
 * event code plus the current time to a static buffer shared by all instances. restartSBulder
 * replaces that buffer with one starting with the device IMEI, and uploadLog sends the whole
 * buffer through ReQueenApi.writeLogRequest without clearing it.
 */
package com.zallato.sdk.utils;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;
import com.zallato.sdk.verify.ReQueenApi;

public class WriterLogUp {
    //初始化
    public static final int INIT = 3279;
    //登陆
    public static final int LOGIN = 3265;
    public static final int RES = 52466;
    //成功进入游戏
    public static final int ENTER = 52467;
    //退出游戏
    public static final int EXIT = 52468;
    public static final int EXIT_STOP = 52469;
    //支付
    public static final int PAY = 52470;
    //其他记录
    public static final int OTHER = 52471;

    /**
     * Created lazily by getInstall with no locking.
     */
    private static WriterLogUp writLogUp = null;

    private static StringBuilder _sBuilder = new StringBuilder();

    public static WriterLogUp getInstall() {
        if (null == writLogUp) {
            writLogUp = new WriterLogUp();
        }
        return writLogUp;
    }

    /**
     * Delegates with an empty extra value and, like the two-argument form, returns false in every
     * case.
     */
    public boolean recordData(int data) {
        recordData(data, "");
        return false;
    }


    /**
     * For example recordData(PAY, "k=v") appends "PAY+k=v+" followed by the current time and a
     * newline-tab; an unknown code appends only the time.
     */
    public boolean recordData(int data, String addKeyValue) {
        switch (data) {
            case INIT:
                _sBuilder.append("INIT" + "+");
                break;
            case LOGIN:
                _sBuilder.append("LOGIN" + "+");
                break;
            case RES:
                _sBuilder.append("RES" + "+");
                break;
            case ENTER:
                _sBuilder.append("ENTER" + "+");
                break;
            case EXIT:
                _sBuilder.append("EXIT" + "+");
                break;
            case EXIT_STOP:
                _sBuilder.append("EXIT STOP" + "+");
                break;
            case PAY:
                _sBuilder.append("PAY" + "+" + addKeyValue + "+");
                break;
            case OTHER:
                _sBuilder.append("OTHER" + "+");
                break;
            default:
                break;
        }
        _sBuilder.append(TimeCalcUtils.getInstall().getNowTime() + "\n\t");
        return false;
    }

    /**
     * Discards everything recorded so far and starts the buffer with the IMEI line; until this is
     * first called the buffer has no IMEI header.
     */
    public static boolean restartSBulder() {
        _sBuilder = new StringBuilder();
        _sBuilder.append(PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
        _sBuilder.append("\n\t");
        return false;
    }

    public void uploadLog(String imei) {
        SSFuseLogger.getInstance().d("is on:" + _sBuilder.toString());
        // The buffer is sent as-is and kept, so a later upload repeats earlier entries unless
        // restartSBulder runs in between.
        ReQueenApi.writeLogRequest("Game transformation:\t\n" + _sBuilder.toString());
    }

}
