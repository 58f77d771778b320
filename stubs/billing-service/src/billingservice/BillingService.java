/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's service bound with
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending, API 3) and for
 * its purchase screen, hosted by Robolectric. register(app) makes it the device's billing service.
 * It sells in-app items and owns nothing at first. It charges nobody, so by default its purchase
 * screen ends as a user who did not pay (RESULT_CANCELED, RESPONSE_CODE 1 "user canceled"); only
 * test code may call setPaid(true), after which the screen answers a purchase (orderId "GPA.standin-n",
 * purchaseToken "standin-token-n") that the user then owns until it is consumed. Its signature is
 * no RSA signature: the stand-in has no Play signing key.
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

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class BillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";
    private static final String SIGNATURE = "c3RhbmQtaW46IG5vdCBzaWduZWQ="; // "stand-in: not signed"
    private static final Map<String, String> owned = new ConcurrentHashMap<>(); // token -> purchase data
    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile boolean paid;

    /** Makes a fresh stand-in (unpaid, nothing owned) the service that bindService reaches for Play's billing intent. */
    public static void register(Application app) {
        paid = false;
        owned.clear();
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        BillingService service = Robolectric.buildService(BillingService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLAY_PACKAGE, BillingService.class.getName()), service.onBind(bind));
    }

    /** For test code only: whether the purchase screen takes the payment. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Play's purchase screen for the buy intent the activity last started for a result: it finishes
     * and the host hands its result back to the activity's onActivityResult.
     */
    public static void finishPurchaseScreen(Activity activity) throws JSONException {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Intent result = new Intent().putExtra("RESPONSE_CODE", paid ? 0 : 1);
        if (paid) {
            int n = orders.incrementAndGet();
            String data = new JSONObject().put("orderId", "GPA.standin-" + n)
                    .put("packageName", screen.getStringExtra("packageName"))
                    .put("productId", screen.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + n).toString();
            owned.put("standin-token-" + n, data);
            result.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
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
                ArrayList<String> data = new ArrayList<>(owned.values());
                ArrayList<String> signatures = new ArrayList<>();
                for (String purchase : data) {
                    signatures.add(SIGNATURE);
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
