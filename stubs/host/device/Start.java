/*
 * The program's start on the Robolectric host (see README): mvn -q test -Dtest=Start
 * [-Dframes=N] [-Dinput=...]. The game runs for N frames (60 a second, 900 by default), after a
 * player of 30 has answered the age gate, printing each screen it shows and any exception.
 * input is a comma-separated list of events at frame numbers: tap:X:Y@F touches the screen point
 * (X, Y) in pixels of the 480x800 screen, drag:X1:Y1:X2:Y2@F draws a finger from one point to
 * another (a launch from the slingshot), back@F and menu@F press those keys. -Dlog=true prints
 * the Android log too.
 */
package device;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class Start {

    @Test
    public void run() throws Exception {
        int frames = Integer.parseInt(System.getProperty("frames", "900"));
        TreeMap<Integer, String> input = new TreeMap<Integer, String>();
        for (String event : System.getProperty("input", "").split(",")) {
            if (!event.trim().isEmpty()) {
                String[] parts = event.trim().split("@");
                input.put(Integer.parseInt(parts[1]), parts[0]);
            }
        }

        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        GameHost host = new GameHost(System.out);
        try {
            host.answerAgeGate(30);
            // Frames are counted by the host, which also draws the frames that a touch or a key takes.
            while (host.frameCount() < frames) {
                int frame = host.frameCount() + 1;
                String event = !input.isEmpty() && input.firstKey() <= frame ? input.pollFirstEntry().getValue() : null;
                if (event == null) {
                    host.frame();
                } else if (event.startsWith("tap:")) {
                    String[] point = event.split(":");
                    System.out.println("frame " + frame + ": tap at " + point[1] + ", " + point[2]);
                    host.tap(Float.parseFloat(point[1]), Float.parseFloat(point[2]));
                } else if (event.startsWith("drag:")) {
                    String[] points = event.split(":");
                    System.out.println("frame " + frame + ": drag from " + points[1] + ", " + points[2] + " to " + points[3] + ", " + points[4]);
                    host.drag(Float.parseFloat(points[1]), Float.parseFloat(points[2]), Float.parseFloat(points[3]), Float.parseFloat(points[4]));
                } else {
                    System.out.println("frame " + frame + ": " + event + " key");
                    host.key(event.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            host.stop();
        }
    }
}
