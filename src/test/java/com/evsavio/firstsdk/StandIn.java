package com.evsavio.firstsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.gui.MobileWebFragment;
import com.evsavio.firstsdk.js.JsHandler;
import com.evsavio.firstsdk.utils.Constants;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * Test helper: the SDK server stand-in on 127.0.0.1:18765 (the address that surefire hands the app
 * through firstsdk.api.origin and firstsdk.domain.origin), started once per JVM, and a wait that
 * keeps the main looper running until a condition holds.
 */
public final class StandIn {
    public static final String APP_KEY = "dmcen-7f3a";
    public static final String SECRET = "k9Tz2qLm8Rw4";
    /**
     * The game's in-app signing key pair: the stand-in's game hands out the public half as its hash
     * key; test code alone gives the private half to the billing stand-in to set it to paid.
     */
    public static final KeyPair PURCHASE_KEYS = purchaseKeys();
    public static final String HASH_KEY = Base64.getEncoder().encodeToString(PURCHASE_KEYS.getPublic().getEncoded());
    private static SdkServer server;

    public static synchronized SdkServer server() {
        if (server == null) {
            try {
                server = new SdkServer(port(), APP_KEY, SECRET, "eng", HASH_KEY);
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The port of firstsdk.api.origin (mvn -Dstandin.origin=... moves it, e.g. when 18765 is taken). */
    private static int port() {
        return java.net.URI.create(System.getProperty("firstsdk.api.origin", "http://127.0.0.1:18765")).getPort();
    }

    private static KeyPair purchaseKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK screen as the game opens it, on the page at url (null: none). */
    public static MobileActivity screen(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra(MobileActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /** The WebView of the screen's page. */
    public static WebView page(Activity screen) {
        return (WebView) screen.getFragmentManager().findFragmentByTag(Constants.TAG_FRAGMENT).getView();
    }

    /** The JsHandler that the page's JavaScript calls, in one of the SDK's WebViews. */
    public static JsHandler handler(View web) {
        return (JsHandler) shadowOf((WebView) web).getJavascriptInterface(MobileWebFragment.JS_INTERFACE);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
