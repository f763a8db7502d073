package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;

/**
 * Interface to an object that carries out the required actions when an offer is activated
 * 
 *
 */
public interface OfferActivationHandler {
	
	/**
	 * Enumeration to map to values to indicate if the caller should pop-up a dialog prior to offer activation or not
	 * 
	 *
	 */
	public static enum DialogType {
		/**
		 * No dialog is required
		 */
		DIALOG_TYPE_NOT_REQUIRED,
		/**
		 * A dialog is required
		 */
		DIALOG_TYPE_OPEN_URL;
	}
	
	/**
	 * Tests to see if a pop-up dialog is required prior to offer activation
	 * @param offer
	 */
	public DialogType isDialogRequiredForOffer(Offer offer);
	
	/**
	 * Should activate the external resouirce that the offer is targetting
	 * @param offer
	 */
	public void activateOffer(Offer offer);
}
