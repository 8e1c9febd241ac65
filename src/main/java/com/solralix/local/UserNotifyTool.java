/*
 * Keeps the bubble counters in the "user_notify" preferences. initUserNotifySp must run before any
 * other method, because they all use the sp it opens. Each update method stores a total together
 * with an increase that the caller passes in. The getOld methods return the total stored last, or
 * 0 if there is none.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.xjt.SolraLixDragonApp;

/**
 * Counts behind the bubbles: visitors and fans with their increase since last seen, and the find
 * tips.
 */
public class UserNotifyTool {
	private static final String VISITOR_COUNT = "visitor_count";
	private static final String VISITOR_ADD = "visitor_add";
	private static final String FANS_COUNT = "fans_count";
	private static final String FANS_ADD = "fans_add";
	private static final String FIND_NUMS = "find_nums";

	private static SharedPreferences sp;

	public static void initUserNotifySp() {
		sp = SolraLixDragonApp.app.getSharedPreferences("user_notify", Context.MODE_PRIVATE);
	}

	public static void clearFindTips() {
		sp.edit().remove(FIND_NUMS).commit();
	}

	public static void updateFindNums() {
		// A missing count reads as 0, so the first call stores 1 and each later call adds one.
		sp.edit().putInt(FIND_NUMS, sp.getInt(FIND_NUMS, 0) + 1).commit();
	}

	public static void clearVisitorSp() {
		// Removes the visitor and fans keys together and keeps the find count.
		sp.edit().remove(VISITOR_COUNT).remove(VISITOR_ADD).remove(FANS_COUNT).remove(FANS_ADD).commit();
	}

	public static int getOldVisitorCount() {
		return sp.getInt(VISITOR_COUNT, 0);
	}

	public static void updateVisitorCount(int count, int add) {
		sp.edit().putInt(VISITOR_COUNT, count).putInt(VISITOR_ADD, add).commit();
	}

	public static int getOldFansCount() {
		return sp.getInt(FANS_COUNT, 0);
	}

	public static void updateFansCount(int count, int add) {
		sp.edit().putInt(FANS_COUNT, count).putInt(FANS_ADD, add).commit();
	}
}
