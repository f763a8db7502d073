/*
 * Drives periodic callbacks into an UpdateProxyDelegate. With the TIMER method, a java.util.Timer
 * thread calls update once per frame interval, and update forwards to the delegate's doUpdate; any
 * other method starts nothing here. The constructor starts updating immediately. stopUpdating
 * chooses what to tear down from the current method field, so a method change should come after
 * updates are stopped.
 */
package com.velteno.liboffers.gui.misc;

import com.velteno.liboffers.OfferSession;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateProxy {
    private UpdateProxyDelegate delegate;
    private OfferSession.OffersUpdateMethod method;
    private Timer timer = null;
    private Thread thread = null;

    public UpdateProxy(UpdateProxyDelegate delegate, OfferSession.OffersUpdateMethod method, OfferSession.OffersFrameInterval interval) {
        this.delegate = delegate;
        this.method = method;
        startUpdating(interval);
    }

    public void shutdown() {
        stopUpdating();
    }

    void scheduleTimer(OfferSession.OffersFrameInterval interval) {
        // A value of 1 gives a 1/60 s period and a value of 2 gives 2/60 s, which the long cast
        // below truncates to 33 ms.
        double targetIntervalSec = (1.0 / 60.0) * interval.getValue();
        timer = new Timer("offersgui");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };
        // Fixed-delay scheduling that starts at once; run executes on the timer's own thread, not
        // the UI thread.
        timer.schedule(task, 0, (long) (targetIntervalSec * 1000));
    }

    public void destroyStandardTimer() {
        // Cancelling ends the timer thread, and clearing the field lets startUpdating see that no
        // timer is running.
        timer.cancel();
        timer = null;
    }

    public void createThread(final OfferSession.OffersFrameInterval frameInterval) {
        // thread not used
    }

    public void destroyThread() {
    }

    public void startUpdating(OfferSession.OffersFrameInterval frameInterval) {
        /* Begin the timer for updating the scenegraph */
        if (timer != null || thread != null) {
            // With an unchanged TIMER method, a repeated call replaces the running timer rather
            // than adding a second one.
            stopUpdating();
        }
        switch (method) {
            case TIMER:
                scheduleTimer(frameInterval);
                break;

            default:
                break;
        }
    }

    public void stopUpdating() {
        switch (method) {
            case TIMER:
                destroyStandardTimer();
                break;

            default:
                break;
        }
    }

    public void update() {
        delegate.doUpdate();
    }

    public void threadUpdate() {
       // threads are not used
    }

    public OfferSession.OffersUpdateMethod updateMethod() {
        return method;
    }

    public void setUpdateMethod(OfferSession.OffersUpdateMethod method) {
        this.method = method;
    }
}
