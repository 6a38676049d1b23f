/*
 * Contract for a pay plugin; isSupportMethod tells which calls it handles.
 */
package com.zallato.sdk;

/**
 * A channel's pay plugin (config type 2).
 */
public interface IPay {

    void pay(SSFusePayParams data);

    boolean isSupportMethod(String methodName);
}
