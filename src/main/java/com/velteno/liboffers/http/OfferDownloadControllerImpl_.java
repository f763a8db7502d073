/*
 * Subclass that wires the controller's dependencies from a Context and routes its callbacks onto
 * threads. offerDataDownloaded and offerDataDownloadFailed are posted to a Handler, and
 * doDownloadOfferData runs on BackgroundExecutor. Each of the three wrappers calls the superclass
 * method and logs, rather than propagates, any RuntimeException.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.cresthttp.OfferDataControllerImpl_;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.utils.UuidUtils_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferDownloadControllerImpl_
        extends OfferDownloadControllerImpl {

    private Context context2;
    /**
     * Bound to the thread that constructs this instance, so posted callbacks run on that thread's
     * Looper, which is the main thread when the instance is built from UI code.
     */
    private Handler handler = new Handler();

    private OfferDownloadControllerImpl_(Context context) {

        context2 = context;
        init_();
    }

    public void afterSetContentView_() {
        // Only forwarded when the context is an Activity; other contexts leave the dependencies
        // untouched.
        if (context2 instanceof Activity) {
            ((Cache_) cache).afterSetContentView_();
            ((OfferImageDataClientImpl_) imageDataClient).afterSetContentView_();
            ((OfferDataControllerImpl_) offerDataController).afterSetContentView_();
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        // Requires an Activity context; any other Context makes the cast throw ClassCastException.
        return ((Activity) context2).findViewById(id);
    }

    private void init_() {
        if (context2 instanceof Activity) {
            Activity activity = ((Activity) context2);
        }
        context = context2;
        // Each dependency comes from its own getInstance_ with the same context; rebind repeats
        // this, replacing them with whatever getInstance_ returns for the new context.
        cache = Cache_.getInstance_(context2);
        imageDataClient = OfferImageDataClientImpl_.getInstance_(context2);
        offerDataController = OfferDataControllerImpl_.getInstance_(context2);
        uuidUtils = UuidUtils_.getInstance_(context2);
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        // Returns a new instance on every call, so state such as loaded offerData is not shared
        // between callers.
        return (new OfferDownloadControllerImpl_(context));
    }

    public void rebind(Context context) {
        context2 = context;
        init_();
    }

    @Override
    public void offerDataDownloaded(final OfferData offerData) {
        // The post returns at once, so the superclass work runs later and the caller of this
        // callback does not wait for it.
        handler.post(new Runnable() {


            public void run() {
                try {
                    com.velteno.liboffers.http.OfferDownloadControllerImpl_.super.offerDataDownloaded(offerData);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void offerDataDownloadFailed(final String reason) {
        handler.post(new Runnable() {


            public void run() {
                try {
                    com.velteno.liboffers.http.OfferDownloadControllerImpl_.super.offerDataDownloadFailed(reason);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doDownloadOfferData(final String baseUrl,final com.velteno.liboffers.OfferSession.StoreType storeType) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    com.velteno.liboffers.http.OfferDownloadControllerImpl_.super.doDownloadOfferData(baseUrl, storeType);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
