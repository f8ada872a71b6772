// Stand-in for Play Billing (see README): a store for this process that answers unpaid unless a test lets a purchase through.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
