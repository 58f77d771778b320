package com.evsavio.firstsdk.api;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * Sends a Google Play purchase to the SDK server as its receipt, the JSON object text
 * {"itemType", "signature", "originalJson"}; the server's order answer goes to the callback.
 */
public class ProcessIABReceiptTask extends AsyncTask<Void, Void, Void> {
    private final String state;
    private final String itemType;
    private final String signature;
    private final String originalJson;
    private final Callback<ResponseBody> callback;

    public ProcessIABReceiptTask(String state, String itemType, String signature, String originalJson, Callback<ResponseBody> callback) {
        this.state = state;
        this.itemType = itemType;
        this.signature = signature;
        this.originalJson = originalJson;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String receipt = new JSONObject()
                    .put("itemType", itemType)
                    .put("signature", signature)
                    .put("originalJson", originalJson)
                    .toString();
            RestfulApi.getInstance().processGooglePayment(receipt, state).enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
