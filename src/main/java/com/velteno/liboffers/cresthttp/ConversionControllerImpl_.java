/*
 * Context-holding subclass, obtained only through getInstance_, that keeps the Context given at
 * creation or by rebind. Its private initService is separate from the superclass's private one and
 * leaves the lazily built HTTP client untouched.
 */
package com.velteno.liboffers.cresthttp;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ConversionControllerImpl_ extends ConversionControllerImpl {
    private Context context;

    private ConversionControllerImpl_(Context context) {
        this.context = context;
        initService();

    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
        }
    }

    /**
     * Assumes the context is an Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void initService() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_(context);
    }

    public void rebind(Context rebindedContext) {
        context = rebindedContext;
        initService();
    }

}
