/*
 * Serves the fuse layer's user calls by delegating each one to the SZallaToSDK singleton; the
 * constructor starts its initialisation with the fuse SDK params, which the other calls rely on.
 */
package com.zallato.sdk;

import android.app.Activity;

import com.zallato.sdk.utils.Arrays;

public class SZallaToUser extends SSFuseUserAdapter {

    /**
     * isSupportMethod answers from this list only; pay is not in it.
     */
    private String[] supportedMethods = new String[]{"login", "submitExtraData", "switchLogin", "logout","exit"};

    @Override
    public boolean isSupportMethod(String methodName) {

        return Arrays.contain(supportedMethods, methodName);
    }

    public SZallaToUser(Activity context) {
        SZallaToSDK.getInstance().initSDK(ZallaToFuseSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        SZallaToSDK.getInstance().login();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        SZallaToSDK.getInstance().submitExtraData(extraData);

    }

    /**
     * A plain logout; the logout success event reports the account switch that completes it.
     */
    @Override
    public void switchLogin() {
        SZallaToSDK.getInstance().logout();
    }

    @Override
    public void logout() {
        SZallaToSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        SZallaToSDK.getInstance().exit();
    }
}
