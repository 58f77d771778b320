package com.evsavio.demoqcsdk.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.dialogs.Type5Dialog;
import com.evsavio.demoqcsdk.models.MAdItem;

import java.util.ArrayList;

/**
 * Pages of a Type5Dialog; a tap on a banner goes to the dialog's onClickListener.
 */
public class Type5PagerAdapter extends AdPagerAdapter {

    public Type5PagerAdapter(ArrayList<MAdItem> adItems, boolean isEncrypted, Type5Dialog dialog) {
        super(adItems, isEncrypted, dialog);
    }

    @Override
    protected void onBannerClick(ViewPager viewPager, View view) {
        ((Type5Dialog) dialog).onClickListener.onClick(view);
    }
}
