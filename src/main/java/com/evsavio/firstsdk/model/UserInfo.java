/*
 * Parses the SDK server's login answer into a UserInfo, whose optional user holds an account id
 * and a username.
 */
package com.evsavio.firstsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the SDK server gives it after login.
 */
public class UserInfo {
    private User user;

    public static class User {
        private String accountId;
        private String username;

        public String getAccountId() {
            return accountId;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * Throws JSONException when json is not a JSON object; with no "user" object the user stays
     * null, and a missing field gives null rather than an empty string.
     */
    public static UserInfo parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        UserInfo userInfo = new UserInfo();
        JSONObject user = obj.optJSONObject("user");
        if (user != null) {
            userInfo.user = new User();
            userInfo.user.accountId = user.optString("account_id", null);
            userInfo.user.username = user.optString("username", null);
        }
        return userInfo;
    }

    public User getUser() {
        return user;
    }
}
