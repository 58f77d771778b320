/*
 * Loads the list of in-game notifications. doInBackground enqueues an unsigned asynchronous call
 * and returns at once, and the callback decodes the body, parses it with IngameNoti.parse and
 * passes the list to the listener. A non-2xx status, a parse exception or a transport failure goes
 * to onFailure, and results are dropped when the listener is null.
 */
package com.evsavio.firstsdk.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.model.IngameNoti;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetIngameNotificationTask extends AsyncTask<Void, Void, Void> {
    public interface Listener {
        void onFailure(Throwable throwable);

        void onSuccess(ArrayList<IngameNoti> ingameNotis);
    }

    private Activity mActivity;
    private Listener callback;

    public GetIngameNotificationTask(Activity mActivity, Listener listener) {
        this.callback = listener;
        this.mActivity = mActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This try only guards building and enqueueing the call; failures of the call itself
        // arrive through the callback's onFailure.
        try {
            RestfulApi.getInstance().getIngameNotiList().enqueue(new Callback<EncodedResponse>() {
                @Override
                public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            String response_data = response.body().getDecodedData();
                            Log.e("TAG", "response :" + response_data);
                            ArrayList<IngameNoti> ingameNoti = IngameNoti.parse(response_data);
                            // A null list from parse throws here and is reported through the catch
                            // as a failure, while an empty list is passed on as a success.
                            if (!ingameNoti.isEmpty())
                                Log.e("Vao day =] dis", ingameNoti.get(0).getText());
                            if (callback != null)
                                callback.onSuccess(ingameNoti);
                        } else if (callback != null)
                            callback.onFailure(new Exception());
                    } catch (Exception e) {
                        if (callback != null)
                            callback.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Call<EncodedResponse> call, Throwable throwable) {
                    Log.e("TAG", "failed :" + throwable.getMessage());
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
