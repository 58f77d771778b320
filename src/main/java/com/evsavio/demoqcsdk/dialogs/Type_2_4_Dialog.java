/*
 * Presents an MAd's ad items in an auto-scrolling pager, with the current item's title and coin
 * amount and with game-name, download and category controls that open the item. onCreate finds the
 * views, attaches the pager adapter and indicator, fills the labels from the first item and
 * registers a page listener that refreshes them as pages change. show sizes the pager to the first
 * item's banner after the base show has run. Touches on the root layout go to a GestureDetector
 * whose listener receives this dialog. Exceptions in every step are caught and printed rather than
 * thrown.
 */
package com.evsavio.demoqcsdk.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.R;
import com.evsavio.demoqcsdk.adapters.Type24PagerAdapter;
import com.evsavio.demoqcsdk.autoscrollviewpager.AutoScrollViewPager;
import com.evsavio.demoqcsdk.models.MAd;
import com.evsavio.demoqcsdk.models.MAdItem;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.demoqcsdk.utils.GifUtils;
import com.evsavio.demoqcsdk.utils.TouchOutSideDialogContentDetector;
import com.evsavio.firstsdk.utils.Utils;
import com.evsavio.demoqcsdk.views.MobileIndicator;

import java.util.ArrayList;

public class Type_2_4_Dialog extends BaseDialog {

    private final String TAG = Type_2_4_Dialog.class.getSimpleName();
    protected ImageButton btnClose;
    protected TextView txtNameGame, txtCoin;
    protected View rootView;
    protected ArrayList<MAdItem> adItems;
    protected AutoScrollViewPager viewPager;
    private MobileIndicator layoutIndicators;
    private boolean isEncrypted;
    private Type24PagerAdapter adsPagerAdapter;
    private GestureDetector gestureDetector;
    private TextView txtDownload;
    private Button btnCategoryName;
    private LinearLayout layoutGameName;
    private RelativeLayout layoutDownload;
    /**
     * Shared by the game-name row, the download row and the category button, so all three open
     * whichever page is in view. A null item only dismisses. If starting the VIEW intent fails,
     * the exception is caught and the dialog stays open.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                MAdItem adItem = adsPagerAdapter.getCurrentItem(viewPager.getCurrentItem());
                if (adItem == null) {
                    dismiss();

                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, adItem.getExternalUri());
                activity.startActivity(intent);
                dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Type_2_4_Dialog(Activity cxt, MAd model) {
        super(cxt, model);
        try {

            // Created here rather than in onCreate, so it already exists when the root touch
            // listener is attached.
            gestureDetector = new GestureDetector(cxt, new TouchOutSideDialogContentDetector(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.dialog_popup_2_4_);

            rootView = findViewById(R.id.layout_root);
            btnClose = findViewById(R.id.btn_close);
            txtNameGame = findViewById(R.id.txt_game_name);
            txtCoin = findViewById(R.id.txt_Mobilecoin);
            viewPager = findViewById(R.id.view_pager);
            txtDownload = findViewById(R.id.txt_download);
            btnCategoryName = findViewById(R.id.btn_category_game);
            layoutGameName = findViewById(R.id.layout_game_name);
            layoutDownload = findViewById(R.id.layout_game_download);

            layoutGameName.setOnClickListener(onClickListener);
            layoutDownload.setOnClickListener(onClickListener);
            btnCategoryName.setOnClickListener(onClickListener);

            isEncrypted = true;
            adItems = model.getAdItems();
            adsPagerAdapter = new Type24PagerAdapter(adItems, isEncrypted, this);
            viewPager.setAdapter(adsPagerAdapter);

            //new indicator
            layoutIndicators = findViewById(R.id.layout_indicators);
            layoutIndicators.setViewPager(viewPager);

            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            };

            // Returning true consumes the down event, which the GestureDetector needs in order to
            // receive the rest of each gesture.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });

            initCoin_NameGame();

            btnClose.setOnClickListener(closeListener);

            int screenOrientation = DeviceUtils.getScreenOrientation(activity);
            // In landscape, the download label gets 20 dp of extra right padding whenever the
            // first item's coin is non-zero. adItems must be non-empty here, or the exception
            // aborts the remaining setup, including auto-slide and the page listener.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && txtDownload != null && adItems.get(0).getCoin() != 0) {
                int paddingRight = Utils.dpToPx(activity, 20);
                txtDownload.setPadding(0, 0, paddingRight, 0);
            }

            //init auto slide
            if (model.getAutoSlideTime() > 0) {
                viewPager.setInterval(model.getAutoSlideTime());
                viewPager.startAutoScroll();
            }

            // onPageSelected fires for both swipes and auto-scroll, so the title and coin labels
            // follow every page change.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateFeatureTitle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCoin_NameGame() {
        try {

            // Tablets show the full title, and other devices show the text returned by
            // Utils.splitString.
            String title = activity.getResources().getBoolean(R.bool.isTablet) ? adItems.get(0).getTitle() : Utils.splitString(adItems.get(0).getTitle());
            txtNameGame.setText(title);

            // INVISIBLE rather than GONE keeps the coin label's space, so the layout does not
            // shift between pages. For example, a coin of 50 shows "+50" and a coin of 0 hides the
            // label.
            if (adItems.get(0).getCoin() > 0) {
                txtCoin.setVisibility(View.VISIBLE);
                txtCoin.setText("+" + adItems.get(0).getCoin());
            } else {
                txtCoin.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the index equal to position updates the labels, so a position outside the list leaves
     * them unchanged.
     */
    private void updateFeatureTitle(int position) {
        try {

            for (int i = 0; i < adItems.size(); i++) {
                if (i != position) {
                    continue;
                }
                String title = activity.getResources().getBoolean(R.bool.isTablet) ? adItems.get(i).getTitle() : Utils.splitString(adItems.get(i).getTitle());
                txtNameGame.setText(title);

                if (adItems.get(i).getCoin() > 0) {
                    txtCoin.setVisibility(View.VISIBLE);
                    txtCoin.setText("+" + adItems.get(i).getCoin());
                } else {
                    txtCoin.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // On its first call, super.show creates the dialog and runs onCreate, so adItems and
        // viewPager exist before the sizing below uses them.
        super.show();

        try {

            MAdItem adItem = adItems.get(0);
            if (adItem == null) {
                return;
            }
            byte[] bannerData = adItem.getBannerData();
            int screenOrientation = DeviceUtils.getScreenOrientation(activity);
            // The landscape flag is passed to GifUtils, and the returned width and height become
            // the pager's exact size, with no added margins. A width of zero or less keeps the
            // current params.
            float wh[] = GifUtils.loadBytesToGifImage(activity, bannerData, null, screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.width = (int) wh[0];
            layoutParams.height = (int) wh[1];

            if (layoutParams.width <= 0) {
                return;
            }
            viewPager.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
