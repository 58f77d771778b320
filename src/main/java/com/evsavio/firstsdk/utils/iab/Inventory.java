package com.evsavio.firstsdk.utils.iab;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app items the user owns, as a query of Google Play's billing service found them.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
