/*
 * Copies a splash answer's icon URL, background URL and tabs into SolraLixDragonApp's statics,
 * overwriting what was there.
 */
package com.solralix.xjt.utils;

import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.entity.AsyncRes;
import com.solralix.xjt.entity.WebTab;

/**
 * Takes the current app's icon, background and tabs from its splash resources.
 */
public class ResHandler {

	public static void checkResVersion(AsyncRes res) {
		SolraLixDragonApp.iconUrl = res.getIcon();
		SolraLixDragonApp.bgUrl = res.getBackground();
		SolraLixDragonApp.tabs = res.getTabs();
		// Cleared first so tabs of an earlier app do not linger; of two tabs with the same name,
		// the later one wins.
		SolraLixDragonApp.tabNameMap.clear();
		for (WebTab tab : res.getTabs()) {
			SolraLixDragonApp.tabNameMap.put(tab.getName(), tab);
		}
	}
}
