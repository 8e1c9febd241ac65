/*
 * Holds one app entry from the board answer; because it is Serializable, it can be put into a
 * Bundle or an Intent.
 */
package com.solralix.xjt.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AppInfo implements Serializable {
	private int pid;
	private int sid;
	private String appName;
	private String appCover;
	private String appIcon;

	/**
	 * Missing keys give 0 for pid and sid and empty strings for the three text fields.
	 */
	public void fillThis(JSONObject json) {
		pid = json.optInt("pid");
		sid = json.optInt("sid");
		appName = json.optString("name");
		appCover = json.optString("cover");
		appIcon = json.optString("icon");
	}

	public int getPid() {
		return pid;
	}

	public int getSid() {
		return sid;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppCover() {
		return appCover;
	}

	public String getAppIcon() {
		return appIcon;
	}
}
