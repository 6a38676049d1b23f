/*
 * Contract for a user plugin covering login, account switch, account centre, real-name and
 * anti-addiction checks, logout, role data reports and exit.
 */
package com.zallato.sdk;

/**
 * A channel's user plugin (config type 1).
 */
public interface IUser {

    void login();

    void loginCustom(String customData);

    void switchLogin();

    void showAccountCenter();

    void realNameRegister();

    void queryAntiAddiction();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    boolean isSupportMethod(String methodName);
}
