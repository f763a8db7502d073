package com.velteno.liboffers.gui.misc;

/**
 * Called by the UpdateProxy on every tick, off the UI thread.
 */
public interface UpdateProxyDelegate {

    /**
     * Runs off the UI thread, so view changes must be posted to the UI thread.
     */
    void doUpdate();
}
