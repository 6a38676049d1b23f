/*
 * Builds a page in code: a dark title bar with the caller's title and a close text, above a
 * JavaScript-enabled ProgressWebView that fills the rest and loads the URL from the extras. Every
 * created page joins one static list shared by all instances and leaves it in onDestroy. That list
 * is what lets finishAll close every page at once.
 */
package com.zallato.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.center.utils.Utils;
import com.zallato.center.widget.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Account centre web page (forgot password, agreement, account, real-name, customer service and
 * pay pages). Extras: "url", "params" (appended to url as is: "?" or a query string starting with
 * "?"), "title" (shown in the title bar) and "url_type" (which page the caller opened; every page
 * loads the same way). The title bar's "关闭" finishes the page.
 */
public class H5WebViewActivity extends Activity {

    /** Pages currently open; finishAll closes them, for example on logout. */
    private static final List<H5WebViewActivity> sActivities = new ArrayList<>();

    /**
     * Built in onCreate and destroyed in onDestroy, so it is non-null for the page's whole life.
     */
    private ProgressWebView mWebView;

    /** Finishes every open page. */
    public static void finishAll() {
        // A copy, because each finished page removes itself from the list in onDestroy.
        for (H5WebViewActivity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android throws when a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sActivities.add(this);

        // 12 dp of padding in pixels for both title bar texts, e.g. 24 px at density 2.0 after
        // dip2px's rounding.
        int padding = Utils.dip2px(this, 12);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setBackgroundColor(Color.parseColor("#333333"));

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, so the title stays centred whatever width the close text
        // takes.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, titleParams);

        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(16);
        close.setGravity(Gravity.CENTER);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Full bar height, so the close text's tap area covers the bar's height at its right edge.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(close, closeParams);

        layout.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mWebView = new ProgressWebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the web view take all the height left under the title bar.
        layout.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
        mWebView.loadUrl(getIntent().getStringExtra("url") + getIntent().getStringExtra("params"));
    }

    @Override
    protected void onDestroy() {
        // Leaving the static list here keeps it from holding on to destroyed pages.
        sActivities.remove(this);
        // Releases the web view's resources before the Activity itself goes away.
        mWebView.destroy();
        super.onDestroy();
    }
}
