/*
 * Outside code: Google Play's in-app billing v3 binder interface, the service that the Play Store app
 * (package com.android.vending) binds for the action com.android.vending.billing.InAppBillingService.BIND.
 * Only the methods IabHelper calls, with the v3 signatures. The build turns it into Java with Debian's
 * aidl (tools/android-res.sh). Answers are Bundles whose "RESPONSE_CODE" is a billing response code
 * (0 OK, 1 user canceled, 3 billing unavailable, 4 item unavailable, 5 developer error, 6 error,
 * 7 item already owned, 8 item not owned).
 */
package com.android.vending.billing;

import android.os.Bundle;

interface IInAppBillingService {
    /** 0 when the given API version and item type ("inapp" or "subs") are supported. */
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** "RESPONSE_CODE" and "BUY_INTENT", a PendingIntent that opens Play's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /** "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"
        and "INAPP_CONTINUATION_TOKEN" (null when no more) of the items the user owns. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** Consumes an owned purchase by its token; answers a response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
