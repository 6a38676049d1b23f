/*
 * Pay plugin that hands each payment to the SZallaToSDK singleton and reports only the name pay as
 * supported.
 */
package com.zallato.sdk;

/**
 * The UC channel's pay plugin: the order goes to the UC SDK.
 */
public class SZallaToPay implements IPay {

    @Override
    public void pay(SSFusePayParams data) {
        SZallaToSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }
}
