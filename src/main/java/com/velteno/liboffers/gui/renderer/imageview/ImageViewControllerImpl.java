/*
 * Hosts the offers scenegraph in a FrameLayout and ticks it either from an UpdateProxy timer or
 * from each draw pass. Both paths reach onTick on the UI thread. onTick advances the frame clock,
 * warns when the gap since the last tick reaches ten expected timesteps, and, unless paused,
 * updates the scenegraph with the current timestep and a scale relative to 1/30 s. Changing the
 * frame interval or the update method stops the proxy, resets the frame clock and restarts the
 * proxy. Subclasses hook into each tick by overriding update.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Date;

public class ImageViewControllerImpl extends FrameLayout implements UpdateProxyDelegate, ViewController {

    private boolean paused;
    private OfferSession.OffersUpdateMethod updateMethod;
    private OfferSession.OffersFrameInterval interval;
    private UpdateProxy updateProxy;
    private Date lastFrameTime;
    private Date currentFrameTime;
    private double timestep;

    public ImageViewControllerImpl(Context context) {
        super(context);
        setClipChildren(false);// todo - is this right for animations, otherwise have to create a new relativelayout
        paused = false;
        setClickable(true);
        // A layout skips onDraw unless told otherwise, and onDraw ticks the draw-linked updates.
        setWillNotDraw(false);

        // Both setters run before updateProxy exists, so their restart calls only advance the
        // frame clock; together with the call below, this leaves lastFrameTime and
        // currentFrameTime both set before any tick reads them.
        setFrameInterval(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OfferSession.OffersUpdateMethod.TIMER);
        advanceFrameClock();
        // The proxy starts its timer at once, using the method and interval settled above.
        updateProxy = new UpdateProxy(this, updateMethod, interval);
    }

    public void cleanup() {
        // After this, stopUpdates and restartUpdates skip the proxy because the field is null.
        updateProxy.shutdown();
        updateProxy = null;
    }

    @Override
    public void setPaused(boolean shouldPause) {
        paused = shouldPause;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public OfferSession.OffersFrameInterval frameInterval() {
        return interval;
    }

    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval) {
        // Draw-linked updates happen once per draw, so the interval is forced to LOW whatever the
        // caller asked for.
        if (updateMethod == OfferSession.OffersUpdateMethod.LINKED_TO_DRAW) {
            frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d("OffersImageViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if (frameInterval != interval) {
            interval = frameInterval;
            // Seconds per tick: a value of 2 gives 1/(60/2) = 1/30, about 0.0333 s, and a value of
            // 1 gives 1/60 s.
            timestep = 1.0 / (60.0 / interval.getValue());

            stopUpdates();
            // Restart so that the new frame interval takes effect
            restartUpdates();
        }
    }

    @Override
    public OfferSession.OffersUpdateMethod updateMethod() {
        return updateMethod;
    }

    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod updateMethod) {
        // On older (pre-Android 3) versions, we only support the linked to draw update method
        if (!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
            updateMethod = OfferSession.OffersUpdateMethod.LINKED_TO_DRAW;
            OffersLog.d("OffersImageViewController", "Limiting the update method to be linked to the draw phase due to an older version of Android being detected");
        }

        if (updateMethod != this.updateMethod) {
            // Stopping happens while the proxy still holds the old method, so it tears down what
            // that method started; the proxy then receives the new method before it is restarted.
            stopUpdates();
            if (updateProxy != null) {
                updateProxy.setUpdateMethod(updateMethod);
            }
            restartUpdates();

            this.updateMethod = updateMethod;
        }
    }

    void restartUpdates() {
        // Resetting the clock here means the pause between stop and restart is not measured as a
        // slow update by checkTimestep.
        advanceFrameClock();

        if (updateProxy != null) {
            updateProxy.startUpdating(interval);
        }
    }

    void stopUpdates() {
        if (updateProxy != null) {
            updateProxy.stopUpdating();
        }
    }

    void advanceFrameClock() {
        // Shifts the window so that checkTimestep measures the gap between the two most recent
        // calls.
        lastFrameTime = currentFrameTime;
        currentFrameTime = new Date();
    }

    void checkTimestep() {
        // If the time between updates is longer than usual (beyond a certain threshold), we will warn.
        // This will indicate that something somewhere in our update loop is taking a lot of
        // time or holding up the main update thread.
        double updateTimestep = (currentFrameTime.getTime() - lastFrameTime.getTime()) / 1000.0;
        double expectedTimestep = 1.0 / (60.0 / interval.getValue()); // This caters for the different values in OffersFrameInterval
        // With a value of 2, the expected step is 0.0333 s and the warning fires for gaps of 0.333
        // s or more.
        double threshold = 10*expectedTimestep; // 10 times the expected timestep

        if (updateTimestep >= threshold) {
            OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. [Timestep = " + updateTimestep + ", Expected = " + expectedTimestep + ", Threshold = " + threshold + ", FrameInterval = " + interval + "]");
        }
    }

    double getTimestep() {
        return timestep;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each tick here is tied to one draw, and the invalidate call below requests the next
        // draw, so ticks keep coming while the view is drawn.
        if (updateMethod() == OfferSession.OffersUpdateMethod.LINKED_TO_DRAW) {
            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
                // On API 11 and later, the tick is posted to run after this draw instead of inside
                // it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onTick();
                    }
                });
            } else {
                onTick();
            }
        }

        super.onDraw(canvas);
        invalidate();
    }

    @Override
    public void doUpdate() {
        // Runs on the proxy's timer thread; post moves the tick onto the UI thread, where the
        // draw-linked path also runs it.
        post(new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        });
    }

    void onTick() {
        advanceFrameClock();
        // The gap check runs whether or not the view is paused.
        checkTimestep();

        if (!isPaused()) {
            updateScenegraph();
        }
    }

    void updateScenegraph() {
        double timestep = getTimestep();
        // A value of 2 gives timestep 0.0333 and scale 1.0, and a value of 1 gives 0.0167 and
        // scale 0.5.
        double scale = timestep / 0.0333333333; // The timestep scale factor is the ratio between the timestep and the nominal timestep (1/30)
        try {
            Scenegraph.getInstance().update(timestep, scale);
        } catch (Throwable e) {
            OffersLog.e("OffersImageViewController", "Failed to update scenegraph");
            e.printStackTrace();
        }
        update(timestep, scale);
    }

    /**
     * Empty hook called after each unpaused scenegraph update, receiving the same timestep and
     * scale; subclasses override it for per-tick work.
     */
    protected void update(double timestep, double scale) {
    }
}
