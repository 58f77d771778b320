/*
 * Runs each REST task against the local SdkServer from StandIn and checks what the task reports
 * and what it leaves behind in GameConfigManager and Preference. The tasks finish asynchronously,
 * so every test hands a Got recorder to a task and blocks in Got.await until a callback fires. The
 * server keeps issued tokens, per-account flags, accepted codes, recorded headers and uploads for
 * the whole JVM. For that reason, lists recorded by the server are read from their latest entries.
 */
package com.evsavio.firstsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RestTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * StandIn.server() starts the server only on its first call, so every test instance shares one
     * server and its recorded state.
     */
    private final SdkServer server = StandIn.server();
    private final GameConfigManager config = GameConfigManager.getInstance();

    /** Records what any task hands its listener: the value, a Throwable, or "code body". */
    static class Got implements GetInfoBeforeAuthenTask.Listener, GetInfoAfterAuthenTask.Listener,
            LoginZaloTask.Listener, PostTask.Callback, UploadBitmapTask.Callback {
        /**
         * Both fields are volatile because a task may call back on another thread while await
         * polls done.
         */
        private volatile Object value;
        private volatile boolean done;

        /**
         * value is written before done, so a reader that sees done as true also sees the value.
         */
        private void set(Object value) {
            this.value = value;
            done = true;
        }

        public void onFailure(Throwable throwable) { set(throwable); }
        public void onSuccess(Game game) { set(game); }
        public void onSuccess(UserInfo userInfo) { set(userInfo); }
        public void onSuccess(String result) { set(result); }
        /**
         * The upload callback is flattened to "code body", such as "200 {...}", which the upload
         * test matches with startsWith.
         */
        public void onSuccess(int code, String body) { set(code + " " + body); }

        /**
         * If no callback arrives, the test fails once StandIn.await's ten-second limit runs out.
         */
        Object await() {
            StandIn.await(() -> done);
            return value;
        }
    }

    /**
     * Issues a server token for the account, installs it as the access token, and returns whatever
     * the after-login task reported.
     */
    private Object afterLogin(String accountId) {
        config.setAccessToken(server.issueToken(accountId));
        Got got = new Got();
        new GetInfoAfterAuthenTask(got).execute();
        return got.await();
    }

    @Test
    public void gameInfoBeforeLogin() {
        Got got = new Got();
        new GetInfoBeforeAuthenTask(got).execute();
        Game game = (Game) got.await();
        assertEquals("eng", game.getLang());
        assertEquals(StandIn.HASH_KEY, game.getGoogleIAB().getHashkey());
    }

    @Test
    public void userInfoAfterLoginAppliesTheFlagsAndAnUnknownTokenFails() {
        UserInfo user = (UserInfo) afterLogin("7001");
        assertEquals("7001", user.getUser().getAccountId());
        assertTrue(config.hasUnreadNotifications());
        // floorMod keeps the offset in 0..89999 even when hashCode is negative, so the expected
        // notification id is always between 10000 and 99999.
        assertEquals(Collections.singleton(String.valueOf(10000 + Math.floorMod("7001".hashCode(), 90000))),
                Preference.getStringSet(app, Constants.SHARED_PREF_NOTIFICATONS, null));
        assertTrue(config.isShowAd()); // show_qc sent as the number 1
        assertTrue(Preference.getBoolean(app, Constants.SHARED_PREF_DB_ENABLED, false));
        assertTrue(config.getNewsEventUrl().endsWith("wenevent?acc=7001"));

        // Account 7002 gets different flags, and each assertion below sees the matching setting
        // cleared.
        server.setFlags("7002", false, null, false);
        afterLogin("7002");
        assertFalse(config.hasUnreadNotifications());
        assertFalse(config.isShowAd()); // 0
        assertFalse(Preference.getBoolean(app, Constants.SHARED_PREF_DB_ENABLED, false));
        // Together with the line above, reading with both defaults shows that the preference was
        // removed, not stored as false.
        assertTrue(Preference.getBoolean(app, Constants.SHARED_PREF_DB_ENABLED, true)); // removed

        server.setFlags("7004", true, "yes", true);
        assertTrue(afterLogin("7004") instanceof Throwable); // and no onSuccess(null) after it

        // This token was never issued by the server.
        config.setAccessToken("unknown");
        Got got = new Got();
        new GetInfoAfterAuthenTask(got).execute();
        assertTrue(got.await() instanceof Throwable); // a 200 answer without data
    }

    @Test
    public void zaloCodeAcceptedGivesDataRefusedFails() {
        server.acceptZaloCode("zc-ok");
        Got ok = new Got();
        new LoginZaloTask(ok).execute("zc-ok");
        // The task returns the raw response body, which echoes the accepted code back.
        assertTrue(((String) ok.await()).contains("\"oauth_code\":\"zc-ok\""));
        Got refused = new Got();
        new LoginZaloTask(refused).execute("zc-bad");
        assertTrue(refused.await() instanceof Throwable);
    }

    @Test
    public void postTaskRawAndSignedWithSdkHeadersAndCookiesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String token = server.issueToken("7003");
        config.setAccessToken(token);
        Got raw = new Got();
        // The first post is unsigned and carries a body; its response leaves a cookie in
        // SHARED_PREF_COOKIES.
        new PostTask(activity, Constants.URL_DASHBOARD, Collections.singletonMap("a", "1"), false, raw).execute();
        assertTrue(((String) raw.await()).contains("<h1>wenevent</h1>"));
        // The stored cookie is expected word for word in the cookie header of the signed request
        // below.
        String cookie = Preference.getStringSet(app, Constants.SHARED_PREF_COOKIES, null).iterator().next();

        Got signed = new Got();
        // The signed post has no params; its response names the account of the issued token.
        new PostTask(activity, Constants.URL_DASHBOARD, null, true, signed).execute();
        assertTrue(((String) signed.await()).contains("\"account_id\":\"7003\""));
        Map<String, String> headers = server.lastHeaders("/plf/InterToolls/wenevent");
        // PostTask adds the SDK headers and the common client adds them again: each arrives twice.
        assertEquals(StandIn.APP_KEY + ", " + StandIn.APP_KEY, headers.get("x-request"));
        assertEquals(token + ", " + token, headers.get("inter-asrqwr"));
        assertEquals(cookie, headers.get("cookie"));
    }

    @Test
    public void uploadBitmapStoresThePng() {
        Got got = new Got();
        new UploadBitmapTask(Constants.URL_UPLOAD_ISSUE_IMAGE + "77",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), got).execute();
        assertTrue(((String) got.await()).startsWith("200 {"));
        // The upload list holds entries from other tests too, so the last entry is the one this
        // test made.
        SdkServer.Upload upload = server.uploads().get(server.uploads().size() - 1);
        assertEquals("77", upload.issueId());
        assertTrue(upload.png());
    }
}
