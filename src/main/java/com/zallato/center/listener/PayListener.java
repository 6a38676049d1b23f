package com.zallato.center.listener;

/**
 * Kept by ZallaToSDK.doPay for the centre's pay page.
 */
public class PayListener {
}
