/*
 * Stand-in for Google Play games achievements (see GamesClient): the answer to a load.
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {

    void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
