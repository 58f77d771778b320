package com.evsavio.demoqcsdk.models;

import java.util.ArrayList;

/**
 * An ad pop-up: the items its pager shows and how long each stays before the next slides in.
 */
public class MAd {
    private final ArrayList<MAdItem> adItems;
    private final int autoSlideTime;

    /**
     * @param autoSlideTime milliseconds between automatic page changes; 0 or less turns auto slide off
     */
    public MAd(ArrayList<MAdItem> adItems, int autoSlideTime) {
        this.adItems = adItems;
        this.autoSlideTime = autoSlideTime;
    }

    public ArrayList<MAdItem> getAdItems() {
        return adItems;
    }

    public int getAutoSlideTime() {
        return autoSlideTime;
    }
}
