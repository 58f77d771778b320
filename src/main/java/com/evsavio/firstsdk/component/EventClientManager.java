package com.evsavio.firstsdk.component;

import android.content.Context;
import android.util.Log;

import com.evsavio.firstsdk.api.GetInfoAfterAuthenTask;
import com.evsavio.firstsdk.api.SaveEventClientTask;
import com.evsavio.firstsdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work after a login: the user's info from the SDK server (kept in GameConfigManager with the
 * flags the task applies) and the login's client event.
 */
public class EventClientManager {
    private static final String TAG = "EventClientManager";
    private static EventClientManager INSTANCE;
    public static EventClientManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EventClientManager();
        }
        return INSTANCE;
    }

    /**
     * The after-login request carries the token that GameConfigManager holds (josinsingtc sets it
     * first); the event names the login and its token.
     */
    public void setMaxthoongbaos(String token) {
        new GetInfoAfterAuthenTask(new GetInfoAfterAuthenTask.Listener() {
            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "after-login info failed: " + throwable);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    GameConfigManager.getInstance().setUserInfo(userInfo);
                }
            }
        }).execute();
        try {
            JSONObject event = new JSONObject();
            event.put("event", "login");
            event.put("access_token", token);
            new SaveEventClientTask(event.toString()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
