/*
 * Drives SquareActivity for app 16 against the stub server. The tests cover the first page and
 * header, paging and pull-to-refresh, signing in, and the local broadcast that changes one row's
 * counts.
 */
package com.solralix.xjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.local.AppConfig;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.xjt.entity.AsyncRes;
import com.solralix.xjt.entity.TimeLine;
import com.solralix.xjt.fragments.BoardFragment;
import com.solralix.xjt.http.Constants;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

public class BoardTest extends AppTestBase {

	SquareActivity activity;
	ListView list;

	void openBoard() throws Exception {
		// Makes "16" the current app before the activity starts, so the board loads that app's
		// data.
		SolraLixDragonApp.updateApp("16");
		AppConfig.setLastIds("16", "1601");
		activity = Robolectric.buildActivity(SquareActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.timeline_listview) != null);
		list = ((PullToRefreshListView) activity.findViewById(R.id.timeline_listview)).getRefreshableView();
		// The 21 rows are one leading row plus the 20 posts of the first page.
		waitFor(() -> list.getAdapter().getCount() == 21);
	}

	TimeLine item(int index) {
		// Adapter position 0 is not a post, so post index 0 sits at position 1.
		return (TimeLine) list.getAdapter().getItem(index + 1);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void boardShowsTheAppsFirstPageAndHeader() throws Exception {
		openBoard();
		// The first page runs from 1623 down to 1604: twenty ids, newest first.
		assertEquals("1623", item(0).getId());
		assertEquals("1604", item(19).getId());
		assertTrue(SolraLixDragonApp.producttoken.startsWith("pt16"));
		assertEquals("https://media.starapp.example/splash/16/icon.png", SolraLixDragonApp.iconUrl);
		// The test waits for the fans count instead of asserting it at once.
		waitFor(() -> "粉丝数:2".equals(text(R.id.fans_num)));
		assertEquals("签到", text(R.id.sign_text));
		// Before signing in, the button reads 签到 (sign in) and the rank text says the user is
		// outside the top thousand.
		assertEquals("排名:千名以外", text(R.id.sign_num));

		// The centre image opens the admin list. The test starts that activity itself with the
		// captured intent and checks its first row.
		activity.findViewById(R.id.center_img).performClick();
		Intent admins = MainBoardTest.nextStarted(UserListAcitvity.class);
		assertEquals("app_admins", admins.getStringExtra("from"));
		UserListAcitvity users = Robolectric.buildActivity(UserListAcitvity.class, admins).setup().get();
		waitFor(() -> users.getWindow().getDecorView().findViewById(android.R.id.text1) != null);
		assertEquals("星粉小李", ((TextView) users.getWindow().getDecorView().findViewById(android.R.id.text1)).getText().toString());

		// Leaving the board starts MainBoardActivity and finishes this one.
		activity.onBackPressed();
		MainBoardTest.nextStarted(MainBoardActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void aTabletTakesItsSplashFromTheListAndAnAnswerWithoutOneLeavesTheLastOne() throws Exception {
		openBoard();
		assertEquals("https://media.starapp.example/splash/16/icon.png", SolraLixDragonApp.iconUrl);
		// Removing the icon from the stub's first app makes the next splash answer lack it.
		StubServer.data.getJSONArray("apps").getJSONObject(0).remove("splashIcon");
		// The task is run directly and waited on for up to 10 seconds, so its result can be
		// checked.
		AsyncRes splash = new SolraLixDragonApp.GetSplashTask(activity).executeA().get(10, TimeUnit.SECONDS);
		assertNull(splash.getIcon());
		// The answer without an icon leaves the earlier iconUrl in place.
		assertEquals("https://media.starapp.example/splash/16/icon.png", SolraLixDragonApp.iconUrl);
	}

	@Test
	public void lastRowLoadsTheNextPageAndPullRefreshes() throws Exception {
		openBoard();
		// Selecting row 20, the last post, and then reporting an idle scroll makes the board load
		// the next page.
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 24 rows: the leading row, 20 posts, and a second page of 3 posts ending at 1601.
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("1601", item(22).getId());

		boolean[] refreshed = new boolean[1];
		// The receiver records whether the refresh broadcast asked to clear the top bubble.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				refreshed[0] = i.getBooleanExtra("clear_top_bubble_key", false);
			}
		}, new IntentFilter("refreshAction"));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.timeline_listview);
		long t = SystemClock.uptimeMillis();
		// A touch goes down at y 10, moves to 60 and then 200, and lifts: a pull of 190 pixels at
		// the top of the list, which the test expects to start a refresh.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } };
		for (int[] move : moves) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
		}
		// A refresh replaces the loaded posts, so the count falls back from 24 to 21.
		waitFor(() -> refreshed[0] && list.getAdapter().getCount() == 21);
		// Once the refresh is done, the pull header at child 0 is hidden again.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void signInOnceThenTheReSignPage() throws Exception {
		openBoard();
		// The first press signs in: the button text becomes 已签到 (signed in), with status 1 and
		// rank 1.
		activity.findViewById(R.id.go_sign).performClick();
		waitFor(() -> "已签到".equals(text(R.id.sign_text)));
		assertEquals("1", text(R.id.sign_status));
		assertEquals("排名:1", text(R.id.sign_num));
		assertTrue(SolraLixDragonApp.user.isLoved());

		// Once signed in, a second press opens the re-sign web page, titled 补签, instead of signing
		// again.
		activity.findViewById(R.id.go_sign).performClick();
		Intent resign = MainBoardTest.nextStarted(RecommendActivity.class);
		// The page URL carries appid=16 and the user's uid as its first query parameters.
		assertTrue(resign.getStringExtra("url").startsWith(Constants.SIGN_WEB_URL + "?appid=16&uid=" + SolraLixDragonApp.myuserid));
		assertEquals("补签", resign.getStringExtra("title"));
	}

	@Test
	public void updateLocalBroadcastChangesTheRowCounts() throws Exception {
		openBoard();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
		// Post 0 gets 5 comments and 4 flowers. A flower count above the current one puts the
		// current user at the front of the supporters.
		lbm.sendBroadcast(new Intent(BoardFragment.UPDATE_LOCAL_ACTION).putExtra("index", 0).putExtra("c_count", 5).putExtra("f_count", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, item(0).getCommentCount());
		assertEquals(4, item(0).getUpCount());
		assertSame(SolraLixDragonApp.user, item(0).getLastSupportUsers().get(0));
		// The supporter count is expected to be 2 once the current user has been added.
		assertEquals(2, item(0).getSupporterCount());
		// another flower of the same supporter moves it to the front without counting it again
		lbm.sendBroadcast(new Intent(BoardFragment.UPDATE_LOCAL_ACTION).putExtra("index", 0).putExtra("c_count", 5).putExtra("f_count", 6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, item(0).getUpCount());
		assertEquals(2, item(0).getSupporterCount());
		assertEquals(2, item(0).getLastSupportUsers().size());

		// a flower count not above the current one leaves the supporters alone
		lbm.sendBroadcast(new Intent(BoardFragment.UPDATE_LOCAL_ACTION).putExtra("index", 1).putExtra("c_count", 7).putExtra("f_count", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, item(1).getCommentCount());
		assertEquals(0, item(1).getLastSupportUsers().size());

		// a missing index or one past the data is ignored
		lbm.sendBroadcast(new Intent(BoardFragment.UPDATE_LOCAL_ACTION).putExtra("c_count", 9));
		// Index 20 is one past the last of the 20 posts.
		lbm.sendBroadcast(new Intent(BoardFragment.UPDATE_LOCAL_ACTION).putExtra("index", 20).putExtra("c_count", 9));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, item(0).getCommentCount());
		// Neither ignored broadcast changed post 0's 5 comments or post 19's 0.
		assertEquals(0, item(19).getCommentCount());
	}
}
