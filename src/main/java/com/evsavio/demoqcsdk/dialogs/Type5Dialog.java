/*
 * Shows the ad items of an MAd in a padded ViewPager with a page indicator, a close button and
 * dismissal on taps outside the ad content. onCreate builds the pager and its Type5PagerAdapter,
 * which receives this dialog. The public onClickListener finds the item currently shown through
 * the adapter and passes it to onClickHandler, which opens the item's external URI and dismisses.
 * updatePadding applies pagerPadding to the pager, so it only has an effect after onCreate has
 * created viewPager.
 */
package com.evsavio.demoqcsdk.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.R;
import com.evsavio.demoqcsdk.adapters.Type5PagerAdapter;
import com.evsavio.demoqcsdk.models.MAd;
import com.evsavio.demoqcsdk.models.MAdItem;
import com.evsavio.demoqcsdk.utils.ClickOutsideDetector;
import com.evsavio.firstsdk.utils.debug.LogUtils;
import com.evsavio.demoqcsdk.views.MobileIndicator;

import java.util.ArrayList;

public class Type5Dialog extends BaseDialog {
    private final String TAG = Type5Dialog.class.getSimpleName();
    private boolean isEncrypted;
    private ViewPager viewPager;
    private Type5PagerAdapter adsPagerAdapter;
    private ArrayList<MAdItem> adItems;
    private ImageButton btnClose;
    private MobileIndicator layoutIndicators;
    public int pagerPadding;
    /**
     * Reads the item from the adapter at the pager's current position, so a click always acts on
     * the page in view.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickHandler(adsPagerAdapter.getCurrentItem(viewPager.getCurrentItem()));
        }
    };

    public Type5Dialog(Activity cxt, MAd model) {
        super(cxt, model);
    }

    /**
     * Errors are caught and printed, including a null item or no app able to handle the VIEW
     * intent. In that case dismiss is skipped and the dialog stays open.
     */
    public void onClickHandler(MAdItem adItem) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, adItem.getExternalUri());
            activity.startActivity(intent);
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.dialog_popup_5);
            isEncrypted = true;
            adItems = model.getAdItems();
            viewPager = findViewById(R.id.overlap_pager);
            viewPager.setClipToPadding(false);
            // The off-screen limit equals the number of items, so every page stays attached and
            // neighbours shown in the unclipped padding are already drawn.
            viewPager.setOffscreenPageLimit(adItems.size());
            adsPagerAdapter = new Type5PagerAdapter(adItems, isEncrypted, this);
            viewPager.setAdapter(adsPagerAdapter);
            ClickOutsideDetector.setListener(viewPager, new ClickOutsideDetector.ClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log(activity, TAG, "click outside ad content");
                    dismiss();
                }
            });

            btnClose = findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            layoutIndicators = findViewById(R.id.layout_indicator);
            layoutIndicators.setViewPager(viewPager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePadding() {
        try {
            // Zero means no padding was requested, and the pager's current padding is left
            // unchanged.
            if (pagerPadding == 0) {
                return;
            }
            viewPager.setPadding(pagerPadding, 0, pagerPadding, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
