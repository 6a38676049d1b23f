package com.zallato.center.task;

import com.zallato.center.http.HttpListener;

import org.json.JSONObject;

/**
 * Same forwarding as ResultForwarder. Success gives msg to onSuccess, failures and exceptions both
 * become onFailure(msg), and a null owner listener is ignored.
 */
class ResultForwarder2 extends HttpListener
{
    final UploadPlayInfoTask owner;

    ResultForwarder2(UploadPlayInfoTask owner)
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
