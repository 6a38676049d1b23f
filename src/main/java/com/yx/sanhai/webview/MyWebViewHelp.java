/*
 * Singleton that owns the one game WebView and the bridge state shared with the client classes.
 * initWebView must run first: it stores the WebView, creates MyJSInterface, and installs the
 * settings and both clients. After that, loadUrl records the game origin that MyWebChromeClient
 * checks. callJs also builds javascript: URLs that go through loadUrl, and it works only after
 * MyWebViewClient sets isCanCallJs. destoryWebView tears everything down and resets both flags.
 */
package com.yx.sanhai.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yx.sanhai.utils.MyDataCleanManager;

import java.lang.reflect.Method;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyWebViewHelp {
    @SuppressLint("StaticFieldLeak")
    private static MyWebViewHelp instance = new MyWebViewHelp();
    private MyJSInterface jsInterface;
    /**
     * Public and static because MyWebViewClient writes it and destoryWebView resets it.
     */
    public static Boolean isCanCallJs = false;
    private  Boolean isInit = false;
    private WebView webView;
    // 游戏页面的源（scheme://host:port），只有该源的页面可以调用桥接方法
    private String gameOrigin;
    private MyWebViewHelp(){
        
    }

    public static MyWebViewHelp getInstance(){
        return instance;
    }

    public void loadUrl(String url) {

        if(!isInit){
            System.err.println("MyWebViewHelp 未初始化...");
            return;
        }
        if (!url.startsWith("javascript:")) {
            gameOrigin = origin(url);
        }
        webView.loadUrl(url);
        // The cache interceptor is told about every URL, including javascript: calls, together
        // with the WebView's user agent.
        WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
    }

    public boolean isGamePage(String url) {
        // Ports count: a recorded origin with port 8080 does not match the same host without a
        // port. Before any non-javascript load, gameOrigin is null and every page is rejected.
        return gameOrigin != null && gameOrigin.equals(origin(url));
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        // The authority includes any port, and a missing scheme or authority turns into the text
        // "null".
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    //js方法名
    public void callJs(String methodName) {
        // Calls made before the first page finishes loading are dropped, not queued.
        if(!isCanCallJs){
            System.out.println("webview未完成加载...");
            return;
        }
        loadUrl("javascript:" + methodName + "()");
    }

    //js方法名，参数
    public void callJs(String methodName, String... params) {
        if(!isCanCallJs){
            System.out.println("webview未完成加载...");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled. For example, callJs("f", "a'b") loads javascript:f('a\'b'), and a null
        // parameter becomes the string 'null'.
        for (String param : params) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // 转义参数，使其只作为js字符串使用
            sb.append("'").append(String.valueOf(param).replace("\\", "\\\\").replace("'", "\\'")).append("'");
        }
        // This goes through loadUrl, so it also needs isInit and leaves gameOrigin unchanged.
        loadUrl("javascript:" + methodName + "(" + sb.toString() + ")");


    }



    public MyWebViewHelp initWebView(Activity context, WebView wv, Boolean isEnableDebug) {
        // webView must be assigned before initWebChromeClient, which reads the field rather than
        // the parameter.
        isInit = true;
        webView = wv;
        jsInterface = new MyJSInterface(context);
        initWebViewStyle(wv);
        disableAccessibility(context);
        //设置webview
        initSetting(context, wv);

        //设置WebViewClient
        initWebViewClient(wv);
        //设置ChromeClient
        initWebChromeClient();
        //开启webdebug
        initDebug(isEnableDebug);
        return this;
    }


    private void initWebViewStyle(WebView wv) {
        wv.setHorizontalScrollBarEnabled(false); //水平不显示
        wv.setVerticalScrollBarEnabled(false); //垂直不显示
        // The alpha is 0, so the background is fully transparent.
        wv.setBackgroundColor(Color.argb(0, 23, 23, 23));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting(Activity context, WebView wv) {
        WebSettings webSettings = wv.getSettings();
        //设置js交互
        webSettings.setJavaScriptEnabled(true);
        //是否加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //页面缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //优先级 HIGH(高), NORMAL(普通), LOW(低)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 移除searchBoxJavaBridge_和accessibility和accessibilityTraversal 3个对象从而不再扫描这3个对象
        wv.removeJavascriptInterface("searchBoxJavaBridge_");
        wv.removeJavascriptInterface("accessibility");
        wv.removeJavascriptInterface("accessibilityTraversal");
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);


        try {
            // Only logs the cache size; any failure is printed and initialization continues.
            System.out.println("getTotalCacheSize:" + MyDataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在API 17上通过反射关闭已开启的辅助功能
    private void disableAccessibility(Activity context) {
        // Runs only on API 17. It calls the manager's private setState through reflection, and any
        // failure is printed and ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context == null) return;
            try {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am == null) return;
                if (!am.isEnabled()) return;
                Method setState = am.getClass().getDeclaredMethod("setState", int.class);
                setState.setAccessible(true);
                setState.invoke(am, 0);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }


    private void initWebViewClient(WebView wv) {
        wv.setWebViewClient(new MyWebViewClient());
    }


    private void initDebug(Boolean isEnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled exists from API 19 and applies to all WebViews in the
            // app.
            WebView.setWebContentsDebuggingEnabled(isEnable);
        }
    }

    private void initWebChromeClient() {
        webView.setWebChromeClient(new MyWebChromeClient());
    }


    public void destoryWebView() {
        if (webView != null) {
            // Blank content is loaded and history cleared before the view is detached and
            // destroyed; destroy is the last call made on it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            // After the reset, loadUrl and callJs return early until initWebView is called again.
            isInit = false;
            isCanCallJs = false;
        }
    }

    /**
     * Null until initWebView runs, yet MyWebChromeClient calls canInvoke on it for every bridge
     * prompt.
     */
    public MyJSInterface getJsInterface() {
        return jsInterface;
    }

}
