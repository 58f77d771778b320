/*
 * Tests how FCMMessagingService handles Firebase data messages and new tokens. receive builds a
 * RemoteMessage from key/value pairs, calls onMessageReceived, then runs the main looper so work
 * posted there ends before the assertions; LibraryFirebaseInstanceIDServiceTest reuses it. listen
 * clears the shared unread flag and collects broadcasts on Constants.INTENT_FILTER. The message
 * tests check the saved deep link, the stored notification ids, the posted notification and the
 * vibration. The token test checks the saved key and the server's registration of the token.
 */
package com.ixronia.dmcen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.Preference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.cpp.IntroActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // GameConfigManager is a singleton shared by every test, so the flag is reset here;
        // otherwise an earlier message would make the unread checks pass.
        GameConfigManager.getInstance().setHasUnreadNotifications(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(Constants.INTENT_FILTER));
    }

    /** Hands a data message (key, value, ...) to the service as Firebase would. */
    public static void receive(FirebaseMessagingService service, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm");
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        // Runs whatever the service posted to the main thread, so broadcasts and notifications are
        // in place when receive returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FCMMessagingService service() {
        // Each call builds and creates a new service.
        return Robolectric.buildService(FCMMessagingService.class).create().get();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void dataMessageSavesLinkBroadcastsKeepsIdNotifiesAndVibrates() {
        // With id 42, the notification is posted under id 42, {"42"} becomes the stored id set,
        // and the broadcast carries the id, the title and the body under the key "mesage".
        receive(service(), "id", "42", "title", "Gift", "body", "Open now", "link", "game://gift");

        assertEquals("game://gift", Preference.getString(app, Constants.DEEPLINK, null));
        Intent sent = broadcasts.get(0);
        assertEquals("gcm", sent.getStringExtra("category"));
        assertEquals("42", sent.getStringExtra("id"));
        assertEquals("Gift", sent.getStringExtra("title"));
        assertEquals("Open now", sent.getStringExtra("mesage"));
        assertTrue(GameConfigManager.getInstance().hasUnreadNotifications());
        assertEquals(Collections.singleton("42"), Preference.getStringSet(app, Constants.SHARED_PREF_NOTIFICATONS, null));

        Notification shown = notifications().getNotification(42);
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open now", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping opens IntroActivity with the same link and id, and the device vibrates for 30
        // ms.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("game://gift", tap.getStringExtra("link"));
        assertEquals("42", tap.getStringExtra("id"));
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void imageUrlBecomesTheLinkAndAPictureNotificationEvenWithATextId() throws Exception {
        // A 64x32 PNG in the cache gives a file URI that can be loaded without a network.
        File png = new File(app.getCacheDir(), "promo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = png.toURI().toString();
        // Set to true first, so the false read afterwards shows the message switched it off.
        Preference.save(app, MobileActivity.KEY_ENABLE_TITLE, true);
        receive(service(), "id", "promo", "title", "Sale", "url", url);

        // With no link, the image url is saved as the deep link; the text id "promo" is not added
        // to the stored ids, yet the notification is still posted.
        assertEquals(url, Preference.getString(app, Constants.DEEPLINK, null));
        assertFalse(Preference.getBoolean(app, MobileActivity.KEY_ENABLE_TITLE, true));
        assertNull(Preference.getStringSet(app, Constants.SHARED_PREF_NOTIFICATONS, null));
        // The picture loads after receive returns, so the notification is awaited; it then uses
        // BigPictureStyle.
        StandIn.await(() -> notifications().size() == 1);
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void noTitleNorBodyOnlyBroadcastsAndEmptyDataDoesNothing() {
        // A message with no data sends no broadcast and leaves the unread flag clear.
        receive(service());
        assertTrue(broadcasts.isEmpty());
        assertFalse(GameConfigManager.getInstance().hasUnreadNotifications());

        // An id with no title or body still broadcasts and sets the unread flag, but shows no
        // notification and does not vibrate.
        receive(service(), "id", "7");
        assertEquals("7", broadcasts.get(0).getStringExtra("id"));
        assertTrue(GameConfigManager.getInstance().hasUnreadNotifications());
        assertEquals(0, notifications().size());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** Firebase hands a new token to the manifest's messaging service as a NEW_TOKEN intent. */
    private void newToken(String token) {
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    @Test
    public void newTokenIsSavedAndRegisteredWithTheAccountButAnEmptyOneIsNotSent() throws Exception {
        SdkServer server = StandIn.server();
        String path = "/plf/InterToolls/saveFCM.json";
        // The account is set only while the token arrives and is cleared right after; the log line
        // "userId: 100001" shows the id was read at that moment.
        GameConfigManager.getInstance().setUserInfo(UserInfo.parse("{\"user\":{\"account_id\":\"100001\"}}"));
        newToken("dQw4:APA91bF-7731");
        GameConfigManager.getInstance().setUserInfo(null);
        assertEquals("dQw4:APA91bF-7731", Preference.getString(app, Constants.SAVE_FCM_KEY, null));
        StandIn.await(() -> server.pushIds().contains("dQw4:APA91bF-7731"));
        assertTrue(ShadowLog.getLogsForTag("LibraryFirebaseInstanceIDService").stream().anyMatch(l -> l.msg.equals("userId: 100001")));

        // The headers map of the last saveFCM.json request is kept; assertSame below passes only
        // if no newer request replaced it.
        Map<String, String> last = server.lastHeaders(path);
        // An empty token is still saved, as an empty string.
        newToken("");
        assertEquals("", Preference.getString(app, Constants.SAVE_FCM_KEY, null));
        AtomicBoolean queueDone = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so once this marker has run, any send the
        // empty token had queued there would already have run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queueDone.set(true));
        StandIn.await(queueDone::get);
        assertSame(last, server.lastHeaders(path));
    }
}
