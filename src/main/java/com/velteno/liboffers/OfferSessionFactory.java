package com.velteno.liboffers;

import android.content.Context;

/**
 * Creates the offer session the game works with.
 */
public class OfferSessionFactory
{
	/**
	 * @param listener  the game's listener for session events
	 * @param theme     the name of the GUI theme, the assets folder of its layouts and images
	 * @param storeType the store whose offers are shown
	 * @param context   the application's context
	 * @throws IllegalArgumentException when the listener or theme is missing
	 */
	public static OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) throws IllegalArgumentException
	{
		// Every call builds a new session; nothing here caches or returns an earlier one.
		return new OfferSessionImpl(listener, theme, storeType, context);
	}
}
