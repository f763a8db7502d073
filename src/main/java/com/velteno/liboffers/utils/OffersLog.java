package com.velteno.liboffers.utils;

import android.util.Log;

/**
 * The library's log. Debug lines passed with enabled false (per-frame tracing) are dropped.
 */
public class OffersLog {

	/**
	 * Always logged, unlike the overload that takes enabled.
	 */
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(String tag, String message, boolean enabled) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	/** Calls made through the public API, always logged. */
	public static void publicAPI(String tag, String message) {
		// Info level, so it still shows where debug lines are filtered out.
		Log.i(tag, message);
	}
}
