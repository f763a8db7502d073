package com.velteno.beetlebreaker.constants;

/**
 * Game-wide numbers: the static crypto key, the shop's price and bundle tables, stage unlock
 * awards and perk quantities, and the messages the Android shop shows.
 */
public class Constants {

	/** Static AES-128 key for the scenario data; GdxGame.getKey(false) returns it. */
	public static final byte[] CRYPTO_KEY = {
		0x45, 0x57, 0x01, 0x21, 0x44, 0x50, 0x63, 0x57,
		0x3B, 0x67, 0x60, 0x40, 0x1A, 0x76, 0x28, 0x34 };

	/** Bank prices in USD; index i matches the 2usd, 5usd and 10usd diamond SKUs. */
	public static final float[] shopPrices = {1.99f, 4.99f, 9.99f};
	/** Diamonds each bank bundle gives, bonus included. */
	public static final int[] shopDiamonds = {20, 55, 120};
	/** Bonus percentage shown on each bank bundle. */
	public static final int[] shopDiamondBonuses = {0, 10, 20};

	/** Diamond cost of each coin pack. */
	public static final int[] shopDiamondsCount = {5, 10, 20};
	/** Coins each coin pack gives, bonus included. */
	public static final int[] shopCoins = {500, 1100, 2400};
	/** Bonus percentage shown on each coin pack. */
	public static final int[] shopCoinBonuses = {0, 10, 20};

	/** Coins awarded for unlocking stage 2 and stage 3. */
	public static final String[] STAGE_AWARDS = {"500", "1000"};

	/** Extra eggs the Miner perk gives. */
	public static final int PERK_MINNER_EGGS_QUANTITY = 1;

	/**
	 * These are fixed English strings, kept here rather than in Texts.
	 */
	public static final String NO_INTERNET_CONNECTIONS = "No internet connection";
	public static final String IAB_HELPER_ERROR = "In-app billing is not available";
}
