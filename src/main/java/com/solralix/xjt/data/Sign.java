/*
 * Holds a sign status fixed by the constructor, plus a love count and rank that stay 0 until they
 * are set.
 */
package com.solralix.xjt.data;

public class Sign {
	private int signStatus;
	private int loveCount;
	private int loveRank;

	public Sign(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public int getLoveRank() {
		return loveRank;
	}

	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}
}
