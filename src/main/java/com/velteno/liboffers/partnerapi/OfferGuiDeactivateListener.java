package com.velteno.liboffers.partnerapi;

/**
 * Told when the GUI has finished shutting down.
 */
public interface OfferGuiDeactivateListener {

	/**
	 * Called when the GUI given to deactivateUiWithListener has finished shutting down.
	 */
	void deactivateUIComplete();
}
