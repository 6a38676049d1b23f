/*
 * Result callbacks with empty defaults; each outcome receives only a message string.
 */
package com.zallato.center.listener;

public class UploadPlayInfoListener {
    public void onSuccess(String msg) {
    }
    public void onFailure(String msg) {
    }

}
