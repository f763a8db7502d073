/*
 * Sends offer, interstitial, embed and purchase telemetry to Google Analytics as page views,
 * events or both, depending on two flags read from the offer config. init must run first: it sets
 * the flags, creates a tracker for the configured account and sets the app name, version and SDK
 * string on it. The offer and interstitial calls go through logOfferEvent, the embed calls through
 * logEmbedEvent, and purchases through logConversionEvent. Embed open and close store their URL,
 * and the later embed activate calls require it as their source id.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Singleton scope means one shared instance, so the stream flags and lastEmbedUrl are seen by
 * every caller.
 */
@EBean(scope = Scope.Singleton)
public class GoogleAnalyticsPoster implements AnalyticsPoster {

    GoogleAnalytics analytics;
    /**
     * Created only by init when at least one stream is enabled; otherwise it stays null.
     */
    Tracker tracker;
    /**
     * Both flags default to false, so the offer and embed log methods send nothing until init
     * enables a stream.
     */
    boolean eventsEnabled = false;
    boolean pageViewsEnabled = false;

    /**
     * URL of the most recent embed open or close; the activate methods send it as the source id
     * and throw IllegalStateException while it is unset.
     */
    String lastEmbedUrl = null;

    public void init(OfferConfig config, Context context, GoogleAnalytics ga) {
        GAServiceManager serviceMan = GAServiceManager.getInstance();
        // Queued hits are dispatched on this 10-second period, or at once through flushEvents;
        // this is set even when both streams are off.
        serviceMan.setDispatchPeriod(10);

        eventsEnabled = config.telemetryStreamsGoogleEventsEnabled();
        pageViewsEnabled = config.telemetryStreamsGooglePageViewsEnabled();

        // With both streams disabled, no tracker is created and a missing account is not treated
        // as an error.
        if (pageViewsEnabled || eventsEnabled) {
            analytics = ga;
            if (config.getGoogleAccount() == null || config.getGoogleAccount().isEmpty()) {
                throw new IllegalStateException("No google account set in OfferConfig");
            }
            String trackingId = config.getGoogleAccount();
            tracker = analytics.getTracker(trackingId);

            // A throttle of 0 counts as unset and leaves the tracker's default sample rate, not a
            // rate that samples nothing.
            if (config.getTelemetryThrottle() != null && config.getTelemetryThrottle() != 0) {
                tracker.setSampleRate(config.getTelemetryThrottle());
            }

            // Dimension 1 is set to the game name even when it is null, while the app name below
            // falls back to the package's name.
            tracker.setCustomDimension(1, config.getGameName());

            if (config.getGameName() != null && config.getGameName().length() > 0) {
                tracker.setAppName(config.getGameName());
            } else {
                tracker.setAppName(DeviceUtils.getApplicationName(context));
            }

            String appVer = DeviceUtils.getApplicationVersion(context);
            // When no version can be read, dimension 2 and the app version are left unset.
            if (appVer != null) {
                tracker.setCustomDimension(2, appVer);
                tracker.setAppVersion(appVer);
            }
            tracker.setCustomDimension(4, Config.getSDKString());
        }
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig config) {
        return config.telemetryStreamsGoogleEventsEnabled() || config.telemetryStreamsGooglePageViewsEnabled();
    }

    /**
     * Throws IllegalArgumentException on a null offer, negative position or empty action or
     * category. A missing name or image becomes "unknown", and positions are sent one-based:
     * category "offer", action "display", name "Foo", image "bar.png", pos 0 gives view
     * "/offer/display/Foo/bar.png/1" and event value 1.
     */
    private void logOfferEvent(Offer offer, int pos, String action, String type) {
        if (offer == null) {
            throw new IllegalArgumentException("Null offer");
        }
        if (pos < 0) {
            throw new IllegalArgumentException("Invalid index " + pos);
        }
        if (action == null || action.isEmpty()) {
            throw new IllegalArgumentException("Invalid event " + action);
        }
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("Invalid category " + type);
        }

        String offerName = "unknown";
        if (offer.getName() != null) {
            offerName = offer.getName();
        }

        String imageName = "unknown";
        if (offer.getImageName() != null) {
            imageName = offer.getImageName();
        }

