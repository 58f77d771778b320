package com.evsavio.firstsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.Preference;
import com.ixronia.dmcen.FCMMessagingServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryFirebaseInstanceIDServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageWithoutIdIsKeptAs1001AndAnImageThatFailsGivesThePlainNotification() {
        String url = System.getProperty("firstsdk.api.origin") + "/plf/InterToolls/missing.png";
        StandIn.server();
        FCMMessagingServiceTest.receive(Robolectric.buildService(LibraryFirebaseInstanceIDService.class).create().get(),
                "title", "News", "url", url);

        assertEquals(Collections.singleton("1001"), Preference.getStringSet(app, Constants.SHARED_PREF_NOTIFICATONS, null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> shadowOf(manager).getNotification(1001) != null);
        Notification shown = shadowOf(manager).getNotification(1001);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void tokenIsSavedAndRegisteredOnTheServerButAnEmptyOneIsNotSent() {
        SdkServer server = StandIn.server();
        String path = "/plf/InterToolls/saveFCM.json";
        LibraryFirebaseInstanceIDService.getInstance().sendRegistrationToServer("u1", "push-token-1");
        assertEquals("push-token-1", Preference.getString(app, Constants.SAVE_FCM_KEY, null));
        StandIn.await(() -> server.pushIds().contains("push-token-1"));

        Map<String, String> last = server.lastHeaders(path);
        LibraryFirebaseInstanceIDService.getInstance().sendRegistrationToServer("u1", "");
        assertEquals("", Preference.getString(app, Constants.SAVE_FCM_KEY, null));
        AtomicBoolean queueDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queueDone.set(true));
        StandIn.await(queueDone::get);
        assertSame(last, server.lastHeaders(path));
    }
}
