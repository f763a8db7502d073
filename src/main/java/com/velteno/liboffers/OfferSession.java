package com.velteno.liboffers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Interface for Offer Session that is returned by the {@link OfferSessionFactory}. 
 * Implements the public interface that is available to the game developer to manage all session tasks.
 *
 */

public interface OfferSession
{
	/**
	 * Defines the available frame updates for the Offers UI.
	 *
	 */
	public enum OffersFrameInterval {
		
		/**
		 * Very Low update frame rate
		 */
		OFFERS_FRAME_INTERVAL_VERY_LOW,
		
		/**
		 * Low update frame rate
		 */
		OFFERS_FRAME_INTERVAL_LOW,
		
		/**
		 * Medium update frame rate
		 */
		OFFERS_FRAME_INTERVAL_MEDIUM,
		
		/**
		 * High update frame rate
		 */
		OFFERS_FRAME_INTERVAL_HIGH,
		
		/**
		 * Very High update frame rate
		 */
		OFFERS_FRAME_INTERVAL_VERY_HIGH;
		
		/**
		 * Obtains a numerical value, 1 to 5, that corresponds to the frame update value
		 * @return Returns an integer value between 1 and 5, 1 being VERY_LOW to 5 being VERY_HIGH.
		 */
		public int getValue() { return this.ordinal() + 1; }
		
	}

	/**
	 * Defines the Android application Store for which the Offers UI will be displayed
	 *
	 */
	public enum StoreType {

		/**
		 * Google Play Store. 
		 */
		STORE_TYPE_GOOGLE_PLAY,
		
		/**
		 * Amazon Store. 
		 */
		STORE_TYPE_AMAZON,

		/**
		 * Samsung Store. 
		 */
		STORE_TYPE_SAMSUNG
		
	}
	
	/**
	 * Defines the method used to update the Offers UI
	 *
	 */
	enum OffersUpdateMethod {
		
		/**
		 * The Offers UI update is linked to the device draw frame.
		 */
		LINKED_TO_DRAW,
		
		/**
		 * The Offers UI update is driven by a timer.
		 */
		TIMER
	}

	/**
	 * Defines screen corner location in which the Offers UI will be displayed
	 *
	 */
	enum OffersCorner {
		
		/**
		 * Bottom Right of device screen. 
		 */
		OFFERS_CORNER_BOTTOM_RIGHT,
		
		/**
		 * Bottom Left of device screen. 
		 */
		OFFERS_CORNER_BOTTOM_LEFT,
		
		/**
		 * Top Right of device screen. 
		 */
		OFFERS_CORNER_TOP_RIGHT,
		
		/**
		 * Top Left of device screen. 
		 */
		OFFERS_CORNER_TOP_LEFT;
		
	}


	/**
	 * Closes and cleans up active offer session and frees up associated resources.
	 */
	void closeSession();

	
	/**
	 * Initiates the creation of an overlaid Offers view for the specified {@link android.app.Activity Activity}.
	 *
	 * @param activity             the Activity that will be overlaid with the Offers view.
	 * @param corner               the corner of the Activity which we want to display the Offers view - see {@link OfferSession.OffersCorner}.
	 * @param OffersFrameInterval  the rate at which the Offers view will be updated on screen - see {@link OfferSession.OffersFrameInterval}.
	 * @throws java.lang.IllegalArgumentException Thrown when the activity parameter is null
	 *
	 */
	void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval OffersFrameInterval) throws IllegalArgumentException;

	/**
	 * Closes the Offers UI.
	 */
	void deactivateUI();

	/**
	 * Saves the session's data. Call this from the originating {@link android.app.Activity Activity's} {@link android.app.Activity#onSaveInstanceState onSaveInstanceState} method.
	 * @param activity the originating Activity.
	 * @param outBundle	the current state bundle saved by the activity's onSaveInstanceState method.
	 */
	void onSaveInstanceState(Activity activity, Bundle outBundle);

	/**
	 * Restores the session's data. Call this from the originating {@link android.app.Activity Activity's} {@link android.app.Activity#onRestoreInstanceState onRestoreInstanceState} method.
	 * @param activity the originating Activity.
	 * @param savedInstanceState	the saved state bundle.
	 */
	void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

	/**
	 * Passes a configuration change on to the session. Call this from the originating {@link android.app.Activity Activity's} {@link android.app.Activity#onConfigurationChanged onConfigurationChanged} method.
	 * @param activity the originating Activity.
	 * @param newConfig	the new configuration passed to the Activity.
	 */
	void onConfigurationChanged(Activity activity, Configuration newConfig);

}
