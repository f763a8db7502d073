/*
 * Builds an OfferActivationHandlerImpl tied to an Android context. getInstance_ returns a new
 * instance on every call. The constructor and rebind both store the context and, through init_,
 * copy it into the inherited context field, so a rebind repoints the handler.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context context_;

    private OfferActivationHandlerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    /**
     * The stored context must be an Activity, or the cast throws.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
