/*
 * Turns incoming Firebase Cloud Messaging data messages into several effects: saved deep-link
 * preferences, an in-process local broadcast, an unread-notifications flag and a tracked numeric
 * id. When a title or body is present it also shows a system notification and vibrates briefly.
 * The class also forwards a registration token to AppsFlyer uninstall tracking, a local preference
 * and a background RegisterTokenAndTask. Firebase calls onMessageReceived on its own service
 * object, while getInstance hands out a separate, lazily built static object for
 * sendRegistrationToServer; the two share nothing but TAG. Every failure is caught and only
 * printed, so nothing reaches the caller.
 */
package com.evsavio.firstsdk.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.api.RegisterTokenAndTask;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.NotificationUtils;
import com.evsavio.firstsdk.utils.Preference;
import com.evsavio.firstsdk.utils.Res;

import java.util.Map;

public class LibraryFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Filled on the first getInstance call and returned unchanged on every later call.
     */
    private static LibraryFirebaseInstanceIDService INSTANCE;
    private String TAG = LibraryFirebaseInstanceIDService.class.getSimpleName();

    public static LibraryFirebaseInstanceIDService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LibraryFirebaseInstanceIDService();
        }
        return INSTANCE;
    }

    /**
     * Small icon resource id given to both notification builders below; being protected, a
     * subclass can override it to supply a different drawable.
     */
    protected int getDrawableSmall(Context context) {
        return Res.drawableResource(context, R.drawable.transparent);
    }

    /**
     * Hands the token to AppsFlyer and saves it under SAVE_FCM_KEY whether or not it is empty. It
     * reaches the server through RegisterTokenAndTask only when it is non-null and non-empty. Any
     * exception is printed and swallowed, so the caller gets no failure signal.
     */
    public void sendRegistrationToServer(String userId, String token) {
        try {
            Log.d(TAG, "sendToken/RegId to server: " + token);
            AppsFlyerLib.getInstance().updateServerUninstallToken(Library.getApplicationContext(), token);
            Preference.save(Library.getApplicationContext(), Constants.SAVE_FCM_KEY, token);

            if (!TextUtils.isEmpty(token)) {
                Log.i(TAG, "sendToken/RegId to server:");
                // execute() starts the task and returns at once; this method does not wait for the
                // server reply.
                new RegisterTokenAndTask(token).execute();
                Log.d(TAG, "userId: " + userId);
            }
            AppsFlyerLib.getInstance().updateServerUninstallToken(Library.getApplicationContext(), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Context context = getApplicationContext();
            Log.i(TAG, "onMessage: " + remoteMessage);
            // A message whose data map is empty is ignored here entirely, with no broadcast, flag
            // or notification.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                String title = data.get("title");
                String message = data.get("body");
                String sentId = data.get("id");
                String url = data.get("url");
                String timer = data.get("timer");
                String link = data.get("link");

                // A missing id becomes 1001, so later steps always have a parseable value; for
                // example, a payload without id is tracked and shown as 1001.
                String id = sentId == null ? "1001" : sentId;

                // link takes precedence over url. When both are sent, only link is saved as
                // DEEPLINK and KEY_ENABLE_TITLE is left as it was. When only url is sent, url
                // becomes the deep link and KEY_ENABLE_TITLE is set false.
                if (link!=null){
                    Preference.save(context, Constants.DEEPLINK, link);

                } else if (url!=null) {
                    Preference.save(context, Constants.DEEPLINK, url);
                    Preference.save(context, MobileActivity.KEY_ENABLE_TITLE, false);
                }

                Log.i(TAG, "id: " + id);
                Log.i(TAG, "title: " + title);
                Log.i(TAG, "message: " + message);
                Log.i(TAG, "url: " + url);
                Log.i(TAG, "timer: " + timer);

                // Downloads the image into Glide's cache at 512 by 256 without waiting, so the
                // image notification below may find it already fetched.
                if (url != null) {
                    Glide.with(context.getApplicationContext()).load(url).downloadOnly(512/*width*/, 256/*height*/);
                }

                // Only receivers registered in this process for INTENT_FILTER get this. The body
                // travels under the key spelled mesage, so receivers must read that exact key.
                Intent intent = new Intent(Constants.INTENT_FILTER);
                intent.putExtra("category", "gcm");
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("mesage", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                GameConfigManager.getInstance().setHasUnreadNotifications(true);

                // A non-numeric id such as abc makes parseInt throw; catching it here still lets
                // the notification below be shown.
                try {
                    if (!TextUtils.isEmpty(id)) {
                        NotificationUtils.addNtf(context, Integer.parseInt(id));
                    }
                } catch (NumberFormatException e0) {
                    e0.printStackTrace();
                }

                // Runs when at least one of title or message is non-empty; a payload with neither
                // only updates state and broadcasts.
                if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {

                    // A present url selects the image notification; otherwise the plain one is
                    // used, and both carry the same link and id.
                    if (url != null) {
                        NotificationUtils.getInstance(context)
                                .setMainClass(null)
                                .setMessage(message)
                                .setTitle(title)
                                .setImageUrl(url)
                                .setLink(link)
                                .setId(id)
                                .setSmallIcon(getDrawableSmall(context))
                                .showNotificationWithImage();
                    } else {
                        NotificationUtils.getInstance(context)
                                .setMainClass(null)
                                .setMessage(message)
                                .setTitle(title)
                                .setLink(link)
                                .setId(id)
                                .setSmallIcon(getDrawableSmall(context))
                                .showNotification();
                    }

                    // A 30 ms pulse, skipped when no vibrator service is returned.
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(30);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
