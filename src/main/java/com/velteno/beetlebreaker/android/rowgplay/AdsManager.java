/*
 * Holds one Burstly interstitial for the app, caches and shows it on the UI thread, and logs
 * Flurry events with the current level when an ad is shown or clicked. The instance and its
 * context are static. resetStaticFields must run first to create HOLDER_INSTANCE, and each
 * getInstance call replaces the context with the caller's. That context must be an Activity,
 * because it is cast for runOnUiThread and for the ad constructor. The interstitial is built
 * lazily on the first show or cache, and dismissing an ad requests the next one.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import android.app.Activity;
import android.content.Context;

import com.burstly.lib.conveniencelayer.BurstlyBaseAd;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.burstly.lib.conveniencelayer.IBurstlyListener;
import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AdsManager 
{
	public static AdsManager HOLDER_INSTANCE;
	private BurstlyInterstitial mInterstitial;
	private static Context mContext;
    
    public AdsManager()
    {
		
	}
    
    public static void resetStaticFields()
	{
    	mContext = null;
    	HOLDER_INSTANCE = new AdsManager();
	}

	public static AdsManager getInstance(Context mContext)
    {
    	// The latest caller's context wins, and the result is null if resetStaticFields has not
    	// yet run.
    	AdsManager.mContext = mContext;
    	return HOLDER_INSTANCE;
    }
    
    public void showAd(final GameScreen gameScreen)
    {
    	// Ads are skipped entirely unless the activity's isNotKid flag is set; cacheAd checks the
    	// same flag.
    	if(BeetleBattleAndroidActivity.isNotKid) 
    	{	    	
	    	((Activity) mContext).runOnUiThread(new Runnable() 
	    	{
	    		@Override
	    		public void run() 
	    		{
	    			if (mInterstitial == null) initBurstly();
	    			
	    			if(mInterstitial.hasCachedAd()) {
		    			mInterstitial.showAd();
		    			
		    			Map<String, String> params = new HashMap<String, String>();
		    			params.put("level_number", String.valueOf(GameScreen.levelNumb));
		    			FlurryAgent.logEvent("ads_showed", params);
	    			}
	    			
	    			// This is checked again rather than placed in an else, so caching is also
	    			// requested when hasCachedAd turns false after showAd.
	    			if(!mInterstitial.hasCachedAd()) cacheAd();		    			
	    		}
	    	});
    	}
    }    
    
	public void cacheAd() 
	{
		if(BeetleBattleAndroidActivity.isNotKid) 
		{
		     ((Activity) mContext).runOnUiThread(new Runnable() 
		     {
		        @Override
		        public void run() 
		        {
		        	if (mInterstitial == null) initBurstly();
		        	mInterstitial.cacheAd();        	
		        }
		      });
		}
	}
	
	public void initBurstly()
	{
	    // Binds the interstitial to whichever activity is the static context at this moment; later
	    // context changes do not rebind it.
	    mInterstitial = new BurstlyInterstitial((Activity) mContext, "YOUR_BURSTLY_APP_ID", "BurstlyInterstitial", false);
		mInterstitial.addBurstlyListener(new MyBurstlyListener());
	}
	
	private class MyBurstlyListener implements IBurstlyListener 
	{
		@Override
		public void onFail(BurstlyBaseAd ad, AdFailEvent event) 
		{	
			if (ad == mInterstitial) 
			{	
				event.wasRequestThrottled();
			}
		}

		@Override
		public void onPresentFullscreen(BurstlyBaseAd ad,
				AdPresentFullscreenEvent event) 
		{
		}

		@Override
		public void onDismissFullscreen(BurstlyBaseAd ad, AdDismissFullscreenEvent event) 
		{
			// Re-caches once the full-screen ad is closed, so the next showAd call can find a
			// ready ad.
			mInterstitial.cacheAd();
		}

		@Override
		public void onCache(BurstlyBaseAd ad, AdCacheEvent event) 
		{		
		}

		@Override
		public void onHide(BurstlyBaseAd ad, AdHideEvent event) 
		{		
		}

		@Override
		public void onShow(BurstlyBaseAd ad, AdShowEvent event) 
		{
		}

		@Override
		public void onClick(BurstlyBaseAd ad, AdClickEvent event) 
		{
			Map<String, String> params = new HashMap<String, String>();
			// The level is read from GameScreen's static levelNumb at click time.
			params.put("level_number", String.valueOf(GameScreen.levelNumb));
			FlurryAgent.logEvent("ads_clicked", params);
		}
	}
}
