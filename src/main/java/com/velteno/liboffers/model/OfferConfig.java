/*
 * Holds the feed's settings and turns two of its text fields into decisions. The rotation name
 * becomes a RotationAlgorithm, which OfferListProviderFactory uses to keep or shuffle the offer
 * order. The comma-separated telemetry list answers whether each of three streams is on. Every
 * other field is stored and returned unchanged, and the class also gives the cache a one-day
 * expiry for offer data.
 */
package com.velteno.liboffers.model;

import com.velteno.liboffers.session.listprovider.OfferListProviderFactory.RotationAlgorithm;

import java.io.Serializable;
import java.util.Date;

/**
 * The feed's settings for the GUI, the offer order and the telemetry.
 */
public class OfferConfig implements Serializable {

	/**
	 * Fixed at 1, so instances stored through Java serialization read back after changes that keep
	 * the serialized form compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed types, so each setting can be null when it was never set; a caller that unboxes one
	 * must check for null first or get a NullPointerException.
	 */
	private Boolean greyBackground;
	private Integer numberOfOffers;
	private Integer numberOfOffersCornerTap;
	private Integer numberOfOffersAutoReleased;
	private Boolean enforceOrder;
	private Float bubbleSizeAdjust;
	private Float cornerPositionAdjust;
	private String countryCode;
	private String rotationAlgorithm;
	/** Comma-separated telemetry streams: conversion, googleevents, googlepageviews. */
	private String telemetryStreams;
	private String googleAccount;
	private Double telemetryThrottle;
	private String gameName;

	public Boolean getGreyBackground() { return greyBackground; }
	public void setGreyBackground(Boolean greyBackground) { this.greyBackground = greyBackground; }

	public Integer getNumberOfOffers() { return numberOfOffers; }
	public void setNumberOfOffers(Integer numberOfOffers) { this.numberOfOffers = numberOfOffers; }

	public Integer getNumberOfOffersCornerTap() { return numberOfOffersCornerTap; }
	public void setNumberOfOffersCornerTap(Integer numberOfOffersCornerTap) { this.numberOfOffersCornerTap = numberOfOffersCornerTap; }

	public Integer getNumberOfOffersAutoReleased() { return numberOfOffersAutoReleased; }
	public void setNumberOfOffersAutoReleased(Integer numberOfOffersAutoReleased) { this.numberOfOffersAutoReleased = numberOfOffersAutoReleased; }

	public Boolean getEnforceOrder() { return enforceOrder; }
	public void setEnforceOrder(Boolean enforceOrder) { this.enforceOrder = enforceOrder; }

	public Float getBubbleSizeAdjust() { return bubbleSizeAdjust; }
	public void setBubbleSizeAdjust(Float bubbleSizeAdjust) { this.bubbleSizeAdjust = bubbleSizeAdjust; }

	public Float getCornerPositionAdjust() { return cornerPositionAdjust; }
	public void setCornerPositionAdjust(Float cornerPositionAdjust) { this.cornerPositionAdjust = cornerPositionAdjust; }

	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

	/** The feed's rotation algorithm by name: fixed or random. */
	public void setRotationAlgorithm(String rotationAlgorithm) { this.rotationAlgorithm = rotationAlgorithm; }

	/** The rotation algorithm the name stands for; an unknown or missing name keeps the feed's order. */
	public RotationAlgorithm getDecodedRotationAlgorithm() {
		// The match ignores case, so "Random" or "RANDOM" gives RANDOM. A null name matches
		// nothing, because equalsIgnoreCase returns false for null, and falls through to FIXED.
		for (RotationAlgorithm algorithm : RotationAlgorithm.values()) {
			if (algorithm.name().equalsIgnoreCase(rotationAlgorithm)) {
				return algorithm;
			}
		}
		return RotationAlgorithm.FIXED;
	}

	public String getTelemetryStreams() { return telemetryStreams; }
	public void setTelemetryStreams(String telemetryStreams) { this.telemetryStreams = telemetryStreams; }

	private boolean telemetryStreamEnabled(String stream) {
		if (telemetryStreams == null) {
			return false;
		}
		// Each entry is trimmed but compared with exact case. For "conversion, googleevents" the
		// split gives "conversion" and " googleevents", and both match after trimming, while
		// "Conversion" would not. An empty string splits to one empty entry and enables nothing.
		for (String each : telemetryStreams.split(",")) {
			if (each.trim().equals(stream)) {
				return true;
			}
		}
		return false;
	}

	public boolean telemetryStreamsConversionEnabled() { return telemetryStreamEnabled("conversion"); }
	public boolean telemetryStreamsGoogleEventsEnabled() { return telemetryStreamEnabled("googleevents"); }
	public boolean telemetryStreamsGooglePageViewsEnabled() { return telemetryStreamEnabled("googlepageviews"); }

	public String getGoogleAccount() { return googleAccount; }
	public void setGoogleAccount(String googleAccount) { this.googleAccount = googleAccount; }

	public Double getTelemetryThrottle() { return telemetryThrottle; }
	public void setTelemetryThrottle(Double telemetryThrottle) { this.telemetryThrottle = telemetryThrottle; }

	public String getGameName() { return gameName; }
	public void setGameName(String gameName) { this.gameName = gameName; }

	/** When the offer data downloaded with this config expires from the cache: a day on. */
	public Date defaultExpiryDate() {
		// 24 * 60 * 60 * 1000 is 86,400,000 ms counted from the moment of the call, so each call
		// gives a later date.
		return new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
	}
}
