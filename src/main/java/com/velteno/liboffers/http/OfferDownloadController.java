/*
 * Contract for loading offer data from a base URL for a store type. It reports each downloaded
 * offer, or a failure reason, through a listener and exposes the current offer configuration.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

public interface OfferDownloadController
{
	public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

    public interface OfferDownloadControllerListener
    {
        public void OfferDownloaded(Offer offer);

        public void OfferDownloadControllerFailed(String reason);
    }

    public OfferConfig getCurrentOfferConfig();
}
