/*
 * Platform hooks the shared game code calls to open a browser, show or hide offers and ads, log
 * analytics events with optional parameters and timing, show messages, print memory info, and
 * supply key bytes, an achievement table and level sharing.
 */
package com.velteno.beetlebreaker.interfaces;

import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.Map;

public interface ActionResolver {
	
	public void startBrowser( String url );
    public void showOffers();
    public void cacheAd();
    public void showAds(GameScreen p_Screen);
    public void hideOffers();
    public void printMemoryInfo();
    public void startFlurry();
    public void stopFlurry();
    public byte[] getKey();
    public void showMessage(String message);
    public void flurryAgentLogEvent(String event);
    public void flurryAgentLogEvent(String event, boolean timed);
    public void flurryAgentLogEvent(String event, Map<String,String> keyValueMap);
    public void flurryAgentLogEvent(String event, Map<String,String> keyValueMap, boolean timed);
    public void flurryAgentEndTimedEvent(String event);
	public boolean isNotKid();
	public String[][] getAchTable();
	public void startFacebook(String levelCaption, int levelNumber);

}
