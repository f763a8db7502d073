/*
 * Forwards the local broadcasts sent under OFFER_RELEASED and OFFER_REMOVED to one
 * BubbleViewController. The constructor registers the receiver with the context's
 * LocalBroadcastManager, once per action, so it receives broadcasts as soon as it exists.
 * unregister drops both registrations at once and should be called when the controller is cleaned
 * up, or broadcasts keep reaching it.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Passes the bubbles' released and removed broadcasts on to their view controller, until
 * unregistered.
 */
public class BubbleViewControllerBroadcastReceiver extends BroadcastReceiver {

    private final BubbleViewController controller;
    private final Context context;

    public BubbleViewControllerBroadcastReceiver(BubbleViewController controller, Context context) {
        this.controller = controller;
        this.context = context;
        // There are two separate filters, one per action, and each broadcast that matches either
        // of them reaches onReceive.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(BubbleViewController.OFFER_RELEASED));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(BubbleViewController.OFFER_REMOVED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two registered actions arrive here, and any other action falls through and is
        // ignored.
        if (BubbleViewController.OFFER_RELEASED.equals(intent.getAction())) {
            controller.offerReleased(intent);
        } else if (BubbleViewController.OFFER_REMOVED.equals(intent.getAction())) {
            controller.offerRemoved(intent);
        }
    }

    public void unregister() {
        // A single unregisterReceiver call removes every filter registered for this receiver, both
        // actions alike.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
