package com.evsavio.firstsdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.utils.Constants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;

/**
 * Google Sign-In for an id token that the SDK server checks. The sign-in activity answers through
 * the host activity's onActivityResult (REQUEST_CODE_LOGIN_PLAY_SERVICES), handed on here.
 */
public class GoogleAuthManager {
    /**
     * The device's Play services state as a ConnectionResult code. It is asked of
     * GoogleApiAvailability unless the host hands it in under this system property: a host that
     * has no Google-signed Play services package (Robolectric) can't answer SUCCESS otherwise.
     */
    private static final String PROPERTY_AVAILABILITY = "firstsdk.gms.availability";
    private static GoogleAuthManager INSTANCE;
    private GooglePlusResultCallback callback;

    public static GoogleAuthManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GoogleAuthManager();
        }
        return INSTANCE;
    }

    public interface GooglePlusResultCallback {
        void onLoginSuccess(GoogleSignInAccount googleSignInAccount, String token);

        void onLoginError(String errorMessage);
    }

    /**
     * When Play services can be installed, updated or enabled, shows Google's dialog for it.
     */
    public boolean isGoogleServiceAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        Integer handedIn = Integer.getInteger(PROPERTY_AVAILABILITY);
        int code = handedIn != null ? handedIn : availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(code)) {
            Dialog dialog = availability.getErrorDialog(activity, code, Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }

    public void login(Activity activity, GooglePlusResultCallback callback) {
        this.callback = callback;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
                Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES);
    }

    /**
     * A cancelled sign-in reports no message. Results with no login waiting are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePlusResultCallback pending = callback;
        if (pending == null) {
            return;
        }
        callback = null;
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            pending.onLoginSuccess(account, account.getIdToken());
        } catch (ApiException e) {
            pending.onLoginError(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? null : e.getMessage());
        }
    }
}
