/*
 * Entry points every task class must implement, even ones it leaves empty.
 */
package com.zallato.center.task;

public interface BaseTask {

    void start();

    void verifyUID();

    void startPhoneLogin();

    void startCode();

    void startphonebind();
}
