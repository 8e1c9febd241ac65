/*
 * Copies the stored account between the "account" preferences and the shared statics on
 * SolraLixDragonApp, in both directions. initUserInfoSp must run first, because every other method
 * reads the preference fields it sets and would otherwise hit null.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.xjt.SolraLixDragonApp;

/**
 * The account kept on the phone: uid and token in the "account" preferences, with the user's
 * registered flag.
 */
public class UserInfoSp {
	public static SharedPreferences accountsp;
	public static SharedPreferences snsexpiresp;

	public static void initUserInfoSp() {
		accountsp = SolraLixDragonApp.app.getSharedPreferences("account", Context.MODE_PRIVATE);
		snsexpiresp = SolraLixDragonApp.app.getSharedPreferences("snsexpires", Context.MODE_PRIVATE);
	}

	public static void initAccount() {
		// With no stored account, uid and token come back empty and hasregist comes back 0.
		// myuserid then has length 0, which LoginHelper reads as having no account yet.
		SolraLixDragonApp.myuserid = accountsp.getString("uid", "");
		SolraLixDragonApp.token = accountsp.getString("token", "");
		SolraLixDragonApp.user.setId(SolraLixDragonApp.myuserid);
		SolraLixDragonApp.user.setHasRegist(accountsp.getInt("hasregist", 0));
	}

	/**
	 * The test build reads the same stored account; it only skips the guest registration.
	 */
	public static void initAccountForTest() {
		initAccount();
	}

	public static void updateAccountInfo() {
		// commit writes synchronously, so this call blocks until all three values are saved.
		accountsp.edit().putString("uid", SolraLixDragonApp.myuserid)
				.putString("token", SolraLixDragonApp.token)
				.putInt("hasregist", SolraLixDragonApp.user.getHasRegist()).commit();
	}
}
