/*
 * Mutable bean holding one role report for a user plugin's submitExtraData. It carries the event
 * type, the server, the role, money and game names, and a timestamp fixed when the object is
 * built.
 */
package com.zallato.sdk;

/**
 * Role data the game reports. dataType: 1 select server, 2 create role, 3 enter game, 4 level up,
 * 5 exit game.
 */
public class UserExtraData {

    /**
     * dataType stays 0, which is none of the listed report types, until it is set.
     */
    private int dataType;
    /**
     * serverID is an int here, while SSFusePayParams holds its server id as a String.
     */
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel is held as text, not as a number.
     */
    private String roleLevel;
    private int moneyNum;
    private String roleGameName;
    private String others;
    private String gameName;
    /** When this data was made, in seconds; the role's creation time for a create-role report. */
    private long mroleCTime = System.currentTimeMillis() / 1000;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getRoleGameName() {
        return roleGameName;
    }

    public void setRoleGameName(String roleGameName) {
        this.roleGameName = roleGameName;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getMroleCTime() {
        return mroleCTime;
    }
}
