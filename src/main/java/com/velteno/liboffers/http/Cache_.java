/*
 * A subclass of Cache that supplies the Context its base class needs. getInstance_ builds a new
 * instance on every call, and init_ copies context_ into Cache's context field.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class Cache_
    extends Cache
{

    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    /**
     * This is valid only when the context is an Activity; with any other context the cast throws
     * ClassCastException.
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

    public static Cache_ getInstance_(Context context) {
        return new Cache_(context);
    }

    /**
     * Rebinding switches to another context, and later cache files are placed under that context's
     * files directory.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
