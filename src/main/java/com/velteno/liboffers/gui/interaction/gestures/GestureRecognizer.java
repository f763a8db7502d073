package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;

/**
 * A recognised gesture and where, in view pixels, it ended.
 */
public abstract class GestureRecognizer {

    private final PointF location;

    protected GestureRecognizer(float x, float y) {
        location = new PointF(x, y);
    }

    /**
     * Returns the same PointF every time, so changing it changes the gesture.
     */
    public PointF location() {
        return location;
    }
}
