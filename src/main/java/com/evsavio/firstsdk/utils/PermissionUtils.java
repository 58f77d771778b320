package com.evsavio.firstsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsavio.firstsdk.Library;

/**
 * Runtime permission checks and requests for the SDK's commands.
 */
public class PermissionUtils {
    /**
     * Request code of the permission dialog; the commands ask again on the page's next call.
     */
    private static final int REQUEST_CODE_PERMISSION = 20003;

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(Library.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_PERMISSION);
    }
}
