/*
 * Supplies GLSurfaceView with contexts that request OpenGL ES 2.0, and destroys them. When
 * destruction fails it logs the EGL error code instead of throwing.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import com.velteno.liboffers.utils.OffersLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the OpenGL ES 2.0 contexts of the offers view.
 */
public class OpenGLContextFactory implements GLSurfaceView.EGLContextFactory {

    /**
     * This is the attribute key for the client API version, which EGL10 has no constant for.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // The attributes are key/value pairs ended by EGL_NONE. Asking for client version 2 is
        // what lets GLES20 calls work in this context.
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT means the new context shares no objects with any other context.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        if (!egl.eglDestroyContext(display, context)) {
            OffersLog.e("OffersOpenGLContextFactory", "eglDestroyContext failed: " + egl.eglGetError());
        }
    }
}
