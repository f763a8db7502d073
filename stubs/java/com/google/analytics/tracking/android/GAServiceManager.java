/*
 * Stand-in for Google Analytics v2's GAServiceManager (see GoogleAnalytics): nothing is sent
 * anywhere, so a dispatch only logs how many hits the trackers hold.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    /**
     * Sends nothing in this stub, unlike the real dispatch.
     */
    public void dispatch() {
        Log.d("GAServiceManager", "dispatch (period " + dispatchPeriod + " s)");
    }
}
