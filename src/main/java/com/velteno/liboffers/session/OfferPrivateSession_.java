/*
 * Extends the session with a process-wide singleton, wires its dependency fields, and moves dialog
 * work between threads. getInstance_ creates the one instance on its first call and keeps the
 * application context rather than the caller's context. displayActivationDialog runs the parent's
 * body on a background executor, and that body calls doDisplayActivationDialog, which this class
 * overrides to post onto the handler's thread, where the dialog is built. Runtime exceptions on
 * either hop are logged and not rethrown, so callers never see the parent's checks fail.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferPrivateSession_
    extends OfferPrivateSession
{

    /**
     * Shared by every caller and never cleared here, so the context passed to later getInstance_
     * calls is ignored.
     */
    private static OfferPrivateSession_ instance;
    private Context context_;
    /**
     * Binds to the looper of the thread that first constructs the singleton, so posted dialog work
     * runs on that thread.
     */
    private Handler handler = new Handler();

    private OfferPrivateSession_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AnalyticsPostController_) analyticsPostController).afterSetContentView_();
            ((Cache_) cache).afterSetContentView_();
            ((OfferActivationHandlerImpl_) activationHandler).afterSetContentView_();
            ((OfferDownloadControllerImpl_) downloadController).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Each dependency comes from its own getInstance_ factory with the same context, filling
        // the fields the parent declares for injection.
        analyticsPostController = AnalyticsPostController_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        activationHandler = OfferActivationHandlerImpl_.getInstance_(context_);
        downloadController = OfferDownloadControllerImpl_.getInstance_(context_);
    }

    public static OfferPrivateSession_ getInstance_(Context context) {
        if (instance == null) {
            instance = new OfferPrivateSession_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
    }

    @Override
    public void doDisplayActivationDialog(final Activity activityForDialog, final OfferActivationHandler.DialogType dialogType, final Offer offer) {
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Runs the parent's checks and dialog build on the handler thread; if no
                    // activity is saved, the resulting IllegalStateException is caught below and
                    // only logged.
                    OfferPrivateSession_.super.doDisplayActivationDialog(activityForDialog, dialogType, offer);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType dialogType, final Offer offer) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferPrivateSession_.super.displayActivationDialog(dialogType, offer);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
