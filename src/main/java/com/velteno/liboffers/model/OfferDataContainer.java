package com.velteno.liboffers.model;

/**
 * The feed's response body, {"data": ...}.
 */
public class OfferDataContainer {

	/**
	 * Null until set, so check it before reading the offers.
	 */
	private OfferData data;

	public OfferData getData() { return data; }
	public void setData(OfferData data) { this.data = data; }
}
