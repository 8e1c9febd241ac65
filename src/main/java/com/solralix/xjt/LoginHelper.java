/*
 * Runs the given click action with a null View, so the action must not use its argument. With no
 * stored user id, the guest registration runs first, and the action follows only if registration
 * calls onReg.
 */
package com.solralix.xjt;

import android.app.Activity;
import android.view.View;

/**
 * Runs an action that needs an account: at once when there is one, else after the guest
 * registration.
 */
public class LoginHelper {

	public static void login(Activity activity, final View.OnClickListener action) {
		if (SolraLixDragonApp.myuserid.length() > 0) {
			action.onClick(null);
			return;
		}
		new SolraLixDragonApp.RegTask(new SolraLixDragonApp.RegTaskListener() {

			@Override
			public void onReg() {
				action.onClick(null);
			}
		}).executeA(SolraLixDragonApp.imsi);
	}
}
