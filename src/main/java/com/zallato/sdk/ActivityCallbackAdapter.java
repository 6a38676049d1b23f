/*
 * Lists the host Activity's lifecycle and result callbacks as no-op methods. An instance
 * registered through ZallaToFuseSDK.setActivityCallback receives each call that the same-named
 * ZallaToFuseSDK method forwards, so a subclass overrides only the calls it needs.
 */
package com.zallato.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host Activity's lifecycle as ZallaToFuseSDK passes it on; every call is empty by default.
 */
public class ActivityCallbackAdapter {

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed() {
    }
}
