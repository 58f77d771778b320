package com.evsavio.firstsdk.model;

/**
 * The SDK server's answer to a Facebook upgrade.
 */
public class LoginResponse {
    private String status;
    private String message;
    private String data;
}
