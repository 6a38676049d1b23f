/*
 * Holds one update check's answer. The seven-argument constructor sets every field once, and since
 * the fields are private with getters only, a bean does not change after it is built.
 */
package com.zallato.sdk.bean;

/**
 * The game update check's answer; the no-argument form means no update.
 */
public class PJVersionUpdateBean {

    private int state;
    private int isUpdate;
    private String downloadUrl;
    private int isForce;
    private String updateLog;
    private String gameVersion;
    private String sdkVersion;

    /**
     * Every int stays 0 and every String stays null here, so getIsUpdate and getIsForce both read
     * 0 and getDownloadUrl reads null.
     */
    public PJVersionUpdateBean() {
    }

    public PJVersionUpdateBean(int state, int isUpdate, String downloadUrl, int isForce, String updateLog,
                               String gameVersion, String sdkVersion) {
        this.state = state;
        this.isUpdate = isUpdate;
        this.downloadUrl = downloadUrl;
        this.isForce = isForce;
        this.updateLog = updateLog;
        this.gameVersion = gameVersion;
        this.sdkVersion = sdkVersion;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
