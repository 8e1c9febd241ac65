/*
 * Forwards info messages to Android's log under the given tag.
 */
package com.solralix.xjt.utils;

import android.util.Log;

public class dLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
