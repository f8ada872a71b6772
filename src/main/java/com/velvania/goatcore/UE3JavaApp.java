/*
 * Builds the Java layer that the engine's native side calls and passes that layer's results back
 * through the static NativeCallback_* methods. onCreate fills three static slots in order: the
 * Play Games support object, then the purchase cache and billing manager, after running one app
 * collection sync. The lifecycle overrides forward to the Play Games object, and onDestroy closes
 * the billing manager. The listener overrides turn billing and cloud save results into plain
 * arrays and engine result codes before making the matching native callback.
 */
package com.velvania.goatcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.games.snapshot.Snapshots;
import com.velvania.goatcore.appcollection.GGAppCollectionSynchronizer;
import com.velvania.goatcore.cloudsave.LoadDataResultCallback;
import com.velvania.goatcore.cloudsave.SaveDataResultCallback;
import com.velvania.goatcore.iap.GGBillingManager;
import com.velvania.goatcore.iap.GGIAPCache;
import com.velvania.goatcore.iap.GGIAPQueryCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * The game's activity. It creates the Java layer that the engine's native side calls, and its
 * NativeCallback_* methods are where results are handed back to the engine.
 */
public class UE3JavaApp extends Activity implements GGIAPQueryCompleteListener, LoadDataResultCallback, SaveDataResultCallback, SkuDetailsResponseListener
{
	// The purchase cache and billing manager that the engine's side calls, like PlayServicesSupport.
	public static GGIAPCache IAPCache = null;
	/**
	 * Null until the first onCreate; each new activity instance replaces both fields, so they
	 * always belong to the latest created activity.
	 */
	public static GGBillingManager BillingManager = null;
	
