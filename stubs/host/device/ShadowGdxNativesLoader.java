/*
 * Robolectric host stand-in for libGDX's native libraries, which exist only for desktops and
 * Android devices: loading them is skipped, and the shadows of this package answer their native
 * methods in Java instead.
 */
package device;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {

    @Implementation
    public static void load() {
    }
}
