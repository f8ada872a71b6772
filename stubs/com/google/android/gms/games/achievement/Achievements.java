// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps what the game sends: an id it has not seen is kept as a revealed achievement named by its id. */
public class Achievements {

    public static class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    /** A test's own call: the game's achievement as defined in the service. */
    public Achievement define(String id, String name, String description, boolean hidden) {
        Achievement achievement = new Achievement(id, name, description, hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED);
        achievements.put(id, achievement);
        return achievement;
    }

    private Achievement find(String id) {
        Achievement achievement = achievements.get(id);
        return achievement != null ? achievement : define(id, id, "", false);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    /** The achievement's steps become at least numSteps; fewer than it has already changes nothing. */
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = find(id);
        achievement.currentSteps = Math.max(achievement.currentSteps, numSteps);
    }

    public void unlock(GoogleApiClient client, String id) {
        find(id).state = Achievement.STATE_UNLOCKED;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
