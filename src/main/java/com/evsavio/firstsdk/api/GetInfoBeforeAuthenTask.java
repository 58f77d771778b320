/*
 * Fetches the pre-login game configuration. doInBackground signs the request, enqueues it
 * asynchronously through RestfulApi and returns immediately. The Retrofit callback then parses the
 * decoded body with Game.parse and hands the Game to the listener. A non-2xx status, a parse or
 * null-body exception, or a transport failure goes to onFailure instead.
 */
package com.evsavio.firstsdk.api;

import android.os.AsyncTask;
import android.util.Log;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.utils.EncryptionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetInfoBeforeAuthenTask extends AsyncTask<Void, Void, Void> {
    public interface Listener {
        void onFailure(Throwable throwable);

        void onSuccess(Game game);
    }

    private Listener callback;

    public GetInfoBeforeAuthenTask(Listener listener) {
        this.callback = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String signedString = EncryptionUtils.getSignedString(Library.getApplicationContext());
        RestfulApi.getInstance().getInfoBeforeAuthen(signedString).enqueue(new Callback<EncodedResponse>() {
            @Override
            public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                try {
                    // Any 2xx status counts as success; a null body throws on the next line and is
                    // reported through the catch.
                    if (response.isSuccessful()) {
                        Game game = Game.parse(response.body().getDecodedData());
                        if (callback != null)
                            GetInfoBeforeAuthenTask.this.callback.onSuccess(game);
                        Log.e("TAG", "Successful");
                    } else {
                        if (callback != null)
                            callback.onFailure(new Exception());
                        Log.e("TAG", "Not Successful");
                    }
                } catch (Exception e) {
                    // Exceptions thrown from the listener's onSuccess also land here and become an
                    // onFailure call.
                    if (callback != null)
                        callback.onFailure(e);
                }
            }

            public void onFailure(Call<EncodedResponse> call, Throwable throwable) {
                if (GetInfoBeforeAuthenTask.this.callback != null) {
                    GetInfoBeforeAuthenTask.this.callback.onFailure(throwable);
                }
            }
        });
        return null;
    }
}
