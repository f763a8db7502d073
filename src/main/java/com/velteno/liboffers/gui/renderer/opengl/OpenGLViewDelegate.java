package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the OpenGL view and its renderer ask of their controller, on the GL thread.
 */
public interface OpenGLViewDelegate {

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    /**
     * The renderer calls doUIUpdate and then doUIDraw once per frame, in that order.
     */
    void doUIUpdate();

    void doUIDraw();

    void openGLViewDrawInRect(OpenGLView view, Rect rect);
}
