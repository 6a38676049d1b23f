/*
 * pay starts WebViewActivity from the Activity given at construction, with OPEN_TYPE_MSDK as the
 * type and the params' extension as urlMSDK. isSupportMethod answers true for "pay" alone.
 */
package com.zallato.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.zallato.sdk.IPay;
import com.zallato.sdk.SSFusePayParams;
import com.zallato.sdk.ui.WebViewActivity;

/**
 * The zallato channel's pay plugin: the order's extension is its cashier page, opened in the SDK's
 * pay page. Closing that page verifies the payment.
 */
public class SSPay implements IPay {

    private final Activity context;

    public SSPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(SSFusePayParams data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.OPEN_TYPE_MSDK);
        // The extension goes in unchanged, so pay must run after OrderTask has replaced the game's
        // extension with the one from the order server.
        intent.putExtra("urlMSDK", data.getExtension());
        context.startActivity(intent);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // An exact, case-sensitive match; a null name gives false.
        return "pay".equals(methodName);
    }
}
