package com.velteno.beetlebreaker.android.rowgplay.entities;

import org.kroz.activerecord.ActiveRecordBase;

/**
 * A row of the purchase database: how many of a product the player owns. Both columns hold
 * encrypted text.
 */
public class Goods extends ActiveRecordBase {

	/**
	 * Both are String because the columns hold encrypted text. A quantity is a number only after
	 * decrypting.
	 */
	public String productId;
	public String quantity;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
