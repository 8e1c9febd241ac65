/*
 * Base for app tests. It starts one stub server per class, makes each test wait for the app's own
 * guest registration, and clears the shared state afterwards.
 */
package com.solralix.xjt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solralix.xjt.entity.ShowUserInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, reached through the JVM HTTPS proxy setting.
 * Robolectric creates SolraLixDragonApp before each test, so the server and the app's statics are
 * reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		// With these proxy properties set, HTTPS requests made through HttpURLConnection go to the
		// local stub. Port 0 lets the server pick a free port, whose number start returns.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(StubServer.start(0)));
		StubServer.trust();
	}

	/** Each test begins once the guest registration of the app's start has finished. */
	@Before
	public void waitForGuest() throws Exception {
		// The stored uid must match as well, so a test does not begin while only the in-memory id
		// is set.
		waitFor(() -> SolraLixDragonApp.myuserid.length() > 0
				&& SolraLixDragonApp.myuserid.equals(com.solralix.local.UserInfoSp.accountsp.getString("uid", "")));
	}

	@After
	public void resetApp() {
		StubServer.reset();
		SolraLixDragonApp.user = new ShowUserInfo();
		// Clearing myuserid makes the next test's waitForGuest wait for a fresh registration
		// instead of passing on the old id.
		SolraLixDragonApp.myuserid = "";
		SolraLixDragonApp.token = "";
		SolraLixDragonApp.fansNum = 0;
		MainBoardActivity.SID_133 = "";
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 50 ms sleep give the ten seconds. The looper is idled before each
		// check so that results posted to the main thread have arrived.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
