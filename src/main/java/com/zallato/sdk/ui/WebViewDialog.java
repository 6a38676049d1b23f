/*
 * Shows a URL inside a dialog with a centred title, a close button, a thin progress line and a web
 * view. The constructor builds the views first and then configures the web view and starts the
 * load. A WebChromeClient feeds load progress into the LineProgressBar. dismiss destroys the web
 * view, clears the field, and calls into PayOrderTast on every close.
 */
package com.zallato.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.sdk.pay.PayOrderTast;

/**
 * 浏览器
 */
public class WebViewDialog extends Dialog {

    private WebView mWebView;

    private String mainUrl;

    private LineProgressBar linePB;

    public WebViewDialog(Context context, String title, String url) {
        super(context);
        this.mainUrl = url;
        // setContentViews creates mWebView and linePB, so it must precede initWebView, which
        // configures both and starts loading mainUrl.
        setContentViews(context, title);
        initWebView(context);
    }

    private void setContentViews(Context context, String title) {
        // Window features must be requested before setContentView, which this method calls at its
        // end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题显示
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 设置背景透明

        /** content */
        LinearLayout layout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        /** titleLayout */
        RelativeLayout titleLayout = new RelativeLayout(context);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        /** titleTV */
        TextView titleTV = new TextView(context);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTV.setLayoutParams(tParams);
        titleTV.setText(title);
        titleTV.setTextSize(16);
        titleLayout.addView(titleTV);

        /** btnBack */
        ImageButton btnBack = new ImageButton(context);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnBack.setLayoutParams(btnParams);
        btnBack.setBackgroundColor(Color.TRANSPARENT);
        btnBack.setImageResource(android.R.drawable.ic_delete);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleLayout.addView(btnBack);
        layout.addView(titleLayout);

        /** linePB */
        linePB = new LineProgressBar(context);
        // The progress line is 5 raw pixels tall and spans the dialog's width.
        linePB.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                5));
        linePB.setColor(Color.parseColor("#E90450"));
        // Starts empty; setProgress throws for negative values, so 0 is the lowest valid start.
        linePB.setProgress(0);
        layout.addView(linePB);

        /** webViewLayout */
        RelativeLayout webvLayout = new RelativeLayout(context);
        webvLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        /** mWebView */
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webvLayout.addView(mWebView);
        layout.addView(webvLayout);

        // Fixes the content at 1000 by 820 pixels regardless of screen size or density.
        setContentView(layout,
                new ViewGroup.LayoutParams(1000, 820));
        // Touches outside do not close the dialog; only the close button or the back key does.
        setCanceledOnTouchOutside(false);

    }

    private void initWebView(Context context) {
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);// 适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);// 适应屏幕
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setVerticalScrollBarEnabled(false); // 去掉右边滚动条
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止页面显示阴影边界

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Wallet scheme links go to the installed app, with a toast if none can open them.
                // Every other URL loads in this view, and returning true in both cases means the
                // WebView never navigates on its own.
                if (url.startsWith("weixin:") || url.startsWith("alipays://platformapi")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "请先安装客户端后再支付！", Toast.LENGTH_LONG).show();
                    }
                } else
                    view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100 and maps straight onto the bar's percentage, e.g. 60
                // fills 60% of the width. setProgress uses postInvalidate, which may be called off
                // the UI thread.
                linePB.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });

        mWebView.loadUrl(mainUrl);
    }

    @Override
    public void dismiss() {
        // Loading an empty page stops the current content, and the view is detached from its
        // parent before destroy(). Nulling the field makes a second dismiss skip this teardown.
        super.dismiss();
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.removeAllViews();
            if ((ViewGroup) mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }

            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        PayOrderTast.getInstance().getIPayStateCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and only dismisses when none is left; the key still
        // passes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

}
