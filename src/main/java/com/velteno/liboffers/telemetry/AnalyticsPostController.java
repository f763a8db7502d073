/*
 * Chooses which telemetry posters receive SDK events, based on the telemetry streams in each
 * OfferConfig it is notified of. Two posters, Google Analytics and conversion, are collected once
 * after injection. Callers get the shared AnalyticsPosterProxy, which starts with an empty poster
 * list, so events are dropped until the first config arrives. On each config update whose streams
 * have changed, the active posters are initialised, installed in the proxy and sent a session
 * start event.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.cresthttp.ConversionController;
import com.velteno.liboffers.cresthttp.ConversionControllerImpl;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles telemetry duties of the SDK.  Examines the OfferConfig for which streams to use
 * and sets up the poster implementations accordingly.  Provides a central point for
 * Google Analytics and conversion traffic.
 */
@EBean
public class AnalyticsPostController implements OfferConfigUpdateObserver {
	
	@Bean(GoogleAnalyticsPoster.class)
	AnalyticsPoster googleAnalyticsPoster;
	
	@Bean(ConversionControllerImpl.class)
	ConversionController conversionController;
	
	@Bean(ConversionAnalyticsPoster.class)
	AnalyticsPoster conversionAnalyticsPoster;
	
	@Bean
	AnalyticsPosterProxy analyticsPosterProxy;
	
	@Bean
	UuidUtils uuidUtils;
	
	/**
	 * Null until the first config update; its telemetry streams are compared with each new config
	 * to decide whether the posters must be rebuilt.
	 */
	OfferConfig currentOfferConfig;
	
	List<AnalyticsPoster> posters;
	
	@RootContext
	Context rootContext;
	
	/**
	 * Runs after injection, so the list holds the injected poster instances. The proxy gets an
	 * empty list rather than null, so forwarded calls find nothing to do.
	 */
	@AfterInject
	void setupPosters(){
		posters = new ArrayList<AnalyticsPoster>(2);
		posters.add(googleAnalyticsPoster);
		posters.add(conversionAnalyticsPoster);	
		// assign no posters initially - wait for the config
		analyticsPosterProxy.setPosterImpls(new ArrayList<AnalyticsPoster>(0));
		currentOfferConfig = null;
	}

	/**
	 * This and the GUI handler getter return the same proxy object, so GUI callbacks and direct
	 * log calls reach the same active posters.
	 */
	public AnalyticsPoster getAnalyticsPoster(){		
		return analyticsPosterProxy;
	}
		
	public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler(){
		return analyticsPosterProxy;
	}
	
	@Override
	public void offerConfigUpdated(OfferConfig newOfferConfig) {
				
		// check to see if things have changed
		if (currentOfferConfig != null 
			&& currentOfferConfig.getTelemetryStreams().equals(newOfferConfig.getTelemetryStreams())){
			
			// When the streams are unchanged, the new config is kept, but the posters are not
			// re-initialised and no session start event is sent.
			currentOfferConfig = newOfferConfig;
			return;
		}
		
		// Set before the loop because the Google Analytics poster is initialised with
		// currentOfferConfig.
		currentOfferConfig = newOfferConfig;
		
		List<AnalyticsPoster> newPosterActivationList = new ArrayList<AnalyticsPoster>(posters.size());
		
		OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + newOfferConfig.getTelemetryStreams() + "]");
		
		// re-init posters
		for (AnalyticsPoster analyticsPoster : posters) {
						
			if (analyticsPoster.isActivatedByOfferConfig(newOfferConfig)){
				// this one is needed
				newPosterActivationList.add(analyticsPoster);
				
				// The conversion poster gets the proxy as its reporting target, so a conversion it
				// detects is fanned out to every active poster.
				if (analyticsPoster instanceof ConversionAnalyticsPoster){
					((ConversionAnalyticsPoster) analyticsPoster).init(conversionController, analyticsPosterProxy, uuidUtils.getUuid());
				}
				else if (analyticsPoster instanceof GoogleAnalyticsPoster){
					GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(rootContext);
					((GoogleAnalyticsPoster) analyticsPoster).init(currentOfferConfig, rootContext, googleAnalytics );
				}
			}	
		}
		
		// Posters activated here receive the session start event logged next. A poster whose
		// stream is turned off is left out of the list and gets no further events.
		analyticsPosterProxy.setPosterImpls(newPosterActivationList);
		analyticsPosterProxy.logSessionStartEvent();
	}

}
