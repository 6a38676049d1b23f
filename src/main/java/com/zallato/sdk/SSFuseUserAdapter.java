/*
 * Base for user plugins in which every IUser call does nothing.
 */
package com.zallato.sdk;

/**
 * IUser with empty defaults, so a channel overrides only what it supports. Nothing is supported
 * until isSupportMethod is overridden.
 */
public abstract class SSFuseUserAdapter implements IUser {

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Callers that check first get false for every name, so a subclass that implements a call
        // must also report that name here.
        return false;
    }
}
