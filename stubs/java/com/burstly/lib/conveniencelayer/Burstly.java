/*
 * Stand-in for the Burstly ads SDK (com.burstly.lib.conveniencelayer), which no registry serves:
 * an ad service is not rebuilt. Burstly keeps the app id it was started with; interstitials
 * cache and "show" a plain ad by calling their listeners in the order a real interstitial would.
 */
package com.burstly.lib.conveniencelayer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Burstly {

    private static String appId;

    public static void init(Context context, String appId) {
        Burstly.appId = appId;
        Log.d("Burstly", "init " + appId);
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void onPauseActivity(Activity activity) {
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onDestroyActivity(Activity activity) {
    }
}
