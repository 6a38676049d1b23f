/*
 * Puts a three-dip progress line at the top of a WebView and drives it from the load progress the
 * WebView reports. Any value under 100 shows the line and sets its progress, and 100 hides it.
 * Only the Context constructor exists, so the view is built in code rather than inflated from a
 * layout.
 */
package com.zallato.center.widget;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zallato.center.utils.Utils;
import com.zallato.sdk.ui.LineProgressBar;

/**
 * WebView with a thin progress line across its top while a page loads. The line hides when the
 * page reaches 100 % and shows again on the next load. It installs its own WebChromeClient, so a
 * caller that sets another one loses the line.
 */
public class ProgressWebView extends WebView {

    private final LineProgressBar mProgressBar;

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context) {
        super(context);
        mProgressBar = new LineProgressBar(context);
        mProgressBar.setColor(Color.parseColor("#1E88E5"));
        // WebView lays its children out as an AbsoluteLayout: full width at (0, 0).
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 3), 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(GONE);
                } else {
                    mProgressBar.setVisibility(VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                // The super call keeps any base handling of progress after the line is updated.
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
