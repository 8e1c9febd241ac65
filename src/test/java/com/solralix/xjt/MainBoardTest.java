/*
 * Drives the main board under Robolectric against the stub server. It opens region boards,
 * switches apps as a guest and as a signed-in user, and follows the page button the splash reply
 * sets. Static app state and the stub server's data carry over between the steps of a test.
 */
package com.solralix.xjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.local.AppConfig;
import com.solralix.xjt.fragments.FindFragment;
import com.solralix.xjt.http.Constants;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MainBoardTest extends AppTestBase {

	/**
	 * Builds a fresh activity on every call. It waits until the board button is visible, taps it
	 * and returns the app list that then appears. board is a view id such as R.id.oumei.
	 */
	static ListView openRegion(int board) throws Exception {
		MainBoardActivity activity = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		waitFor(() -> activity.findViewById(board).getVisibility() == View.VISIBLE);
		activity.findViewById(board).performClick();
		waitFor(() -> activity.findViewById(R.id.app_listview) != null);
		return (ListView) activity.findViewById(R.id.app_listview);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Pops started intents until one names the given class, so intents for other activities are
	 * dropped. The one-element array carries the match out of the lambda.
	 */
	static Intent nextStarted(Class<?> activity) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextStarted()) != null && found[0].getComponent().getClassName().equals(activity.getName()));
		return found[0];
	}

	@Test
	public void boardsShowTheirRegionsAndATapListsTheApps() throws Exception {
		ListView list = openRegion(R.id.oumei);
		// Position 0 is the region header, a plain TextView, and the apps start at position 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("欧美", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("泰勒星粉团", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		ImageView cover = (ImageView) row.findViewById(R.id.app_cover);
		// Covers load asynchronously. This runs up to 40 rounds of 250 ms main-looper time plus 50
		// ms real sleep, about 2 s. It stops once the drawable is 8 px wide, the size of every
		// image the stub server draws.
		for (int i = 0; i < 40 && cover.getDrawable().getIntrinsicWidth() != 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
		assertEquals(8, cover.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void theBoardAndARegionsListOutliveRecreation() throws Exception {
		// Recreates both before the board loads and with a region's list open, so both must
		// survive recreation.
		ActivityController<MainBoardActivity> board = Robolectric.buildActivity(MainBoardActivity.class).setup().recreate();
		waitFor(() -> board.get().findViewById(R.id.oumei).getVisibility() == View.VISIBLE);
		board.get().findViewById(R.id.oumei).performClick();
		waitFor(() -> board.get().findViewById(R.id.app_listview) != null);
		board.recreate();
		waitFor(() -> board.get().findViewById(R.id.app_listview) != null);
		ListView list = (ListView) board.get().findViewById(R.id.app_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("欧美", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void aTapOnAnAppSwitchesForAGuestAndThroughTheServerForAUser() throws Exception {
		openRegion(R.id.oumei).getAdapter().getView(1, null, null).performClick();
		assertEquals("16", Constants.PID);
		assertEquals("1601", AppConfig.getLastSid());
		nextStarted(SquareActivity.class);

		// Token tok10001 passes the stub's check for user 10001, so the switch goes through the
		// server and the nickname is fetched afterwards.
		StartTest.logInAs("10001", "tok10001");
		ListView list = openRegion(R.id.rihan);
		list.getAdapter().getView(1, null, list).performClick();
		nextStarted(SquareActivity.class);
		assertEquals("43", Constants.PID);
		assertEquals("43", AppConfig.getLastAppId());
		waitFor(() -> "星粉小李".equals(SolraLixDragonApp.user.getNickname()));

		// A wrong token fails the stub's check, so the switch is refused. PID keeps 43 from the
		// step above.
		StartTest.logInAs("10001", "wrong");
		list = openRegion(R.id.mainland);
		list.getAdapter().getView(1, null, list).performClick();
		// Taken right after the tap, so this is the dialog shown while the request runs.
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitFor(() -> !waiting.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_appdate_error), ShadowToast.getTextOfLatestToast());
		assertEquals("43", Constants.PID);
	}

	@Test
	public void pageButtonFollowsTheMainSplash() throws Exception {
		MainBoardActivity activity = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		Button page = (Button) activity.findViewById(R.id.game_page);
		waitFor(() -> "游戏".equals(page.getText().toString()));
		page.performClick();
		Intent game = nextStarted(RecommendActivity.class);
		assertEquals(Constants.GAME_GET_URL, game.getStringExtra("url"));
		RecommendActivity web = Robolectric.buildActivity(RecommendActivity.class, game).setup().get();
		assertEquals("排行榜", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Constants.GAME_GET_URL, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		activity.findViewById(R.id.build_app).performClick();
		Intent group = nextStarted(RecommendActivity.class);
		assertEquals("https://web.starapp.example/group/create", group.getStringExtra("url"));
		assertEquals("开团", group.getStringExtra("title"));

		// The stub reads mainSplash on every request, so the next activity sees these values.
		// Value 2 makes the button read 发现, and an empty buildAppUrl hides the create-group entry.
		StubServer.data.getJSONObject("mainSplash").put("initPageButton", 2).put("buildAppUrl", "");
		MainBoardActivity find = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		Button findButton = (Button) find.findViewById(R.id.game_page);
		waitFor(() -> "发现".equals(findButton.getText().toString()));
		assertEquals(View.GONE, find.findViewById(R.id.build_app).getVisibility());
		findButton.performClick();
		StubActivity stub = Robolectric.buildActivity(StubActivity.class, nextStarted(StubActivity.class)).setup().recreate().get();
		assertTrue(stub.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FindFragment);

		StubServer.data.getJSONObject("mainSplash").put("initPageButton", 0);
		MainBoardActivity none = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.oumei).getVisibility() == View.VISIBLE);
		// A hidden button gives no text to wait for. The looper is idled 20 times with 50 ms
		// sleeps, about 1 s, so the splash reply is applied before the check.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(View.GONE, none.findViewById(R.id.game_page).getVisibility());
	}
}
