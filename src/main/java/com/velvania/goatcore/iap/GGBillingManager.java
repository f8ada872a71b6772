package com.velvania.goatcore.iap;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velvania.goatcore.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles BillingManager initialization and connection
 *
 * Navigates client requests to google billing API
 */
public class GGBillingManager implements PurchasesUpdatedListener {

    //region enums

    private enum ConnectionState {
        CONNECTED, DISCONNECTED, CONNECTING
    }

    /**
     * Custom error codes
     */
    public enum CustomError {
        CACHE_FAILED(1100);

        public int code;
        CustomError(int code) {
            this.code = code;
        }
    }
//endregion

    private static final String LOG_TAG = "IAP";

    private Activity activity;
    private BillingClient client;
    private ConnectionState connectionState;
    private GGIAPQueryCompleteListener iapListener;
    private List<Runnable> queuedRunnables = new ArrayList<>();
    private String lastAttemptedPurchaseSKU;
    private SparseIntArray resultCodeMap;
    private void populateCodeMap() {
        resultCodeMap.put(0, 1000);
        resultCodeMap.put(4, 1004);
        resultCodeMap.put(1, 1005);
        resultCodeMap.put(5, 1008);
        resultCodeMap.put(6, 1009);
        resultCodeMap.put(7, 1012);
        resultCodeMap.put(-1, 1013);
        resultCodeMap.put(2, 1014);
        resultCodeMap.put(3, 1015);
        resultCodeMap.put(-2, 1016);
        resultCodeMap.put(8,1017);
    }

    /**
     * Sets the Activity and the GGIAPQueryCompleteListener of this class.
     * @param activity
     * @param listener
     */
    public GGBillingManager(Activity activity, GGIAPQueryCompleteListener listener) {
        this.activity = activity;
        this.iapListener = listener;
        client = new BillingClient.Builder(activity).setListener(this).build();
        connectionState = ConnectionState.DISCONNECTED;
        resultCodeMap = new SparseIntArray();
        populateCodeMap();
    }

    public int getMappedResultCodeFor(int resultCode){
        int packedCode = resultCodeMap.get(resultCode);
        return packedCode;
    }

    /**
     * Starts the in-app purchase flow for the given SKU,
     * connecting to Play Billing first if needed.
     *
     * Billing client may be disconnected by calling the destroy() method of this class.
     *
     * @param skuId Identifier which refers to the product of your search, can be seen in Google Play Console.
     */
    public void launchBillingFlow(final String skuId) {
        runConnected(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "Launching in-app purchase flow for: " + skuId);
                lastAttemptedPurchaseSKU = skuId;

                int responseCode = client.launchBillingFlow(
                        activity,
                        new BillingFlowParams.Builder()
                                .setSku(skuId)
                                .setType(BillingClient.SkuType.INAPP)
                                .build()
                );

                // If unsuccessful, forward relevant code to the GG listener
                if (responseCode != BillingClient.BillingResponse.OK) {
                    iapListener.onPurchaseFlowComplete(responseCode, lastAttemptedPurchaseSKU);
                }
            }
        });
    }

    /**
     * Communicates with Google Play to determine which products
     * have been previously purchased by this user.
     */
    public void queryPurchasedItems() {
        runConnected(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "Querying purchased items");
                Purchase.PurchasesResult result =
                        client.queryPurchases(BillingClient.SkuType.INAPP);
                iapListener.onPurchasesRestored(result.getResponseCode(), result.getPurchasesList());
            }
        });
    }

    /**
     * queries Google play with the asynchronous querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener)  method in BillingClient,
     * for the list of SKUs given as a param, and sends the result to the SkuDetailsResponseListener specified in the params as well.
     *
     * @param skus
     * @param listener
     */
    public void querySkuDetailsAsync(final List<String> skus, final SkuDetailsResponseListener listener) {
        runConnected(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "Querying IAP details for:");
                for (String sku : skus) {
                    Log.i(LOG_TAG, "   " + sku);
                }
                client.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skus, listener);
            }
        });
    }

    /**
     * Runs the method that is passed in while billing client is connected
     * @param executeWhenConnected
     */
    private void runConnected(final Runnable executeWhenConnected) {
        // Queue up the runnable to be run once the connection is established
        Log.i(LOG_TAG, "Connecting to Play Billing");
        synchronized (this) {
            switch (connectionState) {
                // If the client is connected, just run the runnable
                case CONNECTED: {
                    Log.d(LOG_TAG, "Play Billing is already connected, running request");
                    executeWhenConnected.run();
                    return;
                }
                // If the client is already trying to connect, queue runnable and don't start a new
                // connection request
                case CONNECTING: {
                    Log.d(LOG_TAG, "Play Billing is already trying to connect, queueing");
                    queuedRunnables.add(executeWhenConnected);
                    return;
                }
                case DISCONNECTED: {
                    connectionState = ConnectionState.CONNECTING;
                    break;
                }
            }
        }


        // Attempt a connection by the local client
        client.startConnection(new BillingClientStateListener() {

            /**
             * On success, sets connection state to connected,
             * runs the ongoing executeWhenConnected runnable,
             * and everything that was queued up while connecting.
             * @param responseCode The google response code set to a value from BillingClient.BillingResponse
             */
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On success, store the connection state and run all the queued commands
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<Runnable> runList;
                    synchronized (this) {
                        connectionState = ConnectionState.CONNECTED;
                        runList = queuedRunnables;
                        queuedRunnables = new ArrayList<Runnable>();
                        Log.i(LOG_TAG, "Play Billing connection successful");
                    }
                    // Run the list of runnables
                    if (executeWhenConnected != null) {
                        executeWhenConnected.run();
                    }
                    for (Runnable r : runList) {
                        r.run();
                    }

                }
                // If connection fails, set state to disconnected to try again on next request
                else {
                    connectionState = ConnectionState.DISCONNECTED;
                    Log.e(LOG_TAG, "Play Billing connection FAILED with code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Store the connection state
                Log.i(LOG_TAG, "Play Billing disconnected");
                connectionState = ConnectionState.DISCONNECTED;
            }
        });
    }

    /**
     * Ends the connection with the Google Play Billing API, sets connection state to disconnected,
     * and releases the billing client.
     */
    public void destroy() {
        //If the client is not null and is ready to use, then end the connection.
        if (client != null && client.isReady()) {
            client.endConnection();
        }
        connectionState = ConnectionState.DISCONNECTED;
        client = null;
        Log.i(LOG_TAG, "Play Billing manager destroyed");
    }



    /**
     * As it has been passed into the BillingClientBuilder, this callback receives a net result
     * of the purchase flow.
     *
     * @param responseCode The google responseCode set to a value from BillingClient.BillingResponse
     * @param purchases The list of any purchases that the user may have made or skipped.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Logger.LogOut("BillingClient received onPurchasesUpdated call");

        if(purchases != null){
            Logger.LogOut("Purchase list:");
            for(Purchase purch: purchases){
                Logger.LogOut("   - " + purch.getSku());
            }
        }

        if(responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.get(0).getSku().equals(lastAttemptedPurchaseSKU)) {
            Log.e(LOG_TAG, "An unknown IAP was updated: " + purchases.get(0).getSku() + ", expected: " + lastAttemptedPurchaseSKU);
        }
        else {
            iapListener.onPurchaseFlowComplete(responseCode, lastAttemptedPurchaseSKU);
        }

    }
}
