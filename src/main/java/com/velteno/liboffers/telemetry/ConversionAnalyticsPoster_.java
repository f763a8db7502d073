/*
 * Generated subclass that makes ConversionAnalyticsPoster an application-wide singleton and runs
 * its two @Background methods on BackgroundExecutor. The instance is built with the application
 * context, which becomes the root context used for shared preferences and device lookups.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class ConversionAnalyticsPoster_ extends ConversionAnalyticsPoster {

    private static ConversionAnalyticsPoster_ instance;

    private Context context;

    private ConversionAnalyticsPoster_(Context context) {
        this.context = context;
        assignRootContext();
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void assignRootContext() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
        rootContext = context;
    }

    /**
     * The first caller's context fixes the instance. Later calls ignore their context and return
     * the same object, so init state is shared by every user.
     */
    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        if (instance == null) {
            instance = new ConversionAnalyticsPoster_(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does nothing, so the singleton keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

    @Override
    public void logSessionStartEvent() {
        // Returns at once while the post runs on the executor. A RuntimeException there, such as
        // one from logging before init, is logged rather than thrown to the caller.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logSessionStartEvent();
                } catch (RuntimeException e) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final int sectionIdx) {
        // Same hand-off as the session start: the caller never waits for the store post, and its
        // failures only reach the log.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, sectionIdx);
                } catch (RuntimeException e) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
