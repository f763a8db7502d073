package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list providers for the rotation algorithms a feed can name.
 */
public class OfferListProviderFactory {

	public enum RotationAlgorithm {
		/** The feed's own order. */
		FIXED,
		/** A new random order each time the offers are loaded. */
		RANDOM
	}

	/**
	 * Returns a new provider on each call, with the algorithm fixed at creation.
	 */
	public static OfferListProvider providerForRotationAlgorithm(final RotationAlgorithm algorithm) {
		return new OfferListProvider() {
			private List<Offer> offers;

			@Override
			public void initWithOffers(List<Offer> feedOffers) {
				// Copies the list, so shuffling never reorders the feed's own list. A null feed
				// becomes an empty list.
				offers = feedOffers == null ? new ArrayList<Offer>() : new ArrayList<Offer>(feedOffers);
				if (algorithm == RotationAlgorithm.RANDOM) {
					Collections.shuffle(offers);
				}
			}

			@Override
			public List<Offer> getOffers() {
				return offers;
			}
		};
	}
}
