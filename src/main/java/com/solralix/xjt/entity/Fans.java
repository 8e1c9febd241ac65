/*
 * Reads the fans count from JSON; a missing key gives 0.
 */
package com.solralix.xjt.entity;

import org.json.JSONObject;

public class Fans {
	private long fansCount;

	public void fillThis(JSONObject json) {
		fansCount = json.optLong("fans");
	}

	public long getFansCount() {
		return fansCount;
	}
}
