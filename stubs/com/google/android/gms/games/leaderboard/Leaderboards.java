// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each player's best score, higher is better. Every score is all-time, and the social
 * collection is every player the service knows, so both collections hold the same entries.
 */
public class Leaderboards {

    public static class LoadScoresResult {
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(List<LeaderboardScore> scores) {
            this.scores = new LeaderboardScoreBuffer(scores);
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    private final Map<String, Map<String, LeaderboardScore>> bestScores = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.Players.getCurrentPlayer(client);
        Map<String, LeaderboardScore> board = bestScores.computeIfAbsent(leaderboardId, id -> new HashMap<>());
        LeaderboardScore best = board.get(player.getPlayerId());
        if (best == null || best.getRawScore() < score) {
            board.put(player.getPlayerId(), new LeaderboardScore(player, 0, score));
        }
    }

    /** Every entry of the leaderboard, best first, ranked from 1. */
    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<LeaderboardScore> entries = new ArrayList<>(bestScores.getOrDefault(leaderboardId, new HashMap<>()).values());
        entries.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (LeaderboardScore entry : entries) {
            ranked.add(new LeaderboardScore(entry.getScoreHolder(), ranked.size() + 1, entry.getRawScore()));
        }
        return ranked;
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> entries = ranked(leaderboardId);
        return new PendingResult<>(new LoadScoresResult(entries.subList(0, Math.min(maxResults, entries.size()))));
    }

    /** A page of maxResults with the signed-in player's entry in its middle, clipped at the ends; empty if the player has no score. */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> entries = ranked(leaderboardId);
        String playerId = Games.Players.getCurrentPlayer(client).getPlayerId();
        int index = 0;
        while (index < entries.size() && !entries.get(index).getScoreHolder().getPlayerId().equals(playerId)) {
            index++;
        }
        if (index == entries.size()) {
            return new PendingResult<>(new LoadScoresResult(new ArrayList<>()));
        }
        int start = Math.max(0, Math.min(index - maxResults / 2, entries.size() - maxResults));
        return new PendingResult<>(new LoadScoresResult(entries.subList(start, Math.min(entries.size(), start + maxResults))));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
