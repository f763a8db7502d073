/*
 * Contract for a view that drives the offers update loop: pausing, a frame interval setting the
 * update rate, and whether updates come from a timer or from drawing.
 */
package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession;

public interface ViewController {

    public void setPaused(boolean paused);
    public boolean isPaused();

    public OfferSession.OffersFrameInterval frameInterval();
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval);
    public OfferSession.OffersUpdateMethod updateMethod();
    public void setUpdateMethod(OfferSession.OffersUpdateMethod updateMethod);

}
