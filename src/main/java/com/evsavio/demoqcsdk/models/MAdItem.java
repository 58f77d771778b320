package com.evsavio.demoqcsdk.models;

import android.net.Uri;

/**
 * One ad page: the game's title, the coins it rewards, its banner (GIF or still image bytes) and
 * the link a tap opens.
 */
public class MAdItem {
    private final String title;
    private final int coin;
    private final byte[] bannerData;
    private final Uri externalUri;

    public MAdItem(String title, int coin, byte[] bannerData, Uri externalUri) {
        this.title = title;
        this.coin = coin;
        this.bannerData = bannerData;
        this.externalUri = externalUri;
    }

    public String getTitle() {
        return title;
    }

    public int getCoin() {
        return coin;
    }

    public byte[] getBannerData() {
        return bannerData;
    }

    public Uri getExternalUri() {
        return externalUri;
    }
}
