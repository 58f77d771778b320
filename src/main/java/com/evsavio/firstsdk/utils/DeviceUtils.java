package com.evsavio.firstsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device that the SDK sends with its requests and uses for sizing.
 */
public class DeviceUtils {
    private static final String PREF_DEVICE_ID = "shared_pref_device_id";

    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's advertising id as this app may read it: the id kept for this device.
     */
    public static String getAdvertisingID(Context context) {
        return getUniqueDeviceID(context);
    }

    /**
     * The ANDROID_ID, or a random id made once and kept when the device gives none.
     */
    public static String getUniqueDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Preference.getString(context, PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Preference.save(context, PREF_DEVICE_ID, id);
        }
        return id;
    }
}
