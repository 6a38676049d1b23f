// A small working replacement for the web cache library: the app-wide entry point that
// WebViewClient calls; it does nothing but load pages until init is called.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    /** Loads url in the WebView and remembers it as the page URL. */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
        remember(url);
    }

    /** Remembers the page URL and the user agent that later fetches send. */
    public void loadUrl(String url, String userAgent) {
        WebViewCacheInterceptor current = interceptor;
        if (current != null) {
            current.userAgent = userAgent;
        }
        remember(url);
    }

    /** Null (the WebView loads it itself) before init, for non-GET requests and uncached URLs. */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor current = interceptor;
        return current == null ? null : current.interceptRequest(url);
    }

    private void remember(String url) {
        WebViewCacheInterceptor current = interceptor;
        // Script calls (javascript:) run in the current page; they are not a new page URL.
        if (current != null && !url.startsWith("javascript:")) {
            current.pageUrl = url;
            current.log("page: " + url);
        }
    }
}
