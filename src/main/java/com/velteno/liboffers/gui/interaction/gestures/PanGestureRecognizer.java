package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A drag from where it started to where it is now; translation is the last step's movement.
 */
public class PanGestureRecognizer extends GestureRecognizer {

    private final PointF translation;

    /**
     * start is not kept. GestureDetector's distances cover only the step since the last scroll, so
     * moving from x 100 to 110 gives distanceX -10 and translation.x +10.
     */
    public PanGestureRecognizer(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        super(current.getX(), current.getY());
        // GestureDetector reports distances from the new point back to the old one.
        translation = new PointF(-distanceX, -distanceY);
    }

    public PointF translation() {
        return translation;
    }
}
