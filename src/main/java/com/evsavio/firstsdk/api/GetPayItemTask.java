/*
 * Fetches the payment items for a given state string and warms Glide's cache with each item's
 * image before handing the list to the listener. The request runs asynchronously: doInBackground
 * only enqueues it, and parsing, preloading and the listener call all happen in the Retrofit
 * callback. HTTP errors, parse exceptions and transport failures all go to onFailure.
 */
package com.evsavio.firstsdk.api;

import android.app.Activity;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.model.MItemPayment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPayItemTask extends AsyncTask<Void, Void, Void> {
    public interface Listener {
        void onFailure(Throwable throwable);

        void onSuccess(ArrayList<MItemPayment> arrayList);
    }

    /**
     * Passed unchanged as the argument to getPayItem; the only constructor overwrites the empty
     * default, possibly with null.
     */
    private String  state = "";
    /**
     * Context given to Glide, which ties the image loads to this activity's lifecycle.
     */
    private Activity mActivity;
    private Listener callback;

    public GetPayItemTask(String state, Activity activity, Listener listener) {
        this.callback = listener;
        this.mActivity = activity;
        this.state = state;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            RestfulApi.getInstance().getPayItem(this.state).enqueue(new Callback<EncodedResponse>() {
                @Override
                public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            String decodedData = response.body().getDecodedData();
                            ArrayList<MItemPayment> arrayList = new ArrayList<>();
                            ArrayList<MItemPayment> items = MItemPayment.parse(decodedData);
                            // A null list skips preloading but is still delivered to onSuccess as
                            // null.
                            if (items != null) {
                                // Preload item images into Glide's cache
                                for (int i = 0; i < items.size(); i++) {
                                    // submit returns a future that is never awaited, so each 100
                                    // by 100 centre-cropped load runs in the background, is cached
                                    // on disk in both original and transformed form, and does not
                                    // delay onSuccess.
                                    Glide.with(mActivity).asBitmap().load(items.get(i).getUrlPng()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).submit(100, 100);
                                }
                            }
                            if (callback != null)
                                callback.onSuccess(items);
                        } else if (callback != null)
                            callback.onFailure(new Exception());
                    } catch (Exception e) {
                        if (callback != null)
                            callback.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Call<EncodedResponse> call, Throwable throwable) {
                    if (callback != null)
                        callback.onFailure(throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