        if (pageViewsEnabled) {
            String view = String.format("/%s/%s/%s/%s/%d", type, action, offerName, imageName, pos + 1);
            tracker.sendView(view);
        }
        if (eventsEnabled) {
            tracker.sendEvent(type, action, offerName, pos + 1l);
        }
    }

    private void logEmbedEvent(String action, String extra, String embedSourceId) {
        if (action == null || action.isEmpty()) {
            throw new IllegalArgumentException("Invalid action parameter " + action);
        }
        if (embedSourceId == null || embedSourceId.isEmpty()) {
            throw new IllegalArgumentException("Invalid embedSourceId parameter " + embedSourceId);
        }
        String encodedSourceId = embedSourceId;
        String encodedExtra = extra;
        try {
            encodedSourceId = URLEncoder.encode(encodedSourceId, "UTF-8");
            if (encodedExtra != null) {
                encodedExtra = URLEncoder.encode(encodedExtra, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Fall back to the unencoded values
            encodedSourceId = embedSourceId;
            encodedExtra = extra;
        }

        String view = null;
        if (encodedExtra != null && !encodedExtra.isEmpty()) {
            view = String.format("/embed/%s/%s/%s", action, encodedExtra, encodedSourceId);
        } else {
            view = String.format("/embed/%s/%s", action, encodedSourceId);
        }

        if (pageViewsEnabled) {
            tracker.sendView(view);
        }

        if (eventsEnabled) {
            if (encodedExtra != null && !encodedExtra.isEmpty()) {
                tracker.sendEvent("embed", action, extra, 0l);
            } else {
                tracker.sendEvent("embed", action, embedSourceId, 0l);
            }
        }
    }

    /**
     * The view carries both ids, but the event label holds only the offer id, with value 0.
     */
    private void logConversionEvent(String offerId, String productId) {
        if (offerId == null || offerId.isEmpty()) {
            throw new IllegalArgumentException("No source ID");
        }

        if (productId == null || productId.isEmpty()) {
            throw new IllegalArgumentException("No target ID");
        }

        if (pageViewsEnabled) {
            String view = String.format("/offer/conversion/%s/%s", offerId, productId);
            tracker.sendView(view);
        }

        if (eventsEnabled) {
            tracker.sendEvent("offer", "conversion", offerId, 0l);
        }
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "display", "offer");
    }

    @Override
    public void logDiplayEventForGUI() {

    }

    @Override
    public void logCloseEventForGUI() {

    }

    @Override
    public void logReleaseEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "release", "offer");
    }

    @Override
    public void logCloseEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "close", "offer");
    }

    @Override
    public void logActivateEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "activate", "offer");
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "appstoreopen", "offer");
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, int pos) {
        logOfferEvent(offer, pos, "webpageopen", "offer");
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer) {
        // Interstitials have no position, so 0 is passed and reported as 1.
        logOfferEvent(offer, 0, "open", "interstitial");
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
        logOfferEvent(offer, 0, "close", "interstitial");
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer) {
        logOfferEvent(offer, 0, "clickthru", "interstitial");
    }

    @Override
    public void logEmbedOpenForUrl(String embedUrl) {
        if (embedUrl == null || embedUrl.isEmpty()) {
            throw new IllegalArgumentException("null url param");
        }
        // Stored before logging so that later activate calls can attribute to this embed.
        lastEmbedUrl = embedUrl;
        logEmbedEvent("open", null, embedUrl);
    }

    @Override
    public void logEmbedCloseForUrl(String embedUrl) {
        if (embedUrl == null || embedUrl.isEmpty()) {
            throw new IllegalArgumentException("null url param");
        }
        lastEmbedUrl = embedUrl;
        logEmbedEvent("close", null, embedUrl);
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        if (gameId == null || gameId.isEmpty()) {
            throw new IllegalArgumentException("null gameId param");
        }
        if (lastEmbedUrl == null || lastEmbedUrl.isEmpty()) {
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        }
        // The game id is sent as the extra, giving view "/embed/activatestore/<gameId>/<encoded
        // url>" and an event labelled with the game id.
        logEmbedEvent("activatestore", gameId, lastEmbedUrl);
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("null url param");
        }
        if (lastEmbedUrl == null || lastEmbedUrl.isEmpty()) {
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        }
        logEmbedEvent("activateurl", url, lastEmbedUrl);
    }

    @Override
    public void logEmbedActivateForFacebook() {
        if (lastEmbedUrl == null || lastEmbedUrl.isEmpty()) {
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        }
        logEmbedEvent("activatefacebook", null, lastEmbedUrl);
    }

    @Override
    public void logEmbedActivateForTwitter() {
        if (lastEmbedUrl == null || lastEmbedUrl.isEmpty()) {
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        }
        logEmbedEvent("activatetwitter", null, lastEmbedUrl);
    }

    @Override
    public void logSessionStartEvent() {

    }

    @Override
    public void logPurchaseConversionEventWithSourceId(String sourceId) {
        // The product id is the tracker's app id; logConversionEvent throws if it is null or
        // empty.
        logConversionEvent(sourceId, tracker.getAppId());
    }

    @Override
    public void flushEvents() {
        GAServiceManager.getInstance().dispatch();
    }
}
