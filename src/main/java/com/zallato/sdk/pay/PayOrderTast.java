/*
 * Holds one eagerly built instance whose only job is to move the blocking verification off the
 * caller's thread. Each call starts its own new thread, so two calls run two verifications side by
 * side.
 */
package com.zallato.sdk.pay;

import com.zallato.sdk.verify.ZallaToPayVerify;

/**
 * Verifies the stored order when a pay page closes.
 */
public class PayOrderTast {

    private static PayOrderTast instance = new PayOrderTast();

    private PayOrderTast() {
    }

    public static PayOrderTast getInstance() {
        return instance;
    }

    /**
     * Runs ZallaToPayVerify.getGoPayState off the main thread; its listeners deliver the result on
     * the main thread.
     */
    public void getIPayStateCallback() {
        // A plain thread that is started and never joined or reused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZallaToPayVerify.getGoPayState();
            }
        }).start();
    }
}
