/*
 * Bridges the game's shop to Android in-app billing and to a local purchase database that keeps
 * every coin, diamond and beetle count. Construction starts billing setup, which queries the three
 * diamond packs, caches their localized prices and consumes any pack still owned; buyPurchase
 * starts a new purchase, whose result arrives through onActivityResult, then the purchase
 * listener, then the consume listener, which records it and refreshes the shop counters. mContext
 * and TAG are static, so they must be set before an instance is built, and the static getters and
 * setters read and write the shared database directly. Diamond-priced beetle purchases and bundles
 * are charged against the database without any billing call.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.android.rowgplay.BeetleBattleAndroidActivity;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.IabHelper;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.IabResult;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.Inventory;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.Purchase;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.SkuDetails;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.entities.ShopBundle;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.ShopScreen;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShopAndroidHandler {
    // Debug tag, for logging
    static String TAG;

    /**
     * Five key fragments that onCreate joins in the order 3, 1, 2, 4, 5 into the public key passed
     * to the billing helper; changing the order or any fragment changes the key the helper is
     * given.
     */
    private final String ololoVerb2 = "iRrhDfeRDi0O/yjhRYizJDaB+QAfLVuE5ndwjrMKs";
    private final String ololoVerb1 = "awVpVCvXBf8koKDmrs8G55OSNb+ykgsgErf+0E++a";
    private final String ololoVerb3
            =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyW/896hgCXYiMVpfhWhfruQ4ZBU3dkXNzsOAU/ZHzUNIQjPyak0HLjqMxui7XMPufrwFGB/OLe/IYXujbTeg+fyaRJ58b3r11z8TSPZj+//LqFZu3T0C9cHGudQWHTpQGHLah37QFJ+g0qA+wlPHkaIo5rCJfH9dUq895C17bBf+BPAYjF28irwcg/3Xb8JV8";
    private final String ololoVerb4 = "BtulMt5sdbNVz8Nc/wuIXjZ24DXH7BnQ5";
    private final String ololoVerb5 = "gP7GmK4Krcefo1K8bwcPVzo4u/7Wg8huqwIDAQAB";

    // The helper object
    private IabHelper mHelper;
    /**
     * Static so that the static count accessors below can reach it; the constructor assigns it and
     * resetStaticFields clears it, and every accessor fails if it is called while the field is
     * null.
     */
    static PurchaseDatabase mPurchaseDatabase;

    /**
     * Maps SKU ids to the price strings from the inventory query; it stays empty until a
     * successful query reaches receiveItemPrices.
     */
    private final HashMap<String, String> itemsPrices = new HashMap<String, String>();
    /**
     * Must be set before the constructor runs, since onCreate passes it to the billing helper and
     * to the progress dialog, and dialogs and toasts later use it too.
     */
    public static BeetleBattleAndroidActivity mContext;

    private ShopBundle shopBundle;

    /**
     * A single dialog created in onCreate and shown or hidden by setWaitScreen for each purchase.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Every UI change (toasts, alerts from complain, the wait screen) is posted through this
     * handler instead of being made directly from billing callbacks.
     */
    private Handler mHandler;

    /**
     * Stores the database in the static field before onCreate, so the billing callbacks that
     * follow can already read counts; onStart is empty.
     */
    public ShopAndroidHandler(Handler handler, PurchaseDatabase database) {
        mPurchaseDatabase = database;
        onCreate(handler);
        onStart();
    }

    /**
     * The listener fields below are initialized before this runs, because Java runs instance field
     * initializers ahead of the constructor body, so mGotInventoryListener is not null when setup
     * finishes.
     */
    private void onCreate(Handler handler) {
        mHandler = handler;
        // Concatenation order matters; see the fragment fields.
        String base64EncodedPublicKey = ololoVerb3 + ololoVerb1 + ololoVerb2 + ololoVerb4 +
                ololoVerb5;

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // Turns off the helper's own debug logging; the Log.d calls here still run.
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // startSetup returns at once; the inventory query happens only inside this callback, once
        // setup reports back.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // A failed setup shows an error through complain, and the code then goes on to the
                // inventory query anyway.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result.getMessage());
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }

                // Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Each SKU constant has its first character dropped with substring(1), and the
                // same is done everywhere a SKU is compared or looked up, so every id here matches
                // the ones used for purchase and consumption.
                String[] skusArray = new String[]{
                        GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1),
                        GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1),
                        GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1)
                };
                // Any exception from the query is only printed, so the shop stays with an empty
                // price cache and the counts it had before.
                try {
                    mHelper.queryInventoryAsync(true,
                            Arrays.asList(skusArray),
                            mGotInventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        // Built here so setWaitScreen can reuse one dialog instead of creating one per purchase.
        mProgressDialog = new ProgressDialog(mContext);
    }


    /**
     * Sets the log tag and clears the static database and context; mContext and mPurchaseDatabase
     * have to be assigned again before another instance is built.
     */
    public static void resetStaticFields() {
        TAG = "BeetleBreaker";
        mPurchaseDatabase = null;
        mContext = null;
    }


    /**
     * onStart, onStop, onResume and onPause are empty, so lifecycle forwarding to them has no
     * effect.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases the billing helper and nulls it; after this, onActivityResult skips the helper,
     * while buyPurchase would throw on the null helper.
     */
    public void onDestroy() {
        try {
            if (mHelper != null) mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must be forwarded from the activity, since the helper completes a launched purchase flow
     * here (request code 1001 from buyPurchase) and then calls mPurchaseFinishedListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            try {
                mHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //получение SKU для купленных items
    private String getSkuForDiamondsQuantity(ShopBundle shopBundle) {

        // Each literal has its first and last characters stripped, so "d9.99$" becomes "9.99" and
        // parses to 9.99f; that bundle price maps to the X10 SKU, 4.99 to X5 and 1.99 to X2, and
        // any other price returns null.
        if (shopBundle.getPrice()
                == Float.valueOf("d9.99$".substring(1, "d9.99$".length() - 1))
                ) {
            return GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1);
        } else if (shopBundle.getPrice()
                == Float.valueOf("d4.99$".substring(1, "d4.99$".length() - 1))
                ) {
            return GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1);
        } else if (shopBundle.getPrice()
                == Float.valueOf("d1.99$".substring(1, "d1.99$".length() - 1))) {
            return GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1);
        } else {
            return null;
        }
    }

    /**
     * Stores the bundle, checks that billing setup has finished, shows the wait screen, logs the
     * start event, then launches the purchase flow whose result comes back via onActivityResult.
     */
    public void buyPurchase(ShopBundle _shopBundle) {
        this.shopBundle = _shopBundle;

        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        try {
            // checkSetupDone throws IllegalStateException when setup has not completed; the catch
            // shows a short error toast and returns before any wait screen or analytics event.
            mHelper.checkSetupDone("launchPurchaseFlow");
        } catch (IllegalStateException e) {
            e.printStackTrace();

            // Posted to the handler so the toast is created through the same handler as the other
            // UI work here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence text = Constants.IAB_HELPER_ERROR;
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(mContext, text, duration);
                    toast.show();
                }
            });
            return;
        }
        // The wait screen stays up until one of the listeners hides it: on purchase failure, or at
        // the end of consumption.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setWaitScreen(true);
            }
        });
        Log.d(TAG, "Launching purchase flow");
        //Собираем информацию на счет покупок в магазине
        Map<String, String> purchaseHostParams = new HashMap<String, String>();
        // Analytics for the start of a purchase: the current level and the SKU chosen from the
        // bundle price.
        purchaseHostParams.put("level_number", String.valueOf(GameScreen.levelNumb));
        purchaseHostParams.put("purchase_id", getSkuForDiamondsQuantity(_shopBundle));
        FlurryAgent.logEvent("purchase_started", purchaseHostParams);

        // The payload is checked again when the purchase is consumed.
        String payload = "diamondsfuzzbuzz";
        // This payload string must match the one checked in mConsumeFinishedListener, or a
        // successful consumption is reported as an error and nothing is recorded.
        try {
            // Request code 1001 identifies this flow when the result reaches onActivityResult;
            // exceptions here are only printed, which leaves the wait screen showing.
            mHelper.launchPurchaseFlow(mContext, getSkuForDiamondsQuantity(_shopBundle),
                    1001,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the initial inventory query that onCreate starts on setup.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {

                complain("Failed to query inventory: " + result.getMessage());
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // Prices are cached before any consumption begins, so getItemPriceLocalized works
                // even if the code returns early below.
                receiveItemPrices(inventory);
                try {
                    // Only the first owned pack is consumed, checked in the order X10, X5, X2; the
                    // return skips the refresh at the end, because mConsumeFinishedListener
                    // refreshes counts and hides the wait screen instead.
                    if (inventory.hasPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1))) {
                        Log.d(TAG, "We have gas. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1)),
                                mConsumeFinishedListener);
                        return;

                    } else if (inventory.hasPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1))) {
                        Log.d(TAG, "We have gas. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1)),
                                mConsumeFinishedListener);
                        return;

                    } else if (inventory.hasPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1))) {
                        Log.d(TAG, "We have gas. Consuming it.");

                        mHelper.consumeAsync(inventory.getPurchase(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1)),
                                mConsumeFinishedListener);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when no pack is owned or when consumption throws: the shop counters are
                // reloaded from the database and the wait screen is hidden.
                ShopScreen.updateDiamondsNumb(mPurchaseDatabase.getGoodsCount("diamonds"));
                ShopScreen.updateCoinsNumb(mPurchaseDatabase.getGoodsCount("coins"));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                    }
                });
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper after onActivityResult forwards the result of a flow started in
        // buyPurchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // On failure the error is shown and the wait screen is hidden here, because no consume
            // callback will follow.
            if (result.isFailure()) {

                complain("Error purchasing: " + result.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                    }
                });
                return;
            }
            Log.d(TAG, "Purchase successful.");
            // Each of the three pack SKUs is consumed right away, so it can be bought again; the
            // wait screen stays up until mConsumeFinishedListener hides it.
            try {
                if (purchase.getSku().equals(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1))) {
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                } else if (purchase.getSku().equals(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1))) {
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                } else if (purchase.getSku().equals(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1))) {
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
            = new IabHelper.OnConsumeFinishedListener() {
        // Shared by consumption after a fresh purchase and by consumption of packs found in the
        // initial inventory.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // A purchase is recorded only when consumption succeeded and the payload equals the
            // string set in buyPurchase; otherwise complain shows the result message.
            if (result.isSuccess() && purchase.getDeveloperPayload().equals("diamondsfuzzbuzz")) {
                // successfully consumed, so we record the purchase

                Log.d(TAG, "Consumption successful. Provisioning.");

                // Analytics for a finished purchase, keyed by the order id instead of the SKU used
                // when it started.
                Map<String, String> purchaseHostParams = new HashMap<String, String>();
                purchaseHostParams.put("level_number", String.valueOf(GameScreen.levelNumb));
                purchaseHostParams.put("purchase_id", purchase.getOrderId());
                FlurryAgent.logEvent("purchase_finished", purchaseHostParams);

                // Writes the order into the purchase database; the counts read just below come
                // from this same database, so any change this call makes shows up in the refreshed
                // counters.
                mPurchaseDatabase.updatePurchase(purchase.getOrderId(),
                        purchase.getSku(),
                        purchase.getPurchaseState(),
                        purchase.getPurchaseTime(),
                        purchase.getDeveloperPayload());


                // Shown directly, not through mHandler, unlike the messages from complain.
                alert("Your order is successfully delivered");

            } else {
                complain("Error while consuming: " + result.getMessage());
            }
            // Runs on success and failure alike, so the counters are always reloaded and the wait
            // screen always hidden when consumption ends.
            ShopScreen.updateDiamondsNumb(mPurchaseDatabase.getGoodsCount("diamonds"));
            ShopScreen.updateCoinsNumb(mPurchaseDatabase.getGoodsCount("coins"));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setWaitScreen(false);
                }
            });
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean set) {
        // true shows the reused dialog as cancelable, so the user can close it before the
        // callbacks hide it; false only hides the dialog, so the same one can be shown again.
        if (set) {
            mProgressDialog.setMessage("Working... Please don't leave this screen!");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);

            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        } else {

            mProgressDialog.hide();
        }
    }

    /**
     * Logs the message as an error and shows it in an alert, both posted through mHandler.
     */
    void complain(final String message) {

        mHandler.post(new Runnable() {
            public void run() {
                Log.e(TAG, "**** BeetleBreaker Error: " + message);
                // Strip the " (response: ...)" suffix, if any
                int end = message.indexOf(" (");
                // Keeps the text before the first " (", so "Error purchasing: X (response: Y)" is
                // shown as "Error purchasing: X"; a message without " (" is shown whole.
                String res = end >= 0 ? message.substring(0, end) : message;
                alert(res);
            }
        });


    }

    /**
     * Builds and shows a dialog with a single OK button that only closes it; it needs mContext to
     * be set.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Reloads the diamond and coin counts from the database into the shop screen, with no billing
     * call.
     */
    public void show() {
        ShopScreen.updateDiamondsNumb(mPurchaseDatabase.getGoodsCount("diamonds"));
        ShopScreen.updateCoinsNumb(mPurchaseDatabase.getGoodsCount("coins"));
    }


    //get current count of outfits:
    //boom beetle, karate beetle,  mega beetle

    public static int getBoomBeetlOwnedItems() {
        // Each static accessor below reads or writes one database counter by its string key; these
        // keys must match the ids used in buyBeetles.
        return mPurchaseDatabase.getGoodsCount("boom_beetle");
    }


    public static void setBoomBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("boom_beetle", value);
    }

    public static int getKarateBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("karate_beetle");
    }

    public static void setKarateBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("karate_beetle", value);
    }

    public static int getMegaBeetleOwnedItems() {
        // Reads the "bomb_beetle" counter, the same key that buyBeetles credits for "bomb_beetle".
        return mPurchaseDatabase.getGoodsCount("bomb_beetle");
    }


    public static void setMegaBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("bomb_beetle", value);
    }


    public static int getFreezeBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("freeze_beetle");
    }

    public static void setFreezeBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("freeze_beetle", value);
    }

    public static int getRegularBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("regular_beetle");
    }

    public static void setRegularBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("regular_beetle", value);
    }

    public static int getFanBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("fan_beetle");
    }

    public static void setFanBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("fan_beetle", value);
    }

    public static int getMinerBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("miner_beetle");
    }

    public static void setMinerBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("miner_beetle", value);
    }

    public static int getTwinsBeetleOwnedItems() {
        return mPurchaseDatabase.getGoodsCount("twins_beetle");
    }

    public static void setTwinsBeetlOwnedItems(int value) {
        mPurchaseDatabase.setGoodsCount("twins_beetle", value);
    }

    public static int getOwnedCoins() {
        return mPurchaseDatabase.getGoodsCount("coins");
    }

    public static void setOwnedCoins(int value) {
        mPurchaseDatabase.setGoodsCount("coins", value);
    }

    public static int getOwnedDiamonds() {
        return mPurchaseDatabase.getGoodsCount("diamonds");
    }

    public static void setOwnedDiamonds(int value) {
        mPurchaseDatabase.setGoodsCount("diamonds", value);
    }

    /**
     * Returns the stored last post time for the given network, as a string from the database.
     */
    public static String getFacebookPostTime(String socialnetwork) {
        return mPurchaseDatabase.getLastPostTime(socialnetwork);
    }

    public static String getBonusGenerateTime(String socialnetwork) {
        return mPurchaseDatabase.getLastBonusGenerateTime(socialnetwork);
    }

    //обновляем bonus id в локальной базе и таймстамп даты гениреции бонуса
    public static void generateNewDayBonus(String socialnetwork) {
        // Stores the current time as epoch milliseconds in text form, for example "1700000000000",
        // along with the new bonus id.
        mPurchaseDatabase.updateBonusId(
                socialnetwork,
                String.valueOf(System.currentTimeMillis()));
    }

    public static void setPostTime(String socialnetwork, String dateTime) {
        mPurchaseDatabase.updatePostDate(socialnetwork, dateTime);
    }

    /**
     * Returns the database's stored bonus id for the network.
     */
    public static String getBonusId(String socialnetwork) {

        return mPurchaseDatabase.getBonusID(socialnetwork);
    }

    /**
     * The cost string has its first character dropped, so "d12" becomes 12. The sum is multiplied
     * out left to right and divided once: 12 * 3 * (100 - 10) / 100 = 3240 / 100 = 32 diamonds for
     * 3 items at a 10 percent discount, rounded down by integer division.
     */
    private boolean isEnoughMoney(String id, String cost, int count, int discount) {
        int summ = Integer.parseInt(cost.substring(1))
                * count
                * (100 - discount) / 100;
        return mPurchaseDatabase.getGoodsCount(id) >= summ;
    }

    /**
     * addCoins and addDiamonds raise the counters directly, with no billing and no screen refresh.
     */
    public void addCoins(int num) {

        mPurchaseDatabase.incGoodsCount("coins", num);
    }

    public void addDiamonds(int num) {

        mPurchaseDatabase.incGoodsCount("diamonds", num);
    }

    /**
     * Charges diamondPrice with no balance check, then credits up to three outfits; an empty id
     * skips its slot, and the second and third ids must not be null, since equals is called on
     * them.
     */
    public void buyBeetlesBundle(String outfit1Id, int count1,
                                 String outfit2Id, int count2,
                                 String outfit3Id, int count3,
                                 int diamondPrice
    ) {
        // The diamonds are taken before any outfit is credited.
        mPurchaseDatabase.decGoodsCount("diamonds", diamondPrice);
        mPurchaseDatabase.incGoodsCount(outfit1Id, count1);
        // Outfit 1 is always credited; slots 2 and 3 only when their id is not empty.
        if (!outfit2Id.equals("")) {
            mPurchaseDatabase.incGoodsCount(outfit2Id, count2);
        }
        if (!outfit3Id.equals("")) {
            mPurchaseDatabase.incGoodsCount(outfit3Id, count3);
        }
        ShopScreen.updateDiamondsNumb(mPurchaseDatabase.getGoodsCount("diamonds"));
        ShopScreen.updateCoinsNumb(mPurchaseDatabase.getGoodsCount("coins"));
    }


    /**
     * Returns true only when beetleId matches a known beetle and the balance covers the discounted
     * cost; an unknown id or too few diamonds changes nothing and returns false, though the
     * counters are still refreshed.
     */
    public boolean buyBeetles(String beetleId, int count, int discount) {
        boolean itWasBuyed = false;
        // Unit prices in diamonds are karate 12, boom 11, regular 3, fan 8, miner 8, bomb 16,
        // freeze 8, twins 4; each branch repeats its price literal in the check and in the charge,
        // so both must be changed together.
        if (beetleId.equals("karate_beetle")) {

            // The amount charged is computed the same way as in isEnoughMoney, so a purchase that
            // passes the check never costs more than the balance it checked.
            if (isEnoughMoney("diamonds", "d12", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d12".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("karate_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("boom_beetle")) {

            if (isEnoughMoney("diamonds", "d11", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d11".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("boom_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("regular_beetle")) {

            if (isEnoughMoney("diamonds", "d3", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d3".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("regular_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("fan_beetle")) {

            if (isEnoughMoney("diamonds", "d8", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d8".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("fan_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("miner_beetle")) {

            if (isEnoughMoney("diamonds", "d8", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d8".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("miner_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("bomb_beetle")) {

            if (isEnoughMoney("diamonds", "d16", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d16".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("bomb_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("freeze_beetle")) {

            if (isEnoughMoney("diamonds", "d8", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d8".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("freeze_beetle", count);
                itWasBuyed = true;
            }
        } else if (beetleId.equals("twins_beetle")) {

            if (isEnoughMoney("diamonds", "d4", count, discount)) {

                mPurchaseDatabase.decGoodsCount("diamonds",
                        Integer.parseInt("d4".substring(1))
                                * count
                                * (100 - discount) / 100);
                mPurchaseDatabase.incGoodsCount("twins_beetle", count);
                itWasBuyed = true;
            }
        }
        // Refreshed after every call, even when nothing was bought.
        ShopScreen.updateDiamondsNumb(mPurchaseDatabase.getGoodsCount("diamonds"));
        ShopScreen.updateCoinsNumb(mPurchaseDatabase.getGoodsCount("coins"));
        return itWasBuyed;
    }

    /**
     * A count of zero or more is subtracted from the item; a negative count is added with its sign
     * flipped, so updateItem("coins", -5) adds 5 coins.
     */
    public void updateItem(String itemName, int num) {
        if (num >= 0) {
            mPurchaseDatabase.decGoodsCount(itemName, num);
        } else {
            mPurchaseDatabase.incGoodsCount(itemName, num * -1);
        }
    }

    /**
     * Stores the price for each of the three packs that has details, under the SKU the details
     * report; packs without details are left out of the cache.
     */
    private void receiveItemPrices(
            Inventory inventory
    ) {
        SkuDetails skDet;

        skDet = inventory.getSkuDetails(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1));
        if (skDet != null) {
            itemsPrices.put(skDet.getSku(), skDet.getPrice());
        }
        skDet = inventory.getSkuDetails(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1));
        if (skDet != null) {
            itemsPrices.put(skDet.getSku(), skDet.getPrice());
        }
        skDet = inventory.getSkuDetails(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1));
        if (skDet != null) {
            itemsPrices.put(skDet.getSku(), skDet.getPrice());
        }
    }

    /**
     * Returns null for any SKU not cached, including every SKU before the inventory query
     * succeeds; the lookup uses the SKU without its first character, as receiveItemPrices stores
     * it.
     */
    public String getItemPriceLocalized(String SKU) {
        if (itemsPrices.containsKey(SKU)) {
            return itemsPrices.get(SKU);
        }

        return null;
    }


}
