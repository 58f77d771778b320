/*
 * Checks that LibraryFirebaseInstanceIDService records the id 1001 for a data message that has a
 * title and an image url but no id. It also checks that the service still posts a plain
 * notification when the image cannot be loaded. The message is delivered through
 * FCMMessagingServiceTest.receive, which runs main-looper work before returning.
 */
package com.evsavio.firstsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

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

@RunWith(RobolectricTestRunner.class)
public class LibraryFirebaseInstanceIDServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageWithoutIdIsKeptAs1001AndAnImageThatFailsGivesThePlainNotification() {
        // The image path is on the origin named by the firstsdk.api.origin system property, under
        // a name the test expects to fail.
        String url = System.getProperty("firstsdk.api.origin") + "/plf/InterToolls/missing.png";
        StandIn.server();
        FCMMessagingServiceTest.receive(Robolectric.buildService(LibraryFirebaseInstanceIDService.class).create().get(),
                "title", "News", "url", url);

        // The id is stored by the time receive returns, while the notification comes later and is
        // awaited.
        assertEquals(Collections.singleton("1001"), Preference.getStringSet(app, Constants.SHARED_PREF_NOTIFICATONS, null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> shadowOf(manager).getNotification(1001) != null);
        Notification shown = shadowOf(manager).getNotification(1001);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        // The template must not be BigPictureStyle, so the text-only notification was posted.
        assertNotEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
