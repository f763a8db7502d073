/*
 * Stand-in for the Burstly ads SDK (see Burstly): a failed ad request.
 */
package com.burstly.lib.conveniencelayer.events;

public class AdFailEvent {

    private final boolean throttled;

    public AdFailEvent(boolean throttled) {
        this.throttled = throttled;
    }

    public boolean wasRequestThrottled() {
        return throttled;
    }
}
