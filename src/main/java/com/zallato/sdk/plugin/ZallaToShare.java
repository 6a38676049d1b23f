/*
 * share reads the SDK's current Activity and builds an ACTION_SEND text intent, with the title as
 * subject and the content and url as text. It checks that some activity can take the intent before
 * opening a chooser titled with the same title.
 */
package com.zallato.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.zallato.sdk.ShareParams;
import com.zallato.sdk.ZallaToFuseSDK;

/**
 * Shares through the system share sheet: code 23 when the sheet opened, 24 when no app can share.
 */
public class ZallaToShare {

    private static ZallaToShare instance = new ZallaToShare();

    private ZallaToShare() {
    }

    public static ZallaToShare getInstance() {
        return instance;
    }

    public void share(ShareParams params) {
        Activity activity = ZallaToFuseSDK.getInstance().getContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        // The content and url are joined by one space. A null part becomes the text "null" through
        // string concatenation, so content "Come play" with url null gives "Come play null".
        send.putExtra(Intent.EXTRA_TEXT, params.getContent() + " " + params.getUrl());
        // Without this check, startActivity would throw when no app accepts text/plain
        // ACTION_SEND.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            ZallaToFuseSDK.getInstance().onResult(24, "no app can share");
            return;
        }
        // Code 23 is reported after the chooser starts, so it means the sheet opened, not that
        // anything was shared.
        activity.startActivity(Intent.createChooser(send, params.getTitle()));
        ZallaToFuseSDK.getInstance().onResult(23, "share opened");
    }
}
