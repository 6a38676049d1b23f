/*
 * Login callbacks with empty defaults; only success carries a user bean.
 */
package com.zallato.center.listener;

import com.zallato.center.bean.ZallaToUserBean;

public class LoginListener {
    public void onSuccess(ZallaToUserBean user) {
    }

    public void onFailure() {
    }

    public void onCancel() {
    }
}
