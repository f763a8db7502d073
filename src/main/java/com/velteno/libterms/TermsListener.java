package com.velteno.libterms;

/**
 * Hears the outcome of the age gate.
 */
public interface TermsListener {

	/** The player is old enough and has accepted the terms. */
	void ageVerificationCriteriaMet();

	/** The player is under age. */
	void ageVerificationCriteriaNotMet();

	/** No answer is stored yet: the app is to show the dialog of intentForTermsDialogActivity(). */
	void ageVerificationPendingDialogDisplay();
}
