/*
 * Drives MobileActivity the way its web page does: each test calls JsHandler.executeFunctionP with
 * a command name and a JSON argument string. It then checks the started intent, local broadcasts,
 * toasts, logs, dialogs or requests recorded by the local SdkServer. start() builds the screen on
 * the dashboard URL, confirms the WebView loaded that URL, takes the page's handler, and collects
 * broadcasts on Constants.INTENT_FILTER into a list. next() pops started intents in order, so a
 * test must pull each intent it caused before checking the one after it. pick() wraps the
 * photo-picker round trip and returns the image id handed to the page.
 */
package com.evsavio.firstsdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.StandIn;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.js.JsHandler;
import com.evsavio.firstsdk.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dashboard commands as the SDK page calls them on the SDK screen's WebView. */
@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {
    /**
     * The picker result points at this content URI; the issue-photo test registers a cursor for it
     * so the screen can resolve it to a file path.
     */
    private static final Uri PHOTO = Uri.parse("content://photos.test/5");
    /**
     * The permission that upAnh asks for before it opens the picker.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private final List<Intent> broadcasts = new ArrayList<>();
    private MobileActivity activity;
    private WebView web;
    private JsHandler js;

    @Before
    public void start() {
        // The server is started before the screen is built, because the screen fetches the game
        // config on start.
        StandIn.server();
        activity = StandIn.screen(Constants.URL_DASHBOARD);
        web = StandIn.page(activity);
        assertEquals(Constants.URL_DASHBOARD, shadowOf(web).getLastLoadedUrl());
        js = StandIn.handler(web);
        // The receiver is registered after setup, so only broadcasts caused by commands in the
        // test body are collected.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent in) {
                broadcasts.add(in);
            }
        }, new IntentFilter(Constants.INTENT_FILTER));
    }


    /**
     * Returns the oldest started intent not read yet, or null when none is left.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fetchesTheGameConfigOnStartWhenNoneIsSet() {
        // Waits for the fetch started by start() first, so it cannot land after the reset below
        // and hide the second fetch.
        StandIn.await(() -> GameConfigManager.getInstance().getGameConfig() != null);
        GameConfigManager.getInstance().setGameConfig(null);
        Robolectric.buildActivity(MobileActivity.class).setup();
        StandIn.await(() -> GameConfigManager.getInstance().getGameConfig() != null);
        // The hash key shows that the second screen's config came from the server.
        assertEquals(StandIn.HASH_KEY, GameConfigManager.getInstance().getGameConfig().getGoogleIAB().getHashkey());
    }

    @Test
    public void mailSmsEmailBrowserGroupAndDialOpenTheirApps() {
        assertSame(activity, Library.currentActivity);
        // Each command starts one intent, read back with next() in the same order the commands
        // ran.
        js.executeFunctionP("moDanB", "{\"support_email\":\"help@sdk.test\"}");
        assertEquals(Uri.parse("mailto:help@sdk.test"), next().getData());
        js.executeFunctionP("sendTn", "{\"body\":\"hi there\"}");
        Intent sms = next();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hi there", sms.getStringExtra("sms_body"));
        js.executeFunctionP("senthu", "{\"subject\":\"Bug\",\"body\":\"<b>text</b>\"}");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML body reaches the mail app as plain text, with its tags removed.
        assertEquals("text", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        js.executeFunctionP("opentrinhduyes", "{\"url\":\"http://127.0.0.1:18765/plf/InterToolls/sungly\"}");
        assertEquals(Uri.parse("http://127.0.0.1:18765/plf/InterToolls/sungly"), next().getData());
        js.executeFunctionP("opennhomkinfb", "{\"groupid\":\"321\"}");
        // The group id is placed into a Facebook group URL.
        assertEquals(Uri.parse("https://facebook.com/groups/321"), next().getData());
        // The number already carries the tel: prefix and is used as the dial URI unchanged.
        js.executeFunctionP("makephoneGoi", "{\"number\":\"tel:19001234\"}");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:19001234"), dial.getData());
    }

    @Test
    public void fanpagePostsItsCallbackAndReloadsUnlessSocial_openModelOpensTheDashboard() {
        // Counting starts from the current size, because the server's callback list keeps entries
        // from earlier tests.
        int before = StandIn.server().callbacks().size();
        // With isSocial true, the page is opened and its callback posted, but no reload is
        // broadcast; the second call, without isSocial, does both, hence 2 callbacks and 1
        // broadcast.
        js.executeFunctionP("opennhomfb", "{\"pageid\":\"77\",\"callbackUrl\":\"/InterToolls/cbSocial\",\"isSocial\":true}");
        assertEquals(Uri.parse("https://m.facebook.com/profile.php?id=77"), next().getData());
        js.executeFunctionP("opennhomfb", "{\"pageid\":\"77\",\"callbackUrl\":\"/InterToolls/cbFanpage\"}");
        next();
        // Both the callback count and the reload broadcast arrive asynchronously, so the wait
        // covers them together.
        StandIn.await(() -> StandIn.server().callbacks().size() == before + 2 && broadcasts.size() >= 1);
        ShadowLooper.idleMainLooper();
        // The relative callbackUrl is posted to with the /plf prefix added.
        assertEquals("/plf/InterToolls/cbFanpage", StandIn.server().callbacks().get(before + 1).path());
        assertEquals(1, broadcasts.size());
        assertEquals("reload", broadcasts.get(0).getStringExtra("category"));

        js.executeFunctionP("openModel", "{\"url\":\"http://127.0.0.1:18765/plf/InterToolls/wenevent\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("dashboard", broadcasts.get(1).getStringExtra("category"));
        // openModel wraps the url in a one-item list of action objects in the urls extra.
        assertEquals("[{'action':'http://127.0.0.1:18765/plf/InterToolls/wenevent'}]", broadcasts.get(1).getStringExtra("urls"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard_trackinterLogsAnAppsFlyerEvent_malformedJsonSaysSomethingWentWrong() {
        // Spaces around the text are trimmed before copying.
        js.executeFunctionP("copycomm", "{\"data\":\"  GIFT-2024 \"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
        // Debug logging must be on for the library's event log line that the second check looks
        // for.
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(true);
        // value is itself a JSON string, and its name field shows up in the command's log line.
        js.executeFunctionP("trackinter", "{\"label\":\"reg_click\",\"value\":\"{\\\"name\\\":\\\"vip\\\"}\"}");
        assertTrue(logged("CmdDashboard", "label :reg_click , name : vip"));
        assertTrue(logged("AppsFlyer_6.12.2", "[LogEvent/Launch]"));
        // Malformed JSON shows the generic error toast and starts nothing.
        js.executeFunctionP("moDanB", "{not json");
        assertEquals("Oops! Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void issuePhotosArePickedKeptLimitedDeletedUploadedAndCleared() throws Exception {
        js.executeFunctionP("getLoidat", "{}"); // no photos left by another test
        js.executeFunctionP("upAnh", "{}");
        // Without the read permission, upAnh requests it instead of opening the picker.
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        next(); // the permission dialog, and no picker
        assertNull(next());
        shadowOf(activity.getApplication()).grantPermissions(READ);
        // A real 300x200 PNG on disk, so the picked URI resolves through the cursor to a file that
        // pick() can decode and measure.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RoboCursor media = new RoboCursor();
        media.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][] {{photo.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(PHOTO, media);
        // Three picks reach the limit; first keeps the first photo's id so it can be deleted
        // later.
        String first = pick();
        pick();
        pick();
        js.executeFunctionP("upAnh", "{}");
        // A fourth upAnh shows the limit alert and opens no picker.
        assertEquals("You can choose up to 3 photos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(next());
        // Deleting one photo leaves two, which getLoitn uploads; it reads the issue id from the
        // value under an empty JSON key.
        js.executeFunctionP("deleteAnh", "{\"index\":\"" + first + "\"}");
        js.executeFunctionP("getLoitn", "{\"\":\"42\"}");
        // Filtering by issue id is needed because the upload list is shared with other tests.
        StandIn.await(() -> StandIn.server().uploads().stream().filter(u -> u.issueId().equals("42") && u.png()).count() == 2);
        // Three more picks succeed, so the upload emptied the photo list.
        pick();
        pick();
        pick();
        js.executeFunctionP("getLoidat", "{}");
        pick(); // cleared: the picker opens again instead of the limit alert
    }

    @Test
    public void socialDialogClosesAndRequestIpDialogHandsOnItsData() {
        // Both dialogs share the screen's fragment manager; executePendingTransactions creates
        // their views at once so that their WebViews and handlers can be read.
        DialogSocialFragment social = DialogSocialFragment.newInstance(Constants.URL_SOCIAL);
        List<String> ips = new ArrayList<>();
        DialogRequestIpFragment requestIp = DialogRequestIpFragment.newInstance(Constants.URL_REQUESTIP, ips::add);
        social.show(activity.getFragmentManager(), "social");
        requestIp.show(activity.getFragmentManager(), "ip");
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(Constants.URL_SOCIAL, shadowOf((WebView) social.getView()).getLastLoadedUrl());
        android.app.Dialog dialog = social.getDialog();
        assertTrue(dialog.isShowing());
        // closeWd dismisses the dialog before returning, as the next line checks.
        StandIn.handler(social.getView()).executeFunctionP("closeWd", "{}");
        assertFalse(dialog.isShowing());
        // The request-ip handler passes the raw JSON argument to the callback given to
        // newInstance.
        StandIn.handler(requestIp.getView()).executeFunctionP("bloickip", "{\"ip\":\"10.0.0.7\"}");
        assertEquals(List.of("{\"ip\":\"10.0.0.7\"}"), ips);
    }

    private static boolean logged(String tag, String text) {
        // True when any message logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** upAnh opens the picker (request 20002); the picked photo comes back through onActivityResult. */
    private String pick() {
        js.executeFunctionP("upAnh", "{}");
        // This launch is also queued as a plain started activity; the next() call below removes it
        // so later next() checks are not confused.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        next();
        assertEquals(Constants.REQUEST_CODE_PICKER, started.requestCode);
        // The picker arrives wrapped in a chooser, with the ACTION_PICK intent as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));
        // A short idle lets the posted work that hands the image to the page run.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        String call = shadowOf(web).getLastLoadedUrl().replace("\n", ""); // as a javascript: URL is parsed
        assertTrue(call, call.matches("javascript:getImageData\\('[A-Za-z0-9+/]+=*', 'img\\d+'\\);"));
        // Index 25 is just past "javascript:getImageData('" (11 + 12 + 2 characters), where the
        // base64 text starts.
        byte[] jpeg = Base64.decode(call.substring(25, call.indexOf('\'', 25)), Base64.DEFAULT);
        assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth()); // the picked photo
        // Returns the id between the last ", '" and "')", such as img followed by digits.
        return call.substring(call.lastIndexOf(", '") + 3, call.lastIndexOf("')"));
    }
}
