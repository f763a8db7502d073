package com.velteno.beetlebreaker.managers;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.entities.ShopBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of diamond bundles offered in the shop, one per entry of Constants.shopPrices.
 */
public class BankManager {
	private final List<ShopBundle> shopBundles = new ArrayList<ShopBundle>(Constants.shopPrices.length);

	public static BankManager getInstance() {
		return BankManagerHolder.HOLDER_INSTANCE;
	}

	/**
	 * Each index pairs a price with the diamond count at the same index in Constants.shopDiamonds,
	 * so that array must be at least as long. Only indices 0 to 2 get an SKU, taken from the bank
	 * SKU constant minus its first character. Bundles are appended to the shared list, which is
	 * returned itself rather than a copy.
	 */
	public List<ShopBundle> generate() {
		for (int i = 0; i < Constants.shopPrices.length; i++) {
			shopBundles.add(new ShopBundle());
			ShopBundle shopBundle = shopBundles.get(i);
			float price = Constants.shopPrices[i];
			shopBundle.setPrice(price);
			switch (i) {
				case 0: shopBundle.setSKU(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1)); break;
				case 1: shopBundle.setSKU(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1)); break;
				case 2: shopBundle.setSKU(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1)); break;
			}

			int diamondsCount = Constants.shopDiamonds[i];
			shopBundle.setDiamondsCount(diamondsCount);
		}

		return shopBundles;
	}

	public static class BankManagerHolder {
		public static final BankManager HOLDER_INSTANCE = new BankManager();
	}

}
