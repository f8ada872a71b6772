package com.velvania.goatcore.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the results of GGBillingManager's purchase flow
 * and purchase queries.
 */
public interface GGIAPQueryCompleteListener {

    void onPurchaseFlowComplete(int responseCode, String sku);
    void onPurchasesRestored(int responseCode, List<Purchase> list);
}