	@Override
	protected void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);
		
		// The static must be set before its own onCreate, because every later lifecycle method
		// reaches the object only through this static field.
		UE3JavaGooglePlayServices.PlayServicesSupport = new UE3JavaGooglePlayServices(this);
		UE3JavaGooglePlayServices.PlayServicesSupport.onCreate();
		
		// The synchronizer is not kept: it is built and run once for each activity creation.
		new GGAppCollectionSynchronizer(this).synchronize();
		
		IAPCache = new GGIAPCache(this);
		// This activity is given for both arguments, and billing results come back through
		// onPurchaseFlowComplete and onPurchasesRestored below.
		BillingManager = new GGBillingManager(this, this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		UE3JavaGooglePlayServices.PlayServicesSupport.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		UE3JavaGooglePlayServices.PlayServicesSupport.onResume();
	}
	
	@Override
	protected void onStop()
	{
		// The forward comes before super here, the reverse of onStart and onResume, so Play Games
		// work stops while the activity is still started.
		UE3JavaGooglePlayServices.PlayServicesSupport.onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Ends the billing connection before the activity goes; the billing tests see this as one
		// "Connection ended" log entry.
		BillingManager.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int RequestCode, int ResponseCode, Intent IntentIn)
	{
		super.onActivityResult(RequestCode, ResponseCode, IntentIn);
		UE3JavaGooglePlayServices.PlayServicesSupport.onActivityResult(RequestCode, ResponseCode, IntentIn);
	}
	
	// GGIAPQueryCompleteListener
	
	@Override
	public void onPurchaseFlowComplete(int ResponseCode, String Sku)
	{
		// The mapped code comes first, for example OK becomes 1000 and USER_CANCELED becomes 1005.
		// The && short-circuits, so the cache is written only for an OK purchase; if that write
		// fails, the engine gets CACHE_FAILED (1100) instead of 1000.
		int ResultCode = BillingManager.getMappedResultCodeFor(ResponseCode);
		if(ResponseCode == BillingClient.BillingResponse.OK && !IAPCache.setUnlocked(Sku, true))
		{
			ResultCode = GGBillingManager.CustomError.CACHE_FAILED.code;
		}
		NativeCallback_IAPOnPurchaseFlowComplete(ResultCode, Sku);
	}
	
	@Override
	public void onPurchasesRestored(int ResponseCode, List<Purchase> Purchases)
	{
		// Skus stays null unless the response is OK with a list, so the engine then receives a
		// null array. Unlike the purchase flow, a failed cache write does not change the code
		// here.
		String[] Skus = null;
		if(ResponseCode == BillingClient.BillingResponse.OK && Purchases != null)
		{
			Skus = new String[Purchases.size()];
			for(int Index = 0; Index < Skus.length; ++Index)
			{
				Skus[Index] = Purchases.get(Index).getSku();
				IAPCache.setUnlocked(Skus[Index], true);
			}
		}
		NativeCallback_IAPOnPurchasesRestored(BillingManager.getMappedResultCodeFor(ResponseCode), Skus);
	}
	
	// SkuDetailsResponseListener
	
	@Override
	public void onSkuDetailsResponse(int ResponseCode, List<SkuDetails> SkuDetailsList)
	{
		// Skus and Prices are parallel arrays filled at the same index, so asking about cape and
		// hat gives [cape, hat] and [1.99, 0.99].
		String[] Skus = null;
		String[] Prices = null;
		if(ResponseCode == BillingClient.BillingResponse.OK && SkuDetailsList != null)
		{
			Skus = new String[SkuDetailsList.size()];
			Prices = new String[Skus.length];
			for(int Index = 0; Index < Skus.length; ++Index)
			{
				Skus[Index] = SkuDetailsList.get(Index).getSku();
				Prices[Index] = SkuDetailsList.get(Index).getPrice();
			}
		}
		NativeCallback_IAPOnSkuDetailsRead(BillingManager.getMappedResultCodeFor(ResponseCode), Skus, Prices);
	}
	
	// LoadDataResultCallback and SaveDataResultCallback
	
	@Override
	public void onSuccess(byte[] LoadedData)
	{
		// The byte[] overload is the cloud load result and the CommitSnapshotResult overload is
		// the save result; onError below serves both.
		NativeCallback_GPSOnCloudLoaded(LoadedData);
	}
	
	@Override
	public void onSuccess(Snapshots.CommitSnapshotResult Result)
	{
		NativeCallback_GPSOnCloudSaved();
	}
	
	@Override
	public void onError(String StatusMessage)
	{
		NativeCallback_GPSOnCloudError(StatusMessage);
	}
	
	// NATIVE CALLBACKS
	// The engine's native side is not part of this build: these stand in for it and log what they receive.
	
	public static void NativeCallback_GPSOnLoginChanged(boolean bLoggedIn, String PlayerId, String DisplayName)
	{
		// Each callback logs its name followed by its arguments joined by ", " inside parentheses.
		// Arrays go through Arrays.toString, so a null array appears as "null", and the tests
		// match on this exact text.
		Logger.LogOut("NativeCallback_GPSOnLoginChanged(" + bLoggedIn + ", " + PlayerId + ", " + DisplayName + ")");
	}
	
	public static void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] Unlocked, boolean[] Secret)
	{
		Logger.LogOut("NativeCallback_GPSOnAchievementsRead(" + Arrays.toString(Ids) + ", " + Arrays.toString(Names) + ", " + Arrays.toString(Descriptions)
				+ ", " + Arrays.toString(Unlocked) + ", " + Arrays.toString(Secret) + ")");
	}
	
	public static void NativeCallback_GPSOnLeaderboardScoresRead(int LeaderboardId, String[] Players, int[] Ranks, long[] Scores)
	{
		Logger.LogOut("NativeCallback_GPSOnLeaderboardScoresRead(" + LeaderboardId + ", " + Arrays.toString(Players) + ", " + Arrays.toString(Ranks)
				+ ", " + Arrays.toString(Scores) + ")");
	}
	
	public static void NativeCallback_GPSOnCloudLoaded(byte[] Data)
	{
		Logger.LogOut("NativeCallback_GPSOnCloudLoaded(" + Arrays.toString(Data) + ")");
	}
	
	public static void NativeCallback_GPSOnCloudSaved()
	{
		Logger.LogOut("NativeCallback_GPSOnCloudSaved()");
	}
	
	public static void NativeCallback_GPSOnCloudError(String Message)
	{
		Logger.LogOut("NativeCallback_GPSOnCloudError(" + Message + ")");
	}
	
	public static void NativeCallback_IAPOnPurchaseFlowComplete(int ResultCode, String Sku)
	{
		Logger.LogOut("NativeCallback_IAPOnPurchaseFlowComplete(" + ResultCode + ", " + Sku + ")");
	}
	
	public static void NativeCallback_IAPOnPurchasesRestored(int ResultCode, String[] Skus)
	{
		Logger.LogOut("NativeCallback_IAPOnPurchasesRestored(" + ResultCode + ", " + Arrays.toString(Skus) + ")");
	}
	
	public static void NativeCallback_IAPOnSkuDetailsRead(int ResultCode, String[] Skus, String[] Prices)
	{
		Logger.LogOut("NativeCallback_IAPOnSkuDetailsRead(" + ResultCode + ", " + Arrays.toString(Skus) + ", " + Arrays.toString(Prices) + ")");
	}
}
