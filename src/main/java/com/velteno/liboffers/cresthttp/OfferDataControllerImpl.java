/*
 * Downloads the offer feed through a CRest proxy of OfferDataCrestService. initWithConfig checks
 * the parameters and builds the client against their baseUrl. startDownload then makes a blocking
 * request on the caller's thread, stores the unwrapped OfferData and reports to the listener
 * before returning. The last result stays available from getCurrentOfferData.
 */
package com.velteno.liboffers.cresthttp;

import android.app.Activity;

import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.model.OfferDataContainer;
import com.googlecode.androidannotations.annotations.EBean;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

@EBean
public class OfferDataControllerImpl implements OfferDataController {

    OfferDataController.OfferDataControllerListener listener;
    CRest crest;
    OfferDataCrestService service;
    OfferDataDownloadParams params;
    OfferData offerData;
    String errorReason;

    //Public methods
    @Override
    public void initWithConfig(OfferDataDownloadParams offerDataDownloadParams, Activity parentActivity) {

        // Params are stored before they are checked, so a rejected config still replaces the
        // previous one; a null argument fails here with NullPointerException.
        params = offerDataDownloadParams;

        if ((params.uname == null) || (params.uname.isEmpty()))
            throw new IllegalArgumentException("Problem with uname param");

        if ((params.userId == null) || (params.userId.isEmpty()))
            throw new IllegalArgumentException("Problem with userId param");

        if ((params.bundleId == null) || (params.bundleId.isEmpty()))
            throw new IllegalArgumentException("Problem with bundleId param");

        if ((params.screenSize == null) || (params.screenSize.isEmpty()))
            throw new IllegalArgumentException("Problem with screenSize param");

        if ((params.sdk == null) || (params.sdk.isEmpty()))
            throw new IllegalArgumentException("Problem with sdk param");

        // baseUrl and countryCode are the only fields not checked here.
        if ((params.storeType == null) || (params.storeType.isEmpty()))
            throw new IllegalArgumentException("Problem with store type");

        crest = new CRestBuilder()
                .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT,
                         offerDataDownloadParams.baseUrl)
                .bindJsonDeserializerWith("text/plain")
                .build();

        service = crest.build(OfferDataCrestService.class);
    }


    @Override
    public void startDownload(OfferDataController.OfferDataControllerListener listener) {

        if (listener == null)
            throw new IllegalArgumentException("No Listener");

        this.listener = listener;

        OfferDataContainer offerDataContainer = null;

        // service is null until initWithConfig succeeds, so calling this earlier throws
        // NullPointerException here.
        try {

             offerDataContainer = service.getOfferData(params.uname, params.userId,
                        params.bundleId, params.countryCode, params.screenSize, params.sdk,
                        params.storeType);

             if (offerDataContainer != null)
                 offerData = offerDataContainer.getData();
             else
                 offerData = null;


         } catch  (CRestException e) {
             // offerData is untouched on this path, so it still holds whatever an earlier call
             // left, and that value decides which listener method runs below.
             errorReason = e.getLocalizedMessage();
         }

        // A null container and an exception both end in offerDataDownloadFailed; for a null
        // container the reason is whatever errorReason already held, possibly null.
        if (offerData != null)
            this.listener.offerDataDownloaded(offerData);
        else
           this.listener.offerDataDownloadFailed(errorReason);

    }

    @Override
    public OfferData getCurrentOfferData() {
        return offerData;
    }
}
