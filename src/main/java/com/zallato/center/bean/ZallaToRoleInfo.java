/*
 * An immutable role record built by the caller from the game's values; isEmpty tells whether the
 * name and server needed to identify it are present.
 */
package com.zallato.center.bean;

import android.text.TextUtils;

/**
 * The role uploaded when the player enters the game.
 */
public class ZallaToRoleInfo {

    private final String roleName;
    private final int roleLevel;
    private final String roleServer;
    private final int roleMoney;

    public ZallaToRoleInfo(String roleName, int roleLevel, String roleServer, int roleMoney) {
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleServer = roleServer;
        this.roleMoney = roleMoney;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public int getRoleMoney() {
        return roleMoney;
    }

    /**
     * True without a role name or a server.
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" as empty but not blank text, so a name made of
        // spaces still counts as present.
        return TextUtils.isEmpty(roleName) || TextUtils.isEmpty(roleServer);
    }
}
