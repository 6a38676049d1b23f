package com.zallato.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.pay.PayOrderTast;
import com.zallato.sdk.utils.phone.PhoneWindowManagerUtils;
import com.zallato.center.widget.ProgressWebView;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends Activity implements View.OnClickListener {

    ProgressWebView pWebView;
    /**
     * Shows and hides the loading dialog; initWebView creates a new one on every call, so
     * onRestart replaces it.
     */
    BaseFunction baseFunction;
    private LinearLayout layout;
    // One timer for the page-load timeouts, cancelled when the activity is destroyed.
    private final Timer timer = new Timer();

    /**
     * MSDK支付模式
     */
    public final static int OPEN_TYPE_MSDK = 10001;

    /**
     * 其它支付
     */
    public final static int OPEN_TYPE_OTHERS = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // pWebView must exist before setContentViews, which adds it to the layout and then resizes
        // it; initWebView and loadForURL then configure and load that same instance.
        pWebView = new ProgressWebView(this);
        setContentViews();
        initWebView();
        loadForURL();
    }

    /**
     * Builds the vertical root: a title bar holding a right-aligned back button, then the web view
     * below it. onRestart calls this again after removeAllViews, so each call creates a fresh
     * title bar but reuses pWebView.
     */
    private void setContentViews(){
        layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);

        // 设置标题栏控件
        RelativeLayout relativeTitle = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams relativeParamsTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout layoutBtnBack = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams paramsBtnBack = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置返回游戏按钮
        Button btnBack = new Button(getApplicationContext());
        btnBack.setText("\t返回游戏\t");
        btnBack.setTextSize(16);
        btnBack.setTextColor(Color.WHITE);
        btnBack.setOnClickListener(this);
        btnBack.setBackgroundColor(Color.parseColor("#999999"));
        btnBack.setId(38);

        // setMargins takes raw pixels, so the button's spacing does not scale with screen density.
        paramsBtnBack.setMargins(5, 5, 5, 5);
        paramsBtnBack.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layoutBtnBack.setLayoutParams(paramsBtnBack);
        layoutBtnBack.addView(btnBack);

        // 设置总标题栏
        relativeTitle.setLayoutParams(relativeParamsTitle);
        relativeTitle.setBackgroundColor(Color.parseColor("#666666"));
        relativeTitle.addView(layoutBtnBack);
        layout.addView(relativeTitle);
        // A view can have only one parent; on onRestart, layout.removeAllViews has already
        // detached pWebView, so adding it again here does not throw.
        layout.addView(pWebView);

        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);
        // Must run after addView: LinearLayout.addView gives pWebView LinearLayout.LayoutParams,
        // which editWebViewHeight reads and casts.
        editWebViewHeight();
    }

    /**
     * 修改WebView高度
     */
    private void editWebViewHeight() {
        // Fallback height in pixels, kept when the window height lookup below throws.
        int height = 25;
        try {
            SSFuseLogger.getInstance().setTesting(4086, 1,
                    "context----------->" + ZallaToFuseSDK.getInstance().getContext());
            // The height comes from the SDK's stored context rather than this activity, so it
            // reflects whatever window that context measures.
            height =
                    PhoneWindowManagerUtils.getInstance(ZallaToFuseSDK.getInstance().getContext())
                            .getWindowHeight();
        } catch (Exception e) {
            e.printStackTrace();
            SSFuseLogger.getInstance().setTesting(4086, 1,
                    "message----------->" + e.getMessage());
        }
        SSFuseLogger.getInstance().setTesting(4086, 1,
                "height----------->" + height);
        LinearLayout.LayoutParams _webViewParams =
                (android.widget.LinearLayout.LayoutParams) pWebView.getLayoutParams();
        // Replaces the height the layout assigned with a fixed pixel height, placing the web view
        // under the title bar at that exact size.
        _webViewParams.height = height;
        pWebView.setLayoutParams(_webViewParams);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        // Lets page media start without a user tap, and setTextZoom(100) ignores the system font
        // scale for page text.
        pWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        pWebView.getSettings().setTextZoom(100);
        pWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        pWebView.getSettings().setBuiltInZoomControls(true);
        pWebView.getSettings().setJavaScriptEnabled(true);
        pWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        pWebView.getSettings().setUseWideViewPort(true);// 适应屏幕
        pWebView.getSettings().setLoadWithOverviewMode(true);// 适应屏幕
        pWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        pWebView.setVerticalScrollBarEnabled(false); // 去掉右边滚动条
        pWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口
        pWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Pages that use localStorage or sessionStorage need DOM storage enabled.
        pWebView.getSettings().setDomStorageEnabled(true);
        // Any download link is opened with ACTION_VIEW by whatever app handles the URL; if none
        // does, the exception is caught and the tap has no effect.
        pWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Exposes the bridge to page scripts as window.Javascript, so a page calls
        // Javascript.back2Game() to close. The stored context is the SDK's, and back2Game does
        // nothing when it is null.
        pWebView.addJavascriptInterface(new JavascriptInterface(ZallaToFuseSDK.getInstance().getContext()), "Javascript");

        // Density picks the default zoom: high-density screens get FAR, medium get MEDIUM, and
        // every other density falls to CLOSE.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) { // 高分辨率
            pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) { // 低分辨率
            pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        SSFuseLogger.getInstance().setTesting(4086, 2, "-------------new BaseFunction()--------------");
        // Created before the client below is installed so that the page callbacks find a non-null
        // baseFunction.
        baseFunction = new BaseFunction();
        pWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SSFuseLogger.getInstance().d("代理支付的地址是 ： " + url);
                // Wallet scheme links go to the installed app. If startActivity throws because no
                // app handles the scheme, a toast asks the user to install the client. Returning
                // true stops the WebView from trying to load the scheme itself.
                if (url.startsWith("weixin:") || url.startsWith("alipays://platformapi")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WebViewActivity.this, "请先安装客户端后再支付！", Toast.LENGTH_LONG).show();
                    }
                    return true;
                } 
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Wrapped so that a failure while hiding the dialog cannot escape the WebView
                    // callback.
                    baseFunction.hideProgressDialog(WebViewActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    super.onPageStarted(view, url, favicon);
                    // Every page start shows the dialog and queues a hide 6000 ms later on the
                    // timer's own thread, so the dialog goes away even if onPageFinished never
                    // arrives. Each redirect adds another task to the same timer.
                    baseFunction.showProgressDialog(WebViewActivity.this, "努力加载中…"); // 跳转地址加载地址进度框
                    timer.schedule(new TimerTask() {
                        public void run() {
                            baseFunction.hideProgressDialog(WebViewActivity.this);
                        }
                    }, 6000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止页面显示阴影边界

    }

    /**
     * 设置网页地址
     */
    private void loadForURL() {
        // Only OPEN_TYPE_MSDK loads a page, with surrounding whitespace trimmed from the URL. A
        // missing "type" extra reads as 0 and takes the toast branch.
        if (getIntentTYPEData() == OPEN_TYPE_MSDK) {
            pWebView.loadUrl(getIntentURLData().trim());
        } else if (getIntentTYPEData() == OPEN_TYPE_OTHERS) {
        } else {
            Toast.makeText(getApplicationContext(), "提示：支付出错,请及时联系相关客服人员", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 获取地址参数
     */
    private String getIntentURLData() {
        return getIntent().getStringExtra("urlMSDK");
    }

    /**
     * 获取打开类型参数
     */
    private Integer getIntentTYPEData() {
        // The default 0 is boxed into an Integer; comparing it with the int constants above
        // unboxes it, so the checks compare values rather than references.
        return getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards any pending hide tasks so none run after the activity is gone.
        timer.cancel();
        PayOrderTast.getInstance().getIPayStateCallback();
        // Runs on every destroy, whether the activity closed by the back key, the title button or
        // the page bridge.
        ZallaToFuseSDK.getInstance().onResult(31,"关闭支付页面");
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onDestroy()--------------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PayOrderTast.getInstance().getIPayStateCallback();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onNewIntent()--------------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onPause()--------------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onRestart()--------------");
        // Tears down and rebuilds everything when the activity returns from stopped. The views are
        // detached, the title bar is recreated, and the web view gets new clients, a new
        // BaseFunction and a new bridge. The URL then loads again from the start, so the page
        // restarts rather than resuming.
        layout.removeAllViews();
        setContentViews();
        initWebView();
        loadForURL();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onResume()--------------");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onSaveInstanceState()--------------");
    }

    @Override
    protected void onStart() {
        super.onStart();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onStart()--------------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SSFuseLogger.getInstance().setTesting(4086, 2,
                "-------------WebView onStop()--------------");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when there is none left does it finish, and the
        // key still passes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && pWebView.canGoBack()) {
            pWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayOrderTast.getInstance().getIPayStateCallback();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button registers this listener, so any click here closes the
        // page.
        PayOrderTast.getInstance().getIPayStateCallback();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String respCode = data.getExtras().getString("resultCode");
        if (!TextUtils.isEmpty(respCode)) {
            if (respCode.equalsIgnoreCase("success")) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Only methods marked with the WebView annotation are callable from page JavaScript. Bridge
     * calls arrive off the UI thread, so back2Game posts its work to the UI thread before
     * finishing.
     */
    public class JavascriptInterface {
        private Activity context;

        public JavascriptInterface(Activity context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void back2Game() {
            if (context != null) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // finish() here belongs to the enclosing WebViewActivity, not to the
                        // stored context that runOnUiThread was called on.
                        finish();
                    }

                });
            }
        }
    }
}
