package com.velteno.liboffers.model;

/**
 * The conversion tracker's answer to a session start: the offer the install came from.
 */
public class ConversionResponse {

	/**
	 * Null until setSourceId is called.
	 */
	private String sourceId;

	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
}
