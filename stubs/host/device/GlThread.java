/*
 * Robolectric host stand-in for GLSurfaceView's render thread, which needs a GPU: it does what
 * that thread does for every GL surface shown in the window, libGDX's and the offers library's
 * alike (the surface is created, then given the screen's size, then frames are drawn one after
 * another, each after the tasks queued to that surface), on the main thread, running the main
 * looper between frames. Frames are paced at 60 a second, of real time and of the device's clock,
 * which libGDX reads. GL is a GL10 that answers every call with nothing, as the GL calls of the
 * game go through AndroidGL20.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GlThread {

    /**
     * Every call answers false, zero or null, so a renderer asking this GL for a string gets null
     * where a device's driver gives text.
     */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
            });

    private static final long FRAME_NANOS = 1000000000L / 60;

    private final View window;
    private final int width;
    private final int height;
    private final EGLConfig config;
    private final List<GLSurfaceView> surfaces = new ArrayList<GLSurfaceView>();
    private long nextFrame = 0;

    /** The GL surfaces of the window's views are given the screen's size. */
    public GlThread(View window, int width, int height) {
        this.window = window;
        this.width = width;
        this.height = height;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null, configs, 1, new int[1]);
        config = configs[0];
    }

    /**
     * Moves the device's clock on by a frame, running the main looper, then draws one frame of
     * each GL surface shown, a sixtieth of a second of real time after the last, after running the
     * tasks queued to it. A surface shown for the first time is created and sized first; one that
     * has left the window is dropped.
     */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(FRAME_NANOS));
        long wait = nextFrame - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextFrame = System.nanoTime() + FRAME_NANOS;
        List<GLSurfaceView> shown = new ArrayList<GLSurfaceView>();
        collect(window, shown);
        surfaces.retainAll(shown);
        for (GLSurfaceView surface : shown) {
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
            if (!surfaces.contains(surface)) {
                surfaces.add(surface);
                renderer.onSurfaceCreated(GL, config);
                renderer.onSurfaceChanged(GL, width, height);
            }
            ((ShadowGLSurfaceView) Shadow.extract(surface)).runEvents();
            // Each shown surface draws every frame, even one in RENDERMODE_WHEN_DIRTY that asked
            // for no render, which a device would not draw.
            renderer.onDrawFrame(GL);
        }
    }

    private static void collect(View view, List<GLSurfaceView> surfaces) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof GLSurfaceView) {
            surfaces.add((GLSurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), surfaces);
            }
        }
    }
}
