/*
 * Keeps at most one ConfigurableFloatView, created lazily by the getter from ZallaToSDK's context,
 * and forwards the binder calls to it. Every call except hideFloat builds the view first when
 * needed. onDestroy destroys the view and clears the field, so a later call would build a fresh
 * one.
 */
package com.zallato.center.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zallato.center.ZallaToSDK;
import com.zallato.center.widget.ConfigurableFloatView;

import java.util.List;

/**
 * Bound service that owns the floating ball. ZallaToSDK binds it at initialize and calls it
 * through the binder. The ball is built on first need with the host Activity, whose
 * WindowManager it is added to, so ZallaToSDK must be initialised by then.
 */
public class FloatViewService extends Service {

    /**
     * One binder for the service's whole life; every bind returns it.
     */
    private final FloatViewServiceBinder mBinder = new FloatViewServiceBinder();

    private ConfigurableFloatView mFloatView;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            // Gives bound clients this instance, so they call its methods directly in the same
            // process.
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private ConfigurableFloatView getFloatView() {
        if (mFloatView == null) {
            mFloatView = new ConfigurableFloatView(ZallaToSDK.getContext());
        }
        return mFloatView;
    }

    /** Shows the ball, adding it to the window on the first call. */
    public void showFloat() {
        getFloatView().show();
    }

    /** Hides the ball; nothing to do while it was never built. */
    public void hideFloat() {
        // Checks the field instead of the getter, so hiding never creates the view.
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    /** Rebuilds the menu from the cached float-menu configuration. */
    public void setView() {
        getFloatView().showFloat();
    }

    /** Sets each menu item's red dot, in menu order. */
    public void shows(List<Boolean> shows) {
        getFloatView().showPoint(shows);
    }

    @Override
    public void onDestroy() {
        if (mFloatView != null) {
            mFloatView.destroy();
            mFloatView = null;
        }
        super.onDestroy();
    }
}
