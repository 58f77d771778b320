package com.evsavio.firstsdk;

import android.app.Activity;
import android.content.Context;

/**
 * The SDK's entry points into the host app: its application context and the SDK screen that is
 * showing, which close() ends.
 */
public class Library {
    private static Library INSTANCE;
    public static Activity currentActivity;

    public static Library getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Library();
        }
        return INSTANCE;
    }

    /**
     * The running application, read from the process's ActivityThread (not kept, so a host that
     * starts a new application, as Robolectric does per test, is followed); else the SDK screen's.
     */
    public static Context getApplicationContext() {
        Context applicationContext = null;
        try {
            applicationContext = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (applicationContext == null && currentActivity != null) {
            applicationContext = currentActivity.getApplicationContext();
        }
        return applicationContext;
    }

    public void close() {
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }
    }
}
