/*
 * Two-outcome callback; every implementer must handle both success and failure.
 */
package com.zallato.center.listener;

public interface ExitGameListener {
    public void onSuccess();
    public void onFail();
}
