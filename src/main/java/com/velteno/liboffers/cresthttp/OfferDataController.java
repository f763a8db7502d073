/*
 * Contract for fetching an offer feed: initWithConfig must run before startDownload, whose
 * listener gets either the downloaded OfferData or a failure reason; getCurrentOfferData returns
 * the last data kept.
 */
package com.velteno.liboffers.cresthttp;

import android.app.Activity;

import com.velteno.liboffers.model.OfferData;

public interface OfferDataController {
    public  interface OfferDataControllerListener {
         void offerDataDownloaded(OfferData offerData);
         void offerDataDownloadFailed(String errorReason);
    }

    public void initWithConfig(OfferDataDownloadParams params, Activity parentActivity);
    public void startDownload(OfferDataControllerListener listener);
    public OfferData getCurrentOfferData();
}
