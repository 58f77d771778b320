package com.evsavio.firstsdk.model;

import android.util.Base64;

import com.evsavio.firstsdk.utils.EncryptionUtils;
import com.google.gson.Gson;

/**
 * The SDK server's encoded answer {"data": ...}: Base64 of the Blowfish-encrypted JSON text.
 */
public class EncodedResponse {
    private String data;

    /**
     * Throws on a body that is not JSON.
     */
    public static EncodedResponse parse(String body) {
        return new Gson().fromJson(body, EncodedResponse.class);
    }

    /**
     * The decrypted text, or null when the answer has no data.
     */
    public String getDecodedData() {
        if (data == null) {
            return null;
        }
        return EncryptionUtils.decryptionDataBlowfish(Base64.decode(data, Base64.DEFAULT));
    }
}
