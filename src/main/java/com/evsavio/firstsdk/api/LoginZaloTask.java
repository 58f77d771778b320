/*
 * Verifies a Zalo login token with the server. execute must be given the token as its first
 * argument, doInBackground enqueues the verification call, and the inner VerifyLoginCallback
 * forwards the response's data string, or any failure, to the listener.
 */
package com.evsavio.firstsdk.api;

import android.os.AsyncTask;
import android.util.Log;

import com.evsavio.firstsdk.model.ZaloResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginZaloTask extends AsyncTask<String, Void, Void> {

    private Listener callback;

    public LoginZaloTask(Listener listener) {
        Log.d("TAG", "Login Zalo task");
        this.callback = listener;
    }

    /**
     * A non-static inner class so it can reach the enclosing task's listener; a null body on a 2xx
     * response throws and is reported as a failure.
     */
    class VerifyLoginCallback implements Callback<ZaloResponse> {

        public void onResponse(Call<ZaloResponse> call, Response<ZaloResponse> response) {
            try {
                if (response.isSuccessful()) {
                    String response_data = response.body().getData();
                    if (LoginZaloTask.this.callback != null) {
                        LoginZaloTask.this.callback.onSuccess(response_data);
                    }
                } else if (LoginZaloTask.this.callback != null) {
                    LoginZaloTask.this.callback.onFailure(new Exception());
                }
            } catch (Exception e) {
                if (LoginZaloTask.this.callback != null) {
                    LoginZaloTask.this.callback.onFailure(e);
                }
            }
        }

        public void onFailure(Call<ZaloResponse> call, Throwable t) {
            if (LoginZaloTask.this.callback != null) {
                LoginZaloTask.this.callback.onFailure(t);
            }
        }
    }

    /**
     * Calling execute with no arguments throws here before any request is made.
     */
    protected Void doInBackground(String... params) {
        RestfulApi.getInstance().getVerifyLoginZalo(params[0]).enqueue(new VerifyLoginCallback());
        return null;
    }

    public interface Listener {
        void onFailure(Throwable throwable);

        void onSuccess(String data);
    }
}
