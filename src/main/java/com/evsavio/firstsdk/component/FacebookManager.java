/*
 * Runs Facebook login, link sharing, link-based invites and game requests for the host activity.
 * Every action first goes through callbackManager(activity), which starts the SDK if needed and
 * returns the one shared CallbackManager. Each action registers its callback with that manager
 * before showing any UI. The result then comes back through the host's onActivityResult into this
 * class's onActivityResult, which passes it to the manager and from there to the registered
 * callback. invite reuses the link-share path and wraps the post id in a Bundle.
 */
package com.evsavio.firstsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;
import java.util.Set;

/**
 * Facebook login, link share, app invite and game request on the Facebook SDK. The SDK takes its
 * app id and client token from the app's manifest; its activities answer through the host
 * activity's onActivityResult, which hands the result to onActivityResult here.
 */
public class FacebookManager {
    private static FacebookManager INSTANCE;
    /**
     * The one manager that login and all dialogs register with, and that onActivityResult passes
     * results to. It stays null until the first action runs, and a new one in its place would not
     * hold the callbacks registered earlier.
     */
    private CallbackManager callbackManager;

    /**
     * The instance is made on the first call and then kept, so the callback manager it holds lasts
     * across calls.
     */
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

    /**
     * A link to share. The SDK shows the link's own page title; the description goes out as the
     * post's quote.
     */
    public static class ShareContent {
        private String contentUrl;
        private String contentDescription;

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        /**
         * The title is dropped on purpose: the shared post shows the linked page's own title.
         */
        public void setContentTitle(String contentTitle) {
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }
    }

    /**
     * The app link to send. The SDK has no app-invite dialog: the link is shared, and its page
     * gives the preview image.
     */
    public static class InviteContent {
        private String applinkUrl;

        public void setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
        }

        public void setPreviewImageUrl(String previewImageUrl) {
        }
    }

    public static class InviteGameContent {
        private String title;
        private String message;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Initializes the SDK once with the app's context, without its full start: the SDK's own
     * Graph calls and app events stay off (manifest settings), login and dialogs need neither.
     */
    private CallbackManager callbackManager(Activity activity) {
        // The SDK is started with the application context, not the activity, and only if it has
        // not already been started, so later calls skip this step.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // The manager is made only once; every later action reuses it, so results for earlier
        // requests still find their callbacks.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void login(Activity activity, final LoginCallback callback) {
        CallbackManager manager = callbackManager(activity);
        // The callback is registered on the shared manager before the login starts, because the
        // login result only arrives later, through onActivityResult.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result.getAccessToken(), result.getRecentlyGrantedPermissions(), result.getRecentlyDeniedPermissions());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
        // Only the public_profile read permission is asked for. The call returns at once, and the
        // outcome reaches the callback later.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void shareLink(Activity activity, ShareContent content, final ShareCallback callback) {
        showLink(activity, content.contentUrl, content.contentDescription, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    /**
     * onSuccess gets the shared post's id under "post_id".
     */
    public void invite(Activity activity, InviteContent content, final InviteCallback callback) {
        // A null quote is passed, so an invite shares just the app link with no quote text.
        showLink(activity, content.applinkUrl, null, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("post_id", result.getPostId());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    private void showLink(Activity activity, String url, String quote, FacebookCallback<Sharer.Result> callback) {
        CallbackManager manager = callbackManager(activity);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // When the URL is null or empty, the content URL is left unset, and the dialog is shown
        // for content with no link.
        if (!TextUtils.isEmpty(url)) {
            builder.setContentUrl(Uri.parse(url));
        }
        // The quote may be null, as it is for invites; a share that was given a description sends
        // it here.
        builder.setQuote(quote);
        ShareDialog dialog = new ShareDialog(activity);
        // The callback must be registered before show, because the dialog's result comes back
        // through onActivityResult and needs a callback already waiting on the manager.
        dialog.registerCallback(manager, callback);
        dialog.show(builder.build());
    }

    public void inviteGameRequest(Activity activity, InviteGameContent content, final InviteGameCallback callback) {
        CallbackManager manager = callbackManager(activity);
        // A new dialog is made for each request, but its callback goes on the same shared manager
        // as login and sharing use.
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(manager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
        // Title and message are passed as stored in the content; either one is null if its setter
        // was never called.
        dialog.show(new GameRequestContent.Builder().setTitle(content.title).setMessage(content.message).build());
    }

    /**
     * Results of requests this class never started are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is null until some action has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
