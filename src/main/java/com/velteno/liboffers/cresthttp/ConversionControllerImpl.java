/*
 * Reports conversion start and store events over HTTP through a CRest proxy of
 * ConversionCrestService, which is built on the first call. Both methods check their arguments and
 * make a blocking request. They then write the outcome into the caller's CallbackContainer:
 * success with the parsed result, or failure with the exception's message as the reason.
 */
package com.velteno.liboffers.cresthttp;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.googlecode.androidannotations.annotations.EBean;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.RequestException;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

@EBean
public class ConversionControllerImpl implements ConversionController {

    ConversionCrestService service;
    CRest crest;

    //Private methods
    private void initService() {
        if (crest == null) {
            crest = new CRestBuilder()
                    .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                    .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT,
                            Config.getConversionServer())
                    .bindJsonDeserializerWith("text/plain")
                    .build();
            service = crest.build(ConversionCrestService.class);
        }
    }

    @Override
    public void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer,
                               String trackingId, String targetBundleId) {

        if (callbackContainer == null)
            throw new IllegalArgumentException("No callbackContainer");

        if ((trackingId == null) || (trackingId.isEmpty()))
            throw new IllegalArgumentException("No trackingId");

        if ((targetBundleId == null) || (targetBundleId.isEmpty()))
            throw new IllegalArgumentException("No target bundle ID");

        initService();

        ConversionResponse response = null;
        // Stays 0 unless the failed request carried an HTTP response, so 0 means no status was
        // available.
        int statusCode = 0;

        try {

            response = service.startEvent(trackingId, targetBundleId);

        } catch (CRestException e) {

            Throwable throwable =  e.getCause();
            if ((throwable!=null) && (throwable instanceof RequestException) &&
                    ((RequestException) throwable).hasResponse()) {
                RequestException requestExpection = (RequestException)throwable;
                // Any error while reading the status is ignored, leaving statusCode at 0 so the
                // call is treated as an ordinary failure.
                try {
                    statusCode = requestExpection.getResponse().getStatusCode();
                } catch (Exception e1) {
                }
            }

            // The message survives only on the failure branch below; the 404 branch clears it
            // again.
            callbackContainer.setReason(e.getLocalizedMessage());
        }

        //Check for 404 error
        if (statusCode == 404) {

            // A 404 from the tracker is reported as success with a null result and no reason.
            callbackContainer.setSuccess(true);
            callbackContainer.setReason(null);
            callbackContainer.setResult(null);

        } else if (response == null) {

            // Covers both an exception and a request that returned no body; any reason set in the
            // catch block is left in place.
            callbackContainer.setSuccess(false);
            callbackContainer.setResult(null);

        } else {

            callbackContainer.setSuccess(true);
            callbackContainer.setResult(response);
            callbackContainer.setReason(null);

        }
    }


    @Override
    public void postStoreEvent(CallbackContainer<String> callbackContainer, String trackingId,
                               String sourceBundleId, String targetBundleId) {

        if (callbackContainer == null)
            throw new IllegalArgumentException("No callbackContainer");

        if ((trackingId == null) || (trackingId.isEmpty()))
            throw new IllegalArgumentException("No trackingId");

        if ((targetBundleId == null) || (targetBundleId.isEmpty()))
            throw new IllegalArgumentException("No target bundle ID");

        // The source bundle is checked after the target, so when both are missing the target
        // message is the one thrown.
        if ((sourceBundleId == null) || (sourceBundleId.isEmpty()))
            throw new IllegalArgumentException("No source bundle ID");

        initService();

        String conversionRedirectUrl = null;

        try {

            conversionRedirectUrl = service.storeEvent(trackingId, sourceBundleId, targetBundleId);

        } catch (CRestException e) {

            callbackContainer.setReason(e.getLocalizedMessage());

        }

        //Check for errors
        if (conversionRedirectUrl == null) {

            // A null URL, whether from an exception or an empty reply, is a failure; no status
            // code is inspected here, so a 404 fails, unlike in postStartEvent.
            callbackContainer.setSuccess(false);
            callbackContainer.setResult(null);

        } else {

            callbackContainer.setSuccess(true);
            callbackContainer.setResult(conversionRedirectUrl);
            callbackContainer.setReason(null);

        }

    }

}
