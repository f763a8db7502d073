/*
 * Queries the OpenGL ES extension string once, logs each entry and records whether
 * GL_EXT_debug_marker is present, in static state shared by every caller. cacheOpenGLESExtensions
 * needs a current GL context on the calling thread, which OpenGLView.setupView checks before
 * calling it.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

public class OpenGLExtensions {
    private static boolean extensionsCached = false;
    private static boolean debugMarkerSupported = false;

    public static void cacheOpenGLESExtensions() {
        if (!extensionsCached) {
            String extensionsString = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if (extensionsString != null) {
                String[] extensions = extensionsString.split(" ");
                OffersLog.d("Offers", "Caching OpenGL extensions");

                for (String extension: extensions) {
                    OffersLog.d("Offers", "OpenGL extension: " + extension);

                    if (extension.equals("GL_EXT_debug_marker")) {
                        debugMarkerSupported = true;
                    }

                }

                // Set only after a non-null string was read, so a call made before any context
                // exists is simply retried on the next call.
                extensionsCached = true;
            }
        }
    }

    public static void pushGroupMarker(String label) {
    }


    public static void popGroupMarker() {
    }
}
