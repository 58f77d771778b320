package com.evsavio.firstsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds and posts the SDK's push notifications: title, message, small icon and id, on the SDK's
 * channel. Tapping one opens the main class given, else the app's launcher screen, with the link
 * and id as extras. Also keeps the ids of the notifications the server or a push announced.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "firstsdk_notifications";
    private static final String CHANNEL_NAME = "Notifications";
    private final Context context;
    private Class<?> mainClass;
    private String message;
    private String title;
    private String imageUrl;
    private String link;
    private String id;
    private int smallIcon;

    private NotificationUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationUtils getInstance(Context context) {
        return new NotificationUtils(context);
    }

    public NotificationUtils setMainClass(Class<?> mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public NotificationUtils setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotificationUtils setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationUtils setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public NotificationUtils setLink(String link) {
        this.link = link;
        return this;
    }

    public NotificationUtils setId(String id) {
        this.id = id;
        return this;
    }

    public NotificationUtils setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public void showNotification() {
        notify(builder().build());
    }

    /**
     * Loads the picture with Glide and shows it expanded; when it can't be loaded the plain
     * notification is shown. Loading waits for the picture, so from the main thread it runs on a
     * thread of its own.
     */
    public void showNotificationWithImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            showNotification();
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try {
                    picture = Glide.with(context).asBitmap().load(imageUrl).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NotificationCompat.Builder builder = builder();
                if (picture != null) {
                    builder.setLargeIcon(picture)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
                }
                NotificationUtils.this.notify(builder.build());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(show).start();
        } else {
            show.run();
        }
    }

    private NotificationCompat.Builder builder() {
        Intent intent = mainClass != null ? new Intent(context, mainClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("link", link);
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);
    }

    private void notify(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(notificationId(), notification);
    }

    /**
     * The numeric id as sent; an id that is no number still gets a notification of its own.
     */
    private int notificationId() {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return id == null ? 0 : id.hashCode();
        }
    }

    /**
     * Keeps the id among the announced notifications' ids.
     */
    public static void addNtf(Context context, int id) {
        Set<String> ids = Preference.getStringSet(context, Constants.SHARED_PREF_NOTIFICATONS, new HashSet<String>());
        ids.add(String.valueOf(id));
        Preference.save(context, Constants.SHARED_PREF_NOTIFICATONS, ids);
    }
}
