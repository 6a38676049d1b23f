/*
 * Plain holder with public fields that callers fill and read directly.
 */
package com.zallato.center.bean;

/**
 * A notice from the login answer: its id, start time and the menu (nav id) it belongs to.
 */
public class ZallaToNoticeBean {
    public String id;
    public String time;
    public String navId;
}
