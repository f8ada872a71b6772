// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api API = new Api("games");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static Achievements Achievements;
    public static Leaderboards Leaderboards;
    public static Players Players;
    public static Snapshots Snapshots;

    static {
        reset();
    }

    /** A test's own call: a fresh service, holding no achievements, scores or saves. */
    public static void reset() {
        Achievements = new Achievements();
        Leaderboards = new Leaderboards();
        Players = new Players();
        Snapshots = new Snapshots();
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
