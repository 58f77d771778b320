/*
 * Presents an MAd's ad items in an auto-scrolling pager with a page indicator, sizing the pager to
 * the first item's banner image. The constructor creates a GestureDetector whose listener receives
 * this dialog, and touches on the root layout are fed to it. onCreate wires the pager, indicator,
 * close button and auto-slide. Pager sizing waits until the view tree has been laid out, because
 * only then do its layout params exist to change. Every step runs inside a try block, so a failure
 * prints a stack trace and leaves the rest of that setup undone.
 */
package com.evsavio.demoqcsdk.dialogs;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evsavio.demoqcsdk.R;
import com.evsavio.demoqcsdk.adapters.Type13PagerAdapter;
import com.evsavio.demoqcsdk.autoscrollviewpager.AutoScrollViewPager;
import com.evsavio.demoqcsdk.models.MAd;
import com.evsavio.demoqcsdk.models.MAdItem;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.demoqcsdk.utils.GifUtils;
import com.evsavio.demoqcsdk.utils.TouchOutSideDialogContentDetector;
import com.evsavio.demoqcsdk.utils.UpdateViewUtils;
import com.evsavio.demoqcsdk.views.MobileIndicator;

import java.util.ArrayList;

public class Type_1_3_Dialog extends BaseDialog {

    private final String TAG = Type_1_3_Dialog.class.getSimpleName();
    protected AutoScrollViewPager viewPager;
    protected ImageButton btnClose;

    private boolean isEncrypted;
    private MobileIndicator layoutIndicators;
    private Type13PagerAdapter pagerAdapter;
    private ArrayList<MAdItem> adItems;

    protected View rootView;
    private GestureDetector gestureDetector;

    public Type_1_3_Dialog(Activity cxt, MAd model) {
        super(cxt, model);
        // Built in the constructor rather than in onCreate, so it already exists before the root
        // touch listener can fire.
        gestureDetector = new GestureDetector(cxt, new TouchOutSideDialogContentDetector(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.dialog_popup_1_3_);

            isEncrypted = true;
            rootView = findViewById(R.id.layout_root);
            btnClose = findViewById(R.id.btn_close);

            //find view pager
            adItems = model.getAdItems();
            viewPager = findViewById(R.id.view_pager);
            pagerAdapter = new Type13PagerAdapter(adItems, isEncrypted, this);
            viewPager.setAdapter(pagerAdapter);

            //new indicator
            layoutIndicators = findViewById(R.id.layout_indicator);
            layoutIndicators.setViewPager(viewPager);

            // Returning true consumes every touch, including ACTION_DOWN. A GestureDetector only
            // sees the rest of a gesture when the down event was consumed.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {

                        gestureDetector.onTouchEvent(motionEvent);
                        return true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //init auto slide
            if (model.getAutoSlideTime() > 0) {
                viewPager.setInterval(model.getAutoSlideTime());
                viewPager.startAutoScroll();
            }

            //update size
            UpdateViewUtils.updateWhenViewTreeLoaded(activity, viewPager, new UpdateViewUtils.ViewTreeListener() {
                @Override
                public void done() {
                    try {

                        // An empty item list throws here and the exception is caught, so the pager
                        // keeps its layout size.
                        MAdItem adItem = adItems.get(0);
                        if (adItem == null) {
                            return;
                        }
                        byte[] bannerData = adItem.getBannerData();

                        // The returned array holds the decoded banner's width, then its height.
                        // True is passed for the last argument whatever the orientation.
                        float wh[] = GifUtils.loadBytesToGifImage(activity, bannerData, null, true);
                        int screenOrientation = DeviceUtils.getScreenOrientation(activity);

                        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                        // Margins in dp are added around the banner: 24 wide by 84 tall in
                        // portrait, and 34 on each axis in landscape. With density 2 and a 300 by
                        // 500 banner, portrait gives 348 by 668 and landscape gives 368 by 568.
                        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            layoutParams.width = (int) (wh[0] + 24 * DeviceUtils.getDensity(activity));
                            layoutParams.height = (int) (wh[1] + 84 * DeviceUtils.getDensity(activity));

                        } else {
                            layoutParams.width = (int) (wh[0] + 34 * DeviceUtils.getDensity(activity));
                            layoutParams.height = (int) (wh[1] + 34 * DeviceUtils.getDensity(activity));
                        }

                        // A width of zero or less means the banner gave no usable size, so the
                        // existing params are kept.
                        if (layoutParams.width <= 0) {
                            return;
                        }
                        viewPager.setLayoutParams(layoutParams);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
