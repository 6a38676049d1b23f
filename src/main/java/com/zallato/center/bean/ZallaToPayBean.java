package com.zallato.center.bean;

/**
 * A payment handed to ZallaToSDK.doPay; the centre's pay page takes its details itself.
 */
public class ZallaToPayBean {
}
