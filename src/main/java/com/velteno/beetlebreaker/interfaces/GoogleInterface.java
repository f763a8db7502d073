/*
 * Platform hooks for cloud save and load, sign-in and sign-out, unlocking achievements and adding
 * achievement steps, submitting points and stars scores, and checking connectivity and sign-in
 * status.
 */
package com.velteno.beetlebreaker.interfaces;

public interface GoogleInterface {

    public void loadFromCloud();

    public void saveToCloud();

    public void loadAchievementsData();

    public boolean isConnectingToInternet();

    public void Login();

    public void LogOut();

    public boolean unlockAchievement(String achievemetnID);

    public boolean incrementAchievement(String achievemetnID, int numSteps);

    public void getAchievemnts();

    public void submitPointsScore(int numScore);

    public void submitStarsScore(int starsNum);

    public void getAllLeaderboards();

    public boolean getSignedIn();

}
