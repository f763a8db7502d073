/*
 * Bridges the game's platform-neutral ActionResolver calls to Android services: memory logging,
 * Facebook posting and browser screens launched as activities, interstitial ads through the
 * AdsManager singleton, Flurry analytics, toasts and a per-device byte key. Every call goes
 * through the BeetleBattleAndroidActivity passed to the constructor. That activity serves as the
 * context, as the starter of new activities and as the owner of the offers panel, so an instance
 * should not outlive it. The only value computed and kept between calls is the key cached by
 * getKey.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velteno.beetlebreaker.entities.Achievements;
import com.velteno.beetlebreaker.interfaces.ActionResolver;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActionResolverAndroid implements ActionResolver
{	
	 BeetleBattleAndroidActivity mContext;
	 private byte[] uniqueKey = null;
	 
	 Handler uiThread = new Handler();
	
    public ActionResolverAndroid(BeetleBattleAndroidActivity mContext)
    {
    	this.mContext = mContext;
    }

    @Override
	public void printMemoryInfo() 
    {
    	//////////////////////////////////
    	// MEMORY DEBUG
    	//////////////////////////////////
        
    	 ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Collects the running processes and keeps only those whose name exactly equals the
            // app's process name. The TreeMap orders them by pid, so the log lists them in
            // ascending pid order.
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) 
            {
                if(runningAppProcessInfo.processName.equals("com.velteno.beetlebreaker.android.rowgplay")) 
                {
                    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                }
            }   

            for(int pid : pidMap.keySet())
            {
                // getProcessMemoryInfo takes an array of pids, so each pid is wrapped in a
                // one-element array and queried on its own.
                int[] pids = new int[1];
                pids[0] = pid;

                android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
                {
                    Log.i("BeetleBreaker", String.format("*************************\n", pids[0], pidMap.get(pids[0])));
                    Log.i("BeetleBreaker", String.format("** MEMINFO in pid %d [%s] **\n", pids[0], pidMap.get(pids[0])));
                    // The totals are reported in kilobytes, and integer division by 1024
                    // truncates, so 2047 KB is logged as 1MB.
                    Log.i("BeetleBreaker", " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() / 1024 + "MB \n");
                    Log.i("BeetleBreaker", " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() / 1024 + "MB \n");
                    Log.i("BeetleBreaker", " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() / 1024 + "MB \n");
                }
            }
	}
    
    @Override
    public void startFacebook(String message, int action)
    {
    	// FacebookActivity reads both extras: message as three '-'-separated integers, and action
    	// as the code that chooses a generic post (1), a score post (2) or a logout (3).
    	// setFlags(0) clears any flags on the intent.
    	Intent myIntent = new Intent(mContext, FacebookActivity.class);	
    	myIntent.setFlags(0);
    	myIntent.putExtra("message", message);
    	myIntent.putExtra("action", action);
    	mContext.startActivity(myIntent);
    }
    
    @Override
	public void showAds(GameScreen gameScreen) 
	{
    	// getInstance also stores mContext as the ads manager's static context, which it later
    	// casts to Activity to reach the UI thread.
    	AdsManager.getInstance(mContext).showAd(gameScreen);	
	}
    
    @Override
	public void cacheAd() 
	{		
    	AdsManager.getInstance(mContext).cacheAd();   
	}
    
    @Override
    public void startFlurry()
    {
    	// start session
    	FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_API_KEY");
	
    	// Enables logging
    	FlurryAgent.setLogEvents(true);
    }
    
    @Override
	public void stopFlurry() 
	{
	    FlurryAgent.onEndSession(mContext);
	}
    
    @Override
	public void flurryAgentLogEvent(String eventId) {
		
    	FlurryAgent.logEvent(eventId);
	}
    
    @Override
	public void flurryAgentLogEvent(String eventId, boolean timed) {
		
    	FlurryAgent.logEvent(eventId, timed);
		
	}
    
    @Override
	public void flurryAgentLogEvent(String eventId, Map<String, String> parameters)
	{
		
		FlurryAgent.logEvent(eventId, parameters);
	}
	
    @Override
	public void flurryAgentLogEvent(String eventId, Map<String, String> parameters,
			boolean timed) {
		
		FlurryAgent.logEvent(eventId, parameters, timed);
	}
	
    @Override
	public void flurryAgentEndTimedEvent(String eventId) {
		
    	FlurryAgent.endTimedEvent(eventId);
		
	}
	@Override
	public void startBrowser(String url) {
		Intent myIntent = new Intent(mContext, WebBrowser.class);	
		// The address travels under the exact key "Url", which WebBrowser has to read under the
		// same name.
		myIntent.putExtra("Url", url);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		mContext.startActivity(myIntent);		
	}
	@Override
	public boolean isNotKid() {
		// Reads a static flag on the activity class, so the answer is the same for every instance;
		// AdsManager checks the same flag before any ad work.
		return BeetleBattleAndroidActivity.isNotKid;
	}

    @Override
    public void showMessage(final String messageText) {

        // Toasts have to be shown from the UI thread, so the message is posted there; this lets
        // callers on other threads use this method.
        mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mContext, messageText, Toast.LENGTH_SHORT).show();
				
			}
		});
        
    }

	@Override
	public byte[] getKey() {
		if (uniqueKey==null) {	
			// Prefixing an empty string turns a null ANDROID_ID into the text "null", so the
			// padding below still runs and gives "null000000000000".
			String androidId = ""+android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
			// key is always 16 bytes: pad short ids, cut long ones
			if (androidId.length()<16) {
				// For example, the id "abc" is padded with thirteen zeros to 16 characters, while
				// a 20-character id keeps only its first 16.
				while (androidId.length()<16) {
					androidId+="0";
				}
				// getBytes uses the platform default charset, so 16 characters give 16 bytes only
				// when each is a single-byte character, as in ASCII ids.
				uniqueKey = androidId.getBytes();
			} else {
				uniqueKey = androidId.substring(0, 16).getBytes();
			}
		}
		return uniqueKey;
	}
	@Override
	public String[][] getAchTable()
	{
		// Returns the shared table itself rather than a copy, so a caller that changes it changes
		// Achievements.ACHIEVEMENTS.
		return Achievements.ACHIEVEMENTS;
	}

	@Override
	public void showOffers() {
		mContext.showOffers();
	}
	@Override
	public void hideOffers() {
		mContext.hideOffers();
	}
}
