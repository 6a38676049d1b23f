/*
 * Bridges the fuse layer to UCGameSdk: initSDK reads the game id and orientation, registers one
 * event receiver and starts SDK initialisation, and the receiver's callbacks turn SDK events into
 * ZallaToFuseSDK result codes (1 init success, 2 init fail, 5 login fail, 10 pay success, 11 pay
 * fail). A shared SDKState moves to StateIniting when init starts, to StateInited on init success,
 * to StateLogined on login success and back to StateInited on logout success. pay reads that state
 * to refuse payment before login. The other public calls go to the same default SDK instance and
 * are meant to follow initSDK.
 */
package com.zallato.sdk;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;

public class SZallaToSDK {
    private static SZallaToSDK mInstance;
    /**
     * Set by initSDK and the receiver callbacks and read by pay, which compares ordinals, so the
     * enum's declaration order is part of the logic.
     */
    private SDKState state = SDKState.StateDefault;
    private int gameId;
    private boolean isLandscape = true;


    enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    }

    /**
     * Lazy singleton, synchronized so two threads calling first at once still share one instance;
     * the state and the receiver live on that instance.
     */
    public synchronized static SZallaToSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SZallaToSDK();
        }
        return mInstance;
    }

    public void initSDK(SDKParams params) {
        // parseInt throws NumberFormatException when gameId is missing or not a whole number,
        // before any SDK work starts.
        gameId = Integer.parseInt(params.getString("gameId"));
        // parseBoolean is true only for "true" in any letter case; a missing or other value gives
        // false and therefore portrait, replacing the field's default of true.
        isLandscape = Boolean.parseBoolean(params.getString("landscape"));
        initSDK();
    }


    private void initSDK() {
        state = SDKState.StateIniting;
        // The destroy hook unregisters whatever receiver the field holds when it runs, which
        // undoes the registration made further down in this same call.
        ZallaToFuseSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                SSFuseLogger.getInstance().d("hygame onDestroy");
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            }
        });

        // 用于接收SDK的各种回调事件
        eventReceiver = new SDKEventReceiver() {

            @Subscribe(event = 1)
            private void onInitSucc() {
                state = SDKState.StateInited;
                ZallaToFuseSDK.getInstance().onResult(1, "init success");
            }

            // Init failure leaves state at StateIniting, so pay keeps refusing with code 2.
            @Subscribe(event = 2)
            private void onInitFailed(String msg) {
                ZallaToFuseSDK.getInstance().onResult(2, "init fail");
            }

            @Subscribe(event = 4)
            private void onLoginSucc(String sid) {
                try {
                    // StateLogined is the only state that lets pay proceed; the session id reaches
                    // the fuse layer as {"token": sid}, and a JSON error is reported as login fail
                    // 5.
                    state = SDKState.StateLogined;
                    JSONObject loginJson = new JSONObject();
                    loginJson.put("token", sid);
                    ZallaToFuseSDK.getInstance().onLoginResult(loginJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    ZallaToFuseSDK.getInstance().onResult(5, "login exception: " + e.getLocalizedMessage());
                }
            }

            @Subscribe(event = 5)
            private void onLoginFailed(String msg) {
                ZallaToFuseSDK.getInstance().onResult(5, "login fail: " + msg);
            }

            @Subscribe(event = 13)
            private void onLogoutSucc() {
                // A successful logout is reported as an account switch, which is how switchLogin
                // completes; pay needs a new login.
                state = SDKState.StateInited;
                ZallaToFuseSDK.getInstance().onSwitchAccount();
            }

            @Subscribe(event = 14)
            private void onLogoutFailed() {
            }

            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo orderInfo) {
                // Order details are only logged; success code 10 is sent whether or not orderInfo
                // is null.
                if (orderInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                    sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                    sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                    sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                    SSFuseLogger.getInstance().d("callback orderInfo = " + sb);
                }

                ZallaToFuseSDK.getInstance().onResult(10, "pay success");

            }

            // The user leaving payment is reported as pay fail 11, with the same optional order
            // logging as the success case.
            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo orderInfo) {
                if (orderInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                    sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                    sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                    sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                    SSFuseLogger.getInstance().d("callback orderInfo = " + sb);
                }
                ZallaToFuseSDK.getInstance().onResult(11, "pay fail");
            }

            @Subscribe(event = 15)
            private void onExit(String msg) {
                ZallaToFuseSDK.getInstance().onSureQuitResult();
                // Order matters: the quit result is sent first, then the activity is finished,
                // then System.exit ends the process, so no code after it runs.
                ZallaToFuseSDK.getInstance().getContext().finish();
                System.exit(0);
            }

            // A cancelled exit sends nothing to the fuse layer.
            @Subscribe(event = 16)
            private void onExitCanceled(String msg) {
            }
        };
        // 注册监听函数
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);


        // The receiver was registered just above, before initSdk runs, so the init success or
        // failure events reach it.
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(gameId);
        if (isLandscape) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }
        cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        try {
            // Only a missing activity is caught here and reported as init fail 2; the normal
            // outcome arrives later through events 1 and 2.
            UCGameSdk.defaultSdk().initSdk(ZallaToFuseSDK.getInstance().getContext(), sdkParams);
        } catch (AliLackActivityException e) {
            ZallaToFuseSDK.getInstance().onResult(2, "init fail");
            e.printStackTrace();
        }
    }

    private SDKEventReceiver eventReceiver;

    public void login() {
        try {
            // Failures are reported as login fail (5).
            UCGameSdk.defaultSdk().login(ZallaToFuseSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            ZallaToFuseSDK.getInstance().onResult(5, "login fail: " + e.getMessage());
        } catch (AliNotInitException e) {
            e.printStackTrace();
            ZallaToFuseSDK.getInstance().onResult(5, "login fail: " + e.getMessage());
        }
    }

    /**
     * Errors are only printed; a successful logout arrives as event 13, which resets state to
     * StateInited and reports an account switch.
     */
    public void logout() {
        try {
            UCGameSdk.defaultSdk().logout(ZallaToFuseSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    public void submitExtraData(UserExtraData data) {
        // A null argument is ignored, and SDK errors are only printed, with no result sent to the
        // fuse layer.
        if (null != data) {
            cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
            sdkParams.put("roleId", data.getRoleID());
            sdkParams.put("roleName", data.getRoleName());
            sdkParams.put("roleLevel", data.getRoleLevel());
            sdkParams.put("roleCTime", data.getMroleCTime());
            sdkParams.put("zoneId", data.getServerID());
            sdkParams.put("zoneName", data.getServerName());
            try {
                UCGameSdk.defaultSdk().submitRoleData(ZallaToFuseSDK.getInstance().getContext(), sdkParams);
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
        }
    }

    public void pay(SSFusePayParams data) {

        // StateLogined is the last enum value, so only a logged-in state passes; otherwise code 2
        // is sent, the same code used for init failure.
        if (state.ordinal() < SDKState.StateLogined.ordinal()) {
            ZallaToFuseSDK.getInstance().onResult(2, "The sdk is not login.");
        } else {
            try {

                // The extension must be a JSON string holding amount, userId and sign; a missing
                // key or bad JSON throws, is caught below and reported as pay fail 11. On a
                // successful call the result comes later from event 7 or 8.
                JSONObject json = new JSONObject(data.getExtension());
                cn.gundam.sdk.shell.param.SDKParams params = new cn.gundam.sdk.shell.param.SDKParams();
                params.put("amount", json.getString("amount"));
                params.put("cpOrderId", data.getOrderID());
                params.put("accountId", json.getString("userId"));
                params.put("signType", "MD5");
                params.put("sign", json.getString("sign"));
                UCGameSdk.defaultSdk().pay(ZallaToFuseSDK.getInstance().getContext(), params);
            } catch (Exception e) {
                ZallaToFuseSDK.getInstance().onResult(11, "pay fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * The SDK's answer arrives as event 15, which quits the app, or as event 16, which does
     * nothing; failures here are only printed.
     */
    public void exit(){
        try {
            UCGameSdk.defaultSdk().exit(ZallaToFuseSDK.getInstance().getContext(),null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
