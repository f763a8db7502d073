package com.velteno.beetlebreaker.android.rowgplay.entities;

import org.kroz.activerecord.ActiveRecordBase;

/**
 * A row of the purchase database per social network: when the player last posted and the daily
 * bonus drawn for it. All columns hold encrypted text.
 */
public class Social extends ActiveRecordBase {

	public String socialNetwork;
	public String postDate;
	public String bonusId;
	public String bonusGenerateDate;

	/**
	 * The empty constructor lets the record library build a row before it fills the fields.
	 */
	public Social() {
	}

	/**
	 * The values are stored exactly as given, so each argument must already be encrypted, like
	 * every column of this table.
	 */
	public Social(String socialNetwork, String postDate, String bonusId, String bonusGenerateDate) {
		this.socialNetwork = socialNetwork;
		this.postDate = postDate;
		this.bonusId = bonusId;
		this.bonusGenerateDate = bonusGenerateDate;
	}

	public String getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(String socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getBonusGenerateDate() {
		return bonusGenerateDate;
	}

	public void setBonusGenerateDate(String bonusGenerateDate) {
		this.bonusGenerateDate = bonusGenerateDate;
	}
}
