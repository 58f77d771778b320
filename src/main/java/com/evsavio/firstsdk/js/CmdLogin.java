/*
 * Runs the login commands that the web layer sends. Each command either starts a sign-in (device
 * ID, Facebook or Google) and posts the resulting credential to a server URL through the
 * fragment's postUrlWithLibraryHeaders, or records a login that the page itself reported. Along
 * the way the commands show and hide a shared loading indicator and report click, login and
 * register events through LibraryAppsFlyerUtil. A finished web login is announced with a local
 * broadcast on Constants.INTENT_FILTER with category "login", and handleException sends the same
 * broadcast with status false and a message. Preference flags, one per provider, let register
 * tracking fire only while that provider's flag is still 0.
 */
package com.evsavio.firstsdk.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.api.PostTask;
import com.evsavio.firstsdk.component.EventClientManager;
import com.evsavio.firstsdk.component.FacebookManager;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.component.GoogleAuthManager;
import com.evsavio.firstsdk.gui.MobileHaveBackButtonFragment;
import com.evsavio.firstsdk.gui.MobileWebFragment;
import com.evsavio.firstsdk.model.MAccessToken;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.firstsdk.utils.LibraryAppsFlyerUtil;
import com.evsavio.firstsdk.utils.Preference;
import com.evsavio.firstsdk.utils.Res;
import com.evsavio.firstsdk.utils.Utils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands are package-private, so only code in this package can call them, through the shared
 * instance.
 */
final class CmdLogin {
    private final static String TAG = CmdLogin.class.getSimpleName();

    private static CmdLogin INSTANCE;

