/*
 * Sends all navigation and resource loading through WebViewCacheInterceptorInst. It also marks the
 * page ready for MyWebViewHelp.callJs once loading finishes, and replaces some error pages with
 * about:blank. Each WebView callback exists in an older String form and a newer request-object
 * form, and both versions route to the same interceptor calls.
 */
package com.yx.sanhai.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        //页面加载完成才能和js进行交互
        MyWebViewHelp.isCanCallJs = true;

        System.out.println("onPageFinshed ，可以进行android与js的互调交互了");
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        System.out.println("onReceivedError");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true stops the WebView from navigating by itself. Navigation from links does
        // not go through MyWebViewHelp.loadUrl, so gameOrigin is not updated and pages on a
        // different origin fail isGamePage.
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Overload used before API 21, with the same behaviour.
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null response from the interceptor lets the WebView fetch the resource itself.
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        return response;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        return response;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        int code = errorResponse.getStatusCode();
        System.out.println("onReceivedHttpError code = " + code);
        // Only 404 and 500 blank the view; other HTTP statuses leave the page as it is.
        if (404 == code || 500 == code) {
            view.loadUrl("about:blank");// 避免出现默认的错误界面
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int code = error.getErrorCode();
        // Only host lookup, connect and timeout failures blank the view; other errors keep the
        // default error display.
        if (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT) {
            view.loadUrl("about:blank");// 避免出现默认的错误界面
        }
    }
}
