/*
 * The Robolectric host of the game: Android, played by Robolectric, with the device stand-ins of
 * this package. It points the offers library at the offers server stand-in, builds
 * BeetleBattleAndroidActivity as Android starts it (onCreate, onStart, onResume), lets a player
 * answer the age gate, and drives the frames of the window's GL surfaces (the game's and the
 * offers bubbles') through GlThread, reporting each screen the game shows. Touches and keys are
 * delivered to the activity, as Android delivers them.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.velteno.beetlebreaker.android.rowgplay.BeetleBattleAndroidActivity;
import com.velteno.beetlebreaker.android.rowgplay.R;
import com.velteno.liboffers.config.Config;
import com.velteno.libterms.TermsDialogActivity;

import offers.server.OffersServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.PrintStream;

public class GameHost {

    public final OffersServer offers;
    public final ActivityController<BeetleBattleAndroidActivity> controller;
    public final BeetleBattleAndroidActivity activity;
    private final PrintStream out;
    private GlThread glThread;
    private Screen shownScreen;
    private int frames = 0;

    /** Starts the activity; its age gate is then waiting for the player's answer. */
    public GameHost(PrintStream out) throws Exception {
        this(out, null);
    }

    /** Starts the activity with the intent Android launches it with, such as a notification's. */
    public GameHost(PrintStream out, Intent launch) throws Exception {
        this.out = out;
        // The device plays any sound file it is given, for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        offers = new OffersServer();
        System.setProperty(Config.SERVER_PROPERTY, offers.baseUrl());
        controller = (launch == null ? Robolectric.buildActivity(BeetleBattleAndroidActivity.class)
                : Robolectric.buildActivity(BeetleBattleAndroidActivity.class, launch)).setup();
        activity = controller.get();
    }

    /** Answers the age gate's dialog, if the activity asked for it, as a player of that age would. */
    public void answerAgeGate(int age) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || !TermsDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            return;
        }
        shadowOf(activity).getNextStartedActivity();
        TermsDialogActivity dialog = Robolectric.buildActivity(TermsDialogActivity.class, next).setup().get();
        ((EditText) dialog.findViewById(R.id.velteno_ageEditText)).setText(String.valueOf(age));
        dialog.findViewById(R.id.velteno_acceptButton).performClick();
        out.println("age gate answered: " + age);
    }

    public Game game() {
        return (Game) activity.getApplicationListener();
    }

    /** Gives the window's GL surfaces the screen's size; the game starts with the first frames. */
    private void startSurface() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        glThread = new GlThread(activity.getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels);
    }

    /** Draws one frame and reports a new screen. */
    public void frame() {
        if (glThread == null) {
            startSurface();
        }
        glThread.frame();
        frames++;
        Screen screen = game().getScreen();
        if (screen != shownScreen) {
            shownScreen = screen;
            out.println("frame " + frames + ": screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        }
    }

    /** The frames drawn so far. */
    public int frameCount() {
        return frames;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A finger put down and lifted at a point of the screen, in pixels. */
    public void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** A finger put down at one point, moved to another over ten frames and lifted there. */
    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frame();
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
            frame();
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        frame();
    }

    /** A key pressed for a few frames and released, such as KeyEvent.KEYCODE_BACK. */
    public void key(int keyCode) {
        // These key events carry event time 0, unlike Android's, which are stamped with the
        // device's clock.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(3);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** Finishes the activity as Android does when the player leaves, and stops the offers server. */
    public void stop() {
        activity.finish();
        controller.pause().stop().destroy();
        System.clearProperty(Config.SERVER_PROPERTY);
        offers.stop();
    }
}
