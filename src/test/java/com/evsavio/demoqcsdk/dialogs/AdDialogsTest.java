/*
 * Robolectric tests of three ad dialogs shown over a plain activity. Each test builds an MAd from
 * items whose images are generated PNGs or small GIFs, shows the dialog, and drains the main
 * looper. It then checks the banner and pager sizes, the page dots, auto-sliding with the clock
 * advanced, and that tapping an item starts an ACTION_VIEW of its Uri and dismisses the dialog. A
 * tap outside the content, or the close button, dismisses without starting anything.
 */
package com.evsavio.demoqcsdk.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.R;
import com.evsavio.demoqcsdk.models.MAd;
import com.evsavio.demoqcsdk.models.MAdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest {
    // 1x1 GIFs with no frame delay, of two frames and of one; the other banners are 100x50 PNGs.
    // The default screen is 320x470 px, so a banner fitted to 80% of it is 256x128.
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///ywAAAAAAQABAAACAUQALAAAAAABAAEAAAICTAEAOw==");
    private static final byte[] STILL_GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///ywAAAAAAQABAAACAUQAOw==");
    /**
     * JUnit makes a fresh instance per test, so each test gets its own activity and its own record
     * of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MAdItem item(String title, int coin, String uri) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The banner is a 100x50 PNG; a null uri gives an item without a link.
        Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new MAdItem(title, coin, png.toByteArray(), uri == null ? null : Uri.parse(uri));
    }

    private static MAd ad(int autoSlideTime, MAdItem... items) {
        return new MAd(new ArrayList<>(Arrays.asList(items)), autoSlideTime);
    }

    private static MAd twoItems(int autoSlideTime) {
        // The first item has 50 coins and the second none, which the coin checks rely on.
        return ad(autoSlideTime, item("Dragon Hunter Legends", 50, "market://details?id=a"), item("Star Farm", 0, "market://details?id=b"));
    }

    private static <T extends Dialog> T show(T dialog) {
        dialog.show();
        // Bounded, so that a banner redrawn again and again without a delay fails instead of hanging.
        for (int i = 0; i < 1000 && !shadowOf(getMainLooper()).isIdle(); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Leaves the dialog laid out, with all posted work run, before the test inspects it.
        assertTrue(shadowOf(getMainLooper()).isIdle());
        return dialog;
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point count as a tap; View posts its click handling, so the
        // looper is idled to run it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void assertOpened(String uri, Dialog dialog) {
        // Takes the next intent the activity started; null when there was none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
        assertFalse(dialog.isShowing());
    }

    private static void assertDot(ViewGroup dots, int count, int selected) {
        assertEquals(count, dots.getChildCount());
        for (int i = 0; i < count; i++) {
            // Exactly the selected page's dot is selected; all the others are not.
            assertEquals(i == selected, dots.getChildAt(i).isSelected());
        }
    }

    @Test
    public void type5ShowsPagesWithDotsAndATapOpensTheItemInView() {
        Type5Dialog dialog = show(new Type5Dialog(activity, ad(0, new MAdItem("Gif", 0, GIF, Uri.parse("market://details?id=g")),
                new MAdItem("Still", 0, STILL_GIF, Uri.parse("market://details?id=s")), item("Png", 0, "market://details?id=p"))));
        ViewPager pager = dialog.findViewById(R.id.overlap_pager);
        ViewGroup dots = dialog.findViewById(R.id.layout_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertDot(dots, 3, 0);
        ImageView gif = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // A GIF frame without a delay is expected to get a 100 ms duration.
        assertEquals(100, ((AnimationDrawable) gif.getDrawable()).getDuration(1));
        assertEquals(256, gif.getLayoutParams().width);
        ImageView still = (ImageView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
        // A GIF with a single frame is expected to show as a plain bitmap, not an animation.
        assertTrue(still.getDrawable() instanceof BitmapDrawable);
        assertEquals(256, still.getLayoutParams().width);

        // Without smooth scrolling the page changes at once, and the dots must follow it.
        pager.setCurrentItem(2, false);
        assertDot(dots, 3, 2);
        tap(pager, pager.getWidth() / 2f, pager.getHeight() / 2f);
        assertOpened("market://details?id=p", dialog);
    }

    @Test
    public void type5CloseButtonAndATapBesideTheBannerDismiss() {
        Type5Dialog dialog = show(new Type5Dialog(activity, twoItems(0)));
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(new Type5Dialog(activity, twoItems(0)));
        View pager = dialog.findViewById(R.id.overlap_pager);
        // (1, height-1) lies inside the pager but beside the 256x128 banner, so it dismisses
        // without opening anything.
        tap(pager, 1, pager.getHeight() - 1);
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void type13SizesThePagerWithMarginsAutoSlidesAndOpensTheItemInView() {
        Type_1_3_Dialog dialog = show(new Type_1_3_Dialog(activity, twoItems(3000)));
        // The pager is expected to be the fitted banner plus fixed margins: 280 wide and 212 tall.
        assertEquals(256 + 24, dialog.viewPager.getLayoutParams().width);
        assertEquals(128 + 84, dialog.viewPager.getLayoutParams().height);
        assertDot(dialog.findViewById(R.id.layout_indicator), 2, 0);

        // Advancing the clock by the 3000 ms slide time moves the pager one page.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, dialog.viewPager.getCurrentItem());
        assertDot(dialog.findViewById(R.id.layout_indicator), 2, 1);
        // 1000 ms more lets the slide settle while staying short of the next slide at 6000 ms, so
        // the tap still hits page 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(dialog.viewPager, dialog.viewPager.getWidth() / 2f, dialog.viewPager.getHeight() / 2f);
        assertOpened("market://details?id=b", dialog);
    }

    @Test
    public void type13CloseButtonAndATapOutsideTheContentDismiss() {
        Type_1_3_Dialog dialog = show(new Type_1_3_Dialog(activity, twoItems(0)));
        dialog.btnClose.performClick();
        assertFalse(dialog.isShowing());

        dialog = show(new Type_1_3_Dialog(activity, twoItems(0)));
        // (1, 1) of the root view lies outside the dialog's content.
        tap(dialog.rootView, 1, 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void type24ShowsSplitTitleAndCoinFollowsPagesAndOpensTheItemInView() {
        Type_2_4_Dialog dialog = show(new Type_2_4_Dialog(activity, twoItems(2000)));
        assertEquals(256, dialog.viewPager.getLayoutParams().width);
        assertEquals(128, dialog.viewPager.getLayoutParams().height);
        // The phone layout breaks the title with Utils.splitString, and the coin count shows as
        // "+50".
        assertEquals("Dragon Hunter\nLegends", dialog.txtNameGame.getText().toString());
        assertEquals("+50", dialog.txtCoin.getText().toString());
        assertEquals(View.VISIBLE, dialog.txtCoin.getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Star\nFarm", dialog.txtNameGame.getText().toString());
        // An item with no coins hides the coin text as INVISIBLE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, dialog.txtCoin.getVisibility());
        assertDot(dialog.findViewById(R.id.layout_indicators), 2, 1);
        dialog.findViewById(R.id.layout_game_download).performClick();
        assertOpened("market://details?id=b", dialog);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void type24ShowsTheWholeTitleOnTablets() {
        Type_2_4_Dialog dialog = show(new Type_2_4_Dialog(activity, twoItems(0)));
        assertEquals("Dragon Hunter Legends", ((TextView) dialog.findViewById(R.id.txt_game_name)).getText().toString());
    }

    @Test
    public void type24ItemThatCannotBeOpenedLeavesItOpenUntilCloseOrATapOutside() {
        // Starting an intent that no activity handles now fails as it would on a device, so the
        // items without a link can't be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        Type_2_4_Dialog dialog = show(new Type_2_4_Dialog(activity, ad(0, item("No link", 0, null), item("Other", 0, null))));
        dialog.findViewById(R.id.btn_category_game).performClick();
        // Since the item couldn't be opened, the dialog stays up.
        assertTrue(dialog.isShowing());
        tap(dialog.rootView, 1, 1);
        assertFalse(dialog.isShowing());

        dialog = show(new Type_2_4_Dialog(activity, twoItems(0)));
        dialog.btnClose.performClick();
        assertFalse(dialog.isShowing());
    }
}
