package com.ixronia.dmcen;

import android.content.Context;

import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.notification.LibraryFirebaseInstanceIDService;
import com.evsavio.firstsdk.notification.LibraryFirebaseMessagingService;

public class FCMMessagingService extends LibraryFirebaseMessagingService {

    /**
     * Gives the small notification icon by reusing the launcher mipmap.
     */
    @Override
    public int getDrawableSmall(Context context) {
        return R.mipmap.ic_launcher;
    }

    /**
     * Hands Firebase's new or refreshed token to the SDK, with the logged-in account id, or null
     * before a login.
     */
    @Override
    public void onNewToken(String token) {
        UserInfo userInfo = GameConfigManager.getInstance().getUserInfo();
        String userId = userInfo == null || userInfo.getUser() == null ? null : userInfo.getUser().getAccountId();
        LibraryFirebaseInstanceIDService.getInstance().sendRegistrationToServer(userId, token);
    }
}
