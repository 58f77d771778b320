package com.evsavio.demoqcsdk.adapters;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.dialogs.Type_1_3_Dialog;
import com.evsavio.demoqcsdk.models.MAdItem;

import java.util.ArrayList;

/**
 * Pages of a Type_1_3_Dialog; a tap on a banner opens the external URI of the item in view and
 * dismisses the dialog. When it can't be opened, the error is printed and the dialog stays open.
 */
public class Type13PagerAdapter extends AdPagerAdapter {

    public Type13PagerAdapter(ArrayList<MAdItem> adItems, boolean isEncrypted, Type_1_3_Dialog dialog) {
        super(adItems, isEncrypted, dialog);
    }

    @Override
    protected void onBannerClick(ViewPager viewPager, View view) {
        try {

            MAdItem adItem = getCurrentItem(viewPager.getCurrentItem());
            dialog.getOwnerActivity().startActivity(new Intent(Intent.ACTION_VIEW, adItem.getExternalUri()));
            dialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
