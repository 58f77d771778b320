package com.evsavio.firstsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token of a login as the SDK page hands it to josinsingtc: its "access_token" field.
 */
public class MAccessToken {
    private String token;

    /**
     * A payload that isn't JSON or has no "access_token" gives a null token.
     */
    public static MAccessToken parse(String params) {
        MAccessToken accessToken = new MAccessToken();
        try {
            accessToken.token = new JSONObject(params).optString("access_token", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    public String getToken() {
        return token;
    }
}
