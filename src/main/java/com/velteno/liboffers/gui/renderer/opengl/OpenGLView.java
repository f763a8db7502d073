/*
 * Wraps a GLSurfaceView with a translucent, on-top ES 2.0 surface whose clear colour eases toward
 * a target colour and whose drawing is handed to a delegate. setupView runs once the surface size
 * is known and sets the viewport, additive alpha blending and the clear colour. Each step,
 * updateWithTimestep moves the current colour toward the target and sets the dirty flag from the
 * result. display then reapplies the clear colour while that flag is set, before calling the
 * delegate's openGLViewDrawInRect with the stored bounds.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class OpenGLView extends GLSurfaceView {

    protected boolean backgroundLayerActive;
    protected boolean backgroundLayerEnabled;
    private OpenGLViewDelegate delegate = null;
    private OpenGLContextFactory contextFactory;
    private Rect bounds;
    private PointF halfSize;
    private int targetBackgroundColour = Color.TRANSPARENT;
    /**
     * Colour actually applied to GL; starts transparent and is moved toward targetBackgroundColour
     * by interpolateBackgroundColour.
     */
    private int currentBackgroundColour = Color.TRANSPARENT;
    /**
     * Set while the clear colour needs reapplying; display reads it and updateWithTimestep
     * overwrites it each step.
     */
    private boolean backgroundColourDirty = false;

    // EGL contexts
    private EGLContext mainContext;
    private EGLContext offscreenContext;
    private EGLContext renderThreadContext;

    private OpenGLRenderer renderer;

    IntBuffer pixelBufferA =  IntBuffer.allocate(1);
    IntBuffer pixelBufferB =  IntBuffer.allocate(1);
    IntBuffer pixelBufferC =  IntBuffer.allocate(1);
    IntBuffer pixelBufferD =  IntBuffer.allocate(1);

    protected OpenGLView(Context context, OpenGLViewDelegate delegate) {
        super(context);

        // A null delegate is rejected here, though setDelegate can clear it later, which display
        // allows for.
        if (delegate == null) {
            throw new IllegalArgumentException("Offers Error: Invalid delegate specified for the OpenGL view");
        }

        backgroundLayerEnabled = true;
        this.delegate = delegate;
        this.contextFactory = new OpenGLContextFactory();

        setEGLContextFactory(contextFactory);
        setEGLContextClientVersion(2);
        // RGBA at 8 bits each with a 16-bit depth buffer and no stencil; the alpha channel and the
        // translucent holder format let a transparent clear colour show what lies beneath.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Puts the surface above the window so sibling views do not hide it.
        setZOrderOnTop(true);

        renderer = new OpenGLRenderer(delegate);
        setRenderer(renderer);
    }

    /**
     * Drops the view's references to the contexts, renderer and factory, and clears the renderer's
     * delegate first while the reference still exists.
     */
    public void cleanup() {
        OffersLog.d("OffersOpenGLView", "cleanup");

        offscreenContext = null;
        mainContext = null;

        renderer.setDelegate(null);
        renderer = null;

        contextFactory = null;
    }

    public void setTargetBackgroundColour(int colour) {
        targetBackgroundColour = colour;

        // With the background layer disabled the flag is left unchanged, and updateWithTimestep
        // stops interpolating until the layer is enabled again.
        if (backgroundLayerEnabled) {
            backgroundColourDirty = true;
        }
    }

    public int targetBackgroundColour() {
        return targetBackgroundColour;
    }

    public void setBackgroundLayerEnabled(boolean enabled) {
        backgroundLayerEnabled = enabled;
    }

    public boolean isBackgroundLayerEnabled() {
        return backgroundLayerEnabled;
    }

    public boolean isBackgroundLayerActive() {
        return backgroundLayerActive;
    }

    public void setBackgroundLayerActive(boolean active) {
        backgroundLayerActive = active;
    }

    public boolean hasBackgroundColourChanged() {
        return backgroundColourDirty;
    }

    public void setBackgroundColourChanged(boolean changed) {
        backgroundColourDirty = changed;
    }

    public void setDelegate(OpenGLViewDelegate delegate) {
        this.delegate = delegate;
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Must be called with a current EGL context on the calling thread, otherwise it throws;
     * OpenGLViewController.onSurfaceChanged calls it with the new surface size.
     */
    public void setupView(Rect bounds) {
        // retrieve the rendering thread's EGL context
        renderThreadContext = currentEglContext();

        if (renderThreadContext.equals(EGL10.EGL_NO_CONTEXT)) {
            throw new IllegalStateException("Render thread OpenGL context is invalid");
        }

        this.bounds = bounds;

        int width = this.bounds.width();
        int height = this.bounds.height();

        // Centre of the bounds; for example an 800x600 surface gives (400, 300).
        halfSize = new PointF(width * 0.5f, height * 0.5f);

        OffersLog.d("OffersOpenGLView", "Setting viewport size ("  + 0 + "," + 0 + "," + width + "," + height);
        GLES20.glViewport(0, 0, width, height);

        // Source weighted by its alpha and added onto the destination, so later draws brighten
        // what is already there instead of replacing it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Uses currentBackgroundColour rather than the target, so a recreated surface continues
        // from the colour reached so far.
        applyBackgroundColour();

        OpenGLExtensions.cacheOpenGLESExtensions();
    }

    public void updateWithTimestep(double timestep, double nominalTimestepFactor) {
        if (backgroundLayerEnabled) {
            backgroundColourDirty =  interpolateBackgroundColour(timestep, nominalTimestepFactor);
        }
    }

    /**
     * Moves each channel a fixed fraction of its remaining distance, 0.2 times
     * nominalTimestepFactor. With factor 1, current alpha 0 and target alpha 255, the new alpha is
     * 0.2, stored as (int)(0.2 * 255) = 51. Returns true only when some channel differed from the
     * target.
     */
    private boolean interpolateBackgroundColour(double timestep, double nominalTimestepFactor) {
        boolean updateColour = false;

        float targetColourR = (float)Color.red(targetBackgroundColour) / 255f;
        float targetColourG = (float)Color.green(targetBackgroundColour) / 255f;
        float targetColourB = (float)Color.blue(targetBackgroundColour) / 255f;
        float targetColourA = (float)Color.alpha(targetBackgroundColour) / 255f;

        float currentColourR = (float)Color.red(currentBackgroundColour) / 255f;
        float currentColourG = (float)Color.green(currentBackgroundColour) / 255f;
        float currentColourB = (float)Color.blue(currentBackgroundColour) / 255f;
        float currentColourA = (float)Color.alpha(currentBackgroundColour) / 255f;

        float colourDiffR = (targetColourR - currentColourR);
        float colourDiffG = (targetColourG - currentColourG);
        float colourDiffB = (targetColourB - currentColourB);
        float colourDiffA = (targetColourA - currentColourA);

        // 0.001 is below one 8-bit step (1/255, about 0.0039), so a channel that differs by any
        // amount triggers a step.
        if (Math.abs(colourDiffA) > 0.001f ||  Math.abs(colourDiffR) > 0.001f || Math.abs(colourDiffG) > 0.001f || Math.abs(colourDiffB) > 0.001f) {
            updateColour = true;

            float transitionRate = 0.2f * (float)nominalTimestepFactor;

            float r = currentColourR + (colourDiffR * transitionRate);
            float g = currentColourG + (colourDiffG * transitionRate);
            float b = currentColourB + (colourDiffB * transitionRate);
            float a = currentColourA + (colourDiffA * transitionRate);

            currentBackgroundColour = Color.argb((int)(a * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
        }

        return updateColour;
    }

    /**
     * Reapplies the clear colour only after an update flagged a change; the delegate call is
     * skipped once setDelegate(null) has cleared it.
     */
    public void display() {
        if (backgroundLayerEnabled && backgroundColourDirty) {
            this.applyBackgroundColour();
        }

        if (delegate != null) {
            delegate.openGLViewDrawInRect(this, bounds);
        }
    }

    void applyBackgroundColour() {
        float r = (float)Color.red(currentBackgroundColour) / 255f;
        float g = (float)Color.green(currentBackgroundColour) / 255f;
        float b = (float)Color.blue(currentBackgroundColour) / 255f;
        float a = (float)Color.alpha(currentBackgroundColour) / 255f;

        GLES20.glClearColor(r,g,b,a);
    }

    public boolean bindContext() {
        return true;
    }

    public boolean unbindContext() {
        return true;
    }

    /**
     * Returns the context current on the calling thread, or EGL_NO_CONTEXT when none is bound.
     */
    private EGLContext currentEglContext() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        return egl.eglGetCurrentContext();
    }
}
