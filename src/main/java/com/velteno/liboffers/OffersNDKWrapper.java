package com.velteno.liboffers;

import android.app.Activity;
import android.util.Log;

/**
 * Java code that is called from native code to display the Offers UI. It keeps the
 * configured properties and does the actual work of launching offers and deactivating it
 * on the UI thread.
 *
 */
public class OffersNDKWrapper implements OfferSessionListener
{
	/**
	 * Made on the UI thread and used only from there, through the runOnUiThread tasks below.
	 */
	private OfferSession session;
	private String theme = "universal";
	private OfferSession.OffersFrameInterval frameInterval;
	private OfferSession.OffersUpdateMethod updateMethod;
	private OfferSession.OffersCorner corner;
	private OfferSession.StoreType storeType;
	
	private String placeholder = null;
	private boolean drawingPaused = false;
	private boolean released = false;

	/**
	 * Static and set only by initialiseFromJava. Every *OnUIThread method dereferences it, so that
	 * method must run first or those calls throw NullPointerException.
	 */
	private static Activity activity;

	/**
	 * Records the activity so that it can be used when displaying offers.
	 * @param currentActivity The current activity
	 */
	public static void initialiseFromJava(Activity currentActivity) {
			Log.i("OffersNDKWrapper", "Constructor called with currentActivity = " + currentActivity);
			activity = currentActivity;
	}


	/**
	 * Initialises the session on the UI thread.
	 * @param theme The theme to use
	 * @param storeType The store type
	 */
	public void initialiseOffersSessionOnUIThread(String theme, int storeType) {
		Log.d("OffersNDKWrapper", "initialiseOffersSessionOnUIThread");
		this.theme = theme;
		// The native caller passes enum ordinals, so the integers must follow the declaration
		// order of StoreType. A value out of range throws ArrayIndexOutOfBoundsException on the
		// calling thread.
		this.storeType = OfferSession.StoreType.values()[storeType];

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initialiseOffersSession();
			}
		});
	}

	/**
	 * Closes the session on the UI thread.
	 */
	public void closeOffersSessionOnUIThread() {
		Log.d("OffersNDKWrapper", "closeOffersSessionOnUIThread");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeOffersSession();
			}
		});
	}

	/**
	 * Configures the location and frame rate of the offers view and activates it.
	 * @param corner An integer refering to the corner (Bottom right for example)
	 * @param frameinterval An integer referring to the frame rate (Medium for example)
	 */
	public void activateOffersUIOnUIThread(int corner, int frameinterval) {
		Log.d("OffersNDKWrapper", "activateOffersUIOnUIThread");
		// Corner and interval are stored before the task is posted, so the task reads whatever
		// values are current when it runs, including a later setFrameInterval.
		this.corner = OfferSession.OffersCorner.values()[corner];
		this.frameInterval = OfferSession.OffersFrameInterval.values()[frameinterval];

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activateOffersUI();
			}
		});

	}
	
	/**
	 * Deactivate the offers UI.
	 */
	public void deactivateOffersUIOnUIThread() {
		Log.d("OffersNDKWrapper", "deactivateOffersUIOnUIThread");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deactivateOffersUI();
			}
		});
	}
	
	private void initialiseOffersSession() {
		Log.d("OffersNDKWrapper", "initialiseOffersSession");

		try {
			// Only one session is created; a repeated initialise keeps the first theme and store
			// type.
			if (session == null)
				session = OfferSessionFactory.getInstance(this, theme, storeType, activity.getApplicationContext());
		} catch (Throwable t) {
			Log.e("OffersNDKWrapper", "Failed to initialise terms session");
		}
	}

	private void closeOffersSession() {
		Log.d("OffersNDKWrapper", "closeOffersSession");

		try {
			if (session != null) {
				session.closeSession();
				// Cleared only if closeSession returns without throwing.
				session = null;
			}
		} catch (Throwable t) {
			Log.e("OffersNDKWrapper", "Failed to close offers session");
		}
	}

	private void activateOffersUI() {
		Log.d("OffersNDKWrapper", "activateOffersUI");
		if (session != null) {
			try {
				session.activateUIOverActivity(activity, corner, frameInterval);
			} catch (Throwable t) {
				Log.e("OffersUnity", "Failed to activate Offers UI");
				t.printStackTrace();
			}
		}
	}

	private void deactivateOffersUI() {
		Log.d("OffersNDKWrapper", "deactivateOffersUI");
		if (session != null) {
			try {
				session.deactivateUI();
			} catch (Throwable t) {
				Log.e("OffersNDKWrapper", "Failed to deactivate Offers UI");
				t.printStackTrace();
			}
		}
	}



	/**
	 * Allows the frame interval to be changed.
	 * @param frameinterval An integer referring to the frame rate (Medium for example)
	 */
	public void setFrameInterval(int frameinterval) {
		Log.d("OffersNDKWrapper", "setFrameInterval");
		frameInterval = OfferSession.OffersFrameInterval.values()[frameinterval];
	}

	/**
	 * Allows the update method to be changed.
	 * @param updatemethod An integer referring to the method to use for update (Render linked for example)
	 */
	public void setUpdateMethod(int updatemethod) {
		Log.d("OffersNDKWrapper", "setUpdateMethod");
		updateMethod = OfferSession.OffersUpdateMethod.values()[updatemethod];
	}
	
	
	/**
	 * These listener callbacks only set flags, which the native side polls through
	 * shouldPauseDrawing and areOffersReleased.
	 */
	@Override
	public void pauseDrawing() {
		Log.i("OffersNDKWrapper", "pauseDrawing");
		drawingPaused = true;
	}
	
	@Override
	public void restartDrawing() {
		Log.i("OffersNDKWrapper", "restartDrawing");
		drawingPaused = false;
	}

	@Override
	public void offersReleased() {
		Log.i("OffersNDKWrapper", "offersReleased");
		released = true;
	}

	@Override
	public void offersClosed() {
		Log.i("OffersNDKWrapper", "offersClosed");
		released = false;
	}

	public boolean isInitialised() {
		return activity != null;
	}

	public boolean shouldPauseDrawing() {
		return drawingPaused;
	}

	public boolean areOffersReleased() {
		return released;
	}

}
