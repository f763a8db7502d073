package com.velteno.liboffers.gui.interaction;

import android.view.MotionEvent;
import android.view.View;

/**
 * Implemented by scene nodes that follow the raw touches of the view they are in.
 */
public interface TouchEvents {

    /**
     * Each call gets the raw event and the view it arrived on. Its coordinates are in that view's
     * pixels.
     */
    void touchesBegan(MotionEvent event, View view);

    void touchesMoved(MotionEvent event, View view);

    void touchesEnded(MotionEvent event, View view);

    void touchesCancelled(MotionEvent event, View view);
}
