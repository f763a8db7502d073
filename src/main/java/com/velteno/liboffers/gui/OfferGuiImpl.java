package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Represents what is seen by the player when an offer is active.
 * Implements the OfferGui specification
 * Responsibilities:
 * <ul>
 * <li>Releasing offer bubbles using the GUI session data.
 * <li>Applying configuration data when provided by the offer controller
 * </ul>
 */
public class OfferGuiImpl implements ViewControllerDelegate, OfferGui {

    /**
     * Default display maximum used when there is no config.
     */
    private static final Integer defaultMaxOffers     = Integer.valueOf(3);

    private static final Integer defaultReleaseCount = Integer.valueOf(1);
    private OfferReceiver receiver;

    /**
     * the session implementation.
     */
    private OfferGuiSession             guiSession;

    /**
     * the configuration implementation.
     */
    private OfferConfig           offerConfig;

    /**
     * the telemetry handler implementation.
     */
    private OfferGuiTelemetryHandler    telemetryHandler;

    /**
     * The listener used when the UI has been deactivated.
     */
    private OfferGuiDeactivateListener  deactivateListener;

    private BubbleViewController bubbleViewController;

    private HashMap<String, Object> bubbleInitData;

    /**
     * One entry per released offer holds the "offer", "timestamp" and "delay" keys. The last entry
     * drives the release spacing.
     */
    private List<HashMap<String, Object>> releasedOffers = new ArrayList<HashMap<String, Object>>();

    /**
     * True while a corner-tap bubble has been released and not yet reset by a corner tap or by
     * cleanup.
     */
    private boolean                     cornerOfferVisible;

    private OffersCorner                corner;

    private OffersFrameInterval         frameInterval;

    private OffersUpdateMethod          updateMethod;

    private Context context;



    /**
     * Constructor for the "manager" class.
     */
    public OfferGuiImpl(Context context_) {
        context = context_;

    }

    // #pragma mark - OffersGUI public API

    @Override
    public void initialise(OfferConfig configData, String theme_manager,
            OfferGuiSession someSession, OfferGuiTelemetryHandler guiTelemetryHandler) {
        OffersLog.d("OffersGUI", "initialise");

        if (someSession == null) {
            throw new IllegalArgumentException("No GUI session");
        }

        if (guiTelemetryHandler == null) {
            throw new IllegalArgumentException("No telemetry handler");
        }

        // The theme must be set before initialiseBubbles, because loading the bubble layout reads
        // the active theme and throws if there is none.
        ThemeManager.getInstance().setTheme(theme_manager);

        offerConfig = configData;
        guiSession = someSession;

        telemetryHandler = guiTelemetryHandler;
        // Resets to the defaults here. Later calls to startDrawingOverActivity or to a state
        // restore override the corner and the frame interval.
        cornerOfferVisible = false;

        corner = OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
        updateMethod = OffersUpdateMethod.TIMER;

        // Load the default bubble data and the view layout
        initialiseBubbles();
    }

    @Override
    public void offerDataUpdatedWithConfig(OfferConfig configData) {
        OffersLog.d("OffersGUI", "offerConfigUpdated");
        // A null config keeps the previous one, but the display tick below still runs.
        if (configData != null) {
            // Apply changes
            offerConfig = configData;

            if (bubbleViewController != null) {
                // Parse the updated properties
                HashMap<String, Object> updatedPropertiesDict = new HashMap<String, Object>(2);

                Boolean backgroundLayerEnabled = offerConfig.getGreyBackground();
                if (backgroundLayerEnabled != null) {
                    updatedPropertiesDict.put("backgroundLayerEnabled", backgroundLayerEnabled);
                }

                bubbleViewController.parseProperties(updatedPropertiesDict);
            }
        }

        determineOffersToDisplay();
    }

    /**
     * Specifies the frame interval (animation speed) that the UI will be drawn
     * at when offer are active.
     */
    @Override
    public OffersFrameInterval frameInterval() {
        return frameInterval;
    }

    /**
     * Sets the frame interval
     * 
     * @see frameInterval()
     */
    @Override
    public void setFrameInterval(OffersFrameInterval interval) {
        frameInterval = interval;
    }

    /**
     * Specifies the method used to update the UI when the Offers system
     * requests.
     */
    @Override
    public OffersUpdateMethod updateMethod() {
        return updateMethod;
    }

