/*
 * A mutable holder filled field by field through its setters before it is passed on. Only the user
 * name, token, uid and password have getters. Nickname, email, the two times, mobile and type can
 * be set but cannot be read back through this class.
 */
package com.zallato.center.bean;

/**
 * A logged-in account as LoginTask hands it to the LoginListener. type: 1 login, 2 register or
 * one-key register, 3 phone.
 */
public class ZallaToUserBean {

    private String userName;
    private String token;
    private String uid;
    private String nickname;
    private String email;
    private String activeTime;
    private String createdTime;
    private String mobile;
    private String password;
    /**
     * One of the codes listed in the class comment; it stays 0 until setType is called.
     */
    private int type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }
}
