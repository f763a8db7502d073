package com.velteno.liboffers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.telemetry.ConversionAnalyticsPoster_;
import com.velteno.liboffers.utils.AnnotationUtils;

import offers.server.OffersServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs a test against the offers server stand-in, and waits on the library's own threads. */
final class OffersTesting {

	private OffersTesting() {
	}

	static OffersServer startServer() throws Exception {
		// The conversion poster is a process-wide singleton; each test's application starts afresh.
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(
				ConversionAnalyticsPoster_.getInstance_(RuntimeEnvironment.getApplication()), ConversionAnalyticsPoster_.class);
		OffersServer server = new OffersServer();
		System.setProperty(Config.SERVER_PROPERTY, server.baseUrl());
		return server;
	}

	static void stopServer(OffersServer server) {
		System.clearProperty(Config.SERVER_PROPERTY);
		server.stop();
	}

	/** Runs the main looper, where the library posts its results, until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of real time. The condition is checked before the looper first runs, so
		// one that already holds returns at once.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				// fail throws, which ends the loop.
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the library's own threads time to post to the looper.
			Thread.sleep(10);
		}
	}

	/**
	 * Matches by prefix alone, so a prefix /a also counts /ab.
	 */
	static int count(java.util.List<String> requests, String prefix) {
		int n = 0;
		for (String request : requests) {
			if (request.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
