/*
 * Loads offer data for a base URL and store type, preferring a cached copy, then fetches each
 * offer's image and hands every offer that has image bytes to the listener. Cached data is
 * processed at once on the calling thread. A cache miss starts a background fetch whose result
 * returns through offerDataDownloaded or offerDataDownloadFailed. Fresh data has unsupported offer
 * types removed, is cached with its config's expiry, stores its country code for the next request,
 * and is reordered by the configured rotation algorithm before images are fetched.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.cresthttp.OfferDataController;
import com.velteno.liboffers.cresthttp.OfferDataControllerImpl;
import com.velteno.liboffers.cresthttp.OfferDataDownloadParams;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.listprovider.OfferListProvider;
import com.velteno.liboffers.session.listprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.Iterator;
import java.util.List;

@EBean
public class OfferDownloadControllerImpl implements OfferDataController.OfferDataControllerListener,
		OfferDownloadController, OfferImageDataClient.OfferImageDataClientResultHandler
{
	public OfferDownloadControllerImpl()
	{
		offerDataCacheKey = "offerdata";
	}

	// Services etc
	@Bean(OfferDataControllerImpl.class)
	OfferDataController offerDataController;

	@Bean(OfferImageDataClientImpl.class)
	OfferImageDataClient imageDataClient;

	@Bean
	Cache cache;

	@RootContext
	Context context;

	@Bean
	UuidUtils uuidUtils;

	// Internal
	private final String offerDataCacheKey;

	private OfferDownloadControllerListener listener;

	/**
	 * Reset to 0 by each startDownload; with downloadBaseUrl and storeType it lets
	 * offerDataDownloadFailed repeat the same request.
	 */
	int retryCount;
	String downloadBaseUrl;
	OfferSession.StoreType storeType;

	/**
	 * Starts the download of a piece of OfferData, includes the downloading of all of the images attached to this piece of data.
	 * @param baseUrl String
	 * @param storeType StoreType
	 * @param listener OfferDownloadControllerListener
	 */
	@Override
	public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener)
	{
		if (baseUrl == null || baseUrl.isEmpty())
			throw new IllegalArgumentException("Bad baseUrl");

		if (listener == null)
			throw new IllegalArgumentException("Null listener");

		this.listener = listener;

		retryCount = 0;
		downloadBaseUrl = baseUrl;
		this.storeType = storeType;

		// Once offerData is set, later calls only replace the listener and retry state and produce
		// no callbacks, since neither the cache nor the network is consulted.
		if (this.offerData == null) {

			Object cached = cache.getCacheItemForId(offerDataCacheKey);

			if (cached == null) {

				OffersLog.d("Offers", "Starting download of data [baseUrl " + baseUrl + "][controller " + this + "]");

				doDownloadOfferData(baseUrl, storeType);

			} else {

				OfferData cachedData = null;
				// A cached item of another type makes the cast throw ClassCastException, which is
				// swallowed, so cachedData stays null and the data is downloaded again.
				try {
					cachedData = (com.velteno.liboffers.model.OfferData) cached;
				} catch (Exception e) {
					// do nothing
				}

				if (cachedData == null) {
					OffersLog.e("Offers", "Error decoding cached offer data - downloading");
					doDownloadOfferData(baseUrl, storeType);
				} else {
					OffersLog.d("Offers", "Found the OfferData in the cache "
							+ "[OfferData " + cachedData + "]");

					offerData = cachedData;

					applyRotationAlgorithm(this.offerData);

					downloadOfferImages();
				}
			}
		} else {

			OffersLog.d("Offers", "Already got data on startDownload() [controller " + this + "]");

		}

	}

	@Override
	public OfferConfig getCurrentOfferConfig()
	{
		return this.offerData == null ? null : offerData.getOfferConfig();
	}

	// 'Internal'
	private OfferData offerData;

	/**
	 * Annotated to run in the background; it gathers device, app and user details into the
	 * request, and the data controller reports back through offerDataDownloaded or
	 * offerDataDownloadFailed on this object.
	 */
	@Background
	public void doDownloadOfferData(String baseUrl, OfferSession.StoreType storeType)
	{
		String applicationName = DeviceUtils.getApplicationName(context);

		OfferDataDownloadParams params = new OfferDataDownloadParams();
		params.baseUrl = baseUrl;
		params.sdk = Config.getSDKString() + "," + Config.getOffersAPIString();
		params.screenSize = DeviceUtils.screenBoundsString(context);
		params.bundleId = applicationName;
		params.uname = DeviceUtils.deviceUname(context);
		params.userId = uuidUtils.getUuid();
		params.setStoreType(storeType);
		// Country code saved from the last successful download, or null before any download has
		// stored one.
		params.countryCode = getConversionStart();

		offerDataController.initWithConfig(params, null);
		offerDataController.startDownload(this);
	}

	private void downloadOfferImages() {
		if (offerData == null)
			throw new IllegalStateException("No this.offerData");

		if (offerData.getOffers() != null)
		{
			for (Offer offer : offerData.getOffers())
			{
				// Images are cached under each offer's image name; an uncached one is downloaded
				// and reported later through downloadFinished, while a cached Offer is reported to
				// the listener at once.
				Object cached = cache.getCacheItemForId(offer.getImageName());
				if (cached == null) {
					OffersLog.d("Offers", "Starting image data download [URL " + offer.getImage() + "]");
					imageDataClient.downloadImageDataForOffer(offer, this);
				} else {
					// The cached Offer, not the one from the current data, goes to the listener; a
					// cached item of any other type is skipped with no callback.
					if (cached instanceof com.velteno.liboffers.model.Offer)
					{
						com.velteno.liboffers.model.Offer cachedOffer = (com.velteno.liboffers.model.Offer) cached;
						OffersLog.d("Offers", "Found the offer in the cache "
								+ "[offer " + offer + "]");
						listener.OfferDownloaded(cachedOffer);
					}
				}
			}
		}
	}

	private String conversionStartValue;

	/**
	 * Reads the stored code once and keeps it in memory; if the preference is absent the value
	 * stays null, so preferences are read again on the next call.
	 */
	private String getConversionStart() {
		if (conversionStartValue == null) {
			SharedPreferences settings = context.getSharedPreferences("ConversionAnalyticsPoster", 0);
			if (settings.contains("countryCode"))
				conversionStartValue = settings.getString("countryCode", null);
			else
				conversionStartValue = null;
		}
		return conversionStartValue;
	}

	/**
	 * commit writes synchronously, so a later getConversionStart, even on a new instance, reads
	 * this value.
	 */
	private void saveConversionStart(String start) {
		conversionStartValue = start;
		SharedPreferences.Editor settings = context.getSharedPreferences("ConversionAnalyticsPoster", 0).edit();
		settings.putString("countryCode", start);
		settings.commit();
	}


	/**
	 * Removes unsupported offers
	 * @param offers List of Offer - modified in place
	 */
	void removeUnsupportedOffers(List<Offer> offers) {
		if (offers == null || offers.isEmpty())
			return;

		// Removal goes through the iterator so the list can shrink while being walked without
		// ConcurrentModificationException; the three listed types are dropped and every other type
		// is kept.
		for (Iterator<Offer> i = offers.iterator(); i.hasNext(); ) {
			Offer offer = i.next();
			switch (offer.getOfferType()) {
				case OFFER_TYPE_INTERSTITIAL:
				case OFFER_TYPE_UNKNOWN:
				case OFFER_TYPE_SAMSUNG:
					i.remove();
				break;
			}
		}
	}

	/**
	 * Modifies passed-in offerData in place, setting the rotated and sorted offer array
	 * @param offerData offer data to rotate
	 */
	void applyRotationAlgorithm(OfferData offerData)
	{
		if (offerData == null)
			throw new IllegalArgumentException("No offerData provided");

		// The offer config must be present; the factory picks the provider from its decoded
		// rotation algorithm, and the provider's returned list replaces the offers.
		OfferListProvider provider = OfferListProviderFactory.providerForRotationAlgorithm(offerData.getOfferConfig().getDecodedRotationAlgorithm());

		if (provider == null)
			throw new IllegalStateException("Didn't get a provider");

		provider.initWithOffers(offerData.getOffers());

		offerData.setOffers(provider.getOffers());
	}

	// OfferImageDataClientResultHandler
	@Override
	public void downloadFinished(boolean success, Offer offer) {
		// Success is judged by the presence of bitmap data, not the flag; a failed image is only
		// logged, so that offer never reaches the listener.
		if (offer.getBitmapData() != null) {
			OffersLog.d("Offers", "Image download finished [URL " + offer.getImage() + "]");

			cache.putCacheItemForId(offer.getImageName(), offer, offer.defaultExpiryDate());

			this.listener.OfferDownloaded(offer);
		} else {
			OffersLog.e("Offers", "Failed to download image [URL " + offer.getImage() + "]");
		}
	}
	@UiThread
	@Override
	public void offerDataDownloadFailed(String reason)
	{
		OffersLog.e("Offers", "Failed to download offer data [reason " + reason + "][tried " + retryCount + "]");
		listener.OfferDownloadControllerFailed("Failed to download offer data [reason " + reason + "][tried " + retryCount + "]");

		// Each failure is reported to the listener before any retry; with retryCount 0, 1 and 2 on
		// successive failures, two retries run, so three failed attempts give three failure calls.
		if (this.retryCount < 2) {
			this.retryCount++;
			OffersLog.d("Offers", "Retrying download...");
			this.doDownloadOfferData(this.downloadBaseUrl, this.storeType);
		}
	}

	@UiThread
	@Override
	public void offerDataDownloaded(OfferData offerData)
	{
		OffersLog.d("Offers", "Download of offer data succeeded - " + offerData);

		// Reads the data back from the data controller rather than using the parameter; the
		// following steps dereference its offer config, so that config must be present.
		this.offerData = offerDataController.getCurrentOfferData();

		// Remove unsupported offers
		removeUnsupportedOffers(this.offerData.getOffers());

		// Save the offers into the cache
		cache.putCacheItemForId(offerDataCacheKey, this.offerData, this.offerData.getOfferConfig().defaultExpiryDate());

		// New conversion start
		saveConversionStart(this.offerData.getOfferConfig().getCountryCode());

		applyRotationAlgorithm(this.offerData);

		downloadOfferImages();
	}

}
