/*
 * Exercises the application object against the stub server: startup from the manifest, guest
 * registration and its retries, and the update download. It also covers the account jobs that fill
 * static fields, and logout. Those static fields carry over between steps, so the order of steps
 * inside a test matters. logInAs is the shared way to store an account and is also used by
 * MainBoardTest.
 */
package com.solralix.xjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solralix.local.LockScreenSp;
import com.solralix.local.UserInfoSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.xjt.download.IGDialogDownloadNoBackground;
import com.solralix.xjt.entity.Version;
import com.solralix.xjt.fragments.GroupListFragment;
import com.solralix.xjt.fragments.PrivateLetterFragment;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.utils.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void appStartsFromManifestAndShowsMainBoard() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SolraLixDragonApp);
		assertEquals("133", SolraLixDragonApp.metadataPid);
		assertEquals("xjt_official", Constants.PACKAGENAME);
		assertEquals("星粉广场", Constants.NAME);
		assertFalse(SolraLixDragonApp.internationalVersion);
		assertEquals("1000030", com.solralix.local.AppConfig.DEFAULT_FOOTBALL_STARS_APPID);
		assertEquals("https://api.starapp.example/app/splash", Constants.GETSPLASH);
		assertNotNull(shadowOf(app).getNextStartedService());

		MainBoardActivity activity = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.oumei).getVisibility() == View.VISIBLE);
		assertNotNull(activity.findViewById(R.id.main_board_bg));
		assertEquals(View.GONE, activity.findViewById(R.id.gang_tai).getVisibility());
		waitFor(() -> "游戏".equals(((Button) activity.findViewById(R.id.game_page)).getText().toString()));

		// the motion pictures of the current app land in the motion folder
		waitFor(() -> new File(Utils.getBaseFilePath(), "motion/m133_1.png").length() > 0);
	}

	@Test
	public void guestRegistersOnceAndRefusedOrUnansweredRegistrationsAreHandled() throws Exception {
		// Keeps the account from before the test, so a reused account can be told from a new one.
		String uid = SolraLixDragonApp.myuserid, token = SolraLixDragonApp.token;
		assertEquals(token, UserInfoSp.accountsp.getString("token", ""));

		// the next start reads the stored account and registers no new token
		SolraLixDragonApp.myuserid = "";
		// initUserInfo is private and static, so it is reached by reflection with a null receiver.
		// Clearing myuserid first shows that it reloads the stored account.
		java.lang.reflect.Method initUserInfo = SolraLixDragonApp.class.getDeclaredMethod("initUserInfo");
		initUserInfo.setAccessible(true);
		initUserInfo.invoke(null);
		Thread.sleep(300);
		assertEquals(uid, SolraLixDragonApp.myuserid);
		assertEquals(token, SolraLixDragonApp.token);

		// a refused registration stops with the error
		SolraLixDragonApp.RegTask refused = new SolraLixDragonApp.RegTask();
		// The stub answers an empty imsi with status 400, which the task turns into
		// R.string.error.
		assertEquals(Integer.valueOf(R.string.error), refused.executeA("").get(5, TimeUnit.SECONDS));

		// with no answer it retries every 3 s until the server answers
		String port = System.getProperty("https.proxyPort");
		// Opening and closing a socket on port 0 gives a port nothing listens on. Connections then
		// fail until the real port is put back after 1 s, so the task must keep retrying through
		// that window.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		SolraLixDragonApp.RegTask retried = new SolraLixDragonApp.RegTask();
		retried.executeA("imsi-retry");
		Thread.sleep(1000);
		System.setProperty("https.proxyPort", port);
		// imsi-retry matches no stored user, so the stub creates a new one and the uid changes.
		assertEquals(Integer.valueOf(0), retried.get(10, TimeUnit.SECONDS));
		assertNotEquals(uid, SolraLixDragonApp.myuserid);
	}

	@Test
	public void updateOpensDialogAndItsDownloadFinishes() throws Exception {
		Robolectric.buildActivity(MainBoardActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(IGDialogDownloadNoBackground.class.getName()));
		Version version = (Version) started[0].getSerializableExtra("version");
		// The stub gives 2 for a release that is not forced, 3 for a forced one and 0 when there
		// is none.
		assertEquals(2, version.getStatus());

		IGDialogDownloadNoBackground dialog = Robolectric.buildActivity(IGDialogDownloadNoBackground.class, started[0]).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.update_desc)).getText().toString().contains("2.1.0"));
		dialog.findViewById(R.id.download_btn).performClick();
		TextView progress = (TextView) dialog.findViewById(R.id.download_progress);
		waitFor(() -> "下载完成".equals(progress.getText().toString()));
		// The stub sends exactly the release's declared size, so 40960 bytes means the whole body
		// arrived.
		assertEquals(40960, new File(Utils.getBaseFilePath(), "download/xjt-2.1.0.apk").length());
		assertFalse(SolraLixDragonApp.getDbOperator().hasDownloadItem(version.getUrl()));

		// a channel with no release opens nothing
		Constants.PACKAGENAME = "xjt_unknown";
		SolraLixDragonApp.getUpdate(null).get(5, TimeUnit.SECONDS);
		waitFor(() -> SolraLixDragonApp.version != null && SolraLixDragonApp.version.getStatus() == 0);
		// The first dialog intent was consumed while waiting for it, so an intent here would come
		// from this second check.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void accountJobsKeepTheirResults() throws Exception {
		logInAs("10001", "tok10001");
		SolraLixDragonApp.getRights();
		SolraLixDragonApp.getMainAppSinaKey();
		// Both jobs run in the background. The wait ends only when the rights reply (rcode 5) and
		// the main-app reply (sid 13301) have both landed.
		waitFor(() -> SolraLixDragonApp.user.getRcode() == 5 && "13301".equals(MainBoardActivity.SID_133));
		assertEquals("post,top", SolraLixDragonApp.user.getRights());
		assertEquals("wb-133-key", Constants.WEIBOKEY);
		assertEquals("fb-133-app", Constants.FACEBOOK_APPID);

		// fans of app 16: the users who signed in to it
		Constants.PID = "16";
		new SolraLixDragonApp.GetSplashTask(SolraLixDragonApp.app).executeA().get(5, TimeUnit.SECONDS);
		// The stub counts as fans of a pid the users holding a sign record for it.
		assertEquals(2, SolraLixDragonApp.fansNum);

		// the user-info broadcast keeps the counts and their increase, then tells the bubbles
		boolean[] bubble = new boolean[1];
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
		lbm.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				bubble[0] = i.getIntExtra("update_key", 0) == 101;
			}
		}, new android.content.IntentFilter("com.solralix.xjt.updatebubble.action"));
		UserNotifyTool.updateVisitorCount(1, 0);
		lbm.sendBroadcast(new Intent(SolraLixDragonApp.UPDATE_USERINFO_ACTION).putExtra("save_vistor_count", true));
		waitFor(() -> UserNotifyTool.getOldFansCount() == 12);
		assertEquals(3, UserNotifyTool.getOldVisitorCount());
		assertEquals("星粉小李", SolraLixDragonApp.user.getNickname());
		waitFor(() -> bubble[0]);

		// the location goes out only when there is one
		SolraLixDragonApp.sendLocation(SolraLixDragonApp.app);
		// With no last known location, latitude stays empty. After the GPS provider gets
		// 39.9/116.4, the second call stores "39.9".
		assertEquals("", SolraLixDragonApp.latitude);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		shadowOf((LocationManager) SolraLixDragonApp.app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		SolraLixDragonApp.sendLocation(SolraLixDragonApp.app);
		assertEquals("39.9", SolraLixDragonApp.latitude);

		assertFalse(SolraLixDragonApp.checkRoot());
	}

	@Test
	public void logoutClearsAccountAndToastsShow() throws Exception {
		LockScreenSp.setStarName("泰勒");
		Intent notice = new Intent("com.solralix.action.notify" + SolraLixDragonApp.app.getPackageName()).putExtra("type", "letter");
		SolraLixDragonApp.app.sendBroadcast(notice);
		SolraLixDragonApp.app.sendBroadcast(notice);
		// Context broadcasts are delivered on the main looper, so it is idled before the count of
		// 2 is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(2), NotifyBroadcastReceiver.noticesMap.get("letter"));
		GroupListFragment.ftuanMap.put("g1", 1);
		PrivateLetterFragment.letterMap.put("u1", 1);
		SolraLixDragonApp.unreadNewsCount.put("news", 3);
		SolraLixDragonApp.switchAppAction();
		assertTrue(SolraLixDragonApp.unreadNewsCount.isEmpty());

		SolraLixDragonApp.logoutAction();
		assertEquals("", SolraLixDragonApp.myuserid);
		assertEquals("", UserInfoSp.accountsp.getString("uid", ""));
		// Reset to the same value as Constants.NAME, checked at startup.
		assertEquals("星粉广场", LockScreenSp.getStarName());
		assertTrue(NotifyBroadcastReceiver.noticesMap.isEmpty() && GroupListFragment.ftuanMap.isEmpty()
				&& PrivateLetterFragment.letterMap.isEmpty());

		// a failed request with the toast flag shows the toast through TOAST_ACTION
		assertNull(ServerStub.JSONRequest("https://api.starapp.example/no/such/url"));
		// The stub answers an unrouted path with 404 and no body. The toast is posted to the main
		// looper, which must be idled before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("网络连接失败,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stores and reloads an account without any request. Any token other than tok10001 fails the
	 * stub's check for user 10001 with status 401.
	 */
	static void logInAs(String uid, String token) {
		UserInfoSp.accountsp.edit().putString("uid", uid).putString("token", token).putInt("hasregist", 1).commit();
		UserInfoSp.initAccount();
	}
}
