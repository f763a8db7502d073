/*
 * Stand-in for Google Analytics v2's Tracker (see GoogleAnalytics): it records the views and
 * events it is sent, each as one line, and logs them.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<String> hits = new ArrayList<String>();
    private final Map<Integer, String> customDimensions = new HashMap<Integer, String>();
    private String appName;
    private String appVersion;
    private double sampleRate = 100;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    private void record(String hit) {
        synchronized (hits) {
            hits.add(hit);
        }
        Log.d("Tracker", trackingId + " " + hit);
    }

    /** What this tracker has been sent, in order. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }

    public void sendView(String view) {
        record("view " + view);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /**
     * Stored but never applied in this stub; Google Analytics sends only that percentage of
     * clients' hits.
     */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appName;
    }
}
