package com.ixronia.dmcen;

import android.content.Context;

import com.evsavio.firstsdk.notification.LibraryFirebaseMessagingService;

public class FCMMessagingService extends LibraryFirebaseMessagingService {

    /**
     * Gives the small notification icon by reusing the launcher mipmap.
     */
    @Override
    public int getDrawableSmall(Context context) {
        return R.mipmap.ic_launcher;
    }
}
