/*
 * Stand-in for Google Play games achievements (see GamesClient): the loaded achievements.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * close() only empties the list here; the library's buffer is released instead and must not be
 * read afterwards.
 */
public class AchievementBuffer implements Iterable<Achievement> {

    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<Achievement>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements = new ArrayList<Achievement>();
    }
}
