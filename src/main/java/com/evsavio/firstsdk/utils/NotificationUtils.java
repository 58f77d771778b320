package com.evsavio.firstsdk.utils;

import android.content.Context;

public class NotificationUtils {
    private final Context context;

    private NotificationUtils(Context context) {
        this.context = context;
    }

    public static NotificationUtils getInstance(Context context) {
        return new NotificationUtils(context);
    }

    public NotificationUtils setMainClass(Class<?> mainClass) {
        return this;
    }

    public NotificationUtils setMessage(String message) {
        return this;
    }

    public NotificationUtils setTitle(String title) {
        return this;
    }

    public NotificationUtils setImageUrl(String imageUrl) {
        return this;
    }

    public NotificationUtils setLink(String link) {
        return this;
    }

    public NotificationUtils setId(String id) {
        return this;
    }

    public NotificationUtils setSmallIcon(int smallIcon) {
        return this;
    }

    public void showNotification() {
    }

    public void showNotificationWithImage() {
    }

    public static void addNtf(Context context, int id) {
    }
}
