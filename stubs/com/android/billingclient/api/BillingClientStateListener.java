// Stand-in for Play Billing (see README): a store for this process that answers unpaid unless a test lets a purchase through.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
