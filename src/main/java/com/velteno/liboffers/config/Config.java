package com.velteno.liboffers.config;

public class Config {

    public static final String OFFERS_SERVER_FALLBACK = "http://offers.example";
    public static final String OFFERS_SERVER = "http%3A%2F%2Foffers.example";
    public static final String CONVERSION_SERVER = "http://tracker.example:8080/ConversionTracker/";

    public static final String DEFAULT_CHARSET = "UTF-8";

    public static final String SDK_VERSION = "2.0";
    public static final String SDK_BUILD_NUMBER = "367";
    public static final String OFFERS_API_VERSION = "1.5";

    public static final String TARGET_NAME = "offers";
    public static final String OFFERS_API_NAME = "offersapi";

    //Public methods
    public static String getSDKString() {
        return TARGET_NAME +  "-" + SDK_VERSION +  "-" + SDK_BUILD_NUMBER;
    }

    public static String getOffersAPIString() {
        return OFFERS_API_NAME + "-" + OFFERS_API_VERSION;
    }
}
