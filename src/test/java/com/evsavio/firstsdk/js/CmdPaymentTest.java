/*
 * Exercises two payment commands of the SDK screen's page, iabnap (a Play purchase) and napsucces
 * (a result the page reports), against the local SdkServer and BillingService. setUp starts the
 * server and registers the billing service with the application. It then collects broadcasts on
 * Constants.INTENT_FILTER and on the close-payment action into one list, in arrival order. The
 * tests read results from that list by index: a result broadcast comes first, and on success a
 * close-form broadcast follows and the screen finishes.
 */
package com.evsavio.firstsdk.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.utils.Constants;

import billingservice.BillingService;

import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** iabnap and napsucces from the SDK screen's page, against the SDK server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CmdPaymentTest {
    private final List<Intent> sent = new CopyOnWriteArrayList<>();
    private MobileActivity activity;

    @Before
    public void setUp() {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any screen is built, so that iabnap can reach the billing service.
        BillingService.register(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        };
        // One receiver serves both filters, so results and the close-form signal land in the same
        // list in their relative order.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(Constants.INTENT_FILTER));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("intent_close_form_payment"));
    }

    /** The SDK screen with the given game config (null: fetched from the stand-in); its page's handler. */
    private JsHandler screen(String game) throws Exception {
        // With null, the screen fetches the config from the server, and that config carries the
        // hash key; the JSON configs given here have none.
        GameConfigManager.getInstance().setGameConfig(game == null ? null : Game.parse(game));
        activity = StandIn.screen(null);
        StandIn.await(() -> GameConfigManager.getInstance().getGameConfig() != null);
        return StandIn.handler(StandIn.page(activity));
    }

    /** iabnap until Play's purchase screen is started for request 10001; then the screen answers. */
    private void buy(JsHandler page) throws Exception {
        // Keeps the current request so the wait below can tell when a new one has been started.
        ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        page.executeFunctionP("iabnap", "{\"product_id\":\"gem_100\"}");
        StandIn.await(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The purchase screen's answer depends on what BillingService.setPaid has configured so
        // far.
        BillingService.finishPurchaseScreen(activity);
    }

    @Test
    public void iabnapNeedsHashKeyAndPaysOnlyWhenPaid() throws Exception {
        // Without a hash key, iabnap does nothing: no service is bound, no purchase screen is
        // started, and nothing is broadcast.
        screen("{\"lang\":\"eng\"}").executeFunctionP("iabnap", "{\"product_id\":\"gem_100\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(sent.isEmpty());

        JsHandler page = screen(null);
        // setPaid has not been called in this test yet, so the purchase fails with response 1 and
        // status false.
        buy(page);
        StandIn.await(() -> sent.size() == 1);
        assertFalse(sent.get(0).getBooleanExtra("status", true));
        assertEquals("Error IAB purchasing: IabResult: Problem purchasing item. (response: 1)", sent.get(0).getStringExtra("message"));

        // A key pair other than PURCHASE_KEYS signs the purchase, so the check against the
        // config's hash key (the public half of PURCHASE_KEYS) fails.
        KeyPairGenerator otherKeys = KeyPairGenerator.getInstance("RSA");
        otherKeys.initialize(1024);
        BillingService.setPaid(otherKeys.generateKeyPair().getPrivate());
        buy(page);
        StandIn.await(() -> sent.size() == 2);
        assertTrue(sent.get(1).getStringExtra("message").contains("Signature verification failed for sku gem_100"));

        // The server's order list is shared across tests, so this purchase's order lands at the
        // current size.
        int orders = StandIn.server().orders().size();
        BillingService.setPaid(StandIn.PURCHASE_KEYS.getPrivate());
        buy(page);
        // A good purchase adds two broadcasts, the paid result and the close-form signal, after
        // the two failures, giving 4.
        StandIn.await(() -> sent.size() == 4 && activity.isFinishing());
        Map<String, Object> order = StandIn.server().orders().get(orders);
        assertEquals("gem_100", order.get("order_product"));
        Intent paid = sent.get(2);
        assertTrue(paid.getBooleanExtra("status", false));
        assertEquals(order.get("order_id"), paid.getStringExtra("order_id"));
        assertEquals(order.get("details"), paid.getStringExtra("order_info"));
        assertEquals("intent_close_form_payment", sent.get(3).getAction());
        // Drains pending work so that any second receipt would already be recorded when the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("consumed: bought once, no second receipt", orders + 1, StandIn.server().orders().size());
    }

    @Test
    public void napsuccesReportsOrderOrError() throws Exception {
        JsHandler page = screen(null);
        // A page-reported status of "0" counts as success.
        page.executeFunctionP("napsucces", "{\"status\":\"0\",\"user_id\":\"u1\",\"order_id\":\"o9\",\"order_product\":\"gem_5\","
                + "\"details\":\"5 gems\",\"time\":\"1700000000\",\"platform_price\":\"0.99\",\"game_price\":\"5\",\"state\":\"s\"}");
        StandIn.await(() -> sent.size() == 2);
        assertTrue(activity.isFinishing());
        Intent order = sent.get(0);
        assertTrue(order.getBooleanExtra("status", false));
        // The expected text ends in a space because game_role_id, absent from the JSON, arrives as
        // an empty string; a null would join as "null".
        assertEquals("u1 o9 gem_5 5 gems 1700000000 0.99 5 s ", String.join(" ", order.getStringExtra("user_id"),
                order.getStringExtra("order_id"), order.getStringExtra("order_product"), order.getStringExtra("order_info"),
                order.getStringExtra("order_time"), order.getStringExtra("platform_price"), order.getStringExtra("game_price"),
                order.getStringExtra("state"), order.getStringExtra("game_role_id")));
        assertEquals("intent_close_form_payment", sent.get(1).getAction());

        // Status "1" fails with a fixed message instead of the page's own, and malformed JSON
        // reports the JSON exception message; neither sends a close-form broadcast, so 2 + 2 = 4.
        page.executeFunctionP("napsucces", "{\"status\":\"1\",\"message\":\"bad receipt\"}");
        page.executeFunctionP("napsucces", "{oops");
        StandIn.await(() -> sent.size() == 4);
        assertEquals("Error purchasing", sent.get(2).getStringExtra("message"));
        assertEquals("Expected ':' after oops at character 5 of {oops", sent.get(3).getStringExtra("message"));
        assertFalse(sent.get(3).getBooleanExtra("status", true));
    }
}
