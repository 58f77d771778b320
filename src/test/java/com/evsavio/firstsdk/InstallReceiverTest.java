/*
 * Checks how the app stores the install-referrer broadcast: each case seeds the stored referrer,
 * sends the intent to this package, idles the main looper so the receiver runs, and reads the
 * stored value back.
 */
package com.evsavio.firstsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evsavio.firstsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the install-referrer broadcast to the app, as Google Play does, from "before". */
    private String deliver(Intent referrer) {
        // Seeding a known value makes a null result prove that the receiver overwrote it rather
        // than leaving it alone.
        Utils.setReferrer(app, "before");
        app.sendBroadcast(referrer.setAction("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper; without idling, getReferrer would still
        // return the seed.
        shadowOf(Looper.getMainLooper()).idle();
        return Utils.getReferrer(app);
    }

    @Test
    public void storesTheReferrerWithoutNonAscii() {
        // Non-ASCII characters are dropped, not replaced: "café" becomes "caf" and "ngày" becomes
        // "ngy".
        assertEquals("utm_source=caf&utm_term=ngy", deliver(new Intent().putExtra("referrer", "utm_source=café&utm_term=ngày")));
    }

    @Test
    public void noExtrasNoKeyOrAnEmptyValueStoreNullOrEmpty() {
        assertNull(deliver(new Intent()));
        assertNull(deliver(new Intent().putExtra("campaign", "x")));
        // An empty referrer is stored as the empty string, unlike the two null cases above.
        assertEquals("", deliver(new Intent().putExtra("referrer", "")));
    }
}
