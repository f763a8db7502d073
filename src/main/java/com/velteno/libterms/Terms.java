package com.velteno.libterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The age gate of an app: the player's answer (old enough, terms accepted) is asked once by
 * TermsDialogActivity, stored, and reported to the listener then and at every later start.
 */
public class Terms {

	/** How the answer is judged. */
	public enum TermsComplianceLevel {
		/** Players under MINIMUM_AGE are treated as children. */
		TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
	}

	/**
	 * Equal counts as old enough: 13 meets the criteria, 12 does not.
	 */
	static final int MINIMUM_AGE = 13;

	private static final String PREFERENCES = "velteno_terms";
	private static final String ANSWERED = "answered";
	private static final String CRITERIA_MET = "criteriaMet";

	private final Activity activity;
	private final TermsListener listener;
	final boolean showTermsLinks;

	/**
	 * Only TermsFactory builds a Terms, and it records the instance for the dialog.
	 */
	Terms(Activity activity, TermsListener listener, boolean showTermsLinks) {
		this.activity = activity;
		this.listener = listener;
		this.showTermsLinks = showTermsLinks;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Reports the stored answer, or asks for the dialog when there is none. */
	void start() {
		SharedPreferences preferences = preferences(activity);
		// ANSWERED must be checked first. CRITERIA_MET defaults to false, so a player who was
		// never asked would otherwise read as under age.
		if (!preferences.getBoolean(ANSWERED, false)) {
			listener.ageVerificationPendingDialogDisplay();
		} else if (preferences.getBoolean(CRITERIA_MET, false)) {
			listener.ageVerificationCriteriaMet();
		} else {
			listener.ageVerificationCriteriaNotMet();
		}
	}

	/** Stores the player's answer and reports it. */
	void answer(boolean criteriaMet) {
		// commit writes before returning, so the answer is stored before the listener hears it.
		// Once stored, start() never asks for the dialog again.
		preferences(activity).edit().putBoolean(ANSWERED, true).putBoolean(CRITERIA_MET, criteriaMet).commit();
		if (criteriaMet) {
			listener.ageVerificationCriteriaMet();
		} else {
			listener.ageVerificationCriteriaNotMet();
		}
	}

	public Intent intentForTermsDialogActivity() {
		return new Intent(activity, TermsDialogActivity.class);
	}
}
