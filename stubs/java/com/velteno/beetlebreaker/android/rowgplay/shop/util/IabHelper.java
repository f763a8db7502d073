/*
 * Stand-in for the store's in-app billing helper (IabHelper and its companions in this package),
 * which is the store's code, not the project's: billing is not rebuilt, and it answers unpaid.
 * Setup succeeds; the inventory holds no purchase and gives the bank's diamond products a price
 * from the stand-in's own catalogue; a purchase flow ends as cancelled by the player. Only a
 * test's own call to payNextPurchase makes the next purchase flow deliver a paid purchase, which
 * can then be consumed. Answers come on the main thread, as the store's would.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The store's catalogue: product name endings and their prices. */
    private static final String[][] CATALOGUE = {
        {".2usd_diamonds", "$1.99"}, {".5usd_diamonds", "$4.99"}, {".10usd_diamonds", "$9.99"}};

    private static boolean payNextPurchase = false;
    private static int orders = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow is paid. */
    public static synchronized void payNextPurchase() {
        payNextPurchase = true;
    }

    private static synchronized boolean takePayment() {
        boolean paid = payNextPurchase;
        payNextPurchase = false;
        return paid;
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Setup always succeeds here without binding any billing service, unlike the real helper,
     * which can report billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                for (String[] product : CATALOGUE) {
                    if (sku.endsWith(product[0])) {
                        inventory.addSkuDetails(new SkuDetails(sku, product[1]));
                    }
                }
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The activity and requestCode are ignored and no store screen opens, unlike the real helper.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        checkSetupDone("launchPurchaseFlow");
        final boolean paid = takePayment();
        handler.post(new Runnable() {
            public void run() {
                if (paid) {
                    Purchase purchase = new Purchase("order." + nextOrder(), sku, System.currentTimeMillis(), extraData);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                }
            }
        });
    }

    private static synchronized int nextOrder() {
        return ++orders;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Always false here; the real helper returns true for its purchase request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
