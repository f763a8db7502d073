/*
 * Declares the two tracker requests that CRest turns into HTTP calls: each @Path is resolved
 * against the configured endpoint and each argument becomes a query parameter; startEvent's body
 * is deserialized as JSON into ConversionResponse, and storeEvent's is returned as text.
 */
package com.velteno.liboffers.cresthttp;

import com.velteno.liboffers.model.ConversionResponse;

import org.codegist.crest.annotate.Path;
import org.codegist.crest.annotate.QueryParam;

public interface ConversionCrestService {

    @Path("conversionTracker/startEvent")
    public ConversionResponse startEvent(@QueryParam("trackingId") String trackingId,
                                         @QueryParam("targetBundleId") String targetBundleId);

    @Path("conversionTracker/storeEvent")
    public String storeEvent(@QueryParam("trackingId") String trackingId,
                             @QueryParam("sourceBundleId") String sourceBundleId,
                             @QueryParam("targetBundleId") String targetBundleId);
}
