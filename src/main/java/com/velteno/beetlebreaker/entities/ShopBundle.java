package com.velteno.beetlebreaker.entities;

/**
 * One bank offer: its price in USD, its store SKU and the diamonds it gives.
 */
public class ShopBundle {

	/**
	 * This is a plain holder; nothing here checks that price, SKU and diamonds match one row of
	 * the Constants tables.
	 */
	private float price;
	private String SKU;
	private int diamondsCount;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getSKU() {
		return SKU;
	}

	public void setSKU(String SKU) {
		this.SKU = SKU;
	}

	public int getDiamondsCount() {
		return diamondsCount;
	}

	public void setDiamondsCount(int diamondsCount) {
		this.diamondsCount = diamondsCount;
	}
}
