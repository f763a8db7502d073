package com.velteno.libterms;

import android.app.Activity;

/**
 * Starts the age gate for an activity.
 */
public class TermsFactory {

	/** The gate the dialog answers. */
	static Terms current;

	/**
	 * Reports the stored answer to the listener at once, or, when there is none, asks it to show
	 * the terms dialog.
	 *
	 * @param showTermsLinks whether the dialog offers the terms, privacy and licence pages
	 * @param options        reserved, may be null
	 */
	public static Terms getInstance(Activity activity, TermsListener listener, boolean showTermsLinks,
			Terms.TermsComplianceLevel level, Object options) {
		// Replaces the gate the dialog will read. A dialog already open keeps answering the gate
		// it read when it was created.
		current = new Terms(activity, listener, showTermsLinks);
		// The listener hears the stored answer, or the request for the dialog, before getInstance
		// returns.
		current.start();
		return current;
	}
}
