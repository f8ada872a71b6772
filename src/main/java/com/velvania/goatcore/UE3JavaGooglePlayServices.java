package com.velvania.goatcore;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velvania.goatcore.cloudsave.LoadDataResultCallback;
import com.velvania.goatcore.cloudsave.SaveDataResultCallback;
import com.velvania.goatcore.cloudsave.SnapshotResultCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bridges the UE3 native side and Google Play Games. Every public entry point queues its work with
 * runOnUiThread and returns true at once, so the return value never reports success. Results reach
 * native code only through the UE3JavaApp.NativeCallback_* calls.
 */
public class UE3JavaGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	// Client identifiers.
	public static final int CLIENT_NONE = 0;
	/**
	 * Client ids are bit flags combined with |, so each new client needs its own bit.
	 */
	public static final int CLIENT_GAMES = 1;
	/**
	 * Mask of every known client, used to disconnect everything.
	 */
	public static final int CLIENT_ALL = CLIENT_GAMES;
	
	// Activity request codes.
	public static final int RC_RESOLVE = 9001;
	public static final int RC_ACHIEVEMENTS = 9002;
	public static final int RC_LEADERBOARD = 9003;
	public static final int RC_LEADERBOARDS = 9004;
	public static final int RC_ACCOUNT = 9005;
	public static final int RC_AUTHORIZATION = 9006;
	public static final int RC_UNUSED = 9010;
	
	// Name of our application-specific play services save.
	private static final String SAVE_NAME = "GoatSave";

	// The one true play services support instance.
	public static UE3JavaGooglePlayServices PlayServicesSupport = null;
	
	// The owning activity and play services api client.
	private UE3JavaApp mActivity = null;
	private GoogleApiClient mGoogleApiClient;
	
	// Clients requested by application.
	private int mRequestedClients = CLIENT_NONE;
	
	// Clients we are connected to.
	private int mConnectedClients = CLIENT_NONE;
	
	// The client we are in the process of connecting.
	private int mClientCurrentlyConnecting = CLIENT_NONE;
	
	// Progress dialog we display while connecting.
	ProgressDialog mProgressDialog = null;
	
	// Messages for various UIs.
	private String mSignInMessage = null;
	private String mSignOutMessage = null;
	private String mUnknownErrorMessage = null;
	
	// State flags.
	private boolean mStarted = false;			// whether the game activity has been start
	private boolean mInitialized = false;		// whether initialization succeeded
	private boolean mAutoLogin = true;			// whether the user explicitly made us not try to login
	private boolean mConnecting = false;		// whether we are currently in the process of trying to login
	private boolean mConnected = false;			// whether all the clients we initialized successfully connected
	
	// The connection result from the last unsuccessful connection attempt.
	private ConnectionResult mConnectionResult = null;
	
	// Setting to disable autologin when launching an external activity.
	private boolean mDisableAutoLoginTemporarly = false;
	
	// Account name picked by the user, if any.
	String mAccountName = null;
	
	// Keep track of mappings to and from UE3 and GPS achievements.
	private Map<Integer, String> mAchievementIdUE3ToGPSMap = new TreeMap<Integer, String>();
	/**
	 * Inverse of the map above, used to turn GPS ids in results back into UE3 ids.
	 */
	private Map<String, Integer> mAchievementIdGPSToUE3Map = new HashMap<String, Integer>();
	
	// Keep track of mappings to and from UE3 and GPS leaderboards.
	private Map<Integer, String> mLeaderboardIdUE3ToGPSMap = new TreeMap<Integer, String>();
	private Map<String, Integer> mLeaderboardIdGPSToUE3Map = new HashMap<String, Integer>();
	
	// Pending Loaders waiting to call the callbacks.
	List<GPSLoader> mGPSLoaders = new ArrayList<GPSLoader>();
	
	// For persisting auto login info.
	public static final String AutoLoginSetting = "AutoLogin";
	SharedPreferences mPrefs = null;
	
	/**
	 * Auto-login is read from a private preferences file named after the package, and is on when
	 * never written.
	 */
	public UE3JavaGooglePlayServices(UE3JavaApp Activity)
	{
		mActivity = Activity;
		mPrefs = mActivity.getSharedPreferences(mActivity.getPackageName() + ".gcmsettings", Context.MODE_PRIVATE);
		mAutoLogin = mPrefs.getBoolean(AutoLoginSetting, true);
	}
	
	/**
	 *	Once the activity has been created.
	 */
	public void onCreate()
	{
		// Load the resource id mapping tables.
		BuildResourceIdMappingTable("achievement_", mAchievementIdUE3ToGPSMap, mAchievementIdGPSToUE3Map);
		BuildResourceIdMappingTable("leaderboard_", mLeaderboardIdUE3ToGPSMap, mLeaderboardIdGPSToUE3Map);
		// The API client is built here, so methods that use mGoogleApiClient must not run before
		// onCreate.
		mUnknownErrorMessage = mActivity.getString(R.string.common_google_play_services_unknown_issue);
		
		// Create the game API client.
		mGoogleApiClient = new GoogleApiClient
				.Builder(mActivity)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_APPFOLDER)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}
	
	/**
	 * Request a reference to the cloud snapshot for our app.
	 * 
	 * @param resultCallback Callback sent when working with the cloud returns a result.
	 */
	private void requestCloudSnapshot(SnapshotResultCallback resultCallback) {
		// When not connected, the caller is answered through onError.
		if (!mGoogleApiClient.isConnected()) {
			Logger.LogOut("Client is not connected, cannot save to cloud");
			resultCallback.onError("Client is not connected, cannot save to cloud");
			return;
		}

		// The true argument creates the save if it does not exist yet.
		Games.Snapshots
			 .open(mGoogleApiClient, SAVE_NAME, true)
			 .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
			    @Override
				public void onResult(@NonNull Snapshots.OpenSnapshotResult result) {
			    	if (result.getStatus().isSuccess()) {
			    		resultCallback.onSuccess(result.getSnapshot());
	    			}
			    	else if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			    		Logger.LogOut("Snapshot conflict occurred");

			    		// A conflict is resolved once; any failure of that resolution, including
			    		// another conflict, is reported as an error.
			    		Games.Snapshots
			    			 .resolveConflict(mGoogleApiClient, result.getConflictId(), resolveConflict(result))
			    			 .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
							    @Override
								public void onResult(@NonNull Snapshots.OpenSnapshotResult result) {
							    	if (result.getStatus().isSuccess()) {
							    		resultCallback.onSuccess(result.getSnapshot());
							    	}
							    	else {
							    		resultCallback.onError("Failed to resolve save game conflict with cloud: " + result.getStatus().getStatusMessage());
							    	}
							    }
							});
	    			}
	    			else {
	    				resultCallback.onError("Failed to access cloud: " + result.getStatus().getStatusMessage());
	    			}
			    }
			});
	}

	/**
	 * Resolves conflicts when saving to the cloud. Currently just picks the last modified save.
	 */
	private Snapshot resolveConflict(Snapshots.OpenSnapshotResult result) {
		 // The snapshot with the later last-modified time wins. On a tie, the server copy is kept.
		 Snapshot serverSnapshot = result.getSnapshot();
		 Snapshot localSnapshot = result.getConflictingSnapshot();

		 // Always choose the newest game progress.
		 return (serverSnapshot.getMetadata().getLastModifiedTimestamp()
						< localSnapshot.getMetadata().getLastModifiedTimestamp()) ?
						localSnapshot : serverSnapshot;
	}
	
	/**
	 * Request to read saved data from the cloud.
	 */
	public void requestCloudLoad(final LoadDataResultCallback resultCallback) {
	    requestCloudSnapshot(new SnapshotResultCallback() {
			@Override
			public void onSuccess(Snapshot snapshot) {
				try {
					// The whole save is read into memory in one call; a read failure is reported
					// through onError.
					resultCallback.onSuccess(snapshot.getSnapshotContents().readFully());
				} catch (IOException e) {
					resultCallback.onError("Failed to read cloud save contents: " + e.getMessage());
				}
				Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
			}
			
			@Override
			public void onError(String message) {
				resultCallback.onError(message);
			}
		});
	}

	/**
	 * Request to save data to the cloud.
	 */
	public void requestCloudSave(final byte[] saveData, final SaveDataResultCallback resultCallback) {
	    requestCloudSnapshot(new SnapshotResultCallback() {
			@Override
			public void onSuccess(Snapshot snapshot) {
				// Write new data to the snapshot.
				snapshot.getSnapshotContents().writeBytes(saveData);

                // The description is stored with the snapshot metadata on each commit.
                SnapshotMetadataChange meta = new SnapshotMetadataChange.Builder()
                        .setDescription("Goat progress")
                        .build();

		        // Commit local changes to the cloud and close the snapshot.
		        Games.Snapshots
		        	 .commitAndClose(mGoogleApiClient, snapshot, meta)
		        	 .setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
		        		 @Override
		        		 public void onResult(@NonNull Snapshots.CommitSnapshotResult result) {
		        			 if (result.getStatus().isSuccess()) {
		        				 resultCallback.onSuccess(result);
		        			 }
		        			 else {
		        				 resultCallback.onError("Failed to write new save data to cloud: " + result.getStatus().getStatusMessage());
		        			 }
		        		 }
		        	 });
			}
			
			@Override
			public void onError(String message) {
				resultCallback.onError(message);
			}
		});
	}

	/**
	 * Executed when the activity is started.
	 */
	public void onStart()
	{
		// Must be set before ConnectClients, which does nothing until the activity is both started
		// and initialized.
		mStarted = true;
		
		// If we are currently connecting, warn about not trying to auto-login again.
		if(mConnecting)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - already connecting, must be resuming from an external activity");
		}
		// Otherwise, determine whether we should try to auto-login.
		else
		{
			if(!ShouldAutoLogin())
			{
				Logger.LogOut("UE3JavaGooglePlayServices::onStart - not auto-logging in, user explicitly signed out");
			}
			// If so, then connect all of the initialized clients.
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::onStart - auto-logging in");
				ConnectClients();
			}
		}
	}
	
	/**
	 * Onstart runs first, so if it began a connection, mConnecting is set and this is skipped.
	 * Otherwise each resume with auto-login on tears the session down and reports a logout to
	 * native code, which cancels pending loads before reconnecting.
	 */
	public void onResume()
	{
		if(ShouldAutoLogin() && !mConnecting)
		{
			DisconnectClients(CLIENT_ALL);
			OnLoggedOut();
			ConnectClients();	
		}
	}
	
	/**
	 * Executed when the activity is stopping.
	 */
	public void onStop()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::onStop - disconnecting all clients");
		
		// Cleared before disconnecting so that queued UI-thread work sees the client as
		// unavailable; mStarted is cleared last.
		mConnected = false;
		DisconnectClients(CLIENT_ALL);
		
		// Dismiss the progress dialog if we have one showing.
		DismissProgressDialog();
		mStarted = false;
	}
	
	/**
	 * Executed when the activity receives an activity result.
	 * 
	 * @param RequestCode 	The integer request code originally supplied to startActivityForResult(), 
	 * 						allowing you to identify who this result came from.
	 * @param ResponseCode 	The integer result code returned by the child activity through its setResult().
	 * @param IntentIn 		An Intent, which can return result data to the caller (various data can be 
	 * 						attached to Intent "extras").
	 */
	public void onActivityResult(int RequestCode, int ResponseCode, Intent IntentIn)
	{
		// Resolution succeeded: retry the same client.
		if(RequestCode == RC_RESOLVE)
		{
			// resolve the result from the connect
			if(ResponseCode == Activity.RESULT_OK)
			{
				// google play user ready again, continue with first client 
				// in list.
				ConnectCurrentClient();
			}
			else
			{
				// if the responseCode is RESULT_CANCELED it was because the user did not accept
				// if we resolve the connection result with no error dialog because the user did not accept
				boolean bNoErrorDialog = ResponseCode == Activity.RESULT_CANCELED;
				// if not OK then give up connecting
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - resove failed with response: " + ResponseCode + " from intent: " + IntentIn + " Activity.RESULT_CANCELED = " + Activity.RESULT_CANCELED);
				
				// user must have denied the connection result to login, so turn off auto-login.
				if(ResponseCode == Activity.RESULT_CANCELED)
				{
					// A cancelled resolution is stored as the user's choice, so later starts do
					// not retry the login.
					SetAutoLogin(false);
				}
				
				GiveUp(bNoErrorDialog);
			}
		}
		else if(RequestCode == RC_ACCOUNT)
		{
			if(ResponseCode == Activity.RESULT_OK && IntentIn != null && IntentIn.getExtras() != null)
			{
				String AccountName = IntentIn.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if(AccountName != null)
				{
					mAccountName = AccountName;
					ConnectCurrentClient();
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - no account picked");
					GiveUp();
				}
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - account picker failed");
				GiveUp();
			}
		}
		else if(RequestCode == RC_AUTHORIZATION)
		{
			if(ResponseCode == Activity.RESULT_OK)
			{
				ConnectCurrentClient();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - authorization failed");
				GiveUp();
			}
		}
		else if(RequestCode == RC_ACHIEVEMENTS ||
				RequestCode == RC_LEADERBOARD ||
				RequestCode == RC_LEADERBOARDS)
		{
			// If the achievements view was cancelled, allow auto-login again.
			if(RequestCode == RC_ACHIEVEMENTS && ResponseCode == Activity.RESULT_CANCELED)
			{
				// Only a cancelled achievements view lifts the temporary block set by
				// ShowAchievements.
				mDisableAutoLoginTemporarly = false;
			}
			// If the games service requires a reconnect.
			if(ResponseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// Turn off auto-login and logout so that we don't keep trying to
				// reconnect automatically.
				SetAutoLogin(false);
				// The reconnect-required result is persisted as auto-login off before
				// disconnecting.
				DisconnectClients(CLIENT_ALL);
				OnLoggedOut();
			}
		}
	}
	
	/**
	 * Prepare the plugin for use.
	 * 
	 * @param bUseGames 	Whether to use google play games functionality.
	 * @param bUseAppState 	Whether to use google play app state functionality.
	 * @param bUseDrive		Whether to use google play drive functionality.
	 */
	public boolean Initialize(final boolean bUseGames, final boolean bUseAppState, final boolean bUseDrive)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::Initialize");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Works through the static PlayServicesSupport, which must already point at this
				// instance when the runnable runs.
				PlayServicesSupport.mRequestedClients = CLIENT_NONE;
				if (bUseGames)
				{
					PlayServicesSupport.mRequestedClients |= CLIENT_GAMES;
				}
				
				// Marked initialized before the connect check, because ConnectClients requires
				// mInitialized.
				PlayServicesSupport.mInitialized = true;
				// If we get initialized while alredy running, atuo-connect the new clients.
				if(ShouldAutoLogin() && !mConnecting && !mConnected)
				{
					ConnectClients();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Login to all the initiated clients.
	 */
	public boolean Login()
	{
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			// An explicit login turns auto-login back on persistently, even if the user had signed
			// out before.
			public void run()
			{
				// User explicitly tried to login, so store it and write it out.
				SetAutoLogin(true);
				// Don't try to log in again if we are already connecting/connected.
				if(!mConnecting && !mConnected)
				{
					ConnectClients();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Set whether we should try to auto-login on the next start.
	 */
	private void SetAutoLogin(boolean ToValue)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		mAutoLogin = ToValue;
		ed.putBoolean(AutoLoginSetting, ToValue);
		// Commit writes synchronously, so the setting survives if the process dies right after.
		ed.commit();
	}
	
	/**
	 * Get whether we should autologin.
	 */
	private boolean ShouldAutoLogin()
	{
		// Both the persisted choice and the temporary block for external screens must allow it.
		return mAutoLogin && !mDisableAutoLoginTemporarly;
	}
	
	/**
	 * Logout of all the initiated clients.
	 */
	public boolean Logout()
	{
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// User explicitly tried to logout, so store it and write it out.
				SetAutoLogin(false);
				// Sign out of the games service if we are connected.
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					ShowProgressDialog(mSignOutMessage);
					Games.signOut(mGoogleApiClient);
				}
				DisconnectClients(CLIENT_ALL);
				SetAutoLogin(false);
				OnLoggedOut();
			}
		});
		
		return true;
	}
	
	/**
	 * Request to read the achievements for the player.
	 */
	public boolean ReadAchievements()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadAchievements");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Load(new GPSLoaderAchievements(mGoogleApiClient));
			}
		});
		
		return true;
	}

	/**
	 * Requires a connection; calls made while disconnected are only logged and dropped.
	 */
	public boolean UnlockAchievement(final int AchievementIdIn, final float PercentCompleteIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mConnected)
				{
					String AchievementId = ConvertIdUE3ToGPS(AchievementIdIn, mAchievementIdUE3ToGPSMap);
					if(AchievementId != null)
					{
						// Use the percent as the number of steps.
						if(PercentCompleteIn < 100.0f)
						{
							// Below 100 percent, the percentage is scaled by 100 into steps, so
							// 12.5 becomes 1250 steps and 0.25 becomes 25. Each call sets the
							// achievement's steps to at least that many rather than adding them.
							// At 100 percent or more it unlocks instead.
							int NumSteps = (int)Math.ceil(PercentCompleteIn*100.0);
							Games.Achievements.setSteps(mGoogleApiClient, AchievementId, NumSteps);
						}
						else
						{
							Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement Non incremental");
							Games.Achievements.unlock(mGoogleApiClient, AchievementId);
						}
					}
					else
					{
						Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to convert achievement id");
					}
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to unlock achievement, not initialized or connected");
				}
			}
		});
		
		return true;
	}
	
	public boolean ShowAchievements()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mConnected)
				{
					// Suspend auto-login while the external achievements activity is showing;
					// it is re-enabled when that activity is cancelled.
					mDisableAutoLoginTemporarly = true;
					Intent AchievementsIntent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
					mActivity.startActivityForResult(AchievementsIntent, RC_ACHIEVEMENTS);
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements - failed to show achievements intent, not initialized or connected");
				}
			}
		});
		
		return true;
	}

	/**
	 * An unmapped id is answered at once with -1 and null arrays, the same reply as a failed read.
	 */
	public boolean ReadLeaderboardPlayerScore(final int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore");

		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if(LeaderboardId != null)
				{
					Load(new GPSLoaderLeaderboardPlayer(mGoogleApiClient, LeaderboardIdIn, LeaderboardId));
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore - failed to convert leaderboard id");
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
				}
			}
		});
		
		return true;
	}
	
	public boolean ReadLeaderboardFriendsScores(final int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if(LeaderboardId != null)
				{
					Load(new GPSLoaderLeaderboardFriends(mGoogleApiClient, LeaderboardIdIn, LeaderboardId));
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores - failed to convert leaderboard id");
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
				}
			}
		});
		
		return true;
	}
	
	public boolean ReadLeaderboardGlobalScores(final int LeaderboardIdIn, final int StartIn, final int CountIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores");

		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if(LeaderboardId != null)
				{
					Load(new GPSLoaderLeaderboardGlobal(mGoogleApiClient, LeaderboardIdIn, LeaderboardId, StartIn, CountIn));
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores - failed to convert leaderboard id");
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
				}
			}
		});
		
		return true;
	}

	public boolean ReadLeaderboardLocalScores(final int LeaderboardIdIn, final int CountIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores");

		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if(LeaderboardId != null)
				{
					Load(new GPSLoaderLeaderboardLocal(mGoogleApiClient, LeaderboardIdIn, LeaderboardId, CountIn));
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores - failed to convert leaderboard id");
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
				}
			}
		});
		
		return true;
	}
	
	public boolean SubmitLeaderboardScore(final int LeaderboardIdIn, final long ScoreIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mConnected)
				{
					String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
					if(LeaderboardId != null)
					{
						Games.Leaderboards.submitScore(mGoogleApiClient, LeaderboardId, ScoreIn);
					}
					else
					{
						Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to convert leaderboard id");
					}
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to submit leaderboard score, not initialized or connected");
				}
			}
		});
		
		return true;
	}
	
	public boolean ShowLeaderboard(final int LeaderboardIdIn)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mConnected)
				{
					String LeaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
					if(LeaderboardId != null)
					{
						Intent LeaderboardIntent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LeaderboardId);
						mActivity.startActivityForResult(LeaderboardIntent, RC_LEADERBOARD);
					}
					else
					{
						Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard - failed to convert leaderboard id");
					}
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard - failed to show leaderboard intent, not initialized or connected");
				}
			}
		});
		
		return true;
	}
	
	public boolean ShowLeaderboards()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards");
		
		// Making calls to play services must be done on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mConnected)
				{
					Intent LeaderboardsIntent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
					mActivity.startActivityForResult(LeaderboardsIntent, RC_LEADERBOARDS);
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards - failed to show leaderbaords intent, not initialized or connected");
				}
			}
		});
		
		return true;
	}
	
	// CLIENT MANAGEMENT
	
	/**
	 * Connect all the initiated clients.
	 */
	private void ConnectClients()
	{
		// Only connect once we have been started and initialized.
		if(mStarted && mInitialized)
		{
			// Clears connected clients so that every requested client is connected again from
			// scratch.
			mConnectedClients = CLIENT_NONE;
			mConnecting = true;
			ConnectNextClient();
		}
	}
	
	/**
	 * Connect the next pending client.
	 */
	private void ConnectNextClient() 
	{
		// Determine if we still need to connect to any clients.
		int PendingClients = mRequestedClients & ~mConnectedClients;
		
		// All clients connected.
		if(PendingClients == CLIENT_NONE)
		{
			// Pending is requested minus connected. With requested 1 and connected 0, the games
			// client is connected next. After onConnected sets the bit, pending is 0 and login
			// completes. With nothing requested, login is reported at once.
			Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - all clients connected, sign-in successful.");
			OnLoggedIn();
			return;
		}

		// Display the sign-in progress dialog.
		ShowProgressDialog(mSignInMessage);
		
		// Otherwise, connect the next pending client.
		if(mGoogleApiClient != null && (PendingClients & CLIENT_GAMES) != 0)
		{
			Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - connecting games client");
			mClientCurrentlyConnecting = CLIENT_GAMES;
		}
		else
		{
			Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectNextClient - not all clients connected, yet none remaining");
		}
		ConnectCurrentClient();
	}
	
	/**
	 * Re-entered after a resolution, account pick or authorization succeeds. It relies on
	 * mClientCurrentlyConnecting still naming the client that was being connected.
	 */
	private void ConnectCurrentClient()
	{
		Logger.LogOut("UE3JavaGooglePlayServices:ConnectCurrentClient:" + mClientCurrentlyConnecting);
		switch(mClientCurrentlyConnecting)
		{
			case CLIENT_GAMES:
			{
				mGoogleApiClient.connect();
				break;
			}
			default:
			{
				Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectCurrentClient - invalid currently connecting client: " + mClientCurrentlyConnecting);
				break;
			}
		}
	}
	
	/**
	 * Use the current connection result to attempt to get
	 * a valid connection to the server.
	 */
	private void ResolveConnectionResult()
	{
		// Needs mConnectionResult to be set, which onConnectionFailed does before calling here.
		// The outcome comes back through onActivityResult with RC_RESOLVE.
		if(mConnectionResult.hasResolution())
		{
			try
			{
				mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			}
			catch (Exception e)
			{
				// If the resolution intent cannot be started, the connect is retried directly
				// instead of giving up.
				Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - exception resolving connection result: " + e);
				ConnectCurrentClient();
			}
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - no resolution for connection result, giving up");
			GiveUp();
		}
	}
	
	/**
	 * Disconnect the specified clients.
	 * 
 	 * @param   Clients - which clients should be disconnected (From the set of clients connected).
	 */
	private void DisconnectClients(int Clients)
	{
		if((Clients & CLIENT_GAMES) != 0)
		{
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				// The bit is cleared only for a client that is connected; otherwise
				// mConnectedClients is left as is.
				mConnectedClients &= ~CLIENT_GAMES;
				mGoogleApiClient.disconnect();
			}
		}
	}
	
	/**
	 * Helper to get an error dialog for the specified error code.
	 * Currently no dialog is provided.
	 * 
	 * @param errorCode The error codde
	 * @return always null.
	 */
    private Dialog GetErrorDialog (int errorCode) 
    {
        return null;
    }
    
	/**
	 * Unable to sign the user onto any of the clients.
	 * 
	 * Sign out all clients and display an error dialog
	 * to the user (so they know what clients we were
	 * using).
	 */
	private void GiveUp()
	{
		GiveUp(false);
	}
		
	private void GiveUp(boolean NoErrorDialog)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::GiveUp - connection failed");
		
		// Dismiss the progress dialog.
		DismissProgressDialog();

		// Logout is broadcast, and pending loads cancelled, only when a failed connection result
		// is recorded. Failures from the account or authorization screens without one only dismiss
		// the dialog.
		if(mConnectionResult != null)
		{
			// Display the error dialog.
			if(!NoErrorDialog)
			{
				Dialog ErrorDialog = GetErrorDialog(mConnectionResult.getErrorCode());
				if(ErrorDialog != null)
				{
					ErrorDialog.show();
				}
			}
			
			// Broadcast the failure and turn off the clients.
			OnLoggedOut();
		}
	}
	
	/**
	 * User successfully logged into all pending clients.
	 */
	private void OnLoggedIn()
	{
		mConnected = true;
		mConnecting = false;
		// Cleared so that a later GiveUp without a new connection failure does not broadcast a
		// logout.
		mConnectionResult = null; 

		// Pump the current player information up to the UE3 game code.
		Player CurrentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient); 
		
		// Dismiss the progress dialog.
		DismissProgressDialog();
		
		// Native code learns of the login before queued loaders start, so their results arrive
		// after the login-changed callback.
		UE3JavaApp.NativeCallback_GPSOnLoginChanged(true, CurrentPlayer.getPlayerId(), CurrentPlayer.getDisplayName());

		// Kick off any loads that were submitted while we were trying to
		// log in.
		for(GPSLoader Loader : mGPSLoaders)
		{
			Logger.LogOut("kick off any pending loads");
			Loader.Load();
		}
	}

	/**
	 * User was logged out of all logged into clients.
	 */
	private void OnLoggedOut()
	{
		mConnected = false;
		mConnecting = false;
		mConnectionResult = null;
		mConnectedClients = CLIENT_NONE;
		
		// Dismiss the progress dialog.
		DismissProgressDialog();
		
		// Empty strings stand in for the player id and display name on logout.
		UE3JavaApp.NativeCallback_GPSOnLoginChanged(false, "", "");
		
		// Cancel anything that was loading while we were trying to log in.
		// TODO: Get current loads from google so we can cancel on the actual
		// loaders.
		for(GPSLoader Loader : mGPSLoaders)
		{
			// Each Cancel sends a failure callback to native code, so every pending read gets
			// exactly one answer before the list is cleared.
			Loader.Cancel();
		}
		mGPSLoaders.clear();
	}
	
	// UTILITIES
	
	/**
	 * Create and show the progress dialog with the specified message.
	 */
	private void ShowProgressDialog(String message)
	{
		// A single dialog is reused and only gets a new message; nothing is shown until an
		// activity exists.
		if (mProgressDialog == null)
		{
			// Not ready to show the progress dialog, yet.
			if (mActivity == null)
			{
				return;
			}
			mProgressDialog = new ProgressDialog(mActivity);
		}
		// A null message shows as empty text.
		mProgressDialog.setMessage(message == null ? "" : message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}
	
	/**
	 * Dismiss the progress dialog.
	 */
	private void DismissProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		// Dropped after dismissing, so the next show builds a new dialog.
		mProgressDialog = null;
	}
	
	// API UTILITIES
	
	private void BuildResourceIdMappingTable(String Prefix, Map<Integer, String> UE3ToGPSMap, Map<String, Integer> GPSToUE3Map)
	{
		Resources resources = mActivity.getResources();
		// Looks up Prefix + "00" to Prefix + "99" and stops at the first missing name. With
		// achievement_00, _01 and _03 defined, only 0 and 1 are mapped. A missing _00 leaves both
		// maps empty.
		for(int UE3Id = 0; UE3Id < 100; UE3Id += 1)
		{
			String ResourceName = Prefix + String.format("%02d", UE3Id);
			int ResourceId = resources.getIdentifier(ResourceName, "string", mActivity.getPackageName());
			
			Logger.LogOut("*********" + ResourceName);
			
			// If the resource id was not found.
			if(ResourceId == 0)
			{
				// When ever we do not discover a resource, assume that there
				// are no more increasing resources so we do not have to try
				// indefinitely.
				break;
			}
			// Both maps are filled together, so each one is the inverse of the other as long as no
			// two resources share a GPS id.
			String GPSId = mActivity.getString(ResourceId);
			UE3ToGPSMap.put(UE3Id, GPSId);
			GPSToUE3Map.put(GPSId, UE3Id);		
		}
	}
	
	/**
	 * Returns 0 for an unknown GPS id, which native code cannot tell apart from the real UE3 id 0.
	 */
	private int ConvertIdGPSToUE3(String IdIn, Map<String, Integer> IdMap)
	{
		int Result = 0;
		Integer IntegerResult = IdMap.get(IdIn);
		if (IntegerResult != null)
		{
			Result = IntegerResult;
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdGPSToUE3 - failed to find mapping for GPS id \"" + IdIn + "\"");
		}
		return Result;
	}
	
	/**
	 * Returns null for an unmapped UE3 id, and every caller checks for null before using the
	 * result.
	 */
	private String ConvertIdUE3ToGPS(int IdIn, Map<Integer, String> IdMap)
	{
		String Result = IdMap.get(IdIn);
		if(Result == null)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdUE3ToGPS - failed to find mapping for UE3 id \"" + IdIn + "\"");
		}
		return Result; 
	}
	
	/**
	 * Offline means ready to connect but neither connecting nor connected. Before Initialize and
	 * onStart this is false, so loads are queued rather than cancelled.
	 */
	private boolean IsOffline()
	{
		return mInitialized && mStarted && !mConnecting && !mConnected;
	}
	
	/**
	 * An offline load fails at once through Cancel. Otherwise it is tracked, and then started now
	 * if connected, or later by OnLoggedIn. If the login fails instead, OnLoggedOut cancels it.
	 */
	private void Load(GPSLoader Loader)
	{
		if(IsOffline())
		{
			Logger.LogOut("UE3JavaGooglePlayServices::Load - currently offline, cancelling load");
			Loader.Cancel();
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::Load - tracking loader");
			// Stays in the list until its result callback calls OnLoadComplete or OnLoggedOut
			// clears the list.
			mGPSLoaders.add(Loader);
			// If we are already signed in, kick off the load right now.
			if(mConnected)
			{
				Logger.LogOut("UE3JavaGooglePlayServices::Load - kicking off load since we're already connected"); 
				Loader.Load();
			}
		}
	}
	
	/**
	 * Removes by identity; each loader passes itself from its result callback.
	 */
	private void OnLoadComplete(GPSLoader Loader)
	{
		mGPSLoaders.remove(Loader);
	}
	
	/**
	 * Represents a loader for achievement or leaderboard information for the
	 * logged in user.
	 */
	private interface GPSLoader
	{
		/**
		 * Kick off an actual load from Google in which we expect to get a
		 * callback.
		 */
		public void Load();
		
		/**
		 * Cancel an outstanding load if it is no longer needed or unable to
		 * run. This should not be required when using the actual Load method
		 * as Google should call the ResultCallback.
		 */
		public void Cancel();
	}
	
	/**
	 * Reports all achievements. An empty list, like a cancel, is sent to native code as all-null
	 * arrays.
	 */
	private class GPSLoaderAchievements implements GPSLoader
	{
		private GoogleApiClient mGamesClient;
		
		public GPSLoaderAchievements(GoogleApiClient GamesClient)
		{
			mGamesClient = GamesClient;
		}
		
		// GPSLoader
		
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
		}

		@Override
		public void Load()
		{
			// Kickoff the load to GPS Load.
			PendingResult<Achievements.LoadAchievementsResult> Result = Games.Achievements.load(mGamesClient, false);
			// The false argument allows cached achievement data to be returned instead of forcing
			// a server reload.
			final GPSLoaderAchievements Loader = this;
			Result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(Achievements.LoadAchievementsResult achievements) 
				{
					AchievementBuffer Buffer = achievements.getAchievements();
					if (Buffer.getCount() > 0)
					{
						// Success.
						Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - SUCCESS");
						
						int Count = Buffer.getCount();
						int[] IdArray = new int[Count];
						String[] NameArray = new String[Count];
						String[] DescriptionArray = new String[Count];
						boolean[] UnlockedArray = new boolean[Count];
						boolean[] SecretArray = new boolean[Count];
						for (int Index = 0; Index < Count; ++Index)
						{
							Achievement AchievementEntry = Buffer.get(Index);
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - Achievement" + Index + ": " + AchievementEntry);
							// Achievements without a mapping are reported with UE3 id 0.
							IdArray[Index] = ConvertIdGPSToUE3(AchievementEntry.getAchievementId(), mAchievementIdGPSToUE3Map);
							NameArray[Index] = AchievementEntry.getName();
							DescriptionArray[Index] = AchievementEntry.getDescription();
							UnlockedArray[Index] = (AchievementEntry.getState() == Achievement.STATE_UNLOCKED);
							// Hidden achievements are reported as secret; unlocked and secret are
							// exclusive, because both come from one state.
							SecretArray[Index] = (AchievementEntry.getState() == Achievement.STATE_HIDDEN);
						}
						UE3JavaApp.NativeCallback_GPSOnAchievementsRead(IdArray, NameArray, DescriptionArray, UnlockedArray, SecretArray);
					}
					else
					{
						UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
					}
					Buffer.release();
					PlayServicesSupport.OnLoadComplete(Loader);
				}
			});
		}
	}
	
	/**
	 * Requests a player-centered page of one entry and reports it only when it belongs to the
	 * signed-in player.
	 */
	private class GPSLoaderLeaderboardPlayer implements GPSLoader
	{
		GoogleApiClient mGamesClient;
		int mLeaderboardIdUE3;
		String mLeaderboardIdGPS;
		
		public GPSLoaderLeaderboardPlayer(GoogleApiClient GamesClient, int LeaderboardIdUE3, String LeaderboardIdGPS)
		{
			mGamesClient = GamesClient;
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
		}
		
		// GPSLoader

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
		}

		@Override
		public void Load()
		{
			// Kickoff the load to GPS Load.
			PendingResult<Leaderboards.LoadScoresResult>  Result = Games.Leaderboards.loadPlayerCenteredScores(mGamesClient, mLeaderboardIdGPS, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 1);
			final GPSLoaderLeaderboardPlayer Loader = this;
			Result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(Leaderboards.LoadScoresResult leaderboardScores)
				{
					String LocalPlayerId = Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();
					LeaderboardScoreBuffer LeaderboardScores = leaderboardScores.getScores();
					if(LeaderboardScores.getCount() > 0)
					{
						// The reply always holds exactly one entry; the rank is narrowed to int.
						LeaderboardScore ScoreEntry = LeaderboardScores.get(0);
						// Only return the current player's score.
						if(LocalPlayerId.equals(ScoreEntry.getScoreHolder().getPlayerId()))
						{
							String[] PlayersSingle = new String[1]; 
							PlayersSingle[0] = ScoreEntry.getScoreHolderDisplayName();
							int[] Ranks = new int[1]; 
							Ranks[0] = (int)ScoreEntry.getRank();
							long[] Scores = new long[1]; 
							Scores[0] = ScoreEntry.getRawScore();
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardIdUE3, PlayersSingle, Ranks, Scores);
						}
						else
						{
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderLeaderboardPlayer::onLeaderboardScoresLoaded - FAILED, local player score not returned");
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
						}
					}
					else
					{
						Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderLeaderboardPlayer::onLeaderboardScoresLoaded - FAILED, no scores returned");
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
					}
					LeaderboardScores.release();
					PlayServicesSupport.OnLoadComplete(Loader);
				}
			});
		}
	}
	
	/**
	 * Reports the top social scores, up to 25, as one reply.
	 */
	private class GPSLoaderLeaderboardFriends implements GPSLoader
	{
		/**
		 * Entries accumulate across calls to Load on the same loader.
		 */
		List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();
		GoogleApiClient mGamesClient;
		int mLeaderboardIdUE3;
		String mLeaderboardIdGPS;
		
		public GPSLoaderLeaderboardFriends(GoogleApiClient GamesClient, int LeaderboardIdUE3, String LeaderboardIdGPS)
		{
			mGamesClient = GamesClient;
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
		}
		
		// GPSLoader

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
		}

		@Override
		public void Load()
		{
			// Kickoff the load to GPS Load.
			final PendingResult<Leaderboards.LoadScoresResult> Result = Games.Leaderboards.loadTopScores(mGamesClient, mLeaderboardIdGPS, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);
			final GPSLoaderLeaderboardFriends Loader = this;
			Result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(Leaderboards.LoadScoresResult leaderboardScores)
				{
					LeaderboardScoreBuffer LeaderboardScores = leaderboardScores.getScores();
					// Entries are copied into mScores because the buffer's contents are read after
					// the loop.
					for (LeaderboardScore ScoreEntry : LeaderboardScores)
					{
						mScores.add(ScoreEntry);
					}
					if(LeaderboardScores.getCount() >= 25)
					{
						// we have enough, return
					}
					else
					{
						// not enough so need to load again , we need to check for end
					}
					
					if(mScores.size() >= 0)
					{
						int Count = mScores.size();
						String[] Players = new String[Count]; 
						int[] Ranks = new int[Count]; 
						long[] Scores = new long[Count]; 
						for(int Index = 0; Index < Count; ++Index)
						{
							LeaderboardScore ScoreEntry = mScores.get(Index);
							Players[Index] = ScoreEntry.getScoreHolderDisplayName();
							Ranks[Index] = (int)ScoreEntry.getRank();
							Scores[Index] = ScoreEntry.getRawScore();
						}
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardIdUE3, Players, Ranks, Scores);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					else
					{
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					LeaderboardScores.release();
				}
			});
		}
	}
	
	/**
	 * Reports the Start/Count window taken from the top public scores.
	 */
	private class GPSLoaderLeaderboardGlobal implements GPSLoader
	{
		/**
		 * Positions are 1-based to match the Start argument from native code; mCurrent advances
		 * for every entry seen, kept or not.
		 */
		private int mCurrent = 1; // starts exactly at 1.
		private List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();
		private GoogleApiClient mGamesClient;
		private int mLeaderboardIdUE3;
		private String mLeaderboardIdGPS;
		private int mStart;
		private int mCount;
		
		public GPSLoaderLeaderboardGlobal(GoogleApiClient GamesClient, int LeaderboardIdUE3, String LeaderboardIdGPS, int Start, int Count)
		{
			mGamesClient = GamesClient;
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
			mStart = Start;
			mCount = Count;
		}
		
		// GPSLoader

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
		}

		@Override
		public void Load()
		{
			// Kickoff the load to GPS Load.
			final PendingResult<Leaderboards.LoadScoresResult> Result = Games.Leaderboards.loadTopScores(mGamesClient, mLeaderboardIdGPS, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25);
			final GPSLoaderLeaderboardGlobal Loader = this;
			Result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(Leaderboards.LoadScoresResult leaderboardScores)
				{
					// Callback invoked with the next batch of score data.
					LeaderboardScoreBuffer LeaderboardScores = leaderboardScores.getScores();
					for (LeaderboardScore ScoreEntry : LeaderboardScores)
					{
						// Keeps entries whose 1-based position lies in [mStart, mStart + mCount).
						// With Start 3 and Count 2, only the third and fourth entries are kept.
						// Only one request of up to 25 entries is made, so positions above 25
						// never match and the arrays come back empty.
						if(mStart <= mCurrent &&
						   mCurrent < (mStart + mCount))
						{
							mScores.add(ScoreEntry);
						}
						mCurrent += 1;
					}
					if(LeaderboardScores.getCount() >= 25)
					{
						// we have enough, return
						if(mCurrent < (mStart + mCount))
						{
							// more to load next request if have room
						}
					}
					else
					{
						// not enough so need to load again , we need to check for end
					}
					
					if(mScores.size() >= 0)
					{
						int Count = mScores.size();
						String[] Players = new String[Count]; 
						int[] Ranks = new int[Count]; 
						long[] Scores = new long[Count]; 
						for(int Index = 0; Index < Count; ++Index)
						{
							LeaderboardScore ScoreEntry = mScores.get(Index);
							Players[Index] = ScoreEntry.getScoreHolderDisplayName();
							Ranks[Index] = (int)ScoreEntry.getRank();
							Scores[Index] = ScoreEntry.getRawScore();
						}
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardIdUE3, Players, Ranks, Scores);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					else
					{
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					LeaderboardScores.release();
				}
			});
		}
	}
	
	/**
	 * Reports public scores centered on the signed-in player, asking for mCount entries.
	 */
	private class GPSLoaderLeaderboardLocal implements GPSLoader
	{
		private GoogleApiClient mGamesClient;
		private int mLeaderboardIdUE3;
		private String mLeaderboardIdGPS;
		private int mCount;
		
		public GPSLoaderLeaderboardLocal(GoogleApiClient GamesClient, int LeaderboardIdUE3, String LeaderboardIdGPS, int Count)
		{
			mGamesClient = GamesClient;
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
			mCount = Count;
			// Counts over 25 are logged and lowered to the 25 that the request allows.
			if(25 < mCount)
			{
				Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderLeaderboardGlobal - more than 25 scores requested around player, not supported at this time");
				mCount = 25;
			}
		}
		
		// GPSLoader

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
		}

		@Override
		public void Load()
		{
			// Kickoff the load to GPS Load.
			PendingResult<Leaderboards.LoadScoresResult>  Result = Games.Leaderboards.loadPlayerCenteredScores(mGamesClient, mLeaderboardIdGPS, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, mCount);
			final GPSLoaderLeaderboardLocal Loader = this;
			Result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(Leaderboards.LoadScoresResult leaderboardScores)
				{
					LeaderboardScoreBuffer LeaderboardScores = leaderboardScores.getScores();
					if(LeaderboardScores.getCount() >= 0)
					{
						int Count = LeaderboardScores.getCount();
						String[] Players = new String[Count]; 
						int[] Ranks = new int[Count]; 
						long[] Scores = new long[Count]; 
						for(int Index = 0; Index < Count; ++Index)
						{
							LeaderboardScore ScoreEntry = LeaderboardScores.get(Index);
							Players[Index] = ScoreEntry.getScoreHolderDisplayName();
							Ranks[Index] = (int)ScoreEntry.getRank();
							Scores[Index] = ScoreEntry.getRawScore();
						}
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(mLeaderboardIdUE3, Players, Ranks, Scores);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					else
					{
						UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
						PlayServicesSupport.OnLoadComplete(Loader);
					}
					LeaderboardScores.release();
				}
			});
		}
	}

	// CALLBACKS
	
	public void onSignOutComplete()
	{
		// Ends a sign-out by dismissing its progress dialog and dropping the connection if one is
		// still open.
		DismissProgressDialog();
		if(mGoogleApiClient.isConnected())
		{
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.LogOut("UE3JavaGooglePlayServices::onConnected - connectionHint: " + connectionHint);
		// Marks the client that was being connected as done, then continues the chain.
		mConnectedClients |= mClientCurrentlyConnecting;
		ConnectNextClient();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.LogOut("onConnectionSuspended, cause: " + (cause == CAUSE_SERVICE_DISCONNECTED ? "CAUSE_SERVICE_DISCONNECTED" : ( cause == CAUSE_NETWORK_LOST ? "CAUSE_NETWORK_LOST" : "UNKNOWN")));
		// Only a service disconnect is treated as a logout; a lost network leaves the login state
		// as it is.
		if(cause == CAUSE_SERVICE_DISCONNECTED)
		{
			// Assume the user switched users or we logged out somehow in the play
			// services app, so assume we are logged out.
	        OnLoggedOut();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.LogOut("UE3JavaGooglePlayServices::onConnectionFailed - result: " + result);
        // Save the result and try to resolve the connection failure.
		mConnectionResult = result;
		// Dismissed before resolving, because a resolution may start another activity on top.
		DismissProgressDialog();
		// Resolution reads mConnectionResult, so the result must be stored first.
		ResolveConnectionResult();
	}
}
