package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/**
 * Puts the feed's offers in the order they are shown.
 */
public interface OfferListProvider {

	void initWithOffers(List<Offer> offers);

	/**
	 * Null before initWithOffers in the factory's provider.
	 */
	List<Offer> getOffers();
}
