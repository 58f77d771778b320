package com.evsavio.firstsdk.component;

import android.content.Context;

public class EventClientManager {
    private static EventClientManager INSTANCE;
    private final Context context;

    private EventClientManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EventClientManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EventClientManager(context);
        }
        return INSTANCE;
    }

    public void setMaxthoongbaos(String token) {
    }
}
