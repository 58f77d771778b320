package com.evsavio.firstsdk.component;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthManager {
    private static GoogleAuthManager INSTANCE;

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

    public boolean isGoogleServiceAvailable(Activity activity) {
        return false;
    }

    public void login(Activity activity, GooglePlusResultCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
