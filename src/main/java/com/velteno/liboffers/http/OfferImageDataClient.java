package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

/**
 * Downloads the image of an offer into its bitmap data.
 */
public interface OfferImageDataClient
{
	/**
	 * The caller learns the outcome only through resultHandler.
	 */
	void downloadImageDataForOffer(Offer offer, OfferImageDataClientResultHandler resultHandler);

	/**
	 * Called when the download ends, with its outcome and the offer it was for.
	 */
	interface OfferImageDataClientResultHandler
	{
		void downloadFinished(boolean success, Offer offer);
	}
}
