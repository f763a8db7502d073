/*
 * Each test runs the offers library against an OffersServer that setUp starts and points the
 * library at through a system property, and that tearDown stops. The library hands its results to
 * the main looper, so waitFor idles that looper every 10 ms until its condition holds or 15
 * seconds pass. The server records each request as a line starting with its method and path, and
 * count tallies them by prefix to show what came from the network and what from the cache.
 */
package com.velteno.liboffers;

import static com.velteno.liboffers.OffersTesting.count;
import static com.velteno.liboffers.OffersTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;

import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.session.OfferActivationHandlerImpl_;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferSessionTest {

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
	 * Counts the release and close callbacks; the drawing callbacks do nothing here.
	 */
	static class Listener implements OfferSessionListener {
		int released, closed;
		public void pauseDrawing() {}
		public void restartDrawing() {}
		public void offersReleased() { released++; }
		public void offersClosed() { closed++; }
	}

	@Test
	public void aSessionDownloadsTheFeedAndImagesAndTheNextSessionIsServedFromTheCache() throws Exception {
		OfferSession session = OfferSessionFactory.getInstance(new Listener(), "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
		final OfferPrivateSession_ privateSession = OfferPrivateSession_.getInstance_(app);
		// The private session is a per-application singleton, and three offers remaining shows the
		// feed was processed.
		waitFor("the three offers", () -> privateSession.remainingNewOffersToDisplay() == 3);

		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Passing the ids already shown makes each call pick another offer, so three calls
			// yield three distinct offers, each with its image loaded.
			Offer next = privateSession.nextOfferDataFromListUsingFilter(shown);
			assertNotNull(next.getBitmapData());
			shown.add(next.getId());
		}
		assertEquals(3, new java.util.HashSet<String>(shown).size());
		assertEquals("GB", privateSession.getOfferConfig().getCountryCode());
		List<String> requests = server.requests();
		// One feed request and three image requests for the first session.
		assertEquals(1, count(requests, "GET /offers/offersfeed"));
		assertEquals(3, count(requests, "GET /images/"));
		// The session start is posted to the conversion tracker once the config is known.
		waitFor("the session start event", () -> count(server.requests(), "GET /ConversionTracker/conversionTracker/startEvent") == 1);

		session.closeSession();
		session = OfferSessionFactory.getInstance(new Listener(), "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
		final OfferPrivateSession_ secondSession = OfferPrivateSession_.getInstance_(app);
		waitFor("the cached offers", () -> secondSession.remainingNewOffersToDisplay() == 3);
		// Closing released the singleton, so this is a new instance; yet the request counts stay
		// at 1 and 3, so its offers came from the cache.
		assertTrue(secondSession != privateSession);
		requests = server.requests();
		assertEquals(1, count(requests, "GET /offers/offersfeed"));
		assertEquals(3, count(requests, "GET /images/"));
		session.closeSession();
	}

	static class DownloadListener implements OfferDownloadController.OfferDownloadControllerListener {
		final List<Offer> offers = new ArrayList<Offer>();
		final List<String> failures = new ArrayList<String>();
		public void OfferDownloaded(Offer offer) { offers.add(offer); }
		public void OfferDownloadControllerFailed(String reason) { failures.add(reason); }
	}

	@Test
	public void aFailedDownloadIsReportedAndRetriedTwice() throws Exception {
		// The first feed request fails: one failure is reported, then a retry brings in the three
		// offers.
		server.failNextFeeds(1);
		final DownloadListener recovered = new DownloadListener();
		OfferDownloadControllerImpl_.getInstance_(app).startDownload(server.baseUrl(), OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, recovered);
		waitFor("the offers after a retry", () -> recovered.offers.size() == 3);
		assertEquals(1, recovered.failures.size());

		// Three failures in a row: the first try and both retries.
		server.failNextFeeds(3);
		// Without cached data the controller goes to the server again.
		new java.io.File(app.getFilesDir(), "offerscache/offerdata").delete();
		final DownloadListener failing = new DownloadListener();
		OfferDownloadControllerImpl_.getInstance_(app).startDownload(server.baseUrl(), OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, failing);
		waitFor("three failures", () -> failing.failures.size() == 3);
		// Waits and runs the looper once more, so a late fourth attempt or offer would show in the
		// counts below.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, failing.failures.size());
		assertEquals(0, failing.offers.size());
		// Five feed requests: two in the first run (one failed, one retried) and three here.
		assertEquals(5, count(server.requests(), "GET /offers/offersfeed"));
	}

	/**
	 * Each store type becomes a view intent. The first two build store addresses from the target
	 * bundle id, and href uses the offer's href with its leading "offers-" removed.
	 */
	@Test
	public void activatingAnOfferOfEachStoreTypeStartsItsIntent() {
		OfferActivationHandlerImpl_ handler = OfferActivationHandlerImpl_.getInstance_(app);
		String[][] cases = {
			{"googleplay", "market://details?id=com.example.app"},
			{"amazon", "amzn://apps/android?p=com.example.app"},
			{"href", "http://news.example/page"}};
		for (String[] each : cases) {
			Offer offer = new Offer();
			offer.setType(each[0]);
			offer.setTargetBundleId("com.example.app");
			offer.setHref("offers-http://news.example/page");
			handler.activateOffer(offer);
			// Taking the intent removes it from Robolectric's record, so each pass reads only its
			// own.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(each[1], started.getDataString());
		}
	}

	/** A call from native code, which comes on a thread of its own. */
	private static void onNativeThread(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	@Test
	public void aNativeCallerOpensASessionOfTheServersOffersAndPutsTheUIUpAndTakesItDown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OffersNDKWrapper.initialiseFromJava(activity);
		final OffersNDKWrapper wrapper = new OffersNDKWrapper();
		// The native side passes the store type, and below the corner and frame interval, as enum
		// ordinals.
		onNativeThread(() -> wrapper.initialiseOffersSessionOnUIThread("universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY.ordinal()));
		waitFor("the offers", () -> OfferPrivateSession_.getInstance_(app).remainingNewOffersToDisplay() == 3);
		final OfferPrivateSession_ privateSession = OfferPrivateSession_.getInstance_(app);

		onNativeThread(() -> wrapper.activateOffersUIOnUIThread(OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT.ordinal(),
				OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW.ordinal()));
		waitFor("the UI", privateSession::isUIActive);
		onNativeThread(wrapper::deactivateOffersUIOnUIThread);
		// The bubbles' GL view is taken down on its GL thread, between the host's frames.
		RectF screen = DeviceUtils.screenbounds(app);
		// Sized to the screen bounds the library uses. Each poll draws one frame on it, which lets
		// the bubbles' GL view take itself down.
		GlThread glThread = new GlThread(activity.getWindow().getDecorView(), (int) screen.width(), (int) screen.height());
		waitFor("the UI taken down", () -> {
			glThread.frame();
			return !privateSession.isUIActive();
		});
		onNativeThread(wrapper::closeOffersSessionOnUIThread);
		// Runs the session close that the native-thread call left on the main looper before the
		// test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
