package com.zallato.center.http;

import org.json.JSONObject;

/**
 * http请求回调
 */
public class HttpListener {
    /**
     * All callbacks default to no-ops. onFailure carries an error code and a message, while
     * onExcetion carries only a message.
     */
    public void onStart() {
    }


    /**
     * 请求成功
     * @param data json数据
     * @param msg message提示信息
     */
    public void onSuccess(JSONObject data, String msg) {
    }

    public void onFailure(String errCode,String msg) {
    }

    public void onExcetion(String msg) {
    }


    public void onFinish() {
    }
}
