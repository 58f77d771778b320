package com.evsavio.firstsdk.api;

import android.os.AsyncTask;

import okhttp3.ResponseBody;
import retrofit2.Callback;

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
        return null;
    }
}
