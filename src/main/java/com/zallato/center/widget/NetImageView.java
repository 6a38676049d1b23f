/*
 * Loads a bitmap from a URL into an ImageView. setImageURL records the URL as the latest one
 * wanted and starts a new thread that opens an HTTP connection and decodes the stream. It then
 * posts the bitmap back to the view's thread, where the bitmap is applied only if no later call
 * has changed the URL. Each call starts its own thread, and earlier downloads run on until they
 * finish.
 */
package com.zallato.center.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallato.center.utils.ZallaToLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows a picture from a URL. The download and decoding run on a worker thread;
 * the bitmap is set on the main thread.
 */
public class NetImageView extends ImageView {

    /** The URL asked for last; a download that finishes for an older URL is dropped. */
    private String mUrl;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty URL leaves the current image. A failed download is logged and changes nothing.
     */
    public void setImageURL(final String url) {
        // This is set before the empty check, so an empty URL also causes a download still running
        // for an older URL to be dropped when it finishes.
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream gives null for data it cannot decode, and that null still
                        // goes on to setImageBitmap.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // disconnect runs after the stream is closed, whether decoding worked or
                        // threw.
                        conn.disconnect();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled list row may have been given another gift meanwhile.
                            if (url.equals(mUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    ZallaToLogger.e("NetImageView load failed: " + url + " " + e.getMessage());
                }
            }
        }).start();
    }
}
