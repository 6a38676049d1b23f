/*
 * Adapts HTTP callbacks to an UploadPlayInfoTask's listener. Success forwards the server message.
 * Server failures and exceptions both become onFailure with their message, so the listener sees
 * only two outcomes. The owner's listener is read at callback time, and a null listener is
 * skipped.
 */
package com.zallato.center.task;

import com.zallato.center.http.HttpListener;

import org.json.JSONObject;

class ResultForwarder extends HttpListener
{
    final UploadPlayInfoTask owner;

    ResultForwarder(UploadPlayInfoTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        super.onSuccess(data,msg);
        if (owner.mListener != null) {
            owner.mListener.onSuccess(msg);
        }
    }

    @Override
    public void onFailure(String errCode,String msg) {
        // errCode is dropped; only the message reaches the listener.
        super.onFailure(errCode,msg);
        if (owner.mListener != null) {
            owner.mListener.onFailure(msg);
        }
    }

    @Override
    public void onExcetion(String msg) {
        super.onExcetion(msg);
        if (owner.mListener != null) {
            owner.mListener.onFailure(msg);
        }
    }
}
