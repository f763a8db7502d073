/*
 * Contract for reporting two conversion-tracking events; each call fills a caller-supplied
 * CallbackContainer with success, result and reason rather than returning a value.
 */
package com.velteno.liboffers.cresthttp;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

public interface ConversionController {

    // ----- PUBLIC METHODS ----- //

    void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer,
                        String trackingId, String targetBundleId);
    void postStoreEvent(CallbackContainer<String> callbackContainer, String trackingId,
                        String sourceBundleId, String targetBundleId);
}
