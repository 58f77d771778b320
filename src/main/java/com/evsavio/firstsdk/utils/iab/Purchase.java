/*
 * Parses the purchase-data JSON Play returns, keeping the raw text and signature for verification
 * along with the item id, order id and token read out of it.
 */
package com.evsavio.firstsdk.utils.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the purchase data JSON (productId, orderId,
 * purchaseToken, ...) with Play's signature of it.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mOrderId;
    String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Text that isn't a JSON object throws JSONException, so a Purchase always comes from
        // parsed data.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        // Missing fields become "": the token is read from "token", else "purchaseToken", else "",
        // which consume reports as a missing token.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }
}
