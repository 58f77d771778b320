package com.evsavio.firstsdk.model;

/**
 * The SDK server's answer to a Zalo OAuth code check.
 */
public class ZaloResponse {
    private String data;

    public String getData() {
        return data;
    }
}
