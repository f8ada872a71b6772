/*
 * Drives the Play Games object through its static instance and checks what each call makes reach
 * the engine. Each test first sets up players, achievements, scores, failing connections or
 * conflicting saves through Games calls. It then launches or signs in, calls PlayServicesSupport,
 * and runs the main looper with Idle so that posted results arrive. Results are read back as
 * NativeCallback log lines through Calls and Last, and sign-in state is also read through the
 * auto-login preference.
 */
package com.velvania.goatcore;

import static com.velvania.goatcore.UE3JavaGooglePlayServices.PlayServicesSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UE3JavaGooglePlayServicesTest extends UE3JavaAppTestBase
{
	private static final String Achievement0 = "placeholder_achievement_00";
	private static final String Achievement1 = "placeholder_achievement_01";
	private static final String Leaderboard0 = "placeholder_leaderboard_00";
	/**
	 * The signed-out login report, with an empty player id and name. NoScores is the scores answer
	 * with leaderboard -1 and null arrays.
	 */
	private static final String LoggedOut = "(false, , )";
	private static final String NoScores = "(-1, null, null, null)";
	
	private boolean AutoLogin()
	{
		// Reads the preference file named after the package plus ".gcmsettings"; it defaults to
		// true, so false means the code wrote false.
		return App.getSharedPreferences(App.getPackageName() + ".gcmsettings", Context.MODE_PRIVATE).getBoolean(UE3JavaGooglePlayServices.AutoLoginSetting, true);
	}
	
	/**
	 * Players p1 to p30 score 10 to 300; p16 (rank 15, 160) signs in.
	 */
	private void SignInAmongThirtyPlayers()
	{
		// Player pN scores N*10, which gives rank 31-N: p30 is rank 1 with 300, and p16 is rank 15
		// with 160.
		for(int Index = 1; Index <= 30; ++Index)
		{
			Games.Players.setCurrentPlayer(new Player("p" + Index, "Goat" + Index));
			Games.Leaderboards.submitScore(null, Leaderboard0, Index * 10);
		}
		// The current player is reset to p16 after the loop so that the sign-in happens as p16 and
		// not as p30.
		Games.Players.setCurrentPlayer(new Player("p16", "Goat16"));
		SignIn();
	}
	
	@Test
	public void StartBuildsTheIdMapsCollectionAndBilling()
	{
		Launch();
		// Id 2 has no mapping, so it is answered at once with NoScores even before sign-in. Id 1
		// is mapped, so that request is held and the count stays 1.
		PlayServicesSupport.ReadLeaderboardPlayerScore(2);
		assertEquals(Arrays.asList(NoScores), Calls("GPSOnLeaderboardScoresRead"));
		// A mapped id waits for the sign-in instead.
		PlayServicesSupport.ReadLeaderboardPlayerScore(1);
		assertEquals(1, Calls("GPSOnLeaderboardScoresRead").size());
		// The "astate" file holds one entry after launch, written by the app collection sync in
		// onCreate.
		assertEquals(1, App.getSharedPreferences("astate", Context.MODE_PRIVATE).getAll().size());
		assertNotNull(UE3JavaApp.BillingManager);
		assertNotNull(UE3JavaApp.IAPCache);
	}
	
	@Test
	public void SignsInOnInitializeAndOnLogin()
	{
		Games.Players.setCurrentPlayer(new Player("p7", "Billy"));
		SignIn();
		PlayServicesSupport.Logout();
		PlayServicesSupport.Login();
		Idle();
		// SignIn gives a logged-out report and then a logged-in report; Logout and Login each add
		// one more.
		assertEquals(Arrays.asList(LoggedOut, "(true, p7, Billy)", LoggedOut, "(true, p7, Billy)"), Calls("GPSOnLoginChanged"));
	}
	
	@Test
	public void SignOutKeepsAutoLoginOffAcrossARestart()
	{
		SignIn();
		PlayServicesSupport.Logout();
		assertEquals(LoggedOut, Last("GPSOnLoginChanged"));
		// The first activity is fully destroyed and a new one is launched. Initialize asks for
		// auto-login, but the stored setting stays off, so only the first sign-in reports p0.
		Controller.pause().stop().destroy();
		SignIn();
		assertEquals(1, Collections.frequency(Calls("GPSOnLoginChanged"), "(true, player_0, Goat)"));
	}
	
	@Test
	public void FailedConnectionStartsTheResolutionAndReconnectsOnOk()
	{
		// The next connect fails with a resolution intent. SignIn starts that intent for
		// RC_RESOLVE, and answering RESULT_OK connects again.
		GoogleApiClient.failNextConnect(new ConnectionResult(4, new Intent("resolve")));
		SignIn();
		ShadowActivity.IntentForResult Resolution = shadowOf(App).getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_RESOLVE, Resolution.requestCode);
		shadowOf(App).receiveResult(Resolution.intent, Activity.RESULT_OK, null);
		Idle();
		assertEquals("(true, player_0, Goat)", Last("GPSOnLoginChanged"));
	}
	
	@Test
	public void CancelledOrUnresolvableFailuresAndServiceDisconnectsLogOut()
	{
		GoogleApiClient.failNextConnect(new ConnectionResult(4, new Intent("resolve")));
		SignIn();
		// Cancelling the resolution turns auto-login off.
		shadowOf(App).receiveResult(shadowOf(App).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(AutoLogin());
		
		// A failure without an intent starts no activity.
		GoogleApiClient.failNextConnect(new ConnectionResult(7, null));
		PlayServicesSupport.Login();
		Idle();
		assertNull(shadowOf(App).getNextStartedActivityForResult());
		
		PlayServicesSupport.Login();
		Idle();
		PlayServicesSupport.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST);
		PlayServicesSupport.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
		// Only one LoggedOut follows the successful sign-in, so the two suspensions together
		// report logging out once.
		assertEquals(Arrays.asList(LoggedOut, LoggedOut, LoggedOut, "(true, player_0, Goat)", LoggedOut), Calls("GPSOnLoginChanged"));
	}
	
	@Test
	public void ReadAchievementsAnswersWithUE3Ids()
	{
		Games.Achievements.define(Achievement1, "Secret", "Find it", true);
		Games.Achievements.define(Achievement0, "Goat", "Be a goat", false);
		Games.Achievements.unlock(null, Achievement0);
		SignIn();
		PlayServicesSupport.ReadAchievements();
		Idle();
		// The answer lists the achievements in the order they were defined, not by id: id 1
		// (Secret) comes before id 0.
		assertEquals("([1, 0], [Secret, Goat], [Find it, Be a goat], [false, true], [true, false])", Last("GPSOnAchievementsRead"));
	}
	
	@Test
	public void AchievementReadsAreCancelledOfflineAndQueuedWhileConnecting()
	{
		Games.Achievements.define(Achievement0, "Goat", "Be a goat", false);
		SignIn();
		PlayServicesSupport.Logout();
		PlayServicesSupport.ReadAchievements();
		// While signed out, a read is answered at once with five nulls.
		assertEquals("(null, null, null, null, null)", Last("GPSOnAchievementsRead"));
		
		PlayServicesSupport.Login();
		PlayServicesSupport.ReadAchievements();
		// While still connecting, the read is held and is answered only after Idle.
		assertEquals(1, Calls("GPSOnAchievementsRead").size());
		Idle();
		assertEquals("([0], [Goat], [Be a goat], [false], [false])", Last("GPSOnAchievementsRead"));
	}
	
	@Test
	public void UnlockAchievementSetsStepsBelowHundredAndUnlocksAtHundred()
	{
		Achievement Progress = Games.Achievements.define(Achievement0, "Goat", "Be a goat", false);
		Achievement Unlocked = Games.Achievements.define(Achievement1, "Lick", "Lick it", false);
		SignIn();
		PlayServicesSupport.UnlockAchievement(0, 50f);
		PlayServicesSupport.UnlockAchievement(0, 60.251f);
		PlayServicesSupport.UnlockAchievement(1, 100f);
		// 50 and then 60.251 percent leave 6026 steps. 60.251 times 100 is 6025.1, so the value is
		// rounded up, and it replaces the earlier 5000 steps rather than adding to them. Below 100
		// the achievement stays revealed; at 100 it unlocks.
		assertEquals(6026, Progress.getCurrentSteps());
		assertEquals(Achievement.STATE_REVEALED, Progress.getState());
		assertEquals(Achievement.STATE_UNLOCKED, Unlocked.getState());
	}
	
	@Test
	public void UnlockAchievementDropsUnmappedIdsAndCallsWhileSignedOut()
	{
		Achievement Goat = Games.Achievements.define(Achievement0, "Goat", "Be a goat", false);
		Launch();
		// Called before Initialize, the unlock is dropped, and the achievement stays revealed.
		PlayServicesSupport.UnlockAchievement(0, 100f);
		assertEquals(Achievement.STATE_REVEALED, Goat.getState());
		PlayServicesSupport.Initialize(true, false, false);
		Idle();
		PlayServicesSupport.UnlockAchievement(2, 100f);
		assertTrue(Logged("UE3JavaGooglePlayServices::UnlockAchievement - failed to convert achievement id"));
		assertEquals(Achievement.STATE_REVEALED, Goat.getState());
	}
	
	@Test
	public void ShowAchievementsHoldsAutoLoginUntilCancelledAndReconnectRequiredSignsOut()
	{
		SignIn();
		PlayServicesSupport.ShowAchievements();
		ShadowActivity.IntentForResult Screen = shadowOf(App).getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_ACHIEVEMENTS, Screen.requestCode);
		Controller.pause().resume();
		// While the achievements screen is open, a pause and resume does not log out, so the count
		// stays at 2.
		assertEquals(2, Calls("GPSOnLoginChanged").size());
		
		// Once cancelled, a resume logs out and back in again.
		shadowOf(App).receiveResult(Screen.intent, Activity.RESULT_CANCELED, null);
		Controller.pause().resume();
		Idle();
		assertEquals(4, Calls("GPSOnLoginChanged").size());
		
		PlayServicesSupport.ShowAchievements();
		// RESULT_RECONNECT_REQUIRED from the screen logs out and turns auto-login off.
		shadowOf(App).receiveResult(shadowOf(App).getNextStartedActivityForResult().intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(Arrays.asList(LoggedOut, "(true, player_0, Goat)", LoggedOut, "(true, player_0, Goat)", LoggedOut), Calls("GPSOnLoginChanged"));
		assertFalse(AutoLogin());
	}
	
	@Test
	public void SubmittedScoreIsKept()
	{
		SignIn();
		PlayServicesSupport.SubmitLeaderboardScore(0, 500);
		PlayServicesSupport.ReadLeaderboardPlayerScore(0);
		Idle();
		// The default player (player_0, Goat) is the only one on the board, so the submitted 500
		// is rank 1.
		assertEquals("(0, [Goat], [1], [500])", Last("GPSOnLeaderboardScoresRead"));
	}
	
	@Test
	public void ReadPlayerScoreAnswersTheOwnEntryOfAPlayerInTheMiddle()
	{
		SignInAmongThirtyPlayers();
		PlayServicesSupport.ReadLeaderboardPlayerScore(0);
		Idle();
		assertEquals("(0, [Goat16], [15], [160])", Last("GPSOnLeaderboardScoresRead"));
		PlayServicesSupport.ReadLeaderboardPlayerScore(1);
		Idle();
		// Id 1 is mapped but has no entry for this player, so it is answered with NoScores rather
		// than empty arrays.
		assertEquals(NoScores, Last("GPSOnLeaderboardScoresRead"));
	}
	
	@Test
	public void FriendsScoresAreTheTopTwentyFive()
	{
		SignInAmongThirtyPlayers();
		PlayServicesSupport.ReadLeaderboardFriendsScores(0);
		Idle();
		List<Integer> Ranks = new ArrayList<Integer>();
		for(int Rank = 1; Rank <= 25; ++Rank)
		{
			Ranks.add(Rank);
		}
		String Scores = Last("GPSOnLeaderboardScoresRead");
		// The top 25 are ranks 1 to 25, which is Goat30 down to Goat6 (rank 31-6) and scores 300
		// down to 60.
		assertTrue(Scores, Scores.startsWith("(0, [Goat30, Goat29, ") && Scores.contains("Goat6], " + Ranks + ", [300, ") && Scores.endsWith(", 60])"));
	}
	
	@Test
	public void GlobalScoresAreTheStartAndCountWindow()
	{
		SignInAmongThirtyPlayers();
		PlayServicesSupport.ReadLeaderboardGlobalScores(0, 3, 2);
		Idle();
		// Start is a 1-based rank: start 3 with count 2 gives ranks 3 and 4, which are p28 and
		// p27.
		assertEquals("(0, [Goat28, Goat27], [3, 4], [280, 270])", Last("GPSOnLeaderboardScoresRead"));
	}
	
	@Test
	public void GlobalWindowIsClippedToTheTopTwentyFive()
	{
		SignInAmongThirtyPlayers();
		PlayServicesSupport.ReadLeaderboardGlobalScores(0, 25, 5);
		PlayServicesSupport.ReadLeaderboardGlobalScores(0, 26, 5);
		Idle();
		// Start 25 reaches only rank 25 (Goat6). Start 26 lies past the top 25 and gives empty
		// arrays, not NoScores.
		assertEquals(Arrays.asList("(0, [Goat6], [25], [60])", "(0, [], [], [])"), Calls("GPSOnLeaderboardScoresRead"));
	}
	
	@Test
	public void LocalScoresAreCenteredOnThePlayer()
	{
		SignInAmongThirtyPlayers();
		PlayServicesSupport.ReadLeaderboardLocalScores(0, 5);
		Idle();
		// Five entries around p16 at rank 15 are ranks 13 to 17, two above and two below.
		assertEquals("(0, [Goat18, Goat17, Goat16, Goat15, Goat14], [13, 14, 15, 16, 17], [180, 170, 160, 150, 140])", Last("GPSOnLeaderboardScoresRead"));
	}
	
	@Test
	public void ShowLeaderboardsStartsTheScreens()
	{
		SignIn();
		PlayServicesSupport.ShowLeaderboard(0);
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARD, shadowOf(App).getNextStartedActivityForResult().requestCode);
		PlayServicesSupport.ShowLeaderboards();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARDS, shadowOf(App).getNextStartedActivityForResult().requestCode);
	}
	
	@Test
	public void CloudSaveComesBackOnLoad()
	{
		SignIn();
		// App is passed as the callback, so results reach the engine through its onSuccess and
		// onError.
		PlayServicesSupport.requestCloudSave(new byte[] { 1, 2, 3 }, App);
		Idle();
		assertEquals(Arrays.asList("()"), Calls("GPSOnCloudSaved"));
		PlayServicesSupport.requestCloudLoad(App);
		Idle();
		assertEquals(Arrays.asList("([1, 2, 3])"), Calls("GPSOnCloudLoaded"));
	}
	
	@Test
	public void CloudConflictKeepsTheNewerCopyAndSignedOutRequestsFail()
	{
		Launch();
		// While signed out, both the save and the load fail with the same "cannot save to cloud"
		// message.
		PlayServicesSupport.requestCloudSave(new byte[] { 1 }, App);
		PlayServicesSupport.requestCloudLoad(App);
		PlayServicesSupport.Initialize(true, false, false);
		Idle();
		PlayServicesSupport.requestCloudSave(new byte[] { 1 }, App);
		Idle();
		// A conflicting copy with the largest timestamp wins and gives [2]. A later conflict with
		// timestamp 0 is older, so [2] is kept.
		Games.Snapshots.storeConflictingCopy("GoatSave", new byte[] { 2 }, Long.MAX_VALUE);
		PlayServicesSupport.requestCloudLoad(App);
		Idle();
		Games.Snapshots.storeConflictingCopy("GoatSave", new byte[] { 3 }, 0);
		PlayServicesSupport.requestCloudLoad(App);
		Idle();
		String NotConnected = "(Client is not connected, cannot save to cloud)";
		assertEquals(Arrays.asList(NotConnected, NotConnected), Calls("GPSOnCloudError"));
		assertEquals(Arrays.asList("()"), Calls("GPSOnCloudSaved"));
		assertEquals(Arrays.asList("([2])", "([2])"), Calls("GPSOnCloudLoaded"));
	}
}
