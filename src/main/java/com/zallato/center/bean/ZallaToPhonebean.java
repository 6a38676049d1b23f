/*
 * Parses the answer once in the constructor and keeps it immutable. A missing smsLoginType reads
 * as 0, and a missing "data" object gives an empty mobile instead of a null DataBean.
 */
package com.zallato.center.bean;

import org.json.JSONObject;

/**
 * The SMS login answer for one account (smsLoginType 1 new, 2 existing).
 */
public class ZallaToPhonebean {

    private final int smsLoginType;
    private final DataBean data;

    public ZallaToPhonebean(JSONObject json) {
        smsLoginType = json.optInt("smsLoginType");
        JSONObject dataJson = json.optJSONObject("data");
        data = new DataBean(dataJson == null ? "" : dataJson.optString("mobile"));
    }

    public int getSmsLoginType() {
        return smsLoginType;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final String mobile;

        DataBean(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
