/*
 * Stand-in for the Crashlytics SDK, which no registry serves: crash reporting is not rebuilt.
 * start() only notes that reporting was started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.d("Crashlytics", "start " + context.getPackageName());
    }
}
