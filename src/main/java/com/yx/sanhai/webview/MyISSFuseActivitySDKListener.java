/*
 * Receives the fuse SDK's callbacks, logs most of them, and passes login and payment results to
 * the web page through MyWebViewHelp.callJs. Nearly every handler first moves its work onto the
 * main thread with runOnMainThread, because callJs ends in WebView.loadUrl and WebView must be
 * driven from the UI thread. Only onAuthResult and onPayResult affect the page; the other
 * callbacks only log or are empty. The page calls only take effect once the page has finished
 * loading, because callJs drops calls until then.
 */
package com.yx.sanhai.webview;

import android.view.KeyEvent;

import com.zallato.sdk.ISSFuseActivitySDKListener;
import com.zallato.sdk.InitResult;
import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFusePayResult;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.verify.UToken;

public class MyISSFuseActivitySDKListener implements ISSFuseActivitySDKListener {

    @Override
    public void onResult(final int code, final String message) {
        // The parameters are final so that the Runnable can capture them; the log and the switch
        // below run on the main thread, not on the SDK's calling thread.
        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener onResult:" + message);
                // The codes only choose a log label and nothing else reacts to them. Any code
                // without its own case, such as 3, 6 or 9, ends up in default.
                switch (code) {
                    case 1:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:初始化成功 :" + message);

                        break;
                    case 2:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:初始化失败:" + message);
                        break;
                    case 4:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:登录成功:" + message);
                        break;
                    case 5:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:登录失败:" + message);
                        break;
                    case 7:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:取消登录:" + message);
                        break;
                    case 8:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:退出成功:" + message);
                        break;
                    case 10:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:支付成功:" + message);
                        break;
                    case 11:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:支付失败:" + message);
                        break;
                    case 23:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:分享成功:" + message);
                        break;
                    case 24:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:分享失败:" + message);
                        break;
                    default:
                        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener result info:其它:" + message);
                        break;
                }
            }
        });
    }


    /**
     * Left empty, so initialization is seen here only through the codes 1 and 2 that onResult
     * logs.
     */
    @Override
    public void onInitResult(InitResult initResult) {

    }

    /**
     * Unlike the other handlers, this one logs on whatever thread the SDK calls it from, without
     * going through runOnMainThread.
     */
    @Override
    public void onLoginResult(String result) {
        SSFuseLogger.getInstance().d("MyISSFuseActivitySDKListener onLoginResult" + result);
    }

    @Override
    public void onSwitchAccount() {
        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 退出当前游戏界面，切换帐号成功");
            }
        });
    }

    @Override
    public void onSwitchAccount(final String result) {
        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 退出当前游戏界面，切换帐号并登录成功：" + result);
            }
        });
    }


    @Override
    public void onLogout() {

        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 一般不使用，预留给特殊情况，用于SDK登出或者SDK登录会话失效的情况");
            }
        });

    }

    /**
     * The quit confirm and cancel callbacks are deliberately no-ops here.
     */
    @Override
    public void onSureQuitResult() {

    }

    @Override
    public void onCancelQuitResult() {

    }

    /**
     * This is the only path that tells the page a login succeeded or failed; a successful login is
     * handed over only once the token is in hand.
     */
    @Override
    public void onAuthResult(final UToken authResult) {
        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (authResult.isSuc()) {
                    SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 获取Token成功");
                    SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 获取userid成功:" + authResult.getUserID());
                    SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 获取username成功:" + authResult.getUsername());
                    // callJs takes only Strings. String.valueOf converts the user id whatever type
                    // getUserID returns.
                    String userId = String.valueOf(authResult.getUserID());
                    String username = authResult.getUsername();
                    String token = authResult.getToken();
                    // Each argument is quoted and escaped by callJs, so a username containing a
                    // quote still arrives as a single JS string argument.
                    MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onLoginSuccResp", userId, username, token);
                } else {
                    // Token获取失败
                    SSFuseLogger.getInstance().i("MyISSFuseActivitySDKListener 获取Token失败");
                    // On failure the page's failure handler gets one string argument instead of
                    // the three success values.
                    MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onLoginFailResp", "获取Token失败");
                }
            }
        });
    }

    /**
     * Key events from the SDK are not handled.
     */
    @Override
    public void onKeyDowns(int keyCode, KeyEvent event) {

    }

    @Override
    public void onPayResult(final SSFusePayResult payResult) {
        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SSFuseLogger.getInstance().i("支付成功,商品:" + payResult.getProductID());
                // Only the product id reaches the page; no field of payResult is checked before
                // the success handler is called.
                MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onPaySuccResp", payResult.getProductID());
            }
        });
    }

}
