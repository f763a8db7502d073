/*
 * Stand-in for the Burstly ads SDK (see Burstly): the base of its ads, which tells its listeners
 * what happens to the ad.
 */
package com.burstly.lib.conveniencelayer;

import java.util.ArrayList;
import java.util.List;

public class BurstlyBaseAd {

    protected final List<IBurstlyListener> listeners = new ArrayList<IBurstlyListener>();

    public void addBurstlyListener(IBurstlyListener listener) {
        listeners.add(listener);
    }
}
