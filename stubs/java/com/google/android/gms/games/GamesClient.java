/*
 * Stand-in for Google Play games (GamesClient; see GameHelper). Scores and achievements are kept
 * by the stand-in: submitted scores per leaderboard, incremented steps and unlocks per
 * achievement. loadAchievements lists every achievement of the game, as the service does (the ids
 * of the game's achievement table), with the steps sent so far. It works while the player is
 * signed in.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.velteno.beetlebreaker.entities.Achievements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GamesClient implements GooglePlayServicesClient {

    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> bestScores = new LinkedHashMap<String, Long>();
    private final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();
    private final Map<String, Boolean> unlocked = new LinkedHashMap<String, Boolean>();
    private boolean connected = false;

    /** Called by the GameHelper stand-in when the player signs in or out. */
    public void setSignedIn(boolean signedIn) {
        connected = signedIn;
    }

    @Override
    public void connect() {
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public synchronized void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        // Higher always wins here; Play Games leaderboards may rank lower scores first.
        if (connected && (best == null || score > best)) {
            bestScores.put(leaderboardId, score);
        }
    }

    /** The best score submitted to a leaderboard, or null. */
    public synchronized Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    /**
     * Steps only add up in this stub; the service also unlocks the achievement when they reach its
     * total.
     */
    public synchronized void incrementAchievement(String id, int numSteps) {
        if (connected) {
            Integer current = steps.get(id);
            steps.put(id, (current == null ? 0 : current) + numSteps);
        }
    }

    public synchronized void unlockAchievement(String id) {
        if (connected) {
            unlocked.put(id, true);
        }
    }

    public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
        final List<Achievement> achievements = new ArrayList<Achievement>();
        synchronized (this) {
            for (String id : Achievements.ACHIEVEMENTS[6]) {
                Integer sent = steps.get(id);
                achievements.add(unlocked.containsKey(id) ? new Achievement(id, Achievement.TYPE_STANDARD, 0)
                        : new Achievement(id, Achievement.TYPE_INCREMENTAL, sent == null ? 0 : sent));
            }
        }
        final int status = connected ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED;
        handler.post(new Runnable() {
            public void run() {
                listener.onAchievementsLoaded(status, new AchievementBuffer(achievements));
            }
        });
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
