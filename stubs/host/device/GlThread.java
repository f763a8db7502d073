/*
 * Robolectric host stand-in for GLSurfaceView's render thread, which needs a GPU: it does what
 * that thread does for libGDX's AndroidGraphics (the surface is created, then sized, then frames
 * are drawn one after another), on the main thread, running the main looper between frames.
 * Frames are paced at 60 a second, of real time and of the device's clock, which libGDX reads.
 * GL is a GL10 that answers every call with nothing, as the GL calls of the game go through
 * AndroidGL20.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GlThread {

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

    private final AndroidGraphics graphics;
    private long nextFrame = 0;

    public GlThread(AndroidGraphics graphics) {
        this.graphics = graphics;
    }

    /** The surface is created and given the screen's size. */
    public void startSurface(int width, int height) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null, configs, 1, new int[1]);
        graphics.onSurfaceCreated(GL, configs[0]);
        graphics.onSurfaceChanged(GL, width, height);
    }

    /**
     * Moves the device's clock on by a frame, running the main looper, then draws one frame, a
     * sixtieth of a second of real time after the last.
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
        graphics.onDrawFrame(GL);
    }
}
