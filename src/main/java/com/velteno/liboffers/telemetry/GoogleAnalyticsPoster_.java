/*
 * Singleton holder for GoogleAnalyticsPoster: getInstance_ builds the single instance on its first
 * call, keeping the application context of whatever context it was given.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context;
    private static GoogleAnalyticsPoster_ instance;

    private GoogleAnalyticsPoster_(Context context) {
        this.context = context;
        setupActivity();
    }

    public void afterSetContentView_() {
        if (!(context instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void setupActivity() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    /**
     * Only the first caller's context matters; later calls return the same instance and ignore
     * their argument.
     */
    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's context, so the instance
            // does not hold a reference to an Activity.
            instance = new GoogleAnalyticsPoster_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
    }

}
