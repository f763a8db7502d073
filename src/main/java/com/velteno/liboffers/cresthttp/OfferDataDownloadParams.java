/*
 * Mutable holder of the base URL and header values for one offer-feed request;
 * OfferDataControllerImpl reads the fields directly and rejects empty ones other than baseUrl and
 * countryCode.
 */
package com.velteno.liboffers.cresthttp;

import com.velteno.liboffers.OfferSession;

public final class OfferDataDownloadParams  {
    public String baseUrl;
    public String uname;
    public String userId;
    public String bundleId;
    public String countryCode;
    public String screenSize;
    public String sdk;
    public String storeType;



    /**
     * Maps the enum to its header value, so STORE_TYPE_GOOGLE_PLAY becomes googleplay; a null
     * argument throws NullPointerException from the switch, and an unlisted constant throws
     * IllegalStateException.
     */
    public void setStoreType(OfferSession.StoreType storeType) {
        switch (storeType) {
            case STORE_TYPE_AMAZON:
                this.storeType = "amazon";
                break;
            case STORE_TYPE_GOOGLE_PLAY:
                this.storeType =  "googleplay";
                break;
            case STORE_TYPE_SAMSUNG:
                this.storeType =  "samsung";
                break;
            default:
                IllegalStateException illegalState =
                        new IllegalStateException("Unrecognised store type");
                throw illegalState;
        }
    }
}
