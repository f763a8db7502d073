package com.velteno.liboffers;

/**
 * Implemented by the game to hear from an offer session: when to pause and restart its own
 * drawing while the offers take over the screen, and when offers are released and closed.
 */
public interface OfferSessionListener
{
	void pauseDrawing();

	void restartDrawing();

	void offersReleased();

	void offersClosed();
}
