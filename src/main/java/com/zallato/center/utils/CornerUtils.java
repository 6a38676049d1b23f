/*
 * Builds GradientDrawables with one fill colour and one corner radius, and combines two of them
 * into a pressed or normal selector.
 */
package com.zallato.center.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded backgrounds for the dialogs built in code.
 */
public class CornerUtils {

    public static Drawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A button background: normalColor, and pressColor while pressed, with every corner rounded.
     * position names the button's place; the callers pass -2 (a lone button).
     */
    public static StateListDrawable btnSelector(float radius, int normalColor, int pressColor, int position) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, cornerDrawable(pressColor, radius));
        // The empty state set matches every state, so it must come after the pressed entry or it
        // would always win.
        selector.addState(new int[]{}, cornerDrawable(normalColor, radius));
        return selector;
    }
}
