package com.evsavio.firstsdk.model;

public class MAccessToken {
    private String token;

    public static MAccessToken parse(String params) {
        return new MAccessToken();
    }

    public String getToken() {
        return token;
    }
}
