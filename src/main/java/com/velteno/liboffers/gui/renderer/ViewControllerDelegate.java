package com.velteno.liboffers.gui.renderer;

/**
 * The owner of a view controller, told when the controller has finished cleaning up and may be
 * removed.
 */
public interface ViewControllerDelegate {

    /**
     * Called once cleanup has finished; only then should the view be removed.
     */
    void onViewControllerCleanupComplete();

    void removeView();
}
