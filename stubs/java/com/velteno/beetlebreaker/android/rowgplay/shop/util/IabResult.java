/*
 * Stand-in for the store's in-app billing helper (see IabHelper): the outcome of a billing call.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The real class shows a text description of the response, not the number.
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
