// Stand-in for Play Billing (see README): a store for this process that answers unpaid unless a test lets a purchase through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The store: what it sells (SKU to price), what this user owns, and what a test lets through.
    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final Set<String> owned = new LinkedHashSet<>();
    private static final Set<String> paying = new HashSet<>();
    private static int nextSetupResponse = BillingResponse.OK;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Puts an item on sale. */
    public static void sell(String sku, String price) {
        prices.put(sku, price);
    }

    /** A test's own call: the next purchase of this SKU is paid. */
    public static void payForNextPurchase(String sku) {
        paying.add(sku);
    }

    /** A test's own call: the next connection setup answers this code. */
    public static void answerNextSetup(int responseCode) {
        nextSetupResponse = responseCode;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int response = nextSetupResponse;
        nextSetupResponse = BillingResponse.OK;
        handler.post(() -> {
            ready = response == BillingResponse.OK;
            stateListener.onBillingSetupFinished(response);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        Log.i("BillingClient", "Connection ended");
    }

    /**
     * The activity is ignored here: the stub answers at once from the paying set, whereas the real
     * client uses the activity to show the purchase screen.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        if (paying.remove(sku)) {
            owned.add(sku);
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku))));
        } else {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        }
        return BillingResponse.OK;
    }

    /**
     * skuType is ignored here, so every owned SKU is returned; the real client returns only
     * purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                details.add(new SkuDetails(sku, prices.get(sku)));
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }
}
