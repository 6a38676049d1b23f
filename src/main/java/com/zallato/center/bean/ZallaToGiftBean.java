/*
 * Holds one gift parsed from a JSON object. The constructor reads every field with optString, so a
 * missing key becomes an empty string instead of an exception. Everything is read-only after
 * parsing except the remaining count and the isLost state, which callers can update in place.
 */
package com.zallato.center.bean;

import org.json.JSONObject;

/**
 * A gift of the gift lists. isLost: "0" none left, "1" claimable, "2" expired, "3" claimed.
 */
public class ZallaToGiftBean {

    private final String giftId;
    private final String giftName;
    private final String giftImg;
    private final String endTime;
    private final String description;
    private final String getDesc;
    private final String giftCode;
    /**
     * Remaining count as the server's text; it can be changed through setSurOpenTotal.
     */
    private String surOpenTotal;
    /**
     * One of the codes listed in the class comment, kept as text, so compare it with "1", not with
     * the number 1.
     */
    private String isLost;

    public ZallaToGiftBean(JSONObject json) {
        giftId = json.optString("giftId");
        giftName = json.optString("giftName");
        giftImg = json.optString("giftImg");
        endTime = json.optString("endTime");
        description = json.optString("description");
        getDesc = json.optString("getDesc");
        giftCode = json.optString("giftCode");
        surOpenTotal = json.optString("surOpenTotal");
        isLost = json.optString("isLost");
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public String getGetDesc() {
        return getDesc;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getSurOpenTotal() {
        return surOpenTotal;
    }

    public void setSurOpenTotal(String surOpenTotal) {
        this.surOpenTotal = surOpenTotal;
    }

    public String getIsLost() {
        return isLost;
    }

    public void setIsLost(String isLost) {
        this.isLost = isLost;
    }
}
