/*
 * Sends two kinds of events to a conversion service through a ConversionController. A session
 * start is retried on each session start until one post succeeds, then skipped while the saved
 * flag stays set. An app store open names the offer's target bundle. init must run before either
 * event is logged, since both read the fields it sets. Both network methods are marked
 * @Background, and every other AnalyticsPoster method does nothing.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.cresthttp.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

/**
 * Posts session start and app store open events to the conversion service.
 * 
 */

@EBean (scope=Scope.Singleton)
public class ConversionAnalyticsPoster implements AnalyticsPoster{

	ConversionController conversionController;
	
	String applicationName;
	
	String applicationVersion;
	
	String userId;
	
	// Receives the purchase conversion found in a session start response; the controller passes
	// its proxy here.
	AnalyticsPoster analyticsPoster;
	
	@RootContext
	Context rootContext;
	
	public ConversionAnalyticsPoster(){
		
	}
	
	// Fails fast on a null controller, poster or user ID, but a missing app name or version
	// becomes "Unknown" instead of failing.
	public void init(ConversionController conversionController, AnalyticsPoster analyticsPoster, String userId) {
				
		if (conversionController == null){
			throw new IllegalArgumentException("Conversion controller not supplied");
		}
		
		if (userId == null){
			throw new IllegalArgumentException("No user ID supplied");
		}
		
		if (analyticsPoster == null){
			throw new IllegalArgumentException("No analytics poster supplied");
		}
		
		applicationName = DeviceUtils.getApplicationName(rootContext);
		
		if (applicationName == null){
			applicationName = "Unknown";
		}
		
		applicationVersion = DeviceUtils.getApplicationVersion(rootContext);
		
		if (applicationVersion == null){
			applicationVersion = "Unknown";
		}
		
		this.userId = userId;
		
		this.analyticsPoster = analyticsPoster;
		this.conversionController = conversionController;
	
	}
	
	@Override
	public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
		// Activated only when the config enables the conversion stream.
		return offerConfig.telemetryStreamsConversionEnabled();
	}
	
	public void setPrefsOnUiThread(String key, boolean value){
		
		// The prefs file is named through the ConversionAnalyticsPoster class literal, so the
		// generated subclass uses the same file. commit writes synchronously before returning.
		SharedPreferences prefs = rootContext.getSharedPreferences(ConversionAnalyticsPoster.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
		
		OffersLog.d("Offers", "Conversion - Saved prefs [" + key + " / " + value + "]");
	}
	
	@Override
	@Background
	public void logSessionStartEvent() {
			
		SharedPreferences prefs = rootContext.getSharedPreferences(ConversionAnalyticsPoster.class.getSimpleName(), Context.MODE_PRIVATE);
		// Defaults to false, so on a fresh install the start event is posted. Once a post succeeds
		// the flag is true, and later calls do nothing.
		boolean isSessionLogged = prefs.getBoolean("start", false);
		
		if (!isSessionLogged){
			
			OffersLog.d("Offers", "Conversion - posting session start event [app " + this.applicationName + "]");
				
			CallbackContainer<ConversionResponse> callback = new CallbackContainer<ConversionResponse>();
			
			// The callback is read as soon as this call returns, so the code relies on the post
			// having finished by then.
			conversionController.postStartEvent(callback, this.userId, this.applicationName);
			
			if (callback.getSuccess()){
				
				OffersLog.d("Offers", "Conversion - successfully sent the session start event [isConv " + (callback.getResult() != null ? true: false) + "]");
				
				// remember that the start event has been sent
				setPrefsOnUiThread("start", true);
				
				// Success with a null result means the start was recorded but no conversion came
				// back. A non-null result carries the source ID that is forwarded to the poster
				// given to init.
				if (callback.getResult() != null){
					// this is a conversion
					analyticsPoster.logPurchaseConversionEventWithSourceId(callback.getResult().getSourceId());
				}
						
			}
			else {
				// The flag stays false on failure, so the next session start retries the post.
				OffersLog.e("Offers", "Conversion - failed to post session start [err " + callback.getReason() + "]");
			}
			
		}
		
	}

	@Override
	@Background
	public void logAppstoreOpenEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "Conversion - posting appstore open event [offer " + offer.getName() 
				+ "][target " + offer.getTargetBundleId()
				+ "][user " + this.userId 
				+ "][appName " + this.applicationName 
				+ "]");
		
		// Without a target bundle ID there is no store target to send, so the event is dropped.
		if (offer.getTargetBundleId() == null || offer.getTargetBundleId().isEmpty()){
			OffersLog.e("Offers", "Conversion - unable to get target bundle info from offer, dropping out [offer " + offer + "]");
			return;
		}
		
		CallbackContainer<String> callback = new CallbackContainer<String>();
		conversionController.postStoreEvent(callback, this.userId, this.applicationName, offer.getTargetBundleId());
		
		if (callback.getSuccess()){
			OffersLog.d("Offers", "Conversion - successfully posted the appstore event");
		}
		else {
			OffersLog.e("Offers", "Conversion - failed to post appstore event [err " + callback.getReason() + "]");
		}


	}

	// None of the remaining events are sent to the conversion service.
	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int sectionIdx) {
	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {
	}

	@Override
	public void logInterstitialCloseEventForOffer(Offer offer) {
	}

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {
	}
	
	@Override
	public void logPurchaseConversionEventWithSourceId(String sourceId) {
	}

	@Override
	public void logDiplayEventForGUI() {
	}

	@Override
	public void logCloseEventForGUI() {
	}

	// Web Content
	@Override
	public void logEmbedOpenForUrl(String url) {
	}

	@Override
	public void logEmbedCloseForUrl(String url) {
	}

	@Override
	public void logEmbedActivateForGameId(String gameId) {
	}

	@Override
	public void logEmbedActivateForUrl(String url) {	
	}

	@Override
	public void logEmbedActivateForFacebook() {
	}

	@Override
	public void logEmbedActivateForTwitter() {
	}

	@Override
	public void logDisplayEventForOffer(Offer offer, int sectionIdx) {
	}

	@Override
	public void logReleaseEventForOffer(Offer offer, int sectionIdx) {
	}

	@Override
	public void logCloseEventForOffer(Offer offer, int sectionIdx) {
	}

	@Override
	public void logActivateEventForOffer(Offer offer, int sectionIdx) {
	}

	@Override
	public void flushEvents() {
	}
	
	

}
