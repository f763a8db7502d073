package com.velteno.liboffers.config;

public class Config {

    public static final String OFFERS_SERVER_FALLBACK = "http://offers.example";
    /**
     * Percent-encoded form of the host; getOffersServer returns it unchanged when the property is
     * unset.
     */
    public static final String OFFERS_SERVER = "http%3A%2F%2Foffers.example";
    public static final String CONVERSION_SERVER = "http://tracker.example:8080/ConversionTracker/";

    /**
     * A system property that, when set to a base URL such as http://127.0.0.1:8080, points both
     * the offers server and the conversion server (its /ConversionTracker/) at that host.
     */
    public static final String SERVER_PROPERTY = "liboffers.server";

    public static final String DEFAULT_CHARSET = "UTF-8";

    public static final String SDK_VERSION = "2.0";
    public static final String SDK_BUILD_NUMBER = "367";
    public static final String OFFERS_API_VERSION = "1.5";

    public static final String TARGET_NAME = "offers";
    public static final String OFFERS_API_NAME = "offersapi";

    //Public methods
    public static String getOffersServer() {
        // Falls back to the percent-encoded OFFERS_SERVER, not OFFERS_SERVER_FALLBACK.
        return System.getProperty(SERVER_PROPERTY, OFFERS_SERVER);
    }

    public static String getConversionServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null ? server + "/ConversionTracker/" : CONVERSION_SERVER;
    }

    public static String getSDKString() {
        // Gives "offers-2.0-367".
        return TARGET_NAME +  "-" + SDK_VERSION +  "-" + SDK_BUILD_NUMBER;
    }

    public static String getOffersAPIString() {
        // Gives "offersapi-1.5".
        return OFFERS_API_NAME + "-" + OFFERS_API_VERSION;
    }
}
