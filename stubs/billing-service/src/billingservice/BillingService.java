/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's service bound with
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending, API 3) and for
 * its purchase screen, hosted by Robolectric. register(app) makes it the device's billing service.
 * It sells in-app items and owns nothing at first. It charges nobody, so by default its purchase
 * screen ends as a user who did not pay (RESULT_CANCELED, RESPONSE_CODE 1 "user canceled"); only
 * test code may call setPaid(key) with the game's signing key (the private half of the key pair whose
 * public half the game holds as its hash key), after which the screen answers a purchase (orderId
 * "GPA.standin-n", purchaseToken "standin-token-n") signed with it (SHA1withRSA, as Play signs) that
 * the user then owns until it is consumed. It holds no key of its own.
 */
package billingservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class BillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";
    private static final Map<String, String[]> owned = new ConcurrentHashMap<>(); // token -> purchase data, signature
    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile PrivateKey paid;

    /** Makes a fresh stand-in (unpaid, nothing owned) the service that bindService reaches for Play's billing intent. */
    public static void register(Application app) {
        paid = null;
        owned.clear();
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        BillingService service = Robolectric.buildService(BillingService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLAY_PACKAGE, BillingService.class.getName()), service.onBind(bind));
    }

    /** For test code only: the purchase screen takes the payment and signs it with this key; null: unpaid. */
    public static void setPaid(PrivateKey signingKey) {
        paid = signingKey;
    }

    /**
     * Play's purchase screen for the buy intent the activity last started for a result: it finishes
     * and the host hands its result back to the activity's onActivityResult.
     */
    public static void finishPurchaseScreen(Activity activity) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        PrivateKey key = paid;
        Intent result = new Intent().putExtra("RESPONSE_CODE", key != null ? 0 : 1);
        if (key != null) {
            int n = orders.incrementAndGet();
            String data = new JSONObject().put("orderId", "GPA.standin-" + n)
                    .put("packageName", screen.getStringExtra("packageName"))
                    .put("productId", screen.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + n).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            owned.put("standin-token-" + n, new String[] {data, signature});
            result.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, key != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle answer = new Bundle();
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PLAY_PACKAGE)
                        .putExtra("packageName", packageName).putExtra("sku", sku);
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : owned.values()) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
            }
        };
    }
}
