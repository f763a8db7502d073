/*
 * Splits the GUI's work with the session. initialise hands the GUI the config and theme, the
 * OfferGuiSession it asks for offers, and the OfferGuiTelemetryHandler it reports displays,
 * releases, activations and closes to. Drawing starts over an activity at a chosen corner and
 * frame interval, can pause and resume, and ends through deactivateUiWithListener, whose listener
 * hears when shutdown is complete.
 */
package com.velteno.liboffers.partnerapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.model.OfferConfig;

/**
 * The offers GUI as the session's GUI controller drives it.
 */
public interface OfferGui {

	void initialise(OfferConfig configData, String theme, OfferGuiSession session, OfferGuiTelemetryHandler telemetryHandler);

	void offerDataUpdatedWithConfig(OfferConfig configData);

	OffersFrameInterval frameInterval();

	void setFrameInterval(OffersFrameInterval interval);

	OffersUpdateMethod updateMethod();

	void setUpdateMethod(OffersUpdateMethod method);

	void startDrawingOverActivity(Activity parent, OffersCorner corner, OffersFrameInterval frameInterval);

	void pauseDrawing();

	void resumeDrawing();

	void deactivateUiWithListener(OfferGuiDeactivateListener listener);

	boolean isUIActive();

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

	void onConfigurationChanged(Activity activity, Configuration newConfig);
}
