/*
 * Hosts an OpenGLView in a FrameLayout, serves as its draw delegate and receives UpdateProxy
 * callbacks that drive updating and rendering. The view class is instantiated by reflection with
 * this controller as delegate. The frame interval and update method then configure the proxy and
 * the view's render mode. doUIUpdate timestamps each tick, warns when ticks run long and calls
 * update unless paused. doUIDraw renders through the view's display, and doUpdate asks the surface
 * to render. Touch events go to the view, and surface size changes re-run its setupView.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLViewController extends FrameLayout implements UpdateProxyDelegate, ViewController, OpenGLViewDelegate {

    private OpenGLView glView;
    private UpdateProxy updateProxy;
    private OffersFrameInterval interval;
    private OffersUpdateMethod currentUpdateMethod;
    private boolean paused;
    private double framePeriod;
    private Date previousUpdateTime;
    private Date currentUpdateTime;

    protected OpenGLViewController(Context context, Class<?> viewClass) {
        super(context);

        if (viewClass == null) {
            throw new IllegalArgumentException("Invalid view class specified for OpenGLViewController");
        }

        OpenGLView glView = null;

        try {
            // getConstructor finds only public constructors, so viewClass must declare a public
            // (Context, OpenGLViewDelegate) constructor; OpenGLView's own is protected. Any
            // failure, including a class that is not an OpenGLView, surfaces as
            // IllegalStateException.
            Constructor<?> ctor = viewClass.getConstructor(Context.class, OpenGLViewDelegate.class);

            glView = (OpenGLView)ctor.newInstance(context, this);
            addView(glView);
            setOpenGLView(glView);
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new IllegalStateException("Failed to create OpenGL view");
        }

        // These run before updateProxy exists, so their stop and restart calls only reset
        // timestamps, and the proxy receives the chosen method and interval when it is
        // constructed. Each restart stamps currentUpdateTime, so previousUpdateTime is already set
        // before checkUpdateTiming first reads it.
        setFrameInterval(OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OffersUpdateMethod.TIMER);
        paused = false;
        updateProxy = new UpdateProxy(this, currentUpdateMethod, interval);

        // make sure this view can receive input events
        setClickable(true);

        markUpdateStart();
    }

    protected void doCleanup() {
        shutdown();
    }

    /**
     * Afterwards restartUpdates and stopUpdates skip the proxy, because both check it for null.
     */
    public void shutdown() {
        glView.setDelegate(null);

        updateProxy.shutdown();
        updateProxy = null;
    }

    public OpenGLView getOpenGLView() {
        return glView;
    }

    public void setOpenGLView(OpenGLView glView) {
        this.glView = glView;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Under TIMER the view renders only when dirty, so this request is what produces a frame.
     */
    public void doUpdate() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    /**
     * Timestamps are taken even while paused, so resuming does not report the paused gap as one
     * long tick.
     */
    public void doUIUpdate() {
        markUpdateStart();
        checkUpdateTiming();

        if (!paused) {
            OffersLog.d("OffersOpenGLViewController", "Update start", false);
            update();
            OffersLog.d("OffersOpenGLViewController", "Update end", false);
        }
    }

    /**
     * Draws even while paused, so the last state stays on screen.
     */
    public void doUIDraw() {
        OffersLog.d("OffersOpenGLViewController", "Render start", false);
        render();
        OffersLog.d("OffersOpenGLViewController", "Render end", false);
    }

    public void update() {
    }


    /**
     * display calls the view's delegate, which is this controller unless setDelegate replaced it,
     * so openGLViewDrawInRect below runs for each frame.
     */
    public void render() {
        glView.display();
    }

    public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
    }

    public OffersFrameInterval frameInterval() {
        return interval;
    }

    /**
     * The interval is forced to LOW while the method is LINKED_TO_DRAW. On a change, framePeriod
     * becomes getValue() / 60 seconds; a value of 2 gives 1/30, about 0.033 s. Updates are then
     * stopped and restarted so the proxy adopts the new interval.
     */
    public void setFrameInterval(OffersFrameInterval interval) {

        if (currentUpdateMethod == OffersUpdateMethod.LINKED_TO_DRAW) {
            interval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d("OffersOpenGLViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if (interval != this.interval) {
            this.interval = interval;
            framePeriod = 1.0 / (60.0 / this.interval.getValue());

            stopUpdates();
            restartUpdates();
        }
    }

    public OffersUpdateMethod updateMethod() {
        return currentUpdateMethod;
    }

    /**
     * Stops updates, switches the proxy's method and restarts before recording
     * currentUpdateMethod. The render mode is set on every call, even without a change: TIMER
     * renders only on request, and any other method renders continuously.
     */
    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        if (currentUpdateMethod != updateMethod) {
            stopUpdates();

            if (updateProxy != null) {
                updateProxy.setUpdateMethod(updateMethod);
            }

            restartUpdates();

            currentUpdateMethod = updateMethod;
        }

        if (currentUpdateMethod == OffersUpdateMethod.TIMER) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    void restartUpdates() {
        markUpdateStart();

        if (updateProxy != null) {
            updateProxy.startUpdating(interval);
        }
    }

    void stopUpdates() {
        if (updateProxy != null) {
            updateProxy.stopUpdating();
        }
    }

    void markUpdateStart() {
        previousUpdateTime = currentUpdateTime;
        currentUpdateTime = new Date();
    }

    /**
     * Compares the latest tick gap with ten frame periods. With a getValue() of 2, expected is
     * about 0.033 s, so a gap of about 0.333 s or more logs a warning. markUpdateStart must have
     * run at least twice before this call.
     */
    void checkUpdateTiming() {
        double timestep =  (currentUpdateTime.getTime() - previousUpdateTime.getTime()) / 1000.0;
        double expected = 1.0 / (60.0 / interval.getValue());
        double threshold = 10.0 * expected;

        if (timestep >= threshold) {
            OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. [Timestep = " + timestep + ", Expected = " + expected + ", Threshold = " + threshold + ", FrameInterval = " + interval + "]");
        }
    }

    /**
     * Returns the nominal period set in setFrameInterval, not a measured time.
     */
    public double timeSinceLastUpdate() {
        return framePeriod;
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        // OpenGLView's base implementation returns false, so child views keep receiving their
        // events.
        boolean result = getOpenGLView().onInterceptTouchEvent(ev);
        OffersLog.d("OffersOpenGLViewController", "onInterceptTouchEvent returning " + result);

        return result;
    }

    @Override
    public boolean onTouchEvent (MotionEvent ev) {
        boolean result = getOpenGLView().onTouchEvent(ev);
        OffersLog.d("OffersOpenGLViewController", "onTouchEvent returning "+ result);

        return result;
    }

    /**
     * Bounds always start at the origin; setupView needs a current EGL context on the calling
     * thread.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OffersLog.d("OffersOpenGLViewController", "onSurfaceChanged - " + width + ", " + height);
        Rect bounds = new Rect(0, 0, width, height);
        getOpenGLView().setupView(bounds);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OffersLog.d("OffersOpenGLViewController", "onSurfaceCreated");
    }
}
