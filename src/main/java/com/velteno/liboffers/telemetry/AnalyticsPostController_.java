/*
 * Builds an AnalyticsPostController for a Context: it stores the context as the root context,
 * fetches each collaborator bean from its own getInstance_ factory and then runs setupPosters.
 * Each getInstance_ call creates a new controller.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velteno.liboffers.cresthttp.ConversionControllerImpl_;
import com.velteno.liboffers.utils.UuidUtils_;

public final class AnalyticsPostController_ extends AnalyticsPostController {

    private Context context;

    private AnalyticsPostController_(Context context) {
        this.context = context;
        initBeans();
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
            ((GoogleAnalyticsPoster_) googleAnalyticsPoster).afterSetContentView_();
            ((ConversionControllerImpl_) conversionController).afterSetContentView_();
            ((AnalyticsPosterProxy_) analyticsPosterProxy).afterSetContentView_();
            ((ConversionAnalyticsPoster_) conversionAnalyticsPoster).afterSetContentView_();
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    /**
     * Only valid when the context is an Activity; any other Context fails the cast.
     */
    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    /**
     * setupPosters must run last, because it adds the poster beans to its list and calls the proxy
     * that these assignments provide.
     */
    private void initBeans() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
        rootContext = context;
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context);
        conversionController = ConversionControllerImpl_.getInstance_(context);
        analyticsPosterProxy = AnalyticsPosterProxy_.getInstance_(context);
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context);
        uuidUtils = UuidUtils_.getInstance_(context);
        setupPosters();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    /**
     * Re-running initBeans rebuilds the poster list, gives the proxy an empty poster list and
     * clears the current config. Posters then stay idle until the next config update.
     */
    public void rebind(Context context) {
        this.context = context;
        initBeans();
    }

}
