/*
 * Checks that purchases, restores and item details reach the engine with mapped codes, and that
 * the purchase cache persists. Billing results are set up through BillingClient's static test
 * calls and read back from the log.
 */
package com.velvania.goatcore.iap;

import static com.velvania.goatcore.UE3JavaApp.BillingManager;
import static com.velvania.goatcore.UE3JavaApp.IAPCache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.velvania.goatcore.UE3JavaAppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

public class GGBillingManagerTest extends UE3JavaAppTestBase {

    private void buy(String sku) {
        BillingManager.launchBillingFlow(sku);
        Idle();
    }

    @Test
    public void purchaseIsUnpaidUntilPaidAndThenUnlocked() {
        Launch();
        buy("goat_pack");
        // An unpaid purchase is answered USER_CANCELED, which maps to 1005; once paid, the answer
        // is 1000 and the SKU is unlocked.
        assertEquals("(1005, goat_pack)", Last("IAPOnPurchaseFlowComplete"));
        assertFalse(IAPCache.isUnlocked("goat_pack"));
        BillingClient.payForNextPurchase("goat_pack");
        buy("goat_pack");
        assertEquals("(1000, goat_pack)", Last("IAPOnPurchaseFlowComplete"));
        assertTrue(IAPCache.isUnlocked("goat_pack"));
    }

    @Test
    public void failedCacheWriteAndResponseCodesMapToTheEngineCodes() {
        Launch();
        assertFalse(IAPCache.isUnlocked("broken_pack"));
        // Directories where the cache file and its backup go: nothing can be written.
        File cacheFile = new File(App.getDataDir(), "shared_prefs/ggcf.xml");
        // With both paths blocked, setUnlocked returns false, so the OK code 1000 becomes
        // CACHE_FAILED, 1100.
        assertTrue(new File(cacheFile, "x").mkdirs() && new File(cacheFile.getPath() + ".bak", "x").mkdirs());
        BillingClient.payForNextPurchase("broken_pack");
        buy("broken_pack");
        assertEquals("(1100, broken_pack)", Last("IAPOnPurchaseFlowComplete"));

        int[][] codes = { { BillingResponse.ITEM_UNAVAILABLE, 1004 }, { BillingResponse.DEVELOPER_ERROR, 1008 }, { BillingResponse.ERROR, 1009 },
                { BillingResponse.ITEM_ALREADY_OWNED, 1012 }, { BillingResponse.SERVICE_DISCONNECTED, 1013 }, { BillingResponse.SERVICE_UNAVAILABLE, 1014 },
                { BillingResponse.BILLING_UNAVAILABLE, 1015 }, { BillingResponse.FEATURE_NOT_SUPPORTED, 1016 }, { BillingResponse.ITEM_NOT_OWNED, 1017 } };
        for (int[] code : codes) {
            assertEquals(code[1], BillingManager.getMappedResultCodeFor(code[0]));
        }
    }

    @Test
    public void restoreUnlocksOwnedItems() {
        Launch();
        BillingClient.payForNextPurchase("restored_pack");
        buy("restored_pack");
        // The SKU is locked again so that only the restore can unlock it.
        IAPCache.setUnlocked("restored_pack", false);
        BillingManager.queryPurchasedItems();
        Idle();
        String restored = Last("IAPOnPurchasesRestored");
        assertTrue(restored, restored.startsWith("(1000, [") && restored.contains("restored_pack"));
        assertTrue(IAPCache.isUnlocked("restored_pack"));
    }

    @Test
    public void itemDetailsCoverWhatTheStoreSells() {
        Launch();
        BillingClient.sell("hat", "0.99");
        BillingClient.sell("cape", "1.99");
        BillingManager.querySkuDetailsAsync(Arrays.asList("cape", "unknown", "hat"), App);
        Idle();
        // "unknown" is not sold and is dropped; the rest keep the order in which they were asked.
        assertEquals("(1000, [cape, hat], [1.99, 0.99])", Last("IAPOnSkuDetailsRead"));
    }

    @Test
    public void requestsWhileConnectingRunOnceConnectedAndDestroyEndsTheConnection() {
        Launch();
        BillingManager.launchBillingFlow("queued_pack");
        BillingManager.queryPurchasedItems();
        // Both requests made before setup finishes are held and run once Idle completes setup.
        assertTrue(Calls("IAPOnPurchasesRestored").isEmpty());
        Idle();
        assertEquals("(1005, queued_pack)", Last("IAPOnPurchaseFlowComplete"));
        assertEquals(1, Calls("IAPOnPurchasesRestored").size());
        Controller.pause().stop().destroy();
        // destroy ends the connection exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("BillingClient").size());
    }

    @Test
    public void failedSetupIsRetriedOnTheNextRequest() {
        Launch();
        BillingClient.answerNextSetup(BillingResponse.BILLING_UNAVAILABLE);
        BillingManager.queryPurchasedItems();
        Idle();
        // The failed setup leaves the query unanswered, and the next request sets up again.
        assertTrue(Calls("IAPOnPurchasesRestored").isEmpty());
        BillingManager.queryPurchasedItems();
        Idle();
        assertEquals(1, Calls("IAPOnPurchasesRestored").size());
    }

    @Test
    public void cacheKeepsEachSkuApartAcrossRestartsAndRelocks() {
        Launch();
        assertFalse(IAPCache.isUnlocked("hat"));
        assertTrue(IAPCache.setUnlocked("hat", true));
        Controller.pause().stop().destroy();
        Launch();
        assertTrue(IAPCache.isUnlocked("hat"));
        assertFalse(IAPCache.isUnlocked("cape"));
        IAPCache.setUnlocked("hat", false);
        assertFalse(IAPCache.isUnlocked("hat"));
    }
}
