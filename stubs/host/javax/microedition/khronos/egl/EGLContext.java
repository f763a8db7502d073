/*
 * Stand-in for javax.microedition.khronos.egl.EGLContext on the Robolectric host (see EGL10):
 * getEGL() returns the plain Java EGL10 below. Its one config is RGBA8888 with a 16-bit depth
 * buffer and OpenGL ES 2.0; its context is always current.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new HostEGL();

    /**
     * Unlike the platform's getEGL, which gives the device's EGL, this gives one Java object whose
     * calls draw nothing.
     */
    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class HostEGL implements EGL10 {

        private static final int EGL_RED_SIZE = 0x3024;
        private static final int EGL_GREEN_SIZE = 0x3023;
        private static final int EGL_BLUE_SIZE = 0x3022;
        private static final int EGL_ALPHA_SIZE = 0x3021;
        private static final int EGL_DEPTH_SIZE = 0x3025;
        private static final int EGL_RENDERABLE_TYPE = 0x3040;
        private static final int EGL_OPENGL_ES2_BIT = 4;

        private final EGLDisplay display = new EGLDisplay() {};
        private final EGLConfig config = new EGLConfig() {};
        private final EGLSurface surface = new EGLSurface() {};
        private final EGLContext context = new EGLContext() {
            @Override
            public GL getGL() {
                return null;
            }
        };

        /**
         * attribList is ignored: real EGL returns only the configs that match it, while here every
         * request gets the one config.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
            return eglGetConfigs(display, configs, configSize, numConfig);
        }

        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
            if (configs != null && configSize > 0) {
                configs[0] = config;
            }
            if (numConfig != null) {
                numConfig[0] = 1;
            }
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            switch (attribute) {
                case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: value[0] = 8; break;
                case EGL_DEPTH_SIZE: value[0] = 16; break;
                case EGL_RENDERABLE_TYPE: value[0] = EGL_OPENGL_ES2_BIT; break;
                default: value[0] = 0; break;
            }
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return true; }
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return context; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) { return surface; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) { return surface; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) { return surface; }
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
        public EGLContext eglGetCurrentContext() { return context; }
        public EGLDisplay eglGetCurrentDisplay() { return display; }
        public EGLSurface eglGetCurrentSurface(int readdraw) { return surface; }
        public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
        /**
         * Always EGL_SUCCESS, unlike real EGL, which reports the error of the last call.
         */
        public int eglGetError() { return EGL_SUCCESS; }

        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            if (majorMinor != null && majorMinor.length >= 2) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { value[0] = 0; return true; }
        public String eglQueryString(EGLDisplay display, int name) { return "host"; }
        /**
         * Every attribute reads 0 here, width and height included, where real EGL reports the
         * surface's values.
         */
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { value[0] = 0; return true; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
        public boolean eglTerminate(EGLDisplay display) { return true; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    }
}
