package com.velteno.liboffers.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

@EBean
public class OfferActivationHandlerImpl implements OfferActivationHandler {

	@RootContext
	Context context;

	/**
	 * Open a link to the Google Play store page for the offer's target app.
	 * Falls back to the web page if no market app is available.
	 * @param offer The offer whose target app should be shown
	 */
	private void openMarketPage(Offer offer) 
	{
		try 
		{
			// The store app handles the market scheme. If nothing handles it, startActivity throws
			// ActivityNotFoundException and the web store page is opened instead. The bundle id is
			// appended as is.
			openUrl("market://details?id=" + offer.getTargetBundleId());
		} 
		catch (ActivityNotFoundException anfe)
		{
			// If no browser handles this URL either, the ActivityNotFoundException from this call
			// propagates to the caller.
			openUrl("http://play.google.com/store/apps/details?id=" + offer.getTargetBundleId());
		}    	
	}
	 
	private void openAmazonPage(Offer offer) {
    	try {
    	    openUrl("amzn://apps/android?p=" + offer.getTargetBundleId() );
    	} catch (ActivityNotFoundException anfe) {
    		openUrl("http://www.amazon.com/gp/mas/dl/android?p=" + offer.getTargetBundleId());
    	}    	
    }
	
	void openUrl(String url) {
		// Open the url with an external activity
		OffersLog.d("Offers", "Opening external URL: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Required because the context may not be an Activity. Starting an activity from a
		// non-Activity context without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}    
	
    void openHrefOffer(Offer offer) {    	   	
    	String url = offer.getHref();    	
		if ( url == null || url.isEmpty() ) {
			// A null or empty href is rejected before any rewriting.
			throw new IllegalArgumentException("Invalid url specified for openURL");
		}
		url = url.replaceAll("crystal-http", "http"); 
		url = url.replaceAll("offers-http", "http");
		openUrl(url);
	}
	
	/**
	 * Activate the offer
	 * @param offer The offer type you wish to be activated
	 */
	@Override
	public void activateOffer(Offer offer) {
		// Any other offer type is silently ignored.
		switch (offer.getOfferType()) {
		case OFFER_TYPE_GOOGLEPLAY:
			openMarketPage(offer);
			break;
		case OFFER_TYPE_AMAZON:
			openAmazonPage(offer);
			break;
		case OFFER_TYPE_HREF:
			openHrefOffer(offer);
			break;
		}
	}
	
	/** 
	 * Used to determine if the display of a dialog is required before the user is directed to the target
	 * @param offer The offer to be activated
	 * @return Whether a dialog is required
	 */
	@Override
	public DialogType isDialogRequiredForOffer(Offer offer) {
		// Only href offers send the user to a browser, so only they ask for confirmation.
		if (offer.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF) {
			return DialogType.DIALOG_TYPE_OPEN_URL;
		}
		return DialogType.DIALOG_TYPE_NOT_REQUIRED;
	}

}
