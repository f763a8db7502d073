/*
 * Stand-in for the Burstly ads SDK (see Burstly): a full-screen ad. cacheAd loads a plain ad
 * (onCache), or fails (onFail) while the SDK is not initialised; showAd shows the cached ad and
 * closes it again (onShow, onPresentFullscreen, onDismissFullscreen, onHide), which uses it up.
 */
package com.burstly.lib.conveniencelayer;

import android.app.Activity;
import android.util.Log;

import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;

import java.util.ArrayList;

public class BurstlyInterstitial extends BurstlyBaseAd {

    private final String zone;
    private boolean cached = false;

    public BurstlyInterstitial(Activity activity, String zone, String viewName, boolean autoCache) {
        this.zone = zone;
    }

    public boolean hasCachedAd() {
        return cached;
    }

    public void cacheAd() {
        for (IBurstlyListener listener : new ArrayList<IBurstlyListener>(listeners)) {
            if (Burstly.isInitialized()) {
                cached = true;
                listener.onCache(this, new AdCacheEvent());
            } else {
                listener.onFail(this, new AdFailEvent(false));
            }
        }
    }

    public void showAd() {
        if (!cached) {
            return;
        }
        cached = false;
        Log.d("BurstlyInterstitial", "showing an ad of zone " + zone);
        for (IBurstlyListener listener : new ArrayList<IBurstlyListener>(listeners)) {
            listener.onShow(this, new AdShowEvent());
            listener.onPresentFullscreen(this, new AdPresentFullscreenEvent());
            listener.onDismissFullscreen(this, new AdDismissFullscreenEvent());
            listener.onHide(this, new AdHideEvent());
        }
    }
}
