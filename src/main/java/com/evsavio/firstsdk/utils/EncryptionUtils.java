package com.evsavio.firstsdk.utils;

import android.content.Context;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.component.GameConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the SDK server's answers (Blowfish with the app's secret key) and signs requests with
 * the time, the app key and the secret key.
 */
public class EncryptionUtils {
    private static final String META_SECRET_KEY = "com.evsavio.firstsdk.SECRET_KEY";

    public static String decryptionDataBlowfish(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getSecretKey(Library.getApplicationContext()).getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSignedString(Context context) {
        return getSignedString(context, "");
    }

    /**
     * The time in seconds, a dot, then the MD5 of the app key, that time, the account id and the
     * secret key.
     */
    public static String getSignedString(Context context, String accountId) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String appKey = GameConfigManager.getInstance().getAppKey(context);
        return time + "." + md5(appKey + time + (accountId == null ? "" : accountId) + getSecretKey(context));
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        return hex("MD5", text);
    }

    private static String getSecretKey(Context context) {
        return Utils.getMetaData(context, META_SECRET_KEY);
    }
}
