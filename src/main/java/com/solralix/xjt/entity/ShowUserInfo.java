/*
 * Extends AdminInfo with the counts and flags from the user-info answer, all filled in by one
 * fillThis call.
 */
package com.solralix.xjt.entity;

import org.json.JSONObject;

/**
 * The signed-in user as the user-info answer shows it.
 */
public class ShowUserInfo extends AdminInfo {
	private int hasRegist;
	private int visicount;
	private int funs;
	private boolean loved;
	private int lovedays;
	private int loveRank;

	@Override
	public void fillThis(JSONObject json) {
		super.fillThis(json);
		// rcode and rights change only when the answer contains them; otherwise they keep their
		// current values, unlike in fromLoginJson.
		setRcode(json.optInt("rcode", getRcode()));
		setRights(json.optString("rights", getRights()));
		// The remaining fields have no fallback, so a missing key gives 0 or false.
		hasRegist = json.optInt("hasregist");
		visicount = json.optInt("visicount");
		funs = json.optInt("funs");
		loved = json.optBoolean("loved");
		lovedays = json.optInt("lovedays");
		loveRank = json.optInt("loverank");
	}

	public int getHasRegist() {
		return hasRegist;
	}

	public void setHasRegist(int hasRegist) {
		this.hasRegist = hasRegist;
	}

	public int getVisicount() {
		return visicount;
	}

	public int getFuns() {
		return funs;
	}

	public boolean isLoved() {
		return loved;
	}

	public void setLoved(boolean loved) {
		this.loved = loved;
	}

	public int getLovedays() {
		return lovedays;
	}

	public void setLovedays(int lovedays) {
		this.lovedays = lovedays;
	}

	public int getLoveRank() {
		return loveRank;
	}

	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}
}
