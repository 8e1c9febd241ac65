/*
 * Opens the board of the app whose PID is in Constants once its splash task ends. Back leaves for
 * the main app rather than returning to the previous screen.
 */
package com.solralix.xjt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solralix.local.AppConfig;
import com.solralix.xjt.entity.AsyncRes;
import com.solralix.xjt.fragments.BoardFragment;
import com.solralix.xjt.http.Constants;

/**
 * The current app's board: loads the app's splash resources, then shows its first tab.
 */
public class SquareActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.SID must be set from the last stored sid before the task starts.
		Constants.SID = AppConfig.getLastSid();
		new SolraLixDragonApp.GetSplashTask(this) {
			@Override
			protected void onPostExecute(AsyncRes result) {
				// super runs first, and only after it are tabs, iconUrl and bgUrl read from
				// SolraLixDragonApp.
				super.onPostExecute(result);
				// If the activity is closing or there are no tabs, nothing is shown, so no
				// fragment is committed to a finishing activity.
				if (isFinishing() || SolraLixDragonApp.tabs.isEmpty()) {
					return;
				}
				Bundle data = new Bundle();
				data.putSerializable("webtab", SolraLixDragonApp.tabs.get(0));
				data.putString("circleImageUrl", SolraLixDragonApp.iconUrl);
				data.putString("titleImageUrl", SolraLixDragonApp.bgUrl);
				data.putInt("index", 0);
				getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, BoardFragment.newInstance(data)).commit();
			}
		}.executeA(Constants.PID);
	}

	@Override
	public void onBackPressed() {
		SolraLixDragonApp.gotoMainApp(this);
		finish();
	}
}
