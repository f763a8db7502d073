package com.velteno.liboffers.gui.interaction.gestures;

/**
 * Implemented by scene nodes that react to recognised gestures.
 */
public interface GestureEvents {

    /**
     * Gets the recogniser itself; its concrete class tells which gesture was recognised.
     */
    void gestureRecognized(GestureRecognizer gesture);
}
