/*
 * Stand-in for the store's in-app billing helper (see IabHelper): a paid purchase.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop.util;

/**
 * This stub builds a purchase from plain fields and fixes its state at 0, unlike the billing
 * helper's Purchase, which parses both from the store's JSON.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;

    public Purchase(String orderId, String sku, long purchaseTime, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase " + orderId + " of " + sku;
    }
}
