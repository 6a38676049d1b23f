/*
 * The constructor that runs decides isSuc. The seven-argument form marks success and fills the
 * ids, names, token, extension and suid. The empty form leaves userID at 0 and every String null,
 * so callers should check isSuc before reading the other fields.
 */
package com.zallato.sdk.verify;

/**
 * The auth server's answer to a login. The no-argument form is a failed verification.
 */
public class UToken {

    private boolean suc;
    /**
     * An int, which OrderTask turns into text for both the order form and its signature.
     */
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    private String suid;

    public UToken() {
        this.suc = false;
    }

    public UToken(int userID, String sdkUserID, String username, String sdkUsername, String token,
                  String extension, String suid) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.suid = suid;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getSuid() {
        return suid;
    }
}
