/*
 * Records a single tap at the event's x and y, in view pixels, for GestureEvents handlers to read
 * through location().
 */
package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

/**
 * A single tap.
 */
public class TapGestureRecognizer extends GestureRecognizer {

    public TapGestureRecognizer(MotionEvent event) {
        super(event.getX(), event.getY());
    }
}
