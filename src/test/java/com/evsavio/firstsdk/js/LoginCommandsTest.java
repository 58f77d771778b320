/*
 * Drives the SDK page's commands through JsHandler.executeFunctionP with JSON arguments. It then
 * checks preferences, GameConfigManager state, the HTML last loaded into the WebView, the progress
 * dialog, toasts, local broadcasts and what the server from StandIn.server() recorded. start
 * builds the screen, its page and a handler on that page in that order, and collects broadcasts
 * sent on Constants.INTENT_FILTER. Commands that open Facebook or Google activities are answered
 * by facebookLogin, facebookDialog or googleSignIn. Each of these takes the next activity the
 * screen started for a result, so it must be called after the command that started it.
 */
package com.evsavio.firstsdk.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileActivity;
import com.evsavio.firstsdk.gui.MobileHaveBackButtonFragment;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.firstsdk.utils.Preference;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The login commands and the Facebook dashboard commands (shareFB, moiBBFB, chonBanb) as the
 * SDK page calls them on the SDK screen; Facebook's and Google's activities answer as results.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCommandsTest {
    /**
     * Callback URL prefix on the SDK domain; each test appends its own suffix so the server can
     * tell the callbacks apart by path, e.g. CB + "Invite" is recorded with the path
     * /plf/InterToolls/cbInvite.
     */
    private static final String CB = Constants.BASE_URL_DOMAIN + "/InterToolls/cb";
    /**
     * Filled by the receiver registered in start, in arrival order; tests read it by index, so the
     * order of broadcasts matters.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private MobileActivity activity;
    private WebView web;
    private JsHandler js;

    @Before
    public void start() {
        // The server is fetched before the screen is built, so requests made while the screen,
        // page and handler are set up can reach it.
        StandIn.server();
        // Code that checks for INTERNET finds it granted in Robolectric's application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        activity = StandIn.screen(Constants.URL_USER);
        web = StandIn.page(activity);
        // The handler is built on the same WebView that page() reads, so the HTML a command loads
        // is the HTML the tests inspect.
        js = StandIn.handler(web);
        // Only broadcasts sent after this registration are collected.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent in) {
                broadcasts.add(in);
            }
        }, new IntentFilter(Constants.INTENT_FILTER));
    }

    @Test
    public void josinsingtcSavesTheLoginKeepsTheTokenDoesThePostLoginWorkAndBroadcasts() {
        // Cleared first, so the non-null check below can only pass if josinsingtc loaded the user
        // itself.
        GameConfigManager.getInstance().setUserInfo(null);
        String token = StandIn.server().issueToken("701");
        // User is a JSON string nested inside the JSON argument, hence the double escaping;
        // is_register 1 with register_name facebook is what the next two assertions read back as
        // CHECK_REGISTER true and TYPE_LOGIN_FB.
        js.executeFunctionP("josinsingtc", "{\"status\":\"0\",\"access_token\":\"" + token + "\",\"User\":"
                + "\"{\\\"account_id\\\":\\\"701\\\",\\\"is_register\\\":1,\\\"register_name\\\":\\\"facebook\\\"}\"}");
        // These three are asserted without waiting, so the call sets them before it returns; the
        // user info, the server event and the broadcast come later and are awaited.
        assertTrue(Preference.getBoolean(activity, "CHECK_REGISTER", false));
        assertEquals("TYPE_LOGIN_FB", Preference.getString(activity, "TYPE_LOGIN", null));
        assertEquals(token, GameConfigManager.getInstance().getAccessToken());
        // All three conditions must hold at once: user info loaded, a server event that contains
        // the token, and at least one broadcast.
        StandIn.await(() -> GameConfigManager.getInstance().getUserInfo() != null
                && StandIn.server().events().stream().anyMatch(e -> e.contains(token)) && !broadcasts.isEmpty());
        assertEquals("701", GameConfigManager.getInstance().getUserInfo().getUser().getAccountId());
        assertEquals("login", broadcasts.get(0).getStringExtra("category"));

        // An argument with only access_token and no User still replaces the stored token.
        js.executeFunctionP("josinsingtc", "{\"access_token\":\"no-user-token\"}");
        assertEquals("no-user-token", GameConfigManager.getInstance().getAccessToken());
    }

    @Test
    public void vaosgquickPostsTheDeviceShowsItsPageAndTracksTheRegisterOnce() {
        js.executeFunctionP("vaosgquick", "{}");
        // register_play_now reaching 1 marks the end of the first quick login.
        StandIn.await(() -> Preference.getInt(activity, "register_play_now", 0) == 1);
        assertTrue(StandIn.server().devices().containsKey(DeviceUtils.getUniqueDeviceID(activity)));
        assertTrue(page().contains("Welcome guest_"));
        // A second quick login runs to the end of its loading, yet the counter stays at 1, so the
        // register is tracked only for the first.
        js.executeFunctionP("vaosgquick", "{}");
        StandIn.await(() -> !loading());
        assertEquals(1, Preference.getInt(activity, "register_play_now", 0));
    }

    @Test
    public void vaosgquickWhosePostFailsSaysSomethingWentWrong() {
        // Kept so the finally block can restore it; otherwise later tests in the same JVM would
        // keep routing through the closed port.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // a proxy on a closed port: the post can't connect
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            js.executeFunctionP("vaosgquick", "{}");
            // The failed post still ends in a broadcast, which is the signal that the command has
            // finished.
            StandIn.await(() -> !broadcasts.isEmpty());
        } finally {
            ProxySelector.setDefault(before);
        }
        // The default is true, so this fails both when the extra is missing and when it is true.
        assertFalse(broadcasts.get(0).getBooleanExtra("status", true));
        assertEquals("Oops! Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinfbquickPostsTheFacebookTokenCancelAndErrorHideTheLoading() {
        // The token result leads to the fb_ welcome page, the end of loading and register_facebook
        // set to 1.
        js.executeFunctionP("joinfbquick", "{}");
        facebookLogin(Activity.RESULT_OK, "token");
        StandIn.await(() -> page().contains("Welcome fb_") && !loading());
        assertEquals(1, Preference.getInt(activity, "register_facebook", 0));

        js.executeFunctionP("joinfbquick", "{}");
        // The loading dialog shows as soon as the command starts the login, before Facebook
        // answers.
        assertTrue(loading());
        // Neither outcome is awaited, so hiding the loading happens while the result is handled; a
        // cancel gives no toast, while an error result, even with RESULT_OK, gives the generic
        // toast.
        facebookLogin(Activity.RESULT_CANCELED, "cancel");
        assertFalse(loading());
        // Passes only because no earlier step in this test showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        js.executeFunctionP("joinfbquick", "{}");
        facebookLogin(Activity.RESULT_OK, "error");
        assertFalse(loading());
        assertEquals("Oops! Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradefbFromTheBackButtonDialogPostsTheTokenThroughIt() {
        // A token issued for account 702 so upgradefb has a logged-in token to send.
        GameConfigManager.getInstance().setAccessToken(StandIn.server().issueToken("702"));
        MobileHaveBackButtonFragment dialog = MobileHaveBackButtonFragment.newInstance(Constants.URL_USER);
        dialog.show(activity.getFragmentManager(), "back");
        // Runs the pending show at once, so the dialog's view exists before a handler is built on
        // it.
        activity.getFragmentManager().executePendingTransactions();
        // The command runs from the dialog's own WebView, not from the screen's page.
        StandIn.handler(dialog.getView())
                .executeFunctionP("upgradefb", "{}");
        // The dialog's login is still started and answered through the hosting activity.
        facebookLogin(Activity.RESULT_OK, "token");
        StandIn.await(() -> StandIn.server().lastHeaders("/plf/InterToolls/cheeFB").size() > 0);
        // The inter-asrqwr header sent to cheeFB must begin with the stored access token;
        // afterwards the dialog has been removed.
        assertTrue(StandIn.server().lastHeaders("/plf/InterToolls/cheeFB").get("inter-asrqwr")
                .startsWith(GameConfigManager.getInstance().getAccessToken()));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void mobLoginGooglePlayChecksNetworkAndPlayServicesThenPostsTheIdToken() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The current network is kept so it can be put back; a null active network reads as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        js.executeFunctionP("mobLoginGooglePlay", "{}");
        assertEquals("Oops! Connection lost", ShadowToast.getTextOfLatestToast());
        Game game = GameConfigManager.getInstance().getGameConfig();
        // A game config with lang "ind" turns the same message into its Indonesian text; the saved
        // config is restored right after.
        GameConfigManager.getInstance().setGameConfig(Game.parse("{\"lang\":\"ind\"}"));
        js.executeFunctionP("mobLoginGooglePlay", "{}");
        assertEquals("Oops! Koneksi terputus", ShadowToast.getTextOfLatestToast());
        GameConfigManager.getInstance().setGameConfig(game);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        js.executeFunctionP("mobLoginGooglePlay", "{}"); // this host has no Google-signed Play services
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(loading());

        // With this property set to "0" the command goes on to start Google sign-in, as
        // googleSignIn's request-code check confirms; finally clears it so no later test sees it.
        System.setProperty("firstsdk.gms.availability", "0");
        try {
            js.executeFunctionP("mobLoginGooglePlay", "{}");
            // The expiry is given in seconds, so Long.MAX_VALUE / 1000 is the latest value that
            // still fits in a long once multiplied by 1000, keeping the account from counting as
            // expired.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", "id-token-1", "a@b.test", null, null, null,
                    null, Long.MAX_VALUE / 1000, "g1", new java.util.HashSet<>());
            googleSignIn(new Intent().putExtra("googleSignInAccount", account));
            StandIn.await(() -> page().contains("Welcome gg_") && !loading());
            js.executeFunctionP("mobLoginGooglePlay", "{}");
            // A failed Status shows a toast built as "code: message", here "7: network down", and
            // hides the loading.
            googleSignIn(new Intent().putExtra("googleSignInStatus", new Status(7, "network down")));
            assertEquals("7: network down", ShadowToast.getTextOfLatestToast());
            assertFalse(loading());
        } finally {
            System.clearProperty("firstsdk.gms.availability");
        }
    }

    @Test
    public void shareFBAndMoiBBFBPostTheirCallbackAndReloadNotForSocial() {
        // The server's callback list keeps entries from earlier calls, so counts are taken
        // relative to its size at the start.
        int before = StandIn.server().callbacks().size();
        // The non-social share is followed by one broadcast; the social share adds none, so after
        // moiBBFB there are two broadcasts in all and the second, "reload", is moiBBFB's.
        js.executeFunctionP("shareFB", "{\"url\":\"" + Constants.URL_SOCIAL + "\",\"content\":\"Play\",\"callbackUrl\":\"" + CB + "Share\"}");
        // An empty bundle is the dialog's success answer.
        facebookDialog(new Bundle());
        StandIn.await(() -> broadcasts.size() == 1);
        js.executeFunctionP("shareFB", "{\"url\":\"" + Constants.URL_SOCIAL + "\",\"isSocial\":true,\"callbackUrl\":\"" + CB + "Social\"}");
        facebookDialog(new Bundle());
        js.executeFunctionP("moiBBFB", "{\"applinkurl\":\"" + Constants.URL_SOCIAL + "\",\"callbackUrl\":\"" + CB + "Invite\"}");
        facebookDialog(new Bundle());
        StandIn.await(() -> StandIn.server().callbacks().size() == before + 3 && broadcasts.size() == 2);
        assertEquals("reload", broadcasts.get(1).getStringExtra("category"));
        // Callbacks are recorded in posting order, so before + 2 is the invite.
        assertEquals("/plf/InterToolls/cbInvite", StandIn.server().callbacks().get(before + 2).path());
    }

    @Test
    public void chonBanbPostsTheRecipientsAndAccountSigned() throws Exception {
        // Account 703 is what the friends callback must send as account_id.
        GameConfigManager.getInstance().setUserInfo(UserInfo.parse("{\"user\":{\"account_id\":\"703\"}}"));
        int before = StandIn.server().callbacks().size();
        js.executeFunctionP("chonBanb", "{\"callbackUrl\":\"" + CB + "Friends\"}");
        Bundle result = new Bundle();
        result.putString("request", "req-1");
        // The recipients come back as indexed keys; they are joined with a comma after each id,
        // giving "fb-friend-1,fb-friend-2,".
        result.putString("to[0]", "fb-friend-1");
        result.putString("to[1]", "fb-friend-2");
        facebookDialog(result);
        StandIn.await(() -> StandIn.server().callbacks().size() == before + 1);
        assertEquals("703", StandIn.server().callbacks().get(before).form().get("account_id"));
        assertEquals("fb-friend-1,fb-friend-2,", StandIn.server().callbacks().get(before).form().get("fbid_friends"));
    }

    /** What FacebookActivity would answer to the login it was started with. */
    private void facebookLogin(int resultCode, String kind) {
        // The login must have been started with REQUEST_CODE_FACEBOOK_LOGIN; the
        // LoginClient.Request is read back from the started intent so the result is built for that
        // same request.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_FACEBOOK_LOGIN, started.requestCode);
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // System.nanoTime makes each answered login carry a different token string.
        AccessToken token = new AccessToken("fb-token-" + System.nanoTime(), FacebookSdk.getApplicationId(), "fb-user",
                List.of("public_profile"), null, null, null, null, null, null);
        // "token" builds a token result, "cancel" a cancel result and any other kind an error
        // result; resultCode is passed separately, so an error can arrive with RESULT_OK.
        LoginClient.Result result = kind.equals("token") ? LoginClient.Result.createTokenResult(request, token)
                : kind.equals("cancel") ? LoginClient.Result.createCancelResult(request, "cancelled")
                : LoginClient.Result.createErrorResult(request, "denied", null);
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    /** What FacebookActivity's web dialog would answer: the call's protocol result with these results. */
    private void facebookDialog(Bundle results) {
        // The result intent is built from the started intent, so it answers the same call that the
        // command opened.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(started, results, null));
    }

    private void googleSignIn(Intent answer) {
        // The request code must be REQUEST_CODE_LOGIN_PLAY_SERVICES; the result is always
        // RESULT_OK, and the answer's extras decide between success and failure.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
    }

    private String page() {
        // When nothing has been loaded, String.valueOf turns the null into "null", so contains
        // checks fail instead of throwing.
        return String.valueOf(shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    private static boolean loading() {
        // Only the most recent dialog counts: it must be a ProgressDialog that is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }
}
