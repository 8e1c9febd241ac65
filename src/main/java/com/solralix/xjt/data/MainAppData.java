/*
 * Parses the board answer into four AppInfo lists, one for each region key.
 */
package com.solralix.xjt.data;

import com.solralix.xjt.entity.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main board's apps in their four regions. A region the server leaves out is an empty list.
 */
public class MainAppData {
	private ArrayList<AppInfo> europeList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> hkTwList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> japanList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> mainLandList = new ArrayList<AppInfo>();

	/**
	 * The keys are "europe", "hktw", "japan" and "mainland". Entries are appended, so calling
	 * fillThis twice on one object lists each app twice.
	 */
	public void fillThis(JSONObject json) {
		fillList(json.optJSONArray("europe"), europeList);
		fillList(json.optJSONArray("hktw"), hkTwList);
		fillList(json.optJSONArray("japan"), japanList);
		fillList(json.optJSONArray("mainland"), mainLandList);
	}

	private static void fillList(JSONArray array, ArrayList<AppInfo> list) {
		for (int i = 0; array != null && i < array.length(); i++) {
			AppInfo info = new AppInfo();
			info.fillThis(array.optJSONObject(i));
			list.add(info);
		}
	}

	/**
	 * The getters return the live lists, so a change made by a caller shows up here too.
	 */
	public ArrayList<AppInfo> getEuropeList() {
		return europeList;
	}

	public ArrayList<AppInfo> getHkTwList() {
		return hkTwList;
	}

	public ArrayList<AppInfo> getJapanList() {
		return japanList;
	}

	public ArrayList<AppInfo> getMainLandList() {
		return mainLandList;
	}
}
