package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One offer of the feed: what it promotes, its image and where activating it leads. The image
 * cache stores the offer itself, image bytes included.
 */
public class Offer implements Serializable {

	/**
	 * Cached offers are read back against this number. An incompatible field change needs a new
	 * value, and old cache entries then fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** How long a downloaded offer image stays in the cache. */
	private static final long IMAGE_EXPIRY_MILLIS = 7L * 24 * 60 * 60 * 1000;

	/** The store types of the feed's "type" field. */
	public enum OfferType {
		OFFER_TYPE_GOOGLEPLAY, OFFER_TYPE_AMAZON, OFFER_TYPE_SAMSUNG, OFFER_TYPE_HREF, OFFER_TYPE_INTERSTITIAL, OFFER_TYPE_UNKNOWN
	}

	private String id;
	private String type;
	private String name;
	private String image;
	private String imageName;
	private String href;
	private String targetBundleId;
	/**
	 * The image bytes are serialized with the offer, so a cached offer can be large.
	 */
	private byte[] bitmapData;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	/** The feed's type text: googleplay, amazon, samsung, href or interstitial. */
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	/**
	 * Matching is exact and case-sensitive. Null, "GooglePlay" or any unlisted type gives
	 * OFFER_TYPE_UNKNOWN.
	 */
	public OfferType getOfferType() {
		if ("googleplay".equals(type)) return OfferType.OFFER_TYPE_GOOGLEPLAY;
		if ("amazon".equals(type)) return OfferType.OFFER_TYPE_AMAZON;
		if ("samsung".equals(type)) return OfferType.OFFER_TYPE_SAMSUNG;
		if ("href".equals(type)) return OfferType.OFFER_TYPE_HREF;
		if ("interstitial".equals(type)) return OfferType.OFFER_TYPE_INTERSTITIAL;
		return OfferType.OFFER_TYPE_UNKNOWN;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** The image's URL. */
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }

	/** The image's name, its key in the cache. */
	public String getImageName() { return imageName; }
	public void setImageName(String imageName) { this.imageName = imageName; }

	public String getHref() { return href; }
	public void setHref(String href) { this.href = href; }

	public String getTargetBundleId() { return targetBundleId; }
	public void setTargetBundleId(String targetBundleId) { this.targetBundleId = targetBundleId; }

	public byte[] getBitmapData() { return bitmapData; }
	public void setBitmapData(byte[] bitmapData) { this.bitmapData = bitmapData; }

	public Date defaultExpiryDate() {
		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, counted from this call rather than from the
		// download.
		return new Date(System.currentTimeMillis() + IMAGE_EXPIRY_MILLIS);
	}

	@Override
	public String toString() {
		// Leaves out the URLs and the bitmap bytes, so log lines stay short.
		return "Offer [id " + id + "][type " + type + "][name " + name + "]";
	}
}
