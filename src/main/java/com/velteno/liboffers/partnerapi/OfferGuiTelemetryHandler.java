package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

/**
 * Receives what happens to each offer bubble; index is the bubble's place in the release order.
 */
public interface OfferGuiTelemetryHandler {

	void offerWasDisplayedWithIndex(Offer offer, Integer index);

	/**
	 * Release sits between display and activation: one tap releases the bubble, a second tap
	 * activates it.
	 */
	void offerWasReleasedWithIndex(Offer offer, Integer index);

	void offerWasActivatedWithIndex(Offer offer, Integer index);

	void offerWasClosedWithIndex(Offer offer, Integer index);
}
