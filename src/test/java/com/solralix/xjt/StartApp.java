/*
 * Runs the start test through JUnitCore as a plain program and returns its outcome as the exit
 * code.
 */
package com.solralix.xjt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here: SolraLixDragonApp from the manifest, then the
 * launcher MainBoardActivity, and prints what the main board shows. Run it with
 * mvn -q test-compile exec:java@start-app (add -Dstub.proxy=127.0.0.1:8099 for the stub server:
 * it becomes the HTTPS proxy, and its key is trusted).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		String proxy = System.getProperty("stub.proxy");
		if (proxy != null) {
			System.setProperty("https.proxyHost", proxy.substring(0, proxy.lastIndexOf(':')));
			System.setProperty("https.proxyPort", proxy.substring(proxy.lastIndexOf(':') + 1));
			stubserver.StubServer.trust();
		}
		int failures = JUnitCore.runClasses(StartApp.class).getFailureCount();
		// Exit code 0 only when no test failed, else 1.
		System.exit(failures == 0 ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		MainBoardActivity activity = Robolectric.buildActivity(MainBoardActivity.class).setup().get();
		// There is no condition to wait for. The looper is idled 40 times with 100 ms sleeps,
		// about 4 s, and a reply that arrives later prints as hidden.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("main board of " + activity.getString(R.string.app_name) + " (pid " + SolraLixDragonApp.metadataPid + ")");
		// ids and names pair up by index.
		int[] ids = { R.id.oumei, R.id.rihan, R.id.mainland, R.id.gang_tai };
		String[] names = { "欧美", "日韩", "内地", "港台" };
		for (int i = 0; i < ids.length; i++) {
			boolean shown = activity.findViewById(ids[i]).getVisibility() == View.VISIBLE;
			System.out.println("  board " + names[i] + ": " + (shown ? "shown" : "hidden"));
		}
		Button page = (Button) activity.findViewById(R.id.game_page);
		System.out.println("  page button: " + (page.getVisibility() == View.VISIBLE ? page.getText() : "hidden"));
		System.out.println("  create-group entry: " + (activity.findViewById(R.id.build_app).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
	}
}
