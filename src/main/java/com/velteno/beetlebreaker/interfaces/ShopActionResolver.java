/*
 * Shop hooks each platform implements: owned counts per beetle kind, beetle and bundle purchases,
 * coin and diamond balances, store purchases and localized prices, and timed daily bonuses keyed
 * by bonus id.
 */
package com.velteno.beetlebreaker.interfaces;

import com.velteno.beetlebreaker.entities.ShopBundle;

public interface ShopActionResolver {

    public int getRegularBeetleOwnedItems();
    public int getFanBeetleOwnedItems();
    public int getTwinsBeetleOwnedItems();
    public int getMinerBeetleOwnedItems();
    public int getBeetle1OwnedItems();
    public int getBeetle2OwnedItems();
    public int getBeetle3OwnedItems();
    public int getBeetle4OwnedItems();
    /**
     * Buys three item and count pairs in a single call, followed by p1.
     */
    public void buyBeetlesBundle(String i1, int n1, String i2, int n2, String i3, int n3, int p1);
    public boolean buyBeetles(String n, int c, int p1);
    public void addCoins(int number);
    public void addDiamonds(int number);
    public int getOwnedCoins();
    public int getOwnedDiamonds();
    public void buyPurchase(ShopBundle p_bundle);
    public String getPostTime(String postId);
    public String getBonusId(String bonus_name);
    public String getBonusGenerateTime(String bonus_id);
    public void generateNewDayBonus(String bonus_id);
    public String getItemPriceLocalized(String itemId);
    public void updateItem(String itemId, int itemCost);
    public void show();


}
