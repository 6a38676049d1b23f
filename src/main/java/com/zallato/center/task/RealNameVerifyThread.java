/*
 * Opens H5WebViewActivity on the real-name binding page after a short pause. The page's query
 * string is built from the userId in Consts.data and the SDK channel id.
 */
package com.zallato.center.task;

import android.content.Context;
import android.content.Intent;

import com.zallato.center.Consts;
import com.zallato.center.H5WebViewActivity;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.utils.ZallaToLogger;

import java.text.MessageFormat;

class RealNameVerifyThread extends Thread{
    private final Context mContext;

    RealNameVerifyThread(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public void run() {
        super.run();
        try {
            // A 500 ms pause runs before Consts.data is read; if the sleep is interrupted, the
            // stack trace is printed and the thread continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String params= MessageFormat.format(
                "?flag={0}"+
                        "&userId={1}"+
                        "&cid={2}"+
                        "&","dobind", Consts.data.optString("userId"),
                ZallaToSDK.getZallaToChannelId()
        );

        ZallaToLogger.d("转调至实名验证页面=="+params);

        Intent intent = new Intent(mContext, H5WebViewActivity.class);
        intent.putExtra("url", "https://uc.game.example/idcard/tobind.do");
        intent.putExtra("params", params);
        intent.putExtra("url_type", 7);
        intent.putExtra("title","实名验证");
        // NEW_TASK is required because mContext need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
