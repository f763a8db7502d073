/*
 * Runs an offer session end to end under Robolectric against an offers server that is started
 * before the test and stopped after it. The test waits for three offers and attaches the bubble
 * GUI to a bare activity. It steps the GL rendering by hand through a GlThread and taps the
 * top-right corner to release and then activate an offer. Each phase is checked through the
 * listener's counters, analytics hits, started activities and server requests. A configuration
 * change and deactivation then confirm that the bubble view is replaced and finally removed.
 */
package com.velteno.liboffers;

import static com.velteno.liboffers.OffersTesting.count;
import static com.velteno.liboffers.OffersTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.liboffers.utils.DeviceUtils;

import device.GlThread;

import offers.server.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfferGuiTest {

	private OffersServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = OffersTesting.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		OffersTesting.stopServer(server);
	}

	/**
	 * Depth-first search in child order that returns the first bubble view found, or null when the
	 * tree holds none.
	 */
	private static BubbleViewControllerOpenGLImpl findBubbles(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof BubbleViewControllerOpenGLImpl) {
				return (BubbleViewControllerOpenGLImpl) child;
			}
			if (child instanceof ViewGroup) {
				BubbleViewControllerOpenGLImpl found = findBubbles((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Rendering is driven only from here, so each phase's frame count decides which queued GL
	 * tasks have run.
	 */
	private static void frames(GlThread glThread, int count) {
		for (int i = 0; i < count; i++) {
			glThread.frame();
		}
	}

	/**
	 * Both events share the down time `now` and the same point, with the up 50 ms later, so the
	 * view receives a tap rather than a drag.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theBubblesOfTheFeedAreReleasedTappedAndClosedDown() throws Exception {
		final OfferSessionTest.Listener listener = new OfferSessionTest.Listener();
		final OfferSession session = OfferSessionFactory.getInstance(listener, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
		// waitFor polls until the condition holds, so the three offers must have arrived before
		// the GUI is activated.
		waitFor("the offers", () -> OfferPrivateSession_.getInstance_(app).remainingNewOffersToDisplay() == 3);
		// The branches below assume this offer, taken with an empty filter list, is the one the
		// corner bubble shows.
		Offer corner = OfferPrivateSession_.getInstance_(app).nextOfferDataFromListUsingFilter(new ArrayList<String>());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		session.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
		// Activation must have added the bubble view somewhere under the decor view for it to be
		// found here.
		final BubbleViewControllerOpenGLImpl bubbles = findBubbles((ViewGroup) activity.getWindow().getDecorView());
		assertTrue(bubbles != null);

		// The GUI releases its first corner offer shortly after activation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RectF screen = DeviceUtils.screenbounds(app);
		// The float screen size is truncated to whole pixels for the GL surface.
		GlThread glThread = new GlThread(activity.getWindow().getDecorView(), (int) screen.width(), (int) screen.height());
		frames(glThread, 20);

		// The tap aims at the bubble's centre, one radius in from the top and right edges. For
		// example, a scale factor of 2 gives a radius of 128, so on a 1080-wide screen the tap
		// lands at (952, 128).
		float radius = 64 * DeviceUtils.contentScaleFactor(app);
		float cornerX = screen.width() - radius;
		float cornerY = radius;
		tap(bubbles, cornerX, cornerY);
		// The first frame releases the bubble; the second runs the release's GL task.
		frames(glThread, 2);
		waitFor("the released bubble's background layer", () -> listener.released == 1);

		Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-0000000-1");
		waitFor("the release event", () -> tracker.getHits().toString().contains("offer/release/"));
		// The release consumed one of the three offers, leaving two.
		assertEquals(2, OfferPrivateSession_.getInstance_(app).remainingNewOffersToDisplay());

		// Still at the corner: a tap on the released bubble activates its offer.
		tap(bubbles, cornerX, cornerY);
		frames(glThread, 1);
		// A store offer opens its store page and is posted to the conversion tracker; the web
		// page offer asks first.
		if (corner.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF) {
			waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// Confirming the dialog is what opens the web page; idling the main looper lets that
			// start run before it is checked.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://com.example.news.example/", shadowOf(app).getNextStartedActivity().getDataString());
		} else {
			waitFor("the store page", () -> shadowOf(app).peekNextStartedActivity() != null);
			// The data string must start with a market or amzn scheme and end with "=" followed by
			// the offer's target bundle id.
			assertTrue(shadowOf(app).getNextStartedActivity().getDataString().matches("(market|amzn)://.*=" + corner.getTargetBundleId()));
			// Exactly one store-event request must reach the server.
			waitFor("the store event", () -> count(server.requests(), "GET /ConversionTracker/conversionTracker/storeEvent") == 1);
		}
		assertTrue(tracker.getHits().toString().contains("offer/activate/" + corner.getName()));
		frames(glThread, 1);
		waitFor("the background layer to close", () -> listener.closed == 1);

		// A configuration change puts up new bubbles once the old view is cleaned up.
		session.onConfigurationChanged(activity, activity.getResources().getConfiguration());
		// The first frame runs the cleanup's GL task; the second, its completion on the main thread.
		frames(glThread, 2);
		final BubbleViewControllerOpenGLImpl restarted = findBubbles((ViewGroup) activity.getWindow().getDecorView());
		// The first view must be detached and a new bubble view must be present in its place.
		assertTrue(bubbles.getParent() == null && restarted != null);

		session.deactivateUI();
		frames(glThread, 1);
		// Removal completes only after the frame runs the deactivation's GL work, hence the wait.
		waitFor("the view to be removed", () -> restarted.getParent() == null);
		assertFalse(OfferPrivateSession_.getInstance_(app).isUIActive());
		session.closeSession();
	}
}
