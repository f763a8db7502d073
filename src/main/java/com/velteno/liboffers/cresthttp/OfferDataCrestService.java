/*
 * Declares the offer-feed request for CRest: the path is resolved against the endpoint taken from
 * OfferDataDownloadParams.baseUrl, each argument is sent as an x-crystal request header, and the
 * body is deserialized as JSON into OfferDataContainer.
 */
package com.velteno.liboffers.cresthttp;

import com.velteno.liboffers.model.OfferDataContainer;

import org.codegist.crest.annotate.HeaderParam;
import org.codegist.crest.annotate.Path;

public interface OfferDataCrestService {
    @Path("offers/offersfeed")
    public OfferDataContainer getOfferData(@HeaderParam("x-crystal-uname") String uname,
                                    @HeaderParam("x-crystal-userid") String userid,
                                    @HeaderParam("x-crystal-bundleid") String bundleId,
                                   @HeaderParam("x-crystal-countrycode") String countryCode,
                                    @HeaderParam("x-crystal-screensize") String screenSize,
                                    @HeaderParam("x-crystal-sdk") String sdk,
                                    @HeaderParam("x-crystal-storetype") String storetype);
}
