/*
 * Android side of the game's ShopActionResolver, forwarding each interface call to
 * ShopAndroidHandler. Reads of owned coins, diamonds and beetles, the social bonus reads and
 * generateNewDayBonus go through static methods of ShopAndroidHandler. show, purchases, price
 * lookups, coin and diamond additions and the activity lifecycle go to one handler instance. That
 * instance is created only by initShop, so those calls need initShop to have run first, or they
 * fail on a null field.
 */
package com.velteno.beetlebreaker.android.rowgplay.shop;

import android.content.Intent;
import android.os.Handler;

import com.velteno.beetlebreaker.android.rowgplay.BeetleBattleAndroidActivity;
import com.velteno.beetlebreaker.entities.ShopBundle;
import com.velteno.beetlebreaker.interfaces.ShopActionResolver;

public class ShopActionResolverAndroid implements ShopActionResolver 
{
	//************************************************IN-APP BILLING**************************************
	ShopAndroidHandler shopAndroidHandler;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds this
     * object; initShop passes it on to the handler.
     */
    Handler uiThread;
    /**
     * Purchase database given to ShopAndroidHandler when initShop creates it.
     */
    PurchaseDatabase mPurchaseDatabase;
	//************************************************IN-APP BILLING**************************************

	public ShopActionResolverAndroid (BeetleBattleAndroidActivity context, PurchaseDatabase purchaseDatabase)
	{
		mPurchaseDatabase = purchaseDatabase;
		uiThread = new Handler();
	}
	
    /**
     * Lifecycle calls from the activity; each one assumes initShop has already created the
     * handler.
     */
    public void onPause()
    {
	    shopAndroidHandler.onPause();
	}
    
	public void onResume()
	{
		shopAndroidHandler.onResume();
	}

	public void onStart()
	{
		shopAndroidHandler.onStart();
	}

	public void onStop()
	{
		shopAndroidHandler.onStop();
	}

	public void onDestroy()
	{
		shopAndroidHandler.onDestroy();
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		shopAndroidHandler.onActivityResult(requestCode, resultCode, data);
	}

	public void initShop() 
	{
		// Creates the handler once, so repeated calls keep the first one and its database.
		if (shopAndroidHandler == null)
		{
			shopAndroidHandler = new ShopAndroidHandler(uiThread, mPurchaseDatabase);
		}
	}


	/**
	 * The numbered beetle slots map to boom (1), karate (2), mega (3) and freeze (4) in
	 * ShopAndroidHandler.
	 */
	@Override
	public int getBeetle1OwnedItems() {
		return ShopAndroidHandler.getBoomBeetlOwnedItems();
	}

	@Override
	public int getBeetle2OwnedItems() 
	{
		return ShopAndroidHandler.getKarateBeetleOwnedItems();
	}

	@Override
	public int getBeetle3OwnedItems() 
	{
		return ShopAndroidHandler.getMegaBeetleOwnedItems();
	}


	@Override
	public int getBeetle4OwnedItems() 
	{
		return ShopAndroidHandler.getFreezeBeetleOwnedItems();
	}

	@Override
	public void show() 
	{
		shopAndroidHandler.show();
	}
	
	@Override
	public void updateItem(String game, int count) 
	{
        shopAndroidHandler.updateItem(game, count);
	}

	@Override
	public String getPostTime(String socialNetwork) 
	{
		// The network name is passed unchanged to ShopAndroidHandler.getFacebookPostTime, whatever
		// network it names.
		return ShopAndroidHandler.getFacebookPostTime(socialNetwork);
	}

	@Override
	public String getBonusGenerateTime(String socialNetwork) 
	{
		return ShopAndroidHandler.getBonusGenerateTime(socialNetwork);
	}

	@Override
	public void generateNewDayBonus(String socialNetwork) 
	{
		ShopAndroidHandler.generateNewDayBonus(socialNetwork);
	}

	@Override
	public String getBonusId(String socialNetwork) 
	{
		return ShopAndroidHandler.getBonusId(socialNetwork);
	}

	@Override
	public void addCoins(int count) 
	{
		// Goes through the handler instance, unlike the static count getters, so it needs initShop
		// first.
		shopAndroidHandler.addCoins (count);
	}

	@Override
	public void addDiamonds(int count) 
	{
		shopAndroidHandler.addDiamonds(count);
	}

	@Override
	public int getRegularBeetleOwnedItems()
	{
		return ShopAndroidHandler.getRegularBeetleOwnedItems();
	}

	@Override
	public int getFanBeetleOwnedItems() 
	{
		return ShopAndroidHandler.getFanBeetleOwnedItems();
	}

	@Override
	public int getMinerBeetleOwnedItems() 
	{
		return ShopAndroidHandler.getMinerBeetleOwnedItems();
	}

	@Override
	public int getTwinsBeetleOwnedItems() 
	{
		return ShopAndroidHandler.getTwinsBeetleOwnedItems();
	}

	@Override
	public String getItemPriceLocalized(String game) 
	{
		return shopAndroidHandler.getItemPriceLocalized(game);
	}

	@Override
	public int getOwnedDiamonds() 
	{
		return ShopAndroidHandler.getOwnedDiamonds();
	}

	@Override
	public int getOwnedCoins() 
	{
		return ShopAndroidHandler.getOwnedCoins();
	}

	@Override
	public boolean buyBeetles(String game, int count, int price) 
	{
		return shopAndroidHandler.buyBeetles(game, count, price);
	}

	@Override
	public void buyBeetlesBundle(String game1, int count1, String game2, int count2, 
			String game3, int count3, int price) 
	{
		shopAndroidHandler.buyBeetlesBundle(game1, count1, game2, count2, game3, count3, price);
	}

	@Override
	public void buyPurchase(ShopBundle shopBundle) {
		shopAndroidHandler.buyPurchase(shopBundle);
	}
}
