/*
 * Rotates a list of strings through one scrolling text line. setContentList shows entry 0 and,
 * when there are two or more entries, posts a Runnable on the view's handler. That Runnable
 * advances the shared index and reposts itself every five seconds.
 */
package com.zallato.center.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Single-line scrolling notice. setContentList shows the notices one at a time, switching to the
 * next every few seconds and starting over after the last.
 */
public class MarqueeTextView extends TextView {

    /** How long each notice stays, in milliseconds. */
    private static final long SWITCH_DELAY = 5000;

    private List<String> mContentList;
    private int mIndex;

    private final Runnable mSwitcher = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps back to the first entry; with three notices the index runs 0, 1, 2,
            // 0.
            mIndex = (mIndex + 1) % mContentList.size();
            setText(mContentList.get(mIndex));
            postDelayed(this, SWITCH_DELAY);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee scroll without end.
        setMarqueeRepeatLimit(-1);
        // A marquee only scrolls while the view is selected or focused.
        setSelected(true);
    }

    /**
     * Shows the first notice at once. The list is kept by reference; with more than one entry
     * the view switches on its own. A later call replaces the running rotation.
     */
    public void setContentList(List<String> contentList) {
        // Cancelling first keeps a rotation of the old list from running alongside the new one.
        removeCallbacks(mSwitcher);
        mContentList = contentList;
        mIndex = 0;
        if (!contentList.isEmpty()) {
            setText(contentList.get(0));
        }
        if (contentList.size() > 1) {
            postDelayed(mSwitcher, SWITCH_DELAY);
        }
    }
}
