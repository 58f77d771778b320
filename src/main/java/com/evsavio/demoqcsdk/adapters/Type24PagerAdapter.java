package com.evsavio.demoqcsdk.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.dialogs.Type_2_4_Dialog;
import com.evsavio.demoqcsdk.models.MAdItem;

import java.util.ArrayList;

/**
 * Pages of a Type_2_4_Dialog; a tap on a banner goes to the dialog's onClickListener.
 */
public class Type24PagerAdapter extends AdPagerAdapter {

    public Type24PagerAdapter(ArrayList<MAdItem> adItems, boolean isEncrypted, Type_2_4_Dialog dialog) {
        super(adItems, isEncrypted, dialog);
    }

    @Override
    protected void onBannerClick(ViewPager viewPager, View view) {
        ((Type_2_4_Dialog) dialog).onClickListener.onClick(view);
    }
}
