/*
 * A subclass of OfferImageDataClientImpl that binds its context and moves each download off the
 * calling thread. getInstance_ returns a new instance on every call. downloadImageDataForOffer
 * hands the base class's download to BackgroundExecutor and returns without waiting, so
 * resultHandler is called later, from the background task.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferImageDataClientImpl_
    extends OfferImageDataClientImpl
{

    private Context context_;

    private OfferImageDataClientImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Copies the bound context into the base class's context field, which the download code
        // relies on.
        context = context_;
    }

    public static OfferImageDataClientImpl_ getInstance_(Context context) {
        return new OfferImageDataClientImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClientResultHandler resultHandler) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // OfferImageDataClientImpl_.super reaches the base implementation. A plain
                    // call would re-enter this override and queue the task again without end.
                    OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, resultHandler);
                } catch (RuntimeException e) {
                    Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
