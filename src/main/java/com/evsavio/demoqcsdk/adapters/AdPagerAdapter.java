package com.evsavio.demoqcsdk.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evsavio.demoqcsdk.models.MAdItem;
import com.evsavio.demoqcsdk.utils.GifUtils;
import com.evsavio.firstsdk.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * What the three ad pagers share: a page per item with its banner centred, sized to the screen by
 * GifUtils. A tap on the banner goes to onBannerClick; a tap beside it is left to the pager.
 */
public abstract class AdPagerAdapter extends PagerAdapter {
    protected final ArrayList<MAdItem> adItems;
    protected final Dialog dialog;

    /**
     * isEncrypted is taken as the dialogs pass it; the items' banner bytes are used as they are.
     */
    protected AdPagerAdapter(ArrayList<MAdItem> adItems, boolean isEncrypted, Dialog dialog) {
        this.adItems = adItems;
        this.dialog = dialog;
    }

    protected abstract void onBannerClick(ViewPager viewPager, View view);

    /**
     * The item at a pager position, null outside the list.
     */
    public MAdItem getCurrentItem(int position) {
        return position >= 0 && position < adItems.size() ? adItems.get(position) : null;
    }

    @Override
    public int getCount() {
        return adItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        Activity activity = dialog.getOwnerActivity();
        FrameLayout page = new FrameLayout(activity);
        ImageView banner = new ImageView(activity);
        page.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        boolean landscape = DeviceUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
        GifUtils.loadBytesToGifImage(activity, adItems.get(position).getBannerData(), banner, landscape);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClick((ViewPager) container, view);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
