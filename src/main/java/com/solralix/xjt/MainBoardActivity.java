/*
 * Hosts the board fragments in the content view and calls SolraLixDragonApp's start-up methods on
 * every create, including recreation. switchListener is handed to the main board, so that tapping
 * a board can swap in the detail list.
 */
package com.solralix.xjt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solralix.xjt.entity.AppInfo;
import com.solralix.xjt.fragments.BoardDetailListFragment;
import com.solralix.xjt.fragments.MainBoardFragment;

import java.util.ArrayList;

/**
 * The launcher: shows the main board, and a region's app list over it when a board is tapped.
 */
public class MainBoardActivity extends FragmentActivity {
	public static String SID_133 = "";

	public interface SwitchListener {
		void switchFragment(String tag, ArrayList<AppInfo> list);
	}

	public final SwitchListener switchListener = new SwitchListener() {

		@Override
		public void switchFragment(String tag, ArrayList<AppInfo> list) {
			// addToBackStack makes Back return from the detail list to the board.
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, BoardDetailListFragment.newInstance(tag, list))
					.addToBackStack(null).commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment already shown, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, MainBoardFragment.newInstance(switchListener)).commit();
		}

		SolraLixDragonApp.startInitAboutUserInfos();
		SolraLixDragonApp.getMainAppSinaKey();
		SolraLixDragonApp.getRights();
		SolraLixDragonApp.sendLocation(this);
	}
}
