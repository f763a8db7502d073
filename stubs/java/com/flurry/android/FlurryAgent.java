/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: analytics are not rebuilt.
 * It records the events it is given, one line each, and logs them while event logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    private static final List<String> events = new ArrayList<String>();
    private static boolean logEvents = false;

    private static synchronized void record(String event) {
        events.add(event);
        if (logEvents) {
            Log.d("FlurryAgent", event);
        }
    }

    /** The events recorded so far. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /**
     * The key is ignored in this stub; Flurry uses it to identify the app's reports.
     */
    public static void onStartSession(Context context, String apiKey) {
        record("session start");
    }

    public static void onEndSession(Context context) {
        record("session end");
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void logEvent(String event) {
        record(event);
    }

    public static void logEvent(String event, boolean timed) {
        record(event + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        record(event + " " + parameters);
    }

    public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
        record(event + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        record(event + " ended");
    }
}
