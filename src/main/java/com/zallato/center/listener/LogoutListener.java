/*
 * A plain class whose onLogout does nothing unless a subclass overrides it.
 */
package com.zallato.center.listener;

/**
 * Told when the account centre logs the player out.
 */
public class LogoutListener {
    public void onLogout() {
    }
}
