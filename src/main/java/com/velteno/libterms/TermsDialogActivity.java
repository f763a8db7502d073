/*
 * Reads its gate from TermsFactory.current, so TermsFactory.getInstance has to run first; with
 * none set, onCreate fails at terms.showTermsLinks. Accept turns the typed age into a verdict for
 * Terms.answer, which stores it and tells the listener. Decline only shows a message.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velteno.beetlebreaker.android.rowgplay.R;

/**
 * The age gate's dialog: the player gives their age and accepts the terms. Accepting stores and
 * reports the answer; declining explains that the game needs the terms accepted and asks again.
 * Without terms links, the pages of the terms, privacy policy and licence are not offered.
 */
public class TermsDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		final Terms terms = TermsFactory.current;
		final boolean links = terms.showTermsLinks;

		Button accept = (Button) findViewById(R.id.velteno_acceptButton);
		accept.setText(links ? R.string.velteno_acceptButton : R.string.velteno_acceptButtonNoTerms);
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditText ageText = (EditText) findViewById(R.id.velteno_ageEditText);
				int age;
				try {
					// Surrounding spaces are trimmed. An empty field, letters or a number too
					// large for an int throw here; the field then shows the age label as its error
					// and nothing is stored, so the player can try again.
					age = Integer.parseInt(ageText.getText().toString().trim());
				} catch (NumberFormatException e) {
					ageText.setError(getString(R.string.velteno_ageLabel));
					return;
				}
				// For example, 12 gives not met and 13 gives met; a negative number parses and
				// counts as under age.
				boolean criteriaMet = age >= Terms.MINIMUM_AGE;
				terms.answer(criteriaMet);
				if (criteriaMet) {
					finish();
				} else {
					// The answer is already stored and reported. The dialog is not cancelable, so
					// only OK closes the activity.
					new AlertDialog.Builder(TermsDialogActivity.this)
							.setTitle(R.string.velteno_criteriaNotMetTitle)
							.setMessage(R.string.velteno_criteriaNotMetDescription)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setCancelable(false)
							.show();
				}
			}
		});

		Button decline = (Button) findViewById(R.id.velteno_declineButton);
		decline.setText(links ? R.string.velteno_declineButton : R.string.velteno_declineButtonNoTerms);
		decline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button's null listener only dismisses the message: nothing is stored and the
				// dialog stays open for another answer.
				new AlertDialog.Builder(TermsDialogActivity.this)
						.setTitle(R.string.velteno_declineErrorTitle)
						.setMessage(links ? R.string.velteno_declineErrorDescription : R.string.velteno_declineErrorDescriptionNoTerms)
						.setPositiveButton(R.string.velteno_declineErrorButton, null)
						.show();
			}
		});

		link(R.id.velteno_termsButton, R.string.velteno_defaultTermsOfServiceUrl, links);
		link(R.id.velteno_privacyButton, R.string.velteno_defaultPrivacyPolicyUrl, links);
		link(R.id.velteno_eulaButton, R.string.velteno_defaultEulaUrl, links);
	}

	/** The gate must be answered: BACK does what Decline does. */
	@Override
	public void onBackPressed() {
		findViewById(R.id.velteno_declineButton).performClick();
	}

	/**
	 * The URL is read from resources at click time. A hidden button is GONE and takes no clicks,
	 * though it keeps its listener.
	 */
	private void link(int buttonId, final int urlId, boolean shown) {
		View button = findViewById(buttonId);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
			}
		});
	}
}
