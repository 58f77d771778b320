/*
 * Wraps the SDK's AppsFlyer calls: one lazily created shared instance reads this install's
 * AppsFlyer id and logs events, each method building its own value map and handing it, with the
 * context, to AppsFlyerLib's logEvent.
 */
package com.evsavio.firstsdk.utils;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's AppsFlyer calls: this install's AppsFlyer id and the login, register and web events.
 */
public class LibraryAppsFlyerUtil {
    private static LibraryAppsFlyerUtil INSTANCE;

    public static LibraryAppsFlyerUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LibraryAppsFlyerUtil();
        }
        return INSTANCE;
    }

    /**
     * Never null, so it can go out as a header value.
     */
    public String getAppsflyerId(Context context) {
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        return id == null ? "" : id;
    }

    /**
     * Passes the caller's event name and values through unchanged, unlike the methods below, which
     * fix the event type.
     */
    public void trackLoginClick(Context context, String eventName, HashMap<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    /**
     * Logs AppsFlyer's standard login event with the type under the registration-method parameter,
     * the same key trackRegisterSuccess uses.
     */
    public void trackLoginSuccessFromWeb(Context context, String type) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REGISTRATION_METHOD, type);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, values);
    }

    public void trackRegisterSuccess(Context context, String type) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REGISTRATION_METHOD, type);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, values);
    }

    /**
     * The label becomes the event name itself, and name goes out under a plain "name" key rather
     * than an AppsFlyer parameter constant.
     */
    public void trackPayment_RegisterClick(Context context, String label, String name) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        AppsFlyerLib.getInstance().logEvent(context, label, values);
    }
}
