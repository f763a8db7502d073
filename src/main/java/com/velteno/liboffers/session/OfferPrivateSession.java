package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadControllerImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.utils.AnnotationUtils;
import com.velteno.liboffers.utils.AnnotationsClosedown;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.Scope;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Class containing the private implementation of the offer system
 * 
 *
 */

@EBean(scope=Scope.Singleton)

public class OfferPrivateSession implements
		OfferDownloadController.OfferDownloadControllerListener, OfferGuiSession,OfferGUIControllerDelegate,AnnotationsClosedown{

	/**
	 * Offers in the order they were downloaded. Null after closeSession.
	 */
	private List<Offer> offers;
	private List<String> displayedOffers;
	private String theme;
	private OfferGUIController guiController;
	private OfferSessionListener listener;
	
	@Bean(OfferDownloadControllerImpl.class)
	OfferDownloadController downloadController;
	
	@Bean(OfferActivationHandlerImpl.class)	
	OfferActivationHandler activationHandler;
	
	@Bean
	Cache cache;
	
	@Bean
	AnalyticsPostController analyticsPostController;
	
    private OfferBackgroundReceiver receiver = null;
    /**
     * The dialog's OK handler reads these fields when it is clicked, not when the dialog is built.
     */
    private Offer pendingOffer = null;
    private int pendingOfferIndex = 0;
    private Activity activity = null;
    private Timer activationTimer = null;
    
    // Called when the offer background layer changes its active state
    public void offerBackgroundChanged(Intent intent) {
    	// Check active state
    	if (Boolean.valueOf(intent.getBooleanExtra("active", false)) == true)
    		listener.offersReleased();
    	else
    		listener.offersClosed();
    }
    
    /**
     * Registers itself with LocalBroadcastManager as it is constructed. dispose must be called to
     * unregister it.
     */
    private class OfferBackgroundReceiver extends BroadcastReceiver{
    	private Context context;
    	private OfferPrivateSession session;
    	
    	public OfferBackgroundReceiver(OfferPrivateSession session,Context context) {
    		this.session = session;
    		this.context = context;
    		LocalBroadcastManager.getInstance(this.context).registerReceiver(this,new IntentFilter("offerBackgroundLayerActive"));
    	}
    	
    	@Override
    	public void onReceive(Context context,Intent intent){
    		if (intent.getAction().equals("offerBackgroundLayerActive")){
    			session.offerBackgroundChanged(intent);
    		}
    	}
    	
    	public void dispose() {
    		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    		session = null;
    	}
    }
    
	private Context context;
    public OfferPrivateSession(Context context) {
    	this.context = context;
    }
    
	/**
	 * Init private session class to handle all specified filters (see OfferSession for value)
	 * @param listener The class to act as the delegate
	 * @param theme The theme string to use for the gui
	 * @param storeType The store for the session to use
	 */
    public void init(OfferSessionListener listener, String theme, OfferSession.StoreType storeType) {
    	offers = new ArrayList<Offer>(10);
    	displayedOffers = new ArrayList<String>(10);
    	this.theme = theme;    	
		this.listener = listener;		
		guiController = new OfferGUIController(this);
		// Uses the context given to the constructor, not the listener.
		receiver = new OfferBackgroundReceiver(this, this.context);
		
		// Clean out the existing cache from earlier expiry dates
		cache.clearCacheOfAllItemsExpiringBefore(new Date());
        
		String externalServer;
		try { 
			// Any failure while decoding the configured server address, such as malformed escapes,
			// leaves it null so the fallback below is used.
			externalServer = URLDecoder.decode(Config.getOffersServer(), "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace();
			externalServer = null;
		}
		
		// If no external server was decoded, default
		if (externalServer == null || externalServer.length() == 0) {
			// An empty decoded address also falls back.
			externalServer = Config.OFFERS_SERVER_FALLBACK;
		}
		
		// Started after the lists and controller exist, because OfferDownloaded appends to offers
		// and updates guiController.
		downloadController.startDownload(externalServer, storeType, this);
		
		// Log that we have started up the library
    	OffersLog.publicAPI("Offers","*** [Offers] v2.0 build 367 (" + "release" + ") ***");    	
	}
	
	
	/**
	 * Close the session, release any modules that are in use, and clean up any other objects we're holding on a reference for.
	 */
	public void closeSession() {
		// Deactivate the UI first in case the system that is closing us down has missed it
		deactivateUI();
		
		// Start clearing down
		offers.clear();
		// deactivateUI runs first because it still needs guiController, which is cleared below.
		offers = null;
		
		displayedOffers.clear();
		displayedOffers = null;
		
		theme = null;
		
		listener = null;
		
		guiController = null;
		
		// Unregisters the receiver so background-layer broadcasts no longer reach this session.
		receiver.dispose();
		receiver = null;
	}
	
	/**
	 * Activate the offer UI over the given activity
	 * @param activity The activity to draw over
	 * @param corner The corner of the screen that will display the GUI
	 * @param frameInterval The frame interval for the GUI to use
	 */
	public void activateUIOverActivity(Activity activity, OfferSession.OffersCorner corner, OfferSession.OffersFrameInterval frameInterval) {
		if (activity == null) {
			throw new IllegalArgumentException("Invalid activity specified");
		}
		// Saved for the confirmation dialog, and kept even if the UI is already active.
		this.activity = activity;
		if (isUIActive()) {
			OffersLog.d("Offers","UI already active");
		} else if (activationTimer != null) {
			OffersLog.d("Offers","UI activation timer already active");
		} else {
			// These keys must match the ones read in showUIOverActivity.
			HashMap<String, Object> options = new HashMap<String, Object>(2);
			options.put("activity", activity);
			options.put("corner", corner);
			options.put("frameinterval", frameInterval);
			activateUIWithOptions(options);
		}
	}
	
	private void activateUIWithOptions(HashMap<String, Object> options) {				
		// Check to see if native gui access is available
		if (isNativeGuiAvailable() == false) {
			activateFallbackUI(options);
		} else {
			showUIOverActivity(options);
		}				
	}
	
	private boolean isNativeGuiAvailable() {
        return true;
	}	
	
	// No fallback UI is available; nothing to do
	private void activateFallbackUI(HashMap<String, Object> options) {
	}
	
	// No activation timer is ever started; nothing to cancel
	private void cancelActivationTimer() {
	}
	

	
	// Shows the UI using the supplied activation options
	private void showUIOverActivity(HashMap<String, Object> options) {				
		Activity usedActivity; 
		OfferSession.OffersCorner corner;
		OfferSession.OffersFrameInterval frameInterval;
		
		usedActivity = (Activity) options.get("activity");
		corner = (OfferSession.OffersCorner) options.get("corner");			
		frameInterval = (OfferSession.OffersFrameInterval)options.get("frameinterval");
		
		// This may hold only the offers downloaded so far. Later offers reach the GUI through
		// OfferDownloaded.
		OfferConfig config = downloadController.getCurrentOfferConfig();
		OfferGuiTelemetryHandler telemetry = analyticsPostController.getOfferGuiTelemetryHandler();
		
		// Set the frame interval requested before the GUI activates
		guiController.setFrameInterval(frameInterval);
		// This session is the delegate and receives the take-over and resign callbacks.
		guiController.activateUIOverActivity(usedActivity, config, theme, corner, this,telemetry);
	}
	
	/**
	 * Used to close down the over the screen View if open
	 */
	public void deactivateUI() {
		// Cleared even when the UI is already inactive. A confirmation dialog scheduled after this
		// throws IllegalStateException, which the generated subclass logs.
		activity = null;
		cancelActivationTimer();
		if (isUIActive() == false) {
			OffersLog.d("Offers","UI already inactive");
			return;
		}
		// Call through to deactivate UI with animate out stage
		guiController.deactivateUI(false);
	}

	// Indicates whether the Offers UI is currently active
	public boolean isUIActive() {
		// A running activation timer counts as active
		if (activationTimer != null) return true;
		return guiController.isUIActive();
	}
	
	public void onSaveInstanceState(Activity activity,Bundle bundle) {
		OffersLog.d("Offers","onSaveInstanceState");
		
		// Call through to GUI - it saves its state only if active
		guiController.onSaveInstanceState(activity,bundle);
	}
	
	public void onRestoreInstanceState(Activity activity,Bundle savedInstanceState) {
		OffersLog.d("Offers","onRestoreInstanceState");
		
		// Call through if we were activated
		if (savedInstanceState.containsKey("offerUIWasActive")) {
			OffersLog.d("Offers","UI was active.  Restoring....");
			// This call currently has no effect in OfferGUIController.
			guiController.onRestoreInstanceState(activity,savedInstanceState);
		}
	}
	
	public void onConfigurationChanged(Activity activity,Configuration newConfig) {
		OffersLog.d("Offers","onConfigurationChanged");
		// Call through to GUI - it may have been active or not
		guiController.onConfigurationChanged(activity,newConfig);
	}
	
	@Override
	public boolean offerDataAvailable() {
		// True once at least one offer has been downloaded.
		return (offers.size() > 0);
	}
	
	@Override
	public int remainingNewOffersToDisplay() {
		// Counts offers whose id is not in displayedOffers. For example, 3 offers with 1 displayed
		// gives 2. A duplicate id in the displayed list does not lower the count twice.
		int tally = 0;
		if (offers != null && offers.size() > 0) {			  
			for (Offer eachOffer : offers) {				
				boolean found = false;
				for (String eachDisplayed : displayedOffers) {
					if (eachDisplayed.equals(eachOffer.getId())) {
						found = true;						
						break;
					}					
				}
				if (found == false) {
					tally++;
				}
			}  
		}
		return tally;
	}
	
	public void addOfferToDisplayedList(String idToAdd) {
		if (idToAdd == null || idToAdd.isEmpty()) {
			throw new IllegalArgumentException("Invalid offer Id specified when adding offer to the displayed list");
		}
		// Duplicates are allowed. Membership checks only ask whether an id is present.
		displayedOffers.add(idToAdd);
	}
	
	@Override
	public boolean hasOfferBeenDisplayed(String offerId) {
		if ( offerId == null || offerId.isEmpty() ) {
			throw new IllegalArgumentException("Invalid offerId supplied");
		}
		return (displayedOffers.contains(offerId));
	}

	
	
	// Get a list of offers, excluding those in the provided list
	private List<Offer> availableOffers(List<String> usedList) {
		if (usedList == null) {
			throw new IllegalArgumentException("Null displayedOffers");
		}
		// Works on a copy so the session's list is left untouched and download order is kept.
		List<Offer> availableOffers = new ArrayList<Offer>(offers);
        if (usedList.size() != 0) {
            // Remove the displayedOffers
            Iterator<Offer> iterator = availableOffers.iterator();
            while (iterator.hasNext()) {
                Offer eachOffer = iterator.next();
                if (usedList.contains(eachOffer.getId().toString())) {
                    iterator.remove();
                }
            }
        }
		return availableOffers;
	}
	
	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers) {
		// Get a list of available offers
		List<Offer> availableOffers = availableOffers(displayedOffers);
		if (availableOffers.size() > 0) {
			// The first offer not in the filter, in download order.
			return availableOffers.get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public OfferConfig getOfferConfig() {		
		return downloadController!=null?downloadController.getCurrentOfferConfig():null;
	}

	@Override
	public boolean areOffersWithCountReadyInOrder(Integer count,ArrayList<String> idsToAvoid) {		
		// A count of 0 always answers false. Otherwise, for example, 3 available offers with a
		// count of 2 gives true. A null count throws when unboxed.
		if (count == 0) {return false;}
		// Return whether the amount of available offers is larger than or equal to the amount requested
		return (availableOffers(idsToAvoid).size() >= count);
	}

	@Override
	public void OfferDownloadControllerFailed(String URLstring) {
		// Nothing to do on failure
		return;
	}

	// Got some offer information
	@Override
	public void OfferDownloaded(Offer offerInfo) {
		// After closeSession, offers and guiController are null, so late downloads update neither.
		if (offers != null) {			
			offers.add(offerInfo);
		}
		
		// Update the active view if it exists
		if (guiController != null) {
			// The config is read again for each downloaded offer.
			guiController.offerDataUpdatedWithConfig(downloadController.getCurrentOfferConfig());
		}
		
		// Update the analytics object with the new config
		if (analyticsPostController != null) {
			analyticsPostController.offerConfigUpdated(downloadController.getCurrentOfferConfig());
		}
	}
	
	/**
	 * The generated subclass runs this on a background thread, then posts the dialog to the
	 * handler thread. The activity field is read when the background task runs.
	 */
	@Background
	void displayActivationDialog(OfferActivationHandler.DialogType dialogType,Offer offer) {
		doDisplayActivationDialog(activity,dialogType,offer);
	}
	
	// Displays the required dialog in the activity supplied
	@UiThread
	void doDisplayActivationDialog(Activity activityForDialog, OfferActivationHandler.DialogType dialogType,Offer offer) {
		// Check we have a valid offer
		if (offer == null) {
			throw new IllegalArgumentException("No offer to display after dialog");
		}
		if (activity == null) {
			throw new IllegalStateException("No activity saved for dialog");
		}
		// Only the URL dialog type is supported
		if (dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) {
			throw new IllegalArgumentException("Only URL dialog type supported");
		}
		
		// The OK handler reads this field when clicked. A later activation before the click
		// changes which offer opens.
		pendingOffer = offer;
		
		// Compile the dialog alert
		AlertDialog.Builder alert = new AlertDialog.Builder(activityForDialog);
		// Add in dialog information, depending on type required
		if (dialogType == OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) {				
			alert.setCancelable(true);
			alert.setTitle("Open Web Page");
			alert.setMessage("You are about to leave the game to view an offer in the web browser. Would you like to proceed?");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	                	 activationHandler.activateOffer(pendingOffer);
	                	 // pendingOfferIndex was set in activateOfferWithIndex before the dialog
	                	 // was scheduled.
	                	 analyticsPostController.getAnalyticsPoster().logWebpageOpenEventForOffer(pendingOffer, pendingOfferIndex);
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		// Cancelling triggers the cancel listener, which does nothing, so nothing is
		    		// activated.
		    		dialog.cancel();
		    	}
			});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		// Create an alert
		AlertDialog alertDialog = alert.create();
		    
		// Present the dialog
		OffersLog.d("Offers", "Showing activation dialog");
	    alertDialog.show();
	}
	
	// Processes the offer activation
	@Override
	public void activateOfferWithIndex(Offer offer,Integer index) throws IllegalArgumentException {
		// The index must be non-null and non-negative. A null offer fails at the log line below.
		if (index == null || index < 0){
			throw new IllegalArgumentException("Invalid index specified for offer");
		}
		
        OffersLog.d("Offers","Offer activated with [type " + offer.getType() + "][idx " + index + "]");
		
		// Pop up a dialog if required
		OfferActivationHandler.DialogType dialogNeeded = activationHandler.isDialogRequiredForOffer(offer);
		if (dialogNeeded != OfferActivationHandler.DialogType.DIALOG_TYPE_NOT_REQUIRED) {
			// The index is recorded only for the dialog path, where the OK handler logs it.
			pendingOfferIndex = index;
			displayActivationDialog(dialogNeeded,offer);
		} else {
			activationHandler.activateOffer(offer);
		}
	}

	@Override
	public void annotationsClosedown() {
		// Release the properties
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(this,OfferPrivateSession_.class);
		
	}
	// Pause the game's drawing while the GUI takes over the screen
	@Override
	public void guiControllerWillTakeOverScreen() {
		// listener is null after closeSession.
		listener.pauseDrawing();
		
		
	}
	// Restart drawing - the session has returned control of the screen to the game
	@Override
	public void guiControllerWillResignScreen() {
		listener.restartDrawing();
		
	}

}
