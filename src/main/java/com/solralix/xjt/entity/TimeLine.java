/*
 * Holds one timeline post, which fillThis reads from a JSON object. The counts can later be
 * changed in place through the setters, and the supporter list is handed out live.
 */
package com.solralix.xjt.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post of an app's timeline with its counts and its latest supporters.
 */
public class TimeLine {
	private String id;
	private String content;
	private String nickname;
	private int commentCount;
	private int upCount;
	private int supporterCount;
	/**
	 * Starts empty, so a post whose JSON lacks the array still gives callers a list rather than
	 * null.
	 */
	private ArrayList<UserInfo> lastSupportUsers = new ArrayList<UserInfo>();

	/**
	 * Missing keys become "" for strings and 0 for counts, as optString and optInt default.
	 * Supporters are appended, so a second call adds to those already loaded.
	 */
	public void fillThis(JSONObject json) {
		id = json.optString("id");
		content = json.optString("content");
		nickname = json.optString("nickname");
		commentCount = json.optInt("commentcount");
		upCount = json.optInt("upcount");
		supporterCount = json.optInt("supportercount");
		JSONArray users = json.optJSONArray("lastsupportusers");
		// The null check sits in the loop condition, so an absent array skips the loop.
		for (int i = 0; users != null && i < users.length(); i++) {
			UserInfo user = new UserInfo();
			user.fillThis(users.optJSONObject(i));
			lastSupportUsers.add(user);
		}
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getSupporterCount() {
		return supporterCount;
	}

	public void setSupporterCount(int supporterCount) {
		this.supporterCount = supporterCount;
	}

	/**
	 * Returns the list itself, not a copy, so changes made by callers show up in this post.
	 */
	public ArrayList<UserInfo> getLastSupportUsers() {
		return lastSupportUsers;
	}
}
