/*
 * Singleton holder for UuidUtils: getInstance_ builds the single instance from the application
 * context on its first call. The constructor copies that context into the context field that
 * UuidUtils reads, which must be done before getUuid can query the Android ID.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class UuidUtils_
    extends UuidUtils
{

    private Context context_;
    private static UuidUtils_ instance;

    private UuidUtils_(Context context) {
        context_ = context;
        injectRootContext();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void injectRootContext() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Without this assignment, loadDeviceId would use a null context.
        context = context_;
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance unchanged.
     */
    public static UuidUtils_ getInstance_(Context context) {
        if (instance == null) {
            instance = new UuidUtils_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
    }

}
