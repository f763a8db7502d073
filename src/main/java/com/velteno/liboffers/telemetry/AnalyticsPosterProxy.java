/*
 * Fans every telemetry call out to a replaceable list of active AnalyticsPoster implementations.
 * It also serves as the GUI telemetry handler by mapping those callbacks onto the same log
 * methods. Each log method writes a debug line and then calls the same method on each poster in
 * list order; a null list makes the call a no-op. The controller installs the list with
 * setPosterImpls, so which posters receive an event depends on the last config it processed.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every AnalyticsPoster call to the currently active poster implementations
 * 
 */
@EBean
public class AnalyticsPosterProxy implements OfferGuiTelemetryHandler, AnalyticsPoster {

	/**
	 * Starts as an empty list. setPosterImpls replaces the reference with the caller's list rather
	 * than copying it, so later changes the caller makes to that list show up here.
	 */
	List<AnalyticsPoster> posterImpls;
	
	boolean sessionStartPending = false;
	
	public AnalyticsPosterProxy(){
		posterImpls = new ArrayList<AnalyticsPoster>(3);
	}
	
	public void setPosterImpls(List<AnalyticsPoster> posterImpls){
		
		this.posterImpls = posterImpls;
	}
	
	/**
	 * Only concrete posters answer whether a config activates them; asking the proxy throws
	 * IllegalStateException.
	 */
	@Override
	public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
		throw new IllegalStateException("Shouldn't be asking the controller, this is for the concrete implementations");
	}
	
	@Override
	public void logDisplayEventForOffer(Offer offer, int sectionIdx) {
		// offer.getName() is called for the log line, so a null offer throws here before any
		// poster is reached; the same holds for every offer method below.
		OffersLog.d("Offers", "PostController - logDisplayEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		
		// Guards against setPosterImpls(null); an empty list also forwards nothing.
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logDisplayEventForOffer(offer, sectionIdx);
			}
		}
		
	}

	@Override
	public void logReleaseEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "PostController - logReleaseEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logReleaseEventForOffer(offer, sectionIdx);
			}
		}
	}

	@Override
	public void logCloseEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "PostController - logCloseEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logCloseEventForOffer(offer, sectionIdx);
			}
		}
	}

	@Override
	public void logActivateEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "PostController - logActivateEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logActivateEventForOffer(offer, sectionIdx);
			}
		}
	}

	@Override
	public void logAppstoreOpenEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "PostController - logAppstoreOpenEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logAppstoreOpenEventForOffer(offer, sectionIdx);
			}
		}
	}

	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int sectionIdx) {
		OffersLog.d("Offers", "PostController - logWebpageOpenEventForOffer [idx " + sectionIdx + "][offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logWebpageOpenEventForOffer(offer, sectionIdx);
			}
		}
	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {
		OffersLog.d("Offers", "PostController - logInterstitialOpenEventForOffer [offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logInterstitialOpenEventForOffer(offer);
			}
		}
	}

	@Override
	public void logInterstitialCloseEventForOffer(Offer offer) {
		OffersLog.d("Offers", "PostController - logInterstitialCloseEventForOffer [offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logInterstitialCloseEventForOffer(offer);
			}
		}
	}

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {
		OffersLog.d("Offers", "PostController - logInterstitialClickThruEventForOffer [offer " +offer.getName() +"]");
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logInterstitialClickThruEventForOffer(offer);
			}
		}
	}

	@Override
	public void logDiplayEventForGUI() {
		OffersLog.d("Offers", "PostController - logDiplayEventForGUI");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logDiplayEventForGUI();
			}
		}
	}

	@Override
	public void logCloseEventForGUI() {
		OffersLog.d("Offers", "PostController - logCloseEventForGUI");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logCloseEventForGUI();
			}
		}		
	}

	@Override
	public void logEmbedOpenForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedOpenForUrl [url " + url + "]");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedOpenForUrl(url);
			}
		}		
	}

	@Override
	public void logEmbedCloseForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedCloseForUrl [url " + url + "]");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedCloseForUrl(url);
			}
		}		
	}

	@Override
	public void logEmbedActivateForGameId(String gameId) {
		OffersLog.d("Offers", "PostController - logEmbedActivateForGameId [gameId " + gameId + "]");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedActivateForGameId(gameId);
			}
		}		
	}

	@Override
	public void logEmbedActivateForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedActivateForUrl [url " + url + "]");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedActivateForUrl(url);
			}
		}		
	}

	@Override
	public void logEmbedActivateForFacebook() {
		OffersLog.d("Offers", "PostController - logEmbedActivateForFacebook");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedActivateForFacebook();
			}
		}		
	}

	@Override
	public void logEmbedActivateForTwitter() {
		OffersLog.d("Offers", "PostController - logEmbedActivateForTwitter");
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster analyticsPoster : posterImpls) {
				analyticsPoster.logEmbedActivateForTwitter();
			}
		}		
	}

	@Override
	public void logSessionStartEvent() {
		OffersLog.d("Offers", "PostController - logSessionStartEvent");
		
		// With no list, nothing is forwarded and the start is only flagged. offerConfigUpdated
		// installs a non-null list just before it calls this.
		if (this.posterImpls == null) {
			sessionStartPending  = true;
		}
		else {
			for (AnalyticsPoster poster : posterImpls) {
				poster.logSessionStartEvent();
			}
		}
	}

	@Override
	public void logPurchaseConversionEventWithSourceId(String transactionId) {
		OffersLog.d("Offers", "PostController - logPurchaseConversionEventWithSourceId [src " + transactionId + "]");
		
		if (this.posterImpls != null) {
			// When the conversion poster detects a conversion it calls back here, so every active
			// poster sees the purchase. The conversion poster's own implementation does nothing,
			// so the call does not loop back into it.
			for (AnalyticsPoster poster : posterImpls) {
				poster.logPurchaseConversionEventWithSourceId(transactionId);
			}
		}	
	}

	/**
	 * Unlike the other forwarding methods, this one writes no log line.
	 */
	@Override
	public void flushEvents() {
		
		if (this.posterImpls != null) {
			for (AnalyticsPoster poster : posterImpls) {
				poster.flushEvents();
			}
		}	
		
	}

	/**
	 * Auto-unboxing sectionIdx from Integer to int throws NullPointerException if the GUI passes
	 * null; the same holds for each of the four GUI callbacks.
	 */
	@Override
	public void offerWasDisplayedWithIndex(Offer offer, Integer sectionIdx) {
		logDisplayEventForOffer(offer, sectionIdx);

	}

	@Override
	public void offerWasReleasedWithIndex(Offer offer, Integer sectionIdx) {
		logReleaseEventForOffer(offer, sectionIdx);
	}

	/**
	 * Every offer type except OFFER_TYPE_HREF logs two events here: activate, then appstore open.
	 * The appstore open event is what makes the conversion poster send its store event.
	 */
	@Override
	public void offerWasActivatedWithIndex(Offer offer, Integer sectionIdx) {
		logActivateEventForOffer(offer, sectionIdx);
		// A web page opens only once its dialog is confirmed: the session records that.
		if (offer.getOfferType() != Offer.OfferType.OFFER_TYPE_HREF) {
			logAppstoreOpenEventForOffer(offer, sectionIdx);
		}
	}

	@Override
	public void offerWasClosedWithIndex(Offer offer, Integer sectionIdx) {
		logCloseEventForOffer(offer, sectionIdx);
	}

}
