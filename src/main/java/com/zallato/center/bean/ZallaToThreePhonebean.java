/*
 * Parses the multi-account answer once in the constructor into a message and a DataBean whose
 * users list keeps the array's order. A missing "data" or "users" gives an empty list, never null,
 * so callers can iterate without checks.
 */
package com.zallato.center.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS login answer when the mobile has several accounts (smsLoginType 3): the accounts to
 * choose from.
 */
public class ZallaToThreePhonebean {

    private final String msg;
    private final DataBean data;

    public ZallaToThreePhonebean(JSONObject json) {
        msg = json.optString("msg");
        data = new DataBean();
        JSONObject dataJson = json.optJSONObject("data");
        JSONArray users = dataJson == null ? null : dataJson.optJSONArray("users");
        // The null test sits in the loop condition, so an absent array simply runs zero times.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // Entries that are not objects are skipped; a missing userId reads as 0 and missing
            // texts read as "".
            if (user != null) {
                data.users.add(new DataBean.UsersBean(user.optInt("userId"), user.optString("userName"),
                        user.optString("lastLoginTime")));
            }
        }
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final List<UsersBean> users = new ArrayList<UsersBean>();

        public List<UsersBean> getUsers() {
            // Returns the list itself, so a caller's changes show in the bean.
            return users;
        }

        public static class UsersBean {
            private final int userId;
            private final String userName;
            private final String lastLoginTime;

            UsersBean(int userId, String userName, String lastLoginTime) {
                this.userId = userId;
                this.userName = userName;
                this.lastLoginTime = lastLoginTime;
            }

            public int getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public String getLastLoginTime() {
                return lastLoginTime;
            }
        }
    }
}
