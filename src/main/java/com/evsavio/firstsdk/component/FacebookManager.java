package com.evsavio.firstsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Set;

public class FacebookManager {
    private static FacebookManager INSTANCE;

    public static FacebookManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FacebookManager();
        }
        return INSTANCE;
    }

    public interface LoginCallback {
        void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions);

        void onCancel();

        void onError(Throwable error);
    }

    public interface ShareCallback {
        void onSuccess(String result);

        void onError(Throwable error);

        void onCancel();
    }

    public interface InviteCallback {
        void onSuccess(Bundle result);

        void onError(Throwable error);

        void onCancel();
    }

    public interface InviteGameCallback {
        void onSuccess(GameRequestDialog.Result result);

        void onError(Throwable error);

        void onCancel();
    }

    public static class ShareContent {
        public void setContentUrl(String contentUrl) {
        }

        public void setContentTitle(String contentTitle) {
        }

        public void setContentDescription(String contentDescription) {
        }
    }

    public static class InviteContent {
        public void setApplinkUrl(String applinkUrl) {
        }

        public void setPreviewImageUrl(String previewImageUrl) {
        }
    }

    public static class InviteGameContent {
        public void setTitle(String title) {
        }

        public void setMessage(String message) {
        }
    }

    public void login(Activity activity, LoginCallback callback) {
    }

    public void shareLink(Activity activity, ShareContent content, ShareCallback callback) {
    }

    public void invite(Activity activity, InviteContent content, InviteCallback callback) {
    }

    public void inviteGameRequest(Activity activity, InviteGameContent content, InviteGameCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
