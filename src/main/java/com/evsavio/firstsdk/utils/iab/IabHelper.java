/*
 * Talks to Play through the IInAppBillingService binder in mService. startSetup fills it in when
 * the connection arrives, and a disconnect clears it; the inventory query, the purchase flow and
 * consuming all call through it, so they must wait until the setup listener has reported success.
 * A purchase spans two calls: launchPurchaseFlowWithRetry stores the request code and listener,
 * and handleActivityResult, given the activity's result, matches the code, clears the listener and
 * reports. Every answer becomes an IabResult whose code is either Play's or one of this helper's
 * negative codes.
 */
package com.evsavio.firstsdk.utils.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) for one activity: binds Play's billing service, lists
 * owned items, starts the purchase screen, reads its activity result and consumes purchases.
 * Service calls that may take time run on a worker thread; every listener is called on the main
 * thread. Purchases are checked against the game's base64 RSA public key; with a key that doesn't
 * parse as one, no purchase passes the check.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The helper's own codes are negative so they can never clash with Play's response codes,
     * which are zero or greater.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    private final Activity mActivity;
    private final Context mContext;
    private final PublicKey mPublicKey;
    /**
     * Main-looper handler through which runOnMain hands worker-thread results to listeners.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and nulled when it disconnects; every billing call goes
     * through it.
     */
    private IInAppBillingService mService;
    /**
     * True only after isBillingSupported answered OK.
     */
    private boolean mSetupDone;
    private int mRequestCode;
    /**
     * Non-null only while a purchase screen is outstanding; together with mRequestCode it lets
     * handleActivityResult recognise the purchase's result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Activity activity, String base64PublicKey) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        // Parsed once here; null when the text isn't an RSA public key, which makes verify refuse
        // every purchase.
        mPublicKey = parseKey(base64PublicKey);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /** Binds Play's billing service and asks whether it sells in-app items to this package. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // ServiceConnection callbacks arrive on the main thread, so isBillingSupported
                // runs there and the setup listener is called on it directly.
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A binder that doesn't yield the interface is reported as billing
                    // unavailable.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error checking for billing v3 support.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires on Android 5.0 and
        // later, and ties it to the Play Store package.
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // When binding fails, the listener is called at once, on the caller's thread, before
            // startSetup returns.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lists the in-app items the user owns (every page of getPurchases). */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // getPurchases is a blocking call to another process, so it runs on a worker thread.
        runAsync(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    String token = null;
                    do {
                        // The first page is asked for with a null token; each later page passes
                        // the continuation token the previous page returned.
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
                        int response = responseCode(owned);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            // Purchases from earlier pages stay in the inventory, but the result
                            // reports the error code.
                            break;
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < data.size(); i++) {
                            // A purchase whose signature doesn't check is left out silently; with
                            // no valid key, the inventory is always empty.
                            if (verify(data.get(i), signatures.get(i))) {
                                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                            }
                        }
                        token = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(token));
                } catch (Exception e) {
                    // Covers a RemoteException, purchase JSON that doesn't parse, and a call made
                    // while mService is still null; all of them are reported as
                    // IABHELPER_REMOTE_EXCEPTION.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    /**
     * Opens Play's purchase screen for the item; the activity's result must be handed to
     * handleActivityResult. The buy intent is asked for once more when the first answer fails.
     */
    public void launchPurchaseFlowWithRetry(String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
        // At most two attempts, each only while the service is connected; when mService is null
        // from the start, the "not connected" result is reported.
        for (int attempt = 0; attempt < 2 && mService != null; attempt++) {
            try {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
                int response = responseCode(buy);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Unable to buy item " + sku + ".");
                    // Tries once more; after a second failure the last failure's result is
                    // reported.
                    continue;
                }
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                // Both are stored before the screen starts, so its result can be matched even when
                // it comes back quickly.
                mPurchaseListener = listener;
                // The empty Intent fills in nothing, and the three zeros leave the intent's flags
                // unchanged.
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            } catch (IntentSender.SendIntentException e) {
                // The listener is cleared so a stray activity result can't be taken for this
                // purchase; sending also gets a second attempt.
                mPurchaseListener = null;
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
            }
        }
        // Failure is reported synchronously, on the caller's thread, with no purchase.
        listener.onIabPurchaseFinished(result, null);
    }

    /** Reads the purchase screen's result; false when the request code isn't the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            // False lets the caller pass results with other request codes, or arriving when no
            // purchase is pending, on to its own handling.
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each purchase screen is reported exactly once.
        mPurchaseListener = null;
        // No result intent counts as a bad response; extras without RESPONSE_CODE count as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Purchase purchase = null;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            } catch (Exception e) {
                Log.w(TAG, "Failed to parse purchase data: " + e);
            }
            // The purchase is passed even when verification fails, so listeners must check the
            // result and not just a non-null purchase.
            IabResult result = purchase == null ? new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.")
                    : !verify(purchaseData, signature) ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful: order " + purchase.getOrderId());
            listener.onIabPurchaseFinished(result, purchase);
        } else if (response == BILLING_RESPONSE_RESULT_OK || data == null && resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // Otherwise Play's code is reported; RESULT_OK with no intent reports -1002.
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // consumePurchase blocks, so it runs on a worker thread and the listener is posted back to
        // the main thread.
        runAsync(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Consumed one after another; results[i] belongs to purchases[i], and a
                    // failure doesn't stop the rest.
                    results.add(consume(purchase));
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        if (TextUtils.isEmpty(purchase.getToken())) {
            // An empty token is reported without calling the service.
            return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing its token: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /** "RESPONSE_CODE" of an answer; Play sends it as an Integer or a Long, and leaves it out for OK. */
    private static int responseCode(Bundle bundle) {
        // Examples: null bundle gives -1002; no RESPONSE_CODE gives 0; Long 7 gives 7; a String
        // value gives -1002.
        Object code = bundle == null ? IABHELPER_BAD_RESPONSE : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    private static PublicKey parseKey(String base64PublicKey) {
        try {
            // Expects a base64 DER X.509 SubjectPublicKeyInfo; bad base64 or a non-RSA key lands
            // in the catch.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (Exception e) {
            Log.w(TAG, "The hash key is no RSA public key; no purchase can be verified: " + e);
            return null;
        }
    }

    /** SHA1withRSA check of the purchase data; false when there is no key to check with. */
    private boolean verify(String purchaseData, String signature) {
        if (mPublicKey == null) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(mPublicKey);
            // The signature covers the UTF-8 bytes of the exact JSON string Play sent, so the
            // original text must be checked, never re-serialised JSON.
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Undecodable base64 or null input counts as a failed check, not an error.
            return false;
        }
    }

    private static void runAsync(Runnable work) {
        // A new thread per call, so concurrent calls have no ordering between them.
        new Thread(work, TAG).start();
    }

    private void runOnMain(Runnable work) {
        // Posted to the main queue; the listener runs after the main thread's current work
        // finishes.
        mMainHandler.post(work);
    }
}
