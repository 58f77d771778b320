package com.evsavio.firstsdk.utils.iab;

public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
