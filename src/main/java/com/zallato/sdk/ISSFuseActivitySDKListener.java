/*
 * Callbacks the game implements to receive SDK events. ZallaToFuseSDK forwards init, login,
 * verification, account switch, logout, quit choices and pay results here. It sends other outcomes
 * through onResult with the codes listed below.
 */
package com.zallato.sdk;

import android.view.KeyEvent;

import com.zallato.sdk.verify.UToken;

/**
 * What the SDK tells the game. Result codes for onResult: 0 no network, 1 init ok, 2 init failed,
 * 5 login failed, 10 paid, 11 pay failed, 23 shared, 24 share failed, 31 pay page closed,
 * 40 real-name result ("true"/"false"), 41 anti-addiction query (the player's age).
 */
public interface ISSFuseActivitySDKListener {

    void onResult(int code, String message);

    void onInitResult(InitResult initResult);

    void onLoginResult(String result);

    void onSwitchAccount();

    void onSwitchAccount(String result);

    void onLogout();

    void onSureQuitResult();

    void onCancelQuitResult();

    void onAuthResult(UToken authResult);

    void onKeyDowns(int keyCode, KeyEvent event);

    void onPayResult(SSFusePayResult payResult);
}
