package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.OfferGuiImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;

/**
 * Class that controls all aspects of the offer gui.  Most API calls from the user to do with managing the GUI will go through here
 * 
 *
 */
public class OfferGUIController implements OfferGuiDeactivateListener, OfferGuiSession {

	private OfferSession.OffersUpdateMethod updateMethod;
	/**
	 * The frame interval is kept here so it can be handed to each newly created GUI when it starts
	 * drawing.
	 */
	private OfferSession.OffersFrameInterval frameInterval;
	private OfferConfig config;
	private OfferGUIControllerDelegate delegate;
	private OfferGui gui;
	/**
	 * Every OfferGuiSession method of this class forwards to this object.
	 */
	private OfferGuiSession sessionHandler; 
	
	/**
	 * Creates a GUI controller object
	 * @param session The session object that will handle activating offers and handling the listing of available offers, and other details of the session.
	 */
	public OfferGUIController(OfferGuiSession session) {
		sessionHandler = session;
		frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
		updateMethod = OfferSession.OffersUpdateMethod.TIMER;
	}
	
	/**
	 * Activate is used to enter the activated state, taking over the screen and displaying offers
	 * @param activity The current activity
	 * @param config The offer configuration currently used by the session
	 * @param theme The theme in use for the GUI
	 * @param corner The corner of the screen that will display the GUI
	 * @param guiDelegate A delegate object that will respond to events from the activated GUI
	 */
	public void activateUIOverActivity(Activity activity,OfferConfig config,String theme,OfferSession.OffersCorner corner,OfferGUIControllerDelegate guiDelegate,OfferGuiTelemetryHandler telemetry){
		// Store the delegate and offer config
		delegate = guiDelegate;
		// The config is stored even when a GUI already exists. An active GUI is not reinitialised
		// with it.
		this.config = config;
		
		// Check to see if the GUI is not already active
		if (gui == null) {
			// Create new GUI instance
			gui = new OfferGuiImpl(activity.getApplicationContext());			
			// This controller is passed as the GUI's session, so the GUI's queries come back
			// through the forwarding methods below.
			gui.initialise(config,theme,this,telemetry);
			// Start displaying in line with settings
			gui.startDrawingOverActivity(activity,corner,frameInterval);
		}
	}
	
	/**
	 * Deactivate is used to deactivate the GUI and return to session paused state
	 * @param immediate Whether to immediately deactivate the GUI or not
	 */
	public void deactivateUI(boolean immediate) {
		// Immediate deactivation drops the GUI reference without asking it to animate out.
		// Otherwise the GUI calls deactivateUIComplete on this listener when it has finished. With
		// no GUI and no immediate flag, nothing happens.
		if (immediate) {
			deactivateUIComplete();
		} else if (gui != null) {
			gui.deactivateUiWithListener(this);
		}
	}

	/**
	 * Event to be set internally when the GUI has fully transitioned to the deactivated state
	 */
	@Override
	public void deactivateUIComplete() {
		OffersLog.d("OfferGUIController","GUI deactivation transition complete");		
		// Clearing the reference makes isUIActive false and lets the next activation create a
		// fresh GUI.
		gui = null;
	}
	
	/**
	 * Used to find out if the GUI is in the active state or not
	 * @return if UI is active or not
	 */
	public boolean isUIActive() {
		return gui != null;
	}
	
	/**
	 * Returns the current frame interval used by the GUI
	 * @return The frame interval used by the GUI
	 */
	public OfferSession.OffersFrameInterval frameInterval() {
		return frameInterval;
	}
	
	/**
	 * Set a new frame interval to be used by the gui
	 * @param interval The new frame interval to use
	 */
	public void setFrameInterval(OfferSession.OffersFrameInterval interval) {
		// If a gui instance exists, pass the new interval on to it
		if (gui != null) {
			gui.setFrameInterval(interval);
		}
		// Stored even when no GUI exists, so the next GUI starts with this interval.
		frameInterval = interval;
	}
	
	/**
	 * Returns the current update method in use by the gui
	 * @return The update method used by the GUI
	 */
	public OfferSession.OffersUpdateMethod updateMethod() {
		return updateMethod;
	}
	
	/**
	 * Set a new update method to be used by the gui
	 * @param newMethod The new update method for the GUI to use
	 */
	public void setUpdateMethod(OfferSession.OffersUpdateMethod newMethod) {
		if (gui != null) {
			gui.setUpdateMethod(newMethod);
		}
		// Stored even when no GUI exists.
		updateMethod = newMethod;
	}
	
	/**
	 * Tells the GUI the new offer data
	 * @param config The new offer config
	 */
	public void offerDataUpdatedWithConfig(OfferConfig config) {
		// Ignored while inactive. A GUI created later receives the config stored at activation.
		if (gui != null) {
			gui.offerDataUpdatedWithConfig(config);
		}
	}
	
	/**
	 * Used from within the activitys onConfigurationChanged method to pass the new configuration to the gui
	 * @param newConfig
	 */
	public void onConfigurationChanged(Activity activity,Configuration newConfig){
		OffersLog.d("Offers","onConfigurationChanged");
		// Check the ui exists
		if (gui != null){
			// Call through
			gui.onConfigurationChanged(activity,newConfig);
		}
	}
	
	/**
	 * Hook for restoring the gui after an orientation change; currently does nothing.
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Activity activity,Bundle savedInstanceState){
	}
	
	/**
	 * Call to save all instance variables.  Used when GUI updates on orientation change.
	 * @param bundle
	 */
	public void onSaveInstanceState(Activity activity,Bundle bundle){
		OffersLog.d("Offers","onSaveInstanceState");
		if (gui != null){
			// Written only while active. OfferPrivateSession.onRestoreInstanceState treats the
			// key's presence as "UI was active".
			bundle.putBoolean("offerUIWasActive", true);
			gui.onSaveInstanceState(activity,bundle);
		}

	}
	
	// OfferGUISession Delegate methods
	// - Required for session passing
	@Override
	public boolean offerDataAvailable() {
		return sessionHandler.offerDataAvailable();
	}
	
	@Override
	public int remainingNewOffersToDisplay() {
		return sessionHandler.remainingNewOffersToDisplay();
	}
	
	@Override
	public boolean hasOfferBeenDisplayed(String offerId) {
		return sessionHandler.hasOfferBeenDisplayed(offerId);
	}
	
	@Override
	public void addOfferToDisplayedList(String offerId) {
		sessionHandler.addOfferToDisplayedList(offerId);
	}
	
	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList<String> affectedList) {
		return sessionHandler.nextOfferDataFromListUsingFilter(affectedList);
	}
	
	@Override
	public boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> idsToAvoid) {
		return sessionHandler.areOffersWithCountReadyInOrder(count,idsToAvoid);
	}
	
	@Override
	public OfferConfig getOfferConfig() {
		return sessionHandler.getOfferConfig();
	}
	@Override
	public void activateOfferWithIndex(Offer offer, Integer index) {
		sessionHandler.activateOfferWithIndex(offer,index);
	}
}