    private CmdLogin() {
    }

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static CmdLogin getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CmdLogin();
        }
        return INSTANCE;
    }

    /**
     * Handles a login that the web page finished. params must be JSON whose "User" field is itself
     * a JSON string holding is_register and register_name. The method saves the register flag and
     * login type, tracks the event, stores the token from params, then broadcasts the login. The
     * fragment argument is not used here.
     */
    void josinsingtc(final Activity activity, MobileWebFragment mobileWebFragment, String params) {
        // -1 means is_register was absent. Because only 0 takes the first branch, -1 saves
        // CHECK_REGISTER true. Because only 1 counts as a registration below, -1 is still tracked
        // as a login.
        int isNewAccount = -1;
        String type = "";
        try {
            JSONObject obj = null;
            try {
                obj = new JSONObject(params);
                // getString throws when "User" is missing. The inner catch takes that exception,
                // so the token steps further down still run.
                String userStr = obj.getString("User");
                JSONObject jsonObject = new JSONObject(userStr);
                if (jsonObject.has("is_register")) {
                    isNewAccount = jsonObject.getInt("is_register");
                }
                if (jsonObject.has("register_name")) {
                    type = jsonObject.getString("register_name");
                }

                if (isNewAccount == 0) {
                    Preference.save(activity, Constants.CHECK_REGISTER, false);
                    // Only "playnow", "facebook" and "email" set TYPE_LOGIN; any other name leaves
                    // the saved type unchanged. Example:
                    // {"User":"{\"is_register\":1,\"register_name\":\"email\"}"} saves
                    // CHECK_REGISTER true and TYPE_LOGIN email, then calls trackRegisterSuccess
                    // with "email".
                    switch (type) {
                        case "playnow":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_GUEST);
                            break;
                        case "facebook":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_FB);
                            break;
                        case "email":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_EMAIL);
                            break;
                    }
                } else {
                    Preference.save(activity, Constants.CHECK_REGISTER, true);
                    switch (type) {
                        case "playnow":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_GUEST);
                            break;
                        case "facebook":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_FB);
                            break;
                        case "email":
                            Preference.save(activity, Constants.TYPE_LOGIN, Constants.TYPE_LOGIN_EMAIL);
                            break;
                    }
                }
                Log.i(TAG, "mobLoginSuccess :" + isNewAccount + " , " + type);
                if (isNewAccount == 1) {
                    LibraryAppsFlyerUtil.getInstance().trackRegisterSuccess(activity, type);
                } else {
                    LibraryAppsFlyerUtil.getInstance().trackLoginSuccessFromWeb(activity, type);
                }

            } catch (JSONException e) {
                // A parse failure here skips only the preference and tracking steps; loading is
                // still hidden and the token is still handled.
                e.printStackTrace();
                Log.d(TAG, "josinsingtc: is_register,register_name null");
            }


            Utils.hideLoading();
            // This parses the same raw params a second time. If it throws, the outer catch takes
            // over, so no login broadcast is sent.
            final MAccessToken accessToken = MAccessToken.parse(params);
            GameConfigManager.getInstance().setAccessToken(accessToken.getToken());
            // setMaxthoongbaos runs on its own thread, so the broadcast below goes out without
            // waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EventClientManager.getInstance(activity).setMaxthoongbaos(accessToken.getToken());
                }
            }).start();

            // This success broadcast carries only the category. The failure broadcast in
            // handleException also adds status false and a message.
            Intent intent = new Intent(Constants.INTENT_FILTER);
            intent.putExtra("category", "login");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Sends a guest login request built from the device ID. The response body is not read; success
     * only hides loading and may track a registration. Any failure, whether synchronous or from
     * the callback, goes through handleException.
     */
    void vaosgquick(final Activity activity, final MobileWebFragment mobileWebFragment, String params) {
        Log.i(TAG, "vaosgquick");
        try {
            Utils.showLoading(activity, Res.string(activity, R.string.logging_in));

            HashMap<String, Object> login_clicked = new HashMap<>();
            login_clicked.put("TYPE_LOGIN", "Login PlayNow");
            LibraryAppsFlyerUtil.getInstance().trackLoginClick(activity, "ft_login_clicked", login_clicked);

            String macAddress = DeviceUtils.getUniqueDeviceID(activity);
            // key is the SHA checksum from Utils of the device ID with a fixed suffix appended. It
            // is sent next to the ID.
            String key = Utils.getSHACheckSum(macAddress + "abc");
            final HashMap<String, String> opts = new HashMap<>();
            opts.put("mac_address", macAddress);
            opts.put("key", key);
            mobileWebFragment.postUrlWithLibraryHeaders(Constants.URL_RECEIVE_MAC_ADDRESS, opts, new PostTask.Callback() {
                @Override
                public void onSuccess(String result) {
                    Utils.hideLoading();
                    // The flag defaults to 0 and is set to 1 after the first tracked success, so
                    // later successes skip register tracking.
                    if(Preference.getInt(activity, Constants.REGISTER_PLAY_NOW, 0)==0){
                        LibraryAppsFlyerUtil.getInstance().trackRegisterSuccess(activity, "play_now");
                        Preference.save(activity, Constants.REGISTER_PLAY_NOW, 1);
                    }

                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    handleException(activity, Res.string(activity, R.string.something_went_wrong));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(activity, Res.string(activity, R.string.something_went_wrong));
        }
    }



    /**
     * Runs in two asynchronous steps: a Facebook SDK login through FacebookManager, then a post of
     * the access token to URL_RECEIVE_ACCESS_TOKEN. params is only logged. A cancel hides loading
     * without a toast or broadcast, so listeners hear nothing in that case.
     */
    void libraryLoginFacebook(final Activity activity, final MobileWebFragment webFragment, String params) {
        Log.i(TAG, "joinfbquick:" + params);
        Utils.showLoading(activity, "", Res.string(activity, R.string.connecting_facebook), false);

        HashMap<String, Object> login_clicked = new HashMap<>();
        login_clicked.put("TYPE_LOGIN", "Login FB");
        LibraryAppsFlyerUtil.getInstance().trackLoginClick(activity, "ft_login_clicked", login_clicked);


        FacebookManager.getInstance().login(activity, new FacebookManager.LoginCallback() {
            @Override
            public void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
                try {
                    HashMap<String, String> opts = new HashMap<>();
                    opts.put("access_token", accessToken.getToken());
                    webFragment.postUrlWithLibraryHeaders(Constants.URL_RECEIVE_ACCESS_TOKEN, opts, new PostTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Utils.hideLoading();
                            // This uses the same once-only flag pattern as the guest login, keyed
                            // on REGISTER_FACE_BOOK.
                            if(Preference.getInt(activity, Constants.REGISTER_FACE_BOOK, 0)==0){
                                LibraryAppsFlyerUtil.getInstance().trackRegisterSuccess(activity, "facebook");
                                Preference.save(activity, Constants.REGISTER_FACE_BOOK, 1);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            handleException(activity, Res.string(activity, R.string.something_went_wrong));
                        }
                    });
                } catch (Exception ex) {
                    handleException(activity, Res.string(activity, R.string.something_went_wrong));
                    Utils.hideLoading();
                }
            }

            @Override
            public void onCancel() {
                Utils.hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                Utils.hideLoading();
                handleException(activity, Res.string(activity, R.string.something_went_wrong));
            }
        });

    }


    /**
     * Logs in to Facebook, then posts the token as "token" to URL_UPDATE_FROM_FACEBOOK. The dialog
     * fragment is preferred when present; otherwise the web fragment is used, and when both are
     * null nothing is posted. Both onCancel and onError only hide loading.
     */
    void libraryUpgradeFacebook(final Activity activity, final MobileWebFragment webFragment, final MobileHaveBackButtonFragment dialogSocialFragment, String params) {
        Log.i(TAG, "upgradefb:" + params);
        Utils.showLoading(activity, Res.string(activity, R.string.connecting_facebook));
        FacebookManager.getInstance().login(activity, new FacebookManager.LoginCallback() {
            @Override
            public void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
                Utils.hideLoading();
                try {
                    Utils.hideLoading();
                    HashMap<String, String> opts = new HashMap<>();
                    opts.put("token", accessToken.getToken());
                    if (dialogSocialFragment != null) {
                        // The request is passed a null callback and the dialog is dismissed right
                        // away, without waiting for the post to finish.
                        dialogSocialFragment.postUrlWithLibraryHeaders(Constants.URL_UPDATE_FROM_FACEBOOK, opts, null);
                        dialogSocialFragment.dismiss();
                    } else if (webFragment != null) {
                        webFragment.postUrlWithLibraryHeaders(Constants.URL_UPDATE_FROM_FACEBOOK, opts);
                    }
                } catch (Exception ex) {
                    handleException(activity, Res.string(activity, R.string.something_went_wrong));
                }
            }

            @Override
            public void onCancel() {
                Utils.hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                Utils.hideLoading();
            }
        });
    }


    /**
     * Checks connectivity first: when offline, handleException reports connection_lost. When
     * Google services are unavailable, the method returns after logging, with no loading
     * indicator, toast or broadcast.
     */
    void libraryLoginGooglePlay(final Activity activity, final MobileWebFragment webFragment, String params) {
        Log.i(TAG, "libraryLoginGooglePlay");
        if (!Utils.isOnline(activity)) {
            handleException(activity, Res.string(activity, R.string.connection_lost));
            return;
        }
        if (!GoogleAuthManager.getInstance().isGoogleServiceAvailable(activity)) {
            Log.d(TAG, "Google Play Service is out of date. Request update...");
            return;
        }

        Utils.showLoading(activity, "", Res.string(activity, R.string.connecting_google_play), true);

        HashMap<String, Object> login_clicked = new HashMap<>();
        login_clicked.put("TYPE_LOGIN", "Login GG");
        LibraryAppsFlyerUtil.getInstance().trackLoginClick(activity, "ft_login_clicked", login_clicked);


        // The Google ID token from GoogleAuthManager is posted as "id_token" to
        // URL_LOGIN_GOOGLE_ACCOUNT. On success the full response is logged, loading is hidden and
        // the REGISTER_GOOGLE_SIGNIN flag is applied.
        GoogleAuthManager.getInstance().login(activity, new GoogleAuthManager.GooglePlusResultCallback() {
            @Override
            public void onLoginSuccess(GoogleSignInAccount googleSignInAccount, String token) {
                Log.d(TAG, "Google Token received");

                try {
                    HashMap<String, String> opts = new HashMap<>();
                    opts.put("id_token", token);


                    webFragment.postUrlWithLibraryHeaders(Constants.URL_LOGIN_GOOGLE_ACCOUNT, opts, new PostTask.Callback() {
                        @Override
                        public void onSuccess(String result) {

                            Log.d(TAG, "Google Login Success");
                            getFullResponse(result);

                            Utils.hideLoading();

                            if(Preference.getInt(activity, Constants.REGISTER_GOOGLE_SIGNIN, 0)==0){
                                LibraryAppsFlyerUtil.getInstance().trackRegisterSuccess(activity, "google");
                                Preference.save(activity, Constants.REGISTER_GOOGLE_SIGNIN, 1);
                            }

                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.wtf("onFailure", e.getLocalizedMessage());
                            handleException(activity, Res.string(activity, R.string.something_went_wrong));
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                    handleException(activity, Res.string(activity, R.string.something_went_wrong));
                    ex.printStackTrace();
                    Utils.hideLoading();

                }

                // This line runs as soon as the post has been started, or after the catch, without
                // waiting for the server result.
                Log.wtf("libraryLoginGooglePlay", "onLoginSuccess: Email: " + googleSignInAccount.getEmail());
            }

            @Override
            public void onLoginError(String errorMessage) {
                Log.e(TAG, "Sign in google error");

                // An empty or null message skips the toast and broadcast; only the loading
                // indicator is hidden.
                if (!TextUtils.isEmpty(errorMessage)) {
                    handleException(activity, errorMessage);
                }
                Utils.hideLoading();
            }
        });

    }

    /**
     * Logs a response in pieces of at most 4000 characters each. Example: with length 9000,
     * chunkCount is 2. Chunk 0 is 0..4000 and chunk 1 is 4000..8000. For chunk 2, max is 12000,
     * which is at least 9000, so substring(8000) takes the last 1000 characters. A null result
     * throws inside the try and is only printed.
     */
    private void getFullResponse(String result) {
        try {
            if (result.length() <= 4000) {
                Log.wtf(TAG, result);
            } else {
                Log.wtf("onResponse", "sb.length = " + result.length());
                int chunkCount = result.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= result.length()) {
                        Log.wtf("onResponse", "chunk " + i + " of " + chunkCount + ":" + result.substring(4000 * i));
                    } else {
                        Log.wtf("onResponse", "chunk " + i + " of " + chunkCount + ":" + result.substring(4000 * i, max));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the call; it posts nothing and sends no broadcast.
     */
    void libraryLoginGoogleAccount(final Activity activity, final MobileWebFragment webFragment, String params) {
        Log.i(TAG, "libraryLoginGoogleAccount");
    }


    /**
     * Hides loading, shows message as a long toast, and broadcasts a login failure. runOnUiThread
     * puts the Toast on the activity's main thread, which lets the network and SDK callbacks above
     * call this method directly.
     */
    private void handleException(final Activity activity, final String message) {
        Utils.hideLoading();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });


        Intent intent = new Intent(Constants.INTENT_FILTER);
        intent.putExtra("category", "login");
        intent.putExtra("status", false);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Only logs params; it starts no login.
     */
    void loginzz(final Activity activity, final MobileWebFragment mobileWebFragment, String params) {
        Log.i(TAG, "loginzz: removed" + params);
    }
}
