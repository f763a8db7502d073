package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Interface defining the methods that should describe the behaviour of Analytics implementations
 * 
 */
public interface AnalyticsPoster {

	/*
	 * True if the implementation is activated by the features in the OfferConfig that it is passed
	 */
	public abstract boolean isActivatedByOfferConfig(OfferConfig offerConfig);
	
	/*
	 * Call back from the UI when it has been displayed to the user
	 */
	public abstract void logDisplayEventForOffer(Offer offer, int sectionIdx);
	
	/*
	 * Call back from the UI when it has been released by the user
	 */
	public abstract void logReleaseEventForOffer(Offer offer, int sectionIdx);
	
	/*
	 * Call back from the UI when it has been closed by the user
	 */
	public abstract void logCloseEventForOffer(Offer offer, int sectionIdx);
	
	/*
	 * Call back from the UI when it has been activated by the user
	 */
	public abstract void logActivateEventForOffer(Offer offer, int sectionIdx);
	
	/**
	 * Called when an offer sends the user to the app store.
	 */
	public abstract void logAppstoreOpenEventForOffer(Offer offer, int sectionIdx);
	
	/**
	 * Called when an offer sends the user to a web page.
	 */
	public abstract void logWebpageOpenEventForOffer(Offer offer, int sectionIdx);
	
	/*
	 * Call this from the UI to record that the interstitial has been opened
	 */
	public abstract void logInterstitialOpenEventForOffer(Offer offer);

	/*
	 * Call back from the UI to log that interstitial has been closed
	 */
	public abstract void logInterstitialCloseEventForOffer(Offer offer);
	
	/*
	 * Call back from the UI to log that the interstitial has been used (clicked through)
	 */
	public abstract void logInterstitialClickThruEventForOffer(Offer offer);

	/*
	 * Call back from the UI when the overall carousel is shown
	 */
	public abstract void logDiplayEventForGUI();
	
	/**
	 * Call back from the UI when the overall carousel is closed.
	 */
	public abstract void logCloseEventForGUI();
	
	/*
	 * Call backs from the UI when web content is used
	 */
	public abstract void logEmbedOpenForUrl(String url);	
	
	/**
	 * Called when embedded web content for a URL is closed.
	 */
	public abstract void logEmbedCloseForUrl(String url);
	
	/* 
	 * The following functions log the point where the event is used, i.e. we direct to the
	 * native service using the game id or url 
	 */
	public abstract void logEmbedActivateForGameId(String gameId); // app store
	
	/**
	 * Called when embedded content sends the user to a URL.
	 */
	public abstract void logEmbedActivateForUrl(String url);	// webpage
		
	/**
	 * Called when embedded content directs the user to Facebook.
	 */
	public abstract void logEmbedActivateForFacebook();
	
	/**
	 * Called when embedded content directs the user to Twitter.
	 */
	public abstract void logEmbedActivateForTwitter();
	
	/*
	 * Call to the poster implementation to log the session start event
	 */
	public abstract void logSessionStartEvent();
	
	/**
	 * Records a purchase conversion; the conversion poster calls this through the proxy with the
	 * source id from the start event response.
	 */
	public abstract void logPurchaseConversionEventWithSourceId(String transactionId);
	
	/*
	 * Push the events on the queue, whatever that means for the implementation
	 */
	public abstract void flushEvents();
}
