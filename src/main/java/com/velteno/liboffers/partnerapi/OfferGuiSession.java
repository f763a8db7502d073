package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;

/**
 * What the GUI asks of the session: the offers to show and what became of them.
 */
public interface OfferGuiSession {

	boolean offerDataAvailable();

	int remainingNewOffersToDisplay();

	/**
	 * Checked against the ids passed to addOfferToDisplayedList.
	 */
	boolean hasOfferBeenDisplayed(String offerId);

	/** Records that the player has been shown the offer. */
	void addOfferToDisplayedList(String offerId);

	/** The next offer whose id is not in the list, or null. */
	Offer nextOfferDataFromListUsingFilter(ArrayList<String> idsToAvoid);

	/**
	 * idsToAvoid holds offer ids, as in nextOfferDataFromListUsingFilter.
	 */
	boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> idsToAvoid);

	OfferConfig getOfferConfig();

	void activateOfferWithIndex(Offer offer, Integer index);
}
