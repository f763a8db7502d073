package com.velteno.liboffers.model;

/**
 * The outcome of a blocking service call: whether it succeeded, why not, and its result.
 */
public class CallbackContainer<T> {

	/**
	 * The default is false, so a container nobody filled reads as a failure. Reason and result
	 * stay null until set.
	 */
	private boolean success;
	private String reason;
	private T result;

	public boolean getSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }

	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }

	public T getResult() { return result; }
	public void setResult(T result) { this.result = result; }
}
