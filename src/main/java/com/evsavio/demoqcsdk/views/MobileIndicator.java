package com.evsavio.demoqcsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.R;
import com.evsavio.firstsdk.utils.Utils;

/**
 * A row of dots under a pager, one per page; the dot of the page in view is selected.
 */
public class MobileIndicator extends LinearLayout {
    private static final int DOT_DP = 8;

    public MobileIndicator(Context context) {
        super(context);
    }

    public MobileIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes a dot for each page of the pager's adapter (set it first) and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        int size = Utils.dpToPx(getContext(), DOT_DP);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.demoqc_indicator_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
