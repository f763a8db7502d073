/*
 * Robolectric host stand-in for the queue of GLSurfaceView's render thread, which needs a GPU: a
 * task handed to a GL surface with queueEvent waits for GlThread, which runs the surface's tasks in
 * order on its next frame, before that surface draws, as the render thread does on a device.
 * Android's own thread for the surface runs none of them.
 */
package device;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {

    private final List<Runnable> events = new ArrayList<Runnable>();

    @Implementation
    protected void queueEvent(Runnable r) {
        // A null task is queued here; Android's queueEvent throws IllegalArgumentException.
        synchronized (events) {
            events.add(r);
        }
    }

    /** Runs the tasks queued so far, and those they queue, in order. */
    void runEvents() {
        while (true) {
            Runnable event;
            synchronized (events) {
                if (events.isEmpty()) {
                    return;
                }
                event = events.remove(0);
            }
            event.run();
        }
    }
}
