/*
 * Adds a rights code and rights text to the id held by UserInfo.
 */
package com.solralix.xjt.entity;

import org.json.JSONObject;

public class AdminInfo extends UserInfo {
	private int rcode;
	private String rights = "";

	/**
	 * Fills the id, the rights code and the rights from a login or rights answer.
	 */
	public static void fromLoginJson(AdminInfo info, JSONObject json) {
		// A missing uid keeps the current id, but a missing rcode sets 0 and missing rights clear
		// the stored text.
		info.id = json.optString("uid", info.id);
		info.rcode = json.optInt("rcode");
		info.rights = json.optString("rights");
	}

	public int getRcode() {
		return rcode;
	}

	public void setRcode(int rcode) {
		this.rcode = rcode;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}
}
