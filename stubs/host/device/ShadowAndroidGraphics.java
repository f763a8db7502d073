/*
 * Robolectric host stand-in for the device's GL thread where libGDX's AndroidGraphics waits on
 * it. On a device, pause() and destroy() block the UI thread until the GL thread's next frame has
 * taken the request. Here GlThread draws the frames on the main thread, so the request is handed
 * to one frame at once, which is what the GL thread would do.
 */
package device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @RealObject
    private AndroidGraphics graphics;

    @Implementation
    protected void pause() {
        synchronized (ReflectionHelpers.getField(graphics, "synch")) {
            if (!(Boolean) ReflectionHelpers.getField(graphics, "running")) {
                return;
            }
            ReflectionHelpers.setField(graphics, "running", false);
            ReflectionHelpers.setField(graphics, "pause", true);
        }
        graphics.onDrawFrame(GlThread.GL);
    }

    @Implementation
    protected void destroy() {
        synchronized (ReflectionHelpers.getField(graphics, "synch")) {
            ReflectionHelpers.setField(graphics, "running", false);
            ReflectionHelpers.setField(graphics, "destroy", true);
        }
        graphics.onDrawFrame(GlThread.GL);
    }
}
