/*
 * Builds a rounded panel with a message and an update button in code and shows it at the end of
 * the constructor, so creating one is enough to display it. The click listener captures
 * downloadUrl, so every press starts the viewer again with the same address.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.center.utils.CornerUtils;
import com.zallato.center.utils.Utils;

/**
 * Forced-update prompt. The constructor shows it; back and outside taps cannot close it, so the
 * game stays blocked. Its one button opens the download URL with ACTION_VIEW and leaves the
 * prompt in place.
 */
public class UpdateDialog extends BaseDialog {

    public UpdateDialog(Context context, final String downloadUrl) {
        super(context);
        // Both flags are needed: setCancelable(false) blocks the back key and
        // setCanceledOnTouchOutside(false) blocks outside taps.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int padding = Utils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(CornerUtils.cornerDrawable(Color.WHITE, Utils.dip2px(context, 8)));

        TextView message = new TextView(context);
        message.setText("发现新版本，请更新后继续游戏。");
        message.setTextColor(Color.parseColor("#333333"));
        message.setTextSize(16);
        message.setPadding(0, 0, 0, padding);
        layout.addView(message);

        Button update = new Button(context);
        update.setText("更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }
        });
        layout.addView(update);

        setContentView(layout);
        // show() runs last, after setContentView, so the panel is complete when it appears.
        show();
    }
}
