package com.evsavio.firstsdk.utils.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private final Activity mActivity;
    private boolean mSetupDone;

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
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
    }

    public void launchPurchaseFlowWithRetry(String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
    }
}
