/*
 * Tallies received broadcasts by their "type" extra in a static map that lasts as long as the
 * process.
 */
package com.solralix.xjt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Counts the notices that arrive, by their "type".
 */
public class NotifyBroadcastReceiver extends BroadcastReceiver {
	public static HashMap<String, Integer> noticesMap = new HashMap<String, Integer>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		Integer count = noticesMap.get(type);
		// A type seen for the first time starts at 1. An intent without "type" is counted under
		// the null key, which HashMap allows.
		noticesMap.put(type, count == null ? 1 : count + 1);
	}
}
