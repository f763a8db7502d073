/*
 * Context-holding subclass, obtained only through getInstance_, that stores the Context given at
 * creation or by rebind; initActivity has no lasting effect, so construction and rebinding change
 * nothing but that field.
 */
package com.velteno.liboffers.cresthttp;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferDataControllerImpl_ extends OfferDataControllerImpl {
    private Context context;

    private OfferDataControllerImpl_(Context context) {
        this.context = context;
        initActivity();

    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
        }
    }

    /**
     * Only works when the context is an Activity; otherwise the cast throws ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void initActivity() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    public static OfferDataControllerImpl_ getInstance_(Context context) {
        return new OfferDataControllerImpl_(context);
    }

    public void rebind(Context rebindedContext) {
        context = rebindedContext;
        initActivity();
    }

}
