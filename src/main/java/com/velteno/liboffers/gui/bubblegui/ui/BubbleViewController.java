package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

/**
 * Controls the view of offer bubbles for the offers GUI.
 */
public interface BubbleViewController {

    /** Local broadcast of a bubble node when its offer has been released from the corner. */
    String OFFER_RELEASED = "offerreleased";

    /** Local broadcast of a bubble node when it has left the scene. */
    String OFFER_REMOVED = "offerremoved";

    void parseProperties(HashMap<String, Object> properties);

    void cleanup();

    /**
     * Gets the OFFER_RELEASED intent as BubbleViewControllerBroadcastReceiver passes it on.
     */
    void offerReleased(Intent offerReleasedIntent);

    /**
     * Gets the OFFER_REMOVED intent, passed on the same way.
     */
    void offerRemoved(Intent offerRemovedIntent);

    int numberOfBubblesActive();

    void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> initialisationData);

    void setBackgroundLayerEnabled(boolean enabled);

    boolean backgroundLayerEnabled();

    void updateBadgeNotification(HashMap<String, Object> initialisationData);

    void removeBadgeNotification();

    void setVisibility(int visibility);

    int getVisibility();
}
