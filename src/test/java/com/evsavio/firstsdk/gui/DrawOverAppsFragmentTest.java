/*
 * Checks the overlay-permission dialog, and the string lookup behind it, against the game language
 * set in GameConfigManager. The first test shows the dialog under a Vietnamese config and checks
 * the title, message and both buttons. It then taps the positive button and reads the intent the
 * activity started. The second test reads one string with no config, with a supported language and
 * with an unsupported one. The @After hook clears the config after each test.
 */
package com.evsavio.firstsdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.utils.Res;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrawOverAppsFragmentTest {

    @After
    public void noConfig() {
        GameConfigManager.getInstance().setGameConfig(null);
    }

    @Test
    public void opensInTheGameLanguageWithBothButtonsAndOkAsksForThisPackagesOverlaySetting() throws Exception {
        // Upper-case "VIE" here and lower-case "vie" below both select Vietnamese, so the language
        // code matches regardless of case.
        GameConfigManager.getInstance().setGameConfig(Game.parse("{\"lang\":\"VIE\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawOverAppsFragment.newInstance().show(activity.getFragmentManager(), "draw");
        // show() commits its fragment transaction asynchronously; idling lets the dialog be
        // created before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Chú ý", shadowOf(dialog).getTitle().toString());
        assertEquals("Bạn cần cung cấp quyền để game hoạt động tốt nhất", shadowOf(dialog).getMessage().toString());
        assertButton("Đồng ý", dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertButton("Không", dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that any work posted by the click handler runs before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay setting opens for this app's own package, given as a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    private static void assertButton(String label, Button button) {
        assertEquals(label, button.getText().toString());
        // A button must be visible as well as carry the right label.
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void textsFollowTheConfiguredLanguage() throws Exception {
        // The activity is built without setup, because Res only needs a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With no game config set, the English string is returned.
        assertEquals("Retry", Res.string(activity, R.string.retry));
        GameConfigManager.getInstance().setGameConfig(Game.parse("{\"lang\":\"vie\"}"));
        assertEquals("Thử lại", Res.string(activity, R.string.retry));
        GameConfigManager.getInstance().setGameConfig(Game.parse("{\"lang\":\"fra\"}"));
        // An unsupported language gives an empty string, not the English fallback.
        assertEquals("", Res.string(activity, R.string.retry));
        // Drawables still resolve while an unsupported language is configured.
        assertNotNull(Res.drawable(activity, R.drawable.transparent));
    }
}
