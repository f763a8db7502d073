/*
 * Relays GLSurfaceView's callbacks to an OpenGLViewDelegate. Each frame runs doUIUpdate before
 * doUIDraw, so the drawing shows the state that was just updated.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread's renderer: each frame updates and then draws through the delegate. Without a
 * delegate, after cleanup, frames do nothing.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {

    /**
     * The field is volatile so that a delegate set or cleared from another thread is seen by the
     * GL thread on its next callback.
     */
    private volatile OpenGLViewDelegate delegate;

    public OpenGLRenderer(OpenGLViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(OpenGLViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The delegate is read once into a local, so a setDelegate(null) between the check and the
        // call cannot cause a NullPointerException.
        OpenGLViewDelegate current = delegate;
        if (current != null) {
            current.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OpenGLViewDelegate current = delegate;
        if (current != null) {
            current.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        OpenGLViewDelegate current = delegate;
        if (current != null) {
            current.doUIUpdate();
            current.doUIDraw();
        }
    }
}
