/*
 * Fetches the post-login user info and configuration from the server and spreads the result across
 * the SDK. doInBackground only enqueues an asynchronous Retrofit call signed with
 * EncryptionUtils.getSignedString, and the response is handled later in the enqueued callback
 * rather than on the task's worker thread. On a 200 response, the decoded JSON updates
 * GameConfigManager flags, stored notification ids and a dashboard preference before the listener
 * receives the parsed UserInfo. HTTP errors, JSON errors and transport errors go to
 * Listener.onFailure, and each listener call is skipped when the listener is null.
 */
package com.evsavio.firstsdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.EncryptionUtils;
import com.evsavio.firstsdk.utils.NotificationUtils;
import com.evsavio.firstsdk.utils.Preference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetInfoAfterAuthenTask extends AsyncTask<Void, Void, Void> {
    /**
     * Receives the outcome of the request; onSuccess can be given a null UserInfo when the
     * response lacks the expected keys.
     */
    public interface Listener {
        void onFailure(Throwable throwable);

        void onSuccess(UserInfo userInfo);
    }

    /**
     * May be null; every call on it is guarded.
     */
    private Listener callback;

    public GetInfoAfterAuthenTask(Listener listener) {
        this.callback = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String signedString = EncryptionUtils.getSignedString(Library.getApplicationContext());
        // Returns as soon as the call is enqueued, so the task finishes before the response
        // arrives and nothing about the result is visible to onPostExecute.
        RestfulApi.getInstance().getInfoAfterAuthen(signedString).enqueue(new Callback<EncodedResponse>() {
            @Override
            public void onResponse(Call<EncodedResponse> call, Response<EncodedResponse> response) {
                Log.d("GetInfoAfterAuthenTask", "onResponse: GetInfoAfterAuthenTask");
                try {
                        UserInfo userInfo = null;
                        Context applicationContext = Library.getApplicationContext();
                        // Only a status of exactly 200 with a body counts as success; any other
                        // 2xx code, such as 204, falls through to the failure branch below.
                        if (response.code() == 200 && response.body() != null) {
                            String decodedData = response.body().getDecodedData();
                            try {
                                JSONObject jsonObject = new JSONObject(decodedData);
                                // All parsing is gated on "saveLogin". Without it, no setting is
                                // touched and onSuccess still fires with a null UserInfo.
                                if (jsonObject.has("saveLogin")) {
                                    if (jsonObject.has("userInfo")) {
                                        userInfo = UserInfo.parse(jsonObject.getString("userInfo"));
                                    }
                                    // The unread flag is set to true only when at least one entry
                                    // has an "id" and a true "noti". If "ntf" is present but no
                                    // entry qualifies, the flag keeps its previous value, whereas
                                    // a missing "ntf" clears it.
                                    if (jsonObject.has("ntf")) {
                                        // The value is read as a string and parsed again, which
                                        // org.json accepts both for a nested array and for a
                                        // string holding array text.
                                        JSONArray notifications = new JSONArray(jsonObject.getString("ntf"));
                                        for (int i = 0; i < notifications.length(); i++) {
                                            JSONObject notification = notifications.getJSONObject(i);
                                            if (notification.has("id") && notification.has("noti") && notification.getBoolean("noti")) {
                                                NotificationUtils.addNtf(applicationContext, notification.getInt("id"));
                                                GameConfigManager.getInstance().setHasUnreadNotifications(true);
                                            }
                                        }
                                    }else{
                                        GameConfigManager.getInstance().setHasUnreadNotifications(false);
                                    }

                                    if (jsonObject.has("show_pu")) {
                                        Boolean showPopup = jsonObject.getBoolean("show_pu");
                                        GameConfigManager.getInstance().setShowPopup(showPopup);
                                    }

                                    // "show_qc" may be a boolean or a number. getBoolean fails on
                                    // a number, so the fallback reads it as an int, where 0 gives
                                    // false and any other value, such as 2, gives true. If it is
                                    // neither, getInt throws a JSONException that reaches the
                                    // outer catch and reports failure.
                                    if (jsonObject.has("show_qc")) {
                                        Boolean showAd = false;
                                        try {
                                            showAd = jsonObject.getBoolean("show_qc");
                                        } catch (Exception e) {
                                            Log.d("AfterAuthen", "onResponse: show_qc not boolean");
                                            int showAdValue = jsonObject.getInt("show_qc");
                                            if (showAdValue == 0) {
                                                showAd = false;
                                            } else {
                                                showAd = true;
                                            }
                                        }
                                        GameConfigManager.getInstance().setShowAd(showAd);
                                    }
                                    // The preference mirrors the response: it is saved when the
                                    // key is present and removed when it is absent, so an old
                                    // value never outlives a response that omits it.
                                    if (jsonObject.has("enable_dashboard")) {
                                        Preference.save(applicationContext, Constants.SHARED_PREF_DB_ENABLED, jsonObject.getBoolean("enable_dashboard"));
                                    } else {
                                        Preference.remove(applicationContext, Constants.SHARED_PREF_DB_ENABLED);
                                    }

                                    if (jsonObject.has("new_link")) {
                                        GameConfigManager.getInstance().setNewsEventUrl(jsonObject.getString("new_link"));
                                    }

                                }
                            } catch (JSONException e) {
                                // A parse error stops processing and reports failure instead of
                                // success, but settings already applied earlier in this response
                                // stay applied.
                                if (GetInfoAfterAuthenTask.this.callback != null) {
                                    GetInfoAfterAuthenTask.this.callback.onFailure(e);
                                }
                                return;
                            }
                            if (GetInfoAfterAuthenTask.this.callback != null) {
                                GetInfoAfterAuthenTask.this.callback.onSuccess(userInfo);
                                return;
                            }
                            return;
                        }

                    // Reached for a non-200 status or an empty body; the failure carries no detail
                    // beyond the logged status code.
                    if (GetInfoAfterAuthenTask.this.callback != null) {
                        Log.d("TAG", "ERROR when " + response.code());
                        GetInfoAfterAuthenTask.this.callback.onFailure(new Exception());
                        return;
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener's own onSuccess, so a
                    // throwing listener can receive onFailure after onSuccess.
                    if (GetInfoAfterAuthenTask.this.callback != null) {
                        GetInfoAfterAuthenTask.this.callback.onFailure(e);
                    }
                    e.printStackTrace();
                }
            }

            // Transport-level failures, such as no connection or a cancelled call, are forwarded
            // unchanged.
            public void onFailure(Call<EncodedResponse> call, Throwable throwable) {
                if (GetInfoAfterAuthenTask.this.callback != null) {
                    GetInfoAfterAuthenTask.this.callback.onFailure(throwable);
                }
            }
        });
        return null;
    }
}
