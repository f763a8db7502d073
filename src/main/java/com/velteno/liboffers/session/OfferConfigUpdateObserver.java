package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Told when the session has a new offer config.
 */
public interface OfferConfigUpdateObserver {

	/**
	 * Receives the whole new config, not only the changed values.
	 */
	void offerConfigUpdated(OfferConfig newOfferConfig);
}
