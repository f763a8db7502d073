/*
 * Stand-in for the store's in-app billing helper (see IabHelper): a product and its price as the
 * store shows it.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop.util;

public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
