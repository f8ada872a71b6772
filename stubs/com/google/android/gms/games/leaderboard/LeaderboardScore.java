// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A plain class in this stub, whereas Play Games services declares LeaderboardScore as an
 * interface.
 */
public class LeaderboardScore {
    private final Player scoreHolder;
    private final long rank;
    private final long rawScore;

    LeaderboardScore(Player scoreHolder, long rank, long rawScore) {
        this.scoreHolder = scoreHolder;
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getDisplayName();
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }
}
