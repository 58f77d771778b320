package com.evsavio.firstsdk.utils;

import android.app.Activity;

public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        return false;
    }

    public static void requestPermission(Activity activity, String permission) {
    }
}
