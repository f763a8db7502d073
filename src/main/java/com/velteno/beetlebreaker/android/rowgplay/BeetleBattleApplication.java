/*
 * Clears the static state of the purchase database, shop handler, main activity and ads manager
 * when the application process starts, before any activity runs, so each run begins from fresh
 * static values and a new AdsManager instance.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import android.app.Application;

import com.velteno.beetlebreaker.android.rowgplay.shop.PurchaseDatabase;
import com.velteno.beetlebreaker.android.rowgplay.shop.ShopAndroidHandler;

public class BeetleBattleApplication extends Application
{		
	@Override
	public void onCreate()
	{
		PurchaseDatabase.resetStaticFields();
		ShopAndroidHandler.resetStaticFields();
		BeetleBattleAndroidActivity.resetStaticFields();
		AdsManager.resetStaticFields();
		super.onCreate();
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
