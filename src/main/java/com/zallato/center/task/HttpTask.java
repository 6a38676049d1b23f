/*
 * Holds a request's url, parameters and listener until execute hands them to HttpUtils.post; each
 * execute call sends the request again.
 */
package com.zallato.center.task;

import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;

import java.util.Map;

/**
 * One account-centre request, posted through HttpUtils when executed.
 */
public class HttpTask {

    private final String url;
    private final Map<String, String> params;
    private final HttpListener listener;

    public HttpTask(String url, Map<String, String> params, HttpListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void execute() {
        HttpUtils.post(url, params, listener);
    }
}
