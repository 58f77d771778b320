/*
 * Handles Firebase Cloud Messaging data messages in a fixed order. It saves a deep link, logs the
 * fields and pre-fetches any image with Glide. It then broadcasts locally, flags unread
 * notifications and records the numeric id before showing a notification and vibrating. Unlike the
 * other messaging service it keeps the id exactly as sent with no default, and it has no token
 * handling or static instance. All exceptions are printed and swallowed.
 */
package com.evsavio.firstsdk.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.NotificationUtils;
import com.evsavio.firstsdk.utils.Preference;
import com.evsavio.firstsdk.utils.Res;

import java.util.Map;

public class LibraryFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = LibraryFirebaseMessagingService.class.getSimpleName();

    /**
     * Icon resource id used by both notification builders; subclasses may override it to change
     * the small icon.
     */
    protected int getDrawableSmall(Context context) {
        return Res.drawableResource(context, R.drawable.transparent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Context context = getApplicationContext();
            Log.i(TAG, "onMessage: " + remoteMessage);
            // An empty data map means nothing below runs.
            if (remoteMessage.getData().size() > 0) {

                Map<String, String> data = remoteMessage.getData();
                String title = data.get("title");
                String message = data.get("body");
                // No default: without an id the broadcast carries a null id extra, and addNtf is
                // skipped because isEmpty(null) is true. setId then receives null.
                String id = data.get("id");
                String url = data.get("url");
                String timer = data.get("timer");
                String link = data.get("link");

                // link takes precedence: with both present only link is stored, and with url alone
                // url is stored and KEY_ENABLE_TITLE is set false.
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

                // Starts a 512 by 256 download into Glide's cache without waiting for it.
                if (url != null) {
                    Glide.with(context.getApplicationContext()).load(url).downloadOnly(512/*width*/, 256/*height*/);
                }


                // Receivers must register for INTENT_FILTER and read the body under the key
                // spelled mesage.
                Intent intent = new Intent(Constants.INTENT_FILTER);
                intent.putExtra("category", "gcm");
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("mesage", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                GameConfigManager.getInstance().setHasUnreadNotifications(true);


                // Catches every Exception, not only a bad number, so a failure inside addNtf still
                // lets the notification step run.
                try {
                    if (!TextUtils.isEmpty(id)) {
                        NotificationUtils.addNtf(context, Integer.parseInt(id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skipped only when both title and message are null or empty.
                if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {

                    // With a url the image notification is built; otherwise the plain one.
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

                    // A 30 ms pulse, only when a vibrator service is returned.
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
