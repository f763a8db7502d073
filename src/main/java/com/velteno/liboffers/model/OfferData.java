/*
 * Keeps the offers and their OfferConfig together in one Serializable object, which toString sums
 * up by its offers alone.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.List;

/**
 * The feed: its offers and their config.
 */
public class OfferData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Offer> offers;
	private OfferConfig offerConfig;

	public List<Offer> getOffers() { return offers; }
	public void setOffers(List<Offer> offers) { this.offers = offers; }

	public OfferConfig getOfferConfig() { return offerConfig; }
	public void setOfferConfig(OfferConfig offerConfig) { this.offerConfig = offerConfig; }

	@Override
	public String toString() {
		// The list prints through each Offer's toString as id, type and name; a null list prints
		// as null.
		return "OfferData [offers " + offers + "]";
	}
}
