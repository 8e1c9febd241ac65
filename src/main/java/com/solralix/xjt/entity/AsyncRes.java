/*
 * Filled once by fillThis and then read through the getters.
 */
package com.solralix.xjt.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An app's resources from its splash answer: icon, background and tabs.
 */
public class AsyncRes {
	private String icon;
	private String background;
	private ArrayList<WebTab> tabs = new ArrayList<WebTab>();

	public void fillThis(JSONObject json) {
		icon = json.optString("icon");
		background = json.optString("background");
		JSONArray array = json.optJSONArray("tabs");
		// Each tab becomes a WebTab of its name and tagtype, with tagtype 0 when it is missing.
		// Tabs are appended, so a second fillThis repeats them.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject tab = array.optJSONObject(i);
			tabs.add(new WebTab(tab.optString("name"), tab.optInt("tagtype")));
		}
	}

	public String getIcon() {
		return icon;
	}

	public String getBackground() {
		return background;
	}

	public ArrayList<WebTab> getTabs() {
		return tabs;
	}
}
