package com.velteno.liboffers.session;

/**
 * Told when the offers GUI takes over the screen from the game and when it hands it back.
 */
public interface OfferGUIControllerDelegate {

	/**
	 * Called before the GUI takes the screen; guiControllerWillResignScreen is its counterpart.
	 */
	void guiControllerWillTakeOverScreen();

	void guiControllerWillResignScreen();
}
