/*
 * Holds a user's id and nickname, read from the JSON keys "uid" and "nickname".
 */
package com.solralix.xjt.entity;

import org.json.JSONObject;

public class UserInfo {
	protected String id = "";
	protected String nickname = "";

	/**
	 * An absent key keeps the field's current value instead of replacing it.
	 */
	public void fillThis(JSONObject json) {
		id = json.optString("uid", id);
		nickname = json.optString("nickname", nickname);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}
}
