/*
 * Builds its whole view in code in the constructor: a rounded white row with a spinner and the
 * text, set as the content of the transparent BaseDialog window. Only outside taps are blocked.
 * setCancelable is not called here, so the back key can still cancel it.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallato.center.utils.CornerUtils;
import com.zallato.center.utils.Utils;

/**
 * The "登录中..." progress dialog shown while a login request runs. A tap outside does not close
 * it; the request's end does, through BaseDialog.dismissProgressDialog.
 */
public class LoginingDialog extends BaseDialog {

    public LoginingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);

        int padding = Utils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(CornerUtils.cornerDrawable(Color.WHITE, Utils.dip2px(context, 8)));

        layout.addView(new ProgressBar(context));

        TextView text = new TextView(context);
        text.setText("登录中...");
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(16);
        // Left padding only, to space the text from the spinner; the row's own padding frames the
        // rest.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        setContentView(layout);
    }
}