    /**
     * Setter for UpdateMethod
     * 
     * @see updateMethod()
     */
    @Override
    public void setUpdateMethod(OffersUpdateMethod method) {
        updateMethod = method;
    }

    /**
     * Subscribes to offer broadcasts, then creates the OpenGL bubble view sized to the screen
     * bounds and adds it over the activity's content. If a hidden view already exists, it is
     * reused. Each call creates a new receiver, so a matching deactivate is expected between
     * calls.
     */
    @Override
    public void startDrawingOverActivity(Activity parent, OffersCorner controlCorner,
            OffersFrameInterval frameInterval) {
        OffersLog.d("OffersGUI", "startDrawingOverActivity");

        // subscribe to updates
        receiver = new OfferReceiver(this, parent.getApplication());

        // Get the last remembered corner & frame interval
        corner = controlCorner;
        this.frameInterval = frameInterval;

        // Ensure we do not try to access any cache'd data that is now no-longer
        // available
        DeviceUtils.clearCacheData();

        // drawing over parent activity
        if (bubbleViewController == null) {
            // The screen bounds are read after clearing cached device data, so a new orientation
            // or size is picked up.
            RectF frame = DeviceUtils.screenbounds(parent.getApplication());

            bubbleViewController = new BubbleViewControllerOpenGLImpl(parent.getApplication(),
                    telemetryHandler, this);

            // Apply the correct frame interval setting on the view controller
            ((ViewController) bubbleViewController).setFrameInterval(frameInterval);

            parent.addContentView((View) bubbleViewController, new ViewGroup.LayoutParams(
                    (int) frame.width(), (int) frame.height()));

        } else {
            // Ensure bubbles are visible
            bubbleViewController.setVisibility(View.VISIBLE);
        }

        // Parse the updated properties
        HashMap<String, Object> updatedPropertiesDict = new HashMap<String, Object>(2);

        // Properties are parsed on every start, including when a hidden view is reused, so the
        // current config is always applied.
        if (offerConfig != null) {
            Boolean backgroundLayerEnabled = offerConfig.getGreyBackground();
            if (backgroundLayerEnabled != null) {
                updatedPropertiesDict.put("backgroundLayerEnabled", backgroundLayerEnabled);
            }
        }

        bubbleViewController.parseProperties(updatedPropertiesDict);

        if (hasOffersAvailable()) {
            // Attempt to show an offer after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    determineOffersToDisplay();

                }
            }, 100);
        }
    }

    @Override
    public void pauseDrawing() {
        OffersLog.d("OffersGUI", "pauseDrawing");

        // Pause the view controller
        if (bubbleViewController != null) {
            ((ViewController) bubbleViewController).setPaused(true);
        }
    }

    @Override
    public void resumeDrawing() {
        OffersLog.d("OffersGUI", "resumeDrawing");

        // Resume the view controller from it's paused state
        if (bubbleViewController != null) {
            ((ViewController) bubbleViewController).setPaused(false);
        }
    }

    /**
     * A non-null deactivateListener marks a deactivation in progress, and further calls are
     * ignored. A call with a null listener leaves that marker unset. The restore and
     * configuration-change paths below restart drawing from their listener, once the cleanup has
     * removed the old view.
     */
    @Override
    public void deactivateUiWithListener(OfferGuiDeactivateListener listener) {

        // Ignore if we are already in the process beeing deactivated
        if (deactivateListener == null) {
            OffersLog.d("OffersGUI", "deactivateUiWithListener");

            // Stash the notification listener which we will call later
            // when our async shutdown steps are complete
            deactivateListener = listener;

            // Unregisters before cleanup so that broadcasts arriving during the asynchronous
            // cleanup are not routed back into this GUI.
            if (receiver != null) {
                // unsubscribe from updates
                receiver.unregister();
                receiver = null;
            }

            if (bubbleViewController != null) {
                bubbleViewController.cleanup();
            }
        } else {
            OffersLog.d("OffersGUI", "Offers GUI is already in the process of being deactivated");
        }
    }

    /**
     * From ViewController delegate
     */
    @Override
    public void onViewControllerCleanupComplete() {
        OffersLog.d("OffersGUI", "onViewControllerCleanupComplete");

        // Assumes the controller still exists here. The cast relies on the controller also being a
        // View.
        View v = (View) bubbleViewController;

        ViewParent parent = v.getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
            bubbleViewController = null;
        } else {
            bubbleViewController.setVisibility(View.GONE);
        }

        // All of the views have now been correctly removed from the UI
        cornerOfferVisible = false;

        // Notify our listener that the UI has been deactivated
        OfferGuiDeactivateListener listener = deactivateListener;
        deactivateListener = null;
        if (listener != null) {
            listener.deactivateUIComplete();
        }
    }

    @Override
    public void removeView() {
    }

    @Override
    public boolean isUIActive() {
        // Active means a controller exists and its view is visible. A view hidden after cleanup
        // counts as inactive.
        boolean isActive = ((bubbleViewController != null) && (bubbleViewController
                .getVisibility() == View.VISIBLE));
        return isActive;

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // Enum values are stored by ordinal, so reordering the constants of OffersCorner,
        // OffersFrameInterval or OffersUpdateMethod changes the meaning of saved bundles.
        outState.putInt("offerUICorner", corner.ordinal());
        outState.putInt("offerUIFrameInterval", frameInterval.ordinal());
        outState.putInt("offerUIUpdateMethod", updateMethod.ordinal());
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // A missing key reads as 0, which maps to the first constant of each enum. An out-of-range
        // ordinal throws ArrayIndexOutOfBoundsException.
        int cornerValue = savedInstanceState.getInt("offerUICorner");
        int frameIntervalValue = savedInstanceState.getInt("offerUIFrameInterval");
        int updateMethodValue = savedInstanceState.getInt("offerUIUpdateMethod");

        OffersCorner restoredCorner = OffersCorner.values()[cornerValue];
        OffersFrameInterval restoredFrameInterval = OffersFrameInterval.values()[frameIntervalValue];
        OffersUpdateMethod restoredUpdateMethod = OffersUpdateMethod.values()[updateMethodValue];

        // Restore to previous state
        corner = restoredCorner;
        frameInterval = restoredFrameInterval;
        updateMethod = restoredUpdateMethod;

        OffersLog.d("OffersGUI", "Restarting UI after state restore");

        // Restarts drawing with the restored corner and interval. An existing controller is torn
        // down first so the bubbles are resized and attached to the new activity's content view.
        if (bubbleViewController == null) {
            startDrawingOverActivity(activity, corner, frameInterval);
        } else {
            // restart UI to ensure bubbles are resized and attached to main
            // content view
            deactivateUiWithListener(new OfferGuiDeactivateListener() {
                public void deactivateUIComplete() {
                    startDrawingOverActivity(activity, corner, frameInterval);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Restart the UI so the bubbles are set up again
        if (bubbleViewController != null) {
            deactivateUiWithListener(new OfferGuiDeactivateListener() {
                public void deactivateUIComplete() {
                    startDrawingOverActivity(activity, corner, frameInterval);
                }
            });
        }
    }

    // #pragma mark - Offer Data Helper Methods
    public int maximumNumberOfOffersToDisplay() {
        int maxDisplayCount = defaultMaxOffers.intValue();
        if (offerConfig != null) {
            maxDisplayCount = offerConfig.getNumberOfOffers().intValue();
        }
        return maxDisplayCount;
    }

    public int numberOfOffersToReleaseFromTheCorner() {
        int releaseCount = defaultReleaseCount.intValue();

        if (offerConfig != null) {
            releaseCount = offerConfig.getNumberOfOffersCornerTap().intValue();
        }

        // Never less than 1
        releaseCount = Math.max(releaseCount, 1);

        return releaseCount;
    }

    public int numberOfOffersToAutoRelease() {
        // Auto-release defaults to 0 without config, so every offer then comes from corner taps.
        int releaseCount = 0;

        if (offerConfig != null) {
            releaseCount = offerConfig.getNumberOfOffersAutoReleased().intValue();
        }

        return releaseCount;
    }

    public boolean releaseOffersInOrder() {
        // Without config, offers are released in any order the session chooses.
        boolean releaseInOrder = false;
        if (offerConfig != null) {
            releaseInOrder = offerConfig.getEnforceOrder().booleanValue();
        }
        return releaseInOrder;
    }

    public int numberOfNewOffersToDisplay() {
        int newOfferCount = remainingNewOffers();
        return newOfferCount;
    }

    public float sizeScaleFactor() {
        float scaleFactor = 1.0f;

        if (offerConfig != null) {
            scaleFactor = offerConfig.getBubbleSizeAdjust().floatValue();
        }
        return scaleFactor;
    }

    public float cornerOffsetScaleFactor() {

        float scaleFactor = 1.0f;
        if (offerConfig != null) {
            scaleFactor = offerConfig.getCornerPositionAdjust().floatValue();
        }
        return scaleFactor;
    }

    // #pragma mark - Interaction Handling
    // Handle to show offers
    public void offerActivated(Intent extra) {

        // Attempt to show an offer
        // Wait a while before determining if any offers should be displayed
        new Handler().postDelayed(new Runnable() {
            public void run() {
                determineOffersToDisplay();

            }
        }, 2000);
    }

    // Handle when an offer has closed
    public void offerClosed(Intent extra) {

        // Attempt to show an offer
        // wait a little before checking if we can show offers
        new Handler().postDelayed(new Runnable() {
            public void run() {
                determineOffersToDisplay();

            }
        }, 500);
    }

    // Handler to release the next offer from the corner
    public void showNextOffer(Intent extra) {
        OffersLog.d("OffersGUI", "showNextOffer");

        // Clear any existing badge notification
        clearBadgeNotification();

        int releaseCount = numberOfOffersToReleaseFromTheCorner();

        boolean canOffersBeReleased = true;
        if (releaseOffersInOrder()) {
            canOffersBeReleased = offersReadyInOrder(releaseCount);
        }

        if (canOffersBeReleased) {
            // reset corner offer visible flag
            cornerOfferVisible = false;

            double releaseDelay = 0;

            // Additional offers release after a slight delay
            releaseCount--;
            if (releaseCount > 0) {
                // Release corner offer with the alternate offers
                releaseDelay = releaseOffers(Integer.valueOf(releaseCount));
                releaseCornerOffer(releaseDelay);
            } else {
                // Release just the corner offer, there are no alternates big
                // enough to release
                releaseCornerOffer(releaseDelay);
            }
        }
    }

    public void showBadgeNotification(Intent extra) {
        String offerId = extra.getStringExtra("offerid");
        updateBadgeNotification(offerId);
        guiSession.addOfferToDisplayedList(offerId);
    }

    // #pragma mark - Offer Display Control
    private double remainingReleaseDelay(double delay) {

        // If the last offer has not been release yet ensure we delay another
        // for the remaining time
        double remainingDelay = 0.0;
        if (releasedOffers.size() > 0) {
            HashMap<String, Object> lastReleasedOffer = releasedOffers.get(releasedOffers.size() - 1);
            if (lastReleasedOffer != null) {
                Date lastReleaseTime = (Date) lastReleasedOffer.get("timestamp");
                double lastReleaseDelay = (Double) lastReleasedOffer.get("delay");
                double delta = (new Date().getTime() - lastReleaseTime.getTime()) / 1000.0;
                if (delta > (lastReleaseDelay + delay)) {
                    // Already passed the last release delay time, can release
                    // an offer with no delay
                    remainingDelay = 0.0;
                } else {
                    // The time remaining until the next offer can be released
                    remainingDelay = (lastReleaseDelay + delay) - delta;
                }
            }
        }

        return remainingDelay;
    }

    // This is the "tick" of the plug-in. It occurs when offer data
    // should be checked as to whether any new offers should
    // be presented to the player.
    private void determineOffersToDisplay() {
        OffersLog.d("OffersGUI", "determineIfAnyOffersShouldBeDisplayed");

        if (bubbleViewController == null) {
            OffersLog.d("OffersGUI",
                    "No view controller setup when trying to determine if any bubbles should be displayed");
            return;
        }
        try {

            // determine if more offers should be released based on the amount
            // of offers which are currently active
            boolean maxOffersReached = (bubbleViewController.numberOfBubblesActive() >= maximumNumberOfOffersToDisplay());
            if (!maxOffersReached) {

                // How many offers have been released yet?
                int offersAlreadyReleasedCount = releasedOffers.size();
                // For AutoRelease of Offers status
                int alternateBubbleReleaseCount = numberOfOffersToAutoRelease()
                        - offersAlreadyReleasedCount;

                if (alternateBubbleReleaseCount > 0) {
                    boolean releaseOffers = true;

                    if (releaseOffersInOrder()) {
                        releaseOffers = offersReadyInOrder(alternateBubbleReleaseCount);
                    }

                    if (releaseOffers) {
                        releaseOffers(Integer.valueOf(alternateBubbleReleaseCount));
                    }

                } else {
                    // Autorelease count already reached, "manually" release
                    // a corner tap bubble with a introduction delay based
                    // on a fixed release rate to the delay remaining from
                    // the last offer
                    boolean releaseOffer = true;

                    if (releaseOffersInOrder()) {
                        releaseOffer = offersReadyInOrder(1);
                    }

                    if (releaseOffer) {
                        // only corner bubble in list, delay release based on
                        // set release delay from last bubble
                        double deltaDelayForCorner = remainingReleaseDelay(5.0);

                        releaseCornerOffer(deltaDelayForCorner);
                    }
                }
            } else {
                OffersLog.d("OffersGUI", "Max number of offers to display reached");
            }
        } catch (Throwable e) {
            OffersLog.e("OffersGUI",
                    "Exception occurred when trying to determine the next offers to show");
            e.printStackTrace();
        }
    }

    /**
     * Spaces out a batch of non-corner bubbles so they do not all appear at once. The first waits
     * 0.25 plus whatever remains of the previous release's delay. Each later one waits a further
     * 0.75. For example, with three offers and nothing pending, the intro delays are 0.25, 1.0 and
     * 1.75, and the method returns 2.5. The caller uses that return value as the corner bubble's
     * delay so the corner bubble follows the batch.
     */
    private double releaseOffers(final Integer offerCount) {
        // Introduction delay relative to last released offer and the correct
        // delay interval so we don't show all the bubbles at once
        double delay = 0.25 + remainingReleaseDelay(0.75);
        for (int i = 0; i < offerCount; i++) {
            releaseNonCornerOffer(delay);

            // The next bubble release should always be at a fixed delay
            // after the last offer has been released
            delay += 0.75;
        }
        return delay;
    }

    // Convenience method to release offer that does not require releasing via
    // corner tap
    private void releaseNonCornerOffer(final double delay) {

        if (canReleaseOffer(false)) {
            showOffer(false, delay);
        }
    }

    // Convenience method to release offer that DOES require releasing via
    // corner tap
    private void releaseCornerOffer(final double delay) {

        if (canReleaseOffer(true)) {
            showOffer(true, delay);
        }
    }

    // Helper method used to determine whether an offer can be released or not
    private boolean canReleaseOffer(boolean isCornerOffer) {
        boolean displayOffer = true;

        boolean maxOffersReached = (bubbleViewController.numberOfBubblesActive() >= maximumNumberOfOffersToDisplay());
        if (!maxOffersReached) {
            boolean haveOfferDataAvailable = hasOffersAvailable();
            if (haveOfferDataAvailable) {
                if (isCornerOffer && cornerOfferVisible) {
                    OffersLog.d("OffersGUI",
                            "Corner offer already visible when trying to release another corner tap offer");
                    displayOffer = false;
                }
            } else {
                OffersLog.d("OffersGUI", "No more offers to display when trying to release");
                displayOffer = false;
            }
        } else {
            OffersLog.d("OffersGUI", "Max number of offers to display reached when trying to release");
            displayOffer = false;
        }

        return displayOffer;
    }

    // Helper method which will attempt to retrieve and initialise a bubble with
    // offer data
    private void showOffer(Boolean releaseFromCorner, double delay) {
        Offer offerDataNext = nextOfferFromList(queuedOfferIds());

        if (offerDataNext != null) {
            // Initialise
            releaseOffer(offerDataNext, delay, releaseFromCorner.booleanValue());

            // Track release time
            Date releaseTimestamp = new Date();

            // Add the offer to the released list
            HashMap<String, Object> releasedOfferDict = new HashMap<String, Object>(3);

            releasedOfferDict.put("offer", offerDataNext);
            releasedOfferDict.put("timestamp", releaseTimestamp);
            releasedOfferDict.put("delay", delay);

            releasedOffers.add(releasedOfferDict);

            if (releaseFromCorner.booleanValue()) {
                // mark corner offer as visible
                cornerOfferVisible = true;
            }
        } else {
            OffersLog.d("OffersGUI", "Offer data available but no offer ready for release");
        }
    }

    // Helper method used to return the ids of all the offers which have
    // been released
    private ArrayList<String> queuedOfferIds() {
        // Ids of every offer released so far. This list is used as an exclusion filter and as the
        // in-order baseline.
        ArrayList<String> queuedOffersList = new ArrayList<String>(releasedOffers.size());

        // iterate through the offers that have been released
        for (HashMap<String, Object> offerDict : releasedOffers) {
            Offer offerData = (Offer) offerDict.get("offer");
            if (offerData != null) {
                queuedOffersList.add(offerData.getId().toString());
            }
        }

        return queuedOffersList;
    }

    private void releaseOffer(Offer offerData, double delay, boolean isCornerOffer) {
        OffersLog.d("OffersGUI", "releaseOffer");

        try {
            // Copies the shared init data so the per-offer keys added below do not leak into
            // bubbleInitData or into later bubbles.
            HashMap<String, Object> initDict = new HashMap<String, Object>(bubbleInitData);

            // The "tapToRelease" key is present only for corner offers. Non-corner bubbles get no
            // such entry at all.
            if (isCornerOffer) {
                initDict.put("tapToRelease", Boolean.valueOf(isCornerOffer));
            }

            initDict.put("introDelayTime", Double.valueOf(delay));
            initDict.put("corner", corner);
            initDict.put("sizeScaleFactor", Float.valueOf(sizeScaleFactor()));
            initDict.put("cornerOffsetScaleFactor", Float.valueOf(cornerOffsetScaleFactor()));
            initDict.put("guiSession", guiSession);
            initDict.put("telemetryHandler", telemetryHandler);

            bubbleViewController.updateBubbleViewForOffer(offerData, initDict);

        } catch (Throwable e) {
            OffersLog.d("OffersGUI", "Error when trying to release the next offer");
            e.printStackTrace();
        }
    }

    // #pragma mark - Badge Notifications
    private void clearBadgeNotification() {
        bubbleViewController.removeBadgeNotification();
    }

    // Update notification with the remaining number of offers to display
    private void updateBadgeNotification(final String offerId) {
        int activeBubbleCount = bubbleViewController.numberOfBubblesActive();

        // How many offers are available for display beyond the maximum number
        // of offers that can be displayed at once?
        int excessOfferCount = maximumNumberOfOffersToDisplay() - activeBubbleCount + 1;

        int availableOffersBeyondMaximum = numberOfNewOffersToDisplay();
        if (availableOffersBeyondMaximum < excessOfferCount) {
            excessOfferCount = availableOffersBeyondMaximum;
        }

        // No badge is shown when nothing is waiting or when the triggering offer was already
        // displayed.
        if ((excessOfferCount > 0) && !hasOfferBeenDisplayed(offerId).booleanValue()) {
            // Display platform badge count
            HashMap<String, Object> updateDict = new HashMap<String, Object>(2);
            updateDict.put("identifier", "update");
            updateDict.put("corner", corner);
            updateDict.put("text", Integer.toString(excessOfferCount));

            bubbleViewController.updateBadgeNotification(updateDict);
        }
    }

    // #pragma mark - GUI session helpers
    private Boolean hasOfferBeenDisplayed(final String offerId) {
        return (guiSession.hasOfferBeenDisplayed(offerId));
    }

    private Integer remainingNewOffers() {
        return (guiSession.remainingNewOffersToDisplay());
    }

    private Offer nextOfferFromList(final ArrayList<String> listToFilter) {
        return (guiSession.nextOfferDataFromListUsingFilter(listToFilter));
    }

    private boolean hasOffersAvailable() {
        return (guiSession.offerDataAvailable());
    }

    /**
     * Checks with the session whether the next offerCount offers, after those already released,
     * are ready in the enforced order.
     */
    private boolean offersReadyInOrder(int offerCount) {
        ArrayList<String> queuedOffers = queuedOfferIds();
        return guiSession.areOffersWithCountReadyInOrder(offerCount, queuedOffers);
    }

    // #pragma mark - Setup Methods
    private void initialiseBubbles() {
        // Apply default values
        setDefaultBubbleData();

        // Load layout from the theme's XML file
        loadBubbleLayout();
    }

    private void setDefaultBubbleData() {
        HashMap<String, Object> bubbleData = new HashMap<String, Object>(26);
        bubbleData.put("image", "bubble_bg.png");
        bubbleData.put("reflection", "bubble_fg.png");
        bubbleData.put("popSprayImage", "pop_particle.png");
        bubbleData.put("popSplashImage", "pop_splash.png");
        bubbleData.put("cornerHighlightImage", "bubble_highlight.png");
        bubbleData.put("reflectionsEnabled", Boolean.TRUE);
        bubbleData.put("size", Float.valueOf(128.0f));
        bubbleData.put("speed", Float.valueOf(30.0f));
        bubbleData.put("rotationRateZ", Float.valueOf(4.0f));
        bubbleData.put("releaseSpeed", Float.valueOf(1000.0f));
        bubbleData.put("releaseAngle", Float.valueOf(45.0f));
        bubbleData.put("iconScale", Float.valueOf(0.65f));
        bubbleData.put("cornerPulseIconEnabled", Boolean.TRUE);
        bubbleData.put("cornerPulseIconTimer", Float.valueOf(5.0f));
        bubbleData.put("cornerPulseIconCount", Integer.valueOf(2));
        bubbleData.put("floatingPopMethod", Integer.valueOf(1));
        bubbleData.put("floatingWobbleXAmplitude", Float.valueOf(10.25f));
        bubbleData.put("floatingWobbleXFrequency", Float.valueOf(2.25f));
        bubbleData.put("floatingWobbleYAmplitude", Float.valueOf(8.75f));
        bubbleData.put("floatingWobbleYFrequency", Float.valueOf(4.75f));
        bubbleData.put("collisionToNodeAmplitude", Float.valueOf(5.0f));
        bubbleData.put("collisionToNodeFrequency", Float.valueOf(50.0f));
        bubbleData.put("floatingSpeedDampen", Float.valueOf(0.9f));
        bubbleData.put("floatingAngleChangeEnabled", Boolean.TRUE);
        bubbleData.put("floatingAngleChange", Float.valueOf(35.0f));
        bubbleData.put("floatingAngleChangeTime", Float.valueOf(1.0f));

        // The defaults set here are kept only until loadBubbleLayout assigns the map read from the
        // theme's XML.
        bubbleInitData = bubbleData;
    }

    /**
     * Tablets read the layout from the "data/layout-large" assets folder instead of "data/layout".
     */
    private void loadBubbleLayout() {
        String fileName = "bubble.xml";
        String assetsRootFilePath = "data/layout";
        Boolean isOnTabletDevice = DeviceUtils.isRunningOnTabletDevice(context);
        if (isOnTabletDevice.booleanValue()) {
            assetsRootFilePath = "data/layout-large"; // Looks in the layout-large assets
        }

        bubbleInitData = loadXmlInitData(fileName, assetsRootFilePath);
    }

    /**
     * Throws IllegalStateException when no theme is active.
     */
    private HashMap<String, Object> loadXmlInitData(final String filePath,
            final String assetsRootDir) {
        final Theme activeBundle = ThemeManager.getInstance().activeTheme();
        if (activeBundle == null) {
            throw new IllegalStateException(
                    "Failed to get active bundle when trying to load offer initialisation data");
        } else {
            HashMap<String, Object> tmp = activeBundle.hashMapWithContentsOfXMLFile(filePath,
                    this.context, assetsRootDir);
            return tmp;
        }
    }

    /**
     * Routes the four local broadcast actions to the owning GUI. The single receiver instance is
     * registered once per action.
     */
    private class OfferReceiver extends BroadcastReceiver {
        private OfferGuiImpl owner;

        private Context context;

        public OfferReceiver(OfferGuiImpl parent, Context ctx) {
            owner = parent;
            context = ctx;

            LocalBroadcastManager.getInstance(context).registerReceiver(this,
                    new IntentFilter("shownextoffer"));

            LocalBroadcastManager.getInstance(context).registerReceiver(this,
                    new IntentFilter("activateoffer"));

            LocalBroadcastManager.getInstance(context).registerReceiver(this,
                    new IntentFilter("closeoffer"));

            LocalBroadcastManager.getInstance(context).registerReceiver(this,
                    new IntentFilter("showbadgenotification"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("shownextoffer")) {
                owner.showNextOffer(intent);
            } else if (action.equals("activateoffer")) {
                owner.offerActivated(intent);
            } else if (action.equals("closeoffer")) {
                owner.offerClosed(intent);
            } else if (action.equals("showbadgenotification")) {
                owner.showBadgeNotification(intent);
            }

        }

        /**
         * Removes every registration of this receiver at once and drops the owner reference. The
         * receiver is not meant to be used afterwards.
         */
        public void unregister() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            owner = null;
        }

    }
}
