/*
 * Launches the splash screen under Robolectric against a stub server that is started once for the
 * class, checks its version label and then follows the screen it starts next. The first test reads
 * the update offer from the extras on the guide intent. The second marks first use as done in the
 * "User" preferences, then checks where the splash routes before and after a chat login.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.easemob.chat.EMChatManager;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A1: the splash shows the version, asks the server for a newer one and routes on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Each call builds and sets up a fresh splash. Routing waits on a server reply, so the method
	 * waits for a started activity to appear; peek leaves that intent queued so that the get
	 * afterwards returns it and removes it.
	 */
	private Intent launch() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("version 1.0", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());
		TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstUseOpensTheGuideWithTheOfferedUpdate() {
		Intent next = launch();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("updateCode", 0));
		assertEquals("1.1", next.getStringExtra("updateName"));
		assertEquals(server.store().version().url, next.getStringExtra("update"));
	}

	@Test
	public void laterUseOpensLoginOrTheRememberedChatLogin() {
		Context context = RuntimeEnvironment.getApplication();
		// Writing "false" under "isFirst" in the "User" file moves the splash off the guide route,
		// and commit makes the value visible before launch.
		context.getSharedPreferences("User", 0).edit().putString("isFirst", "false").commit();
		Intent next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("login"));

		// The callback ignores the outcome; the next launch expects MainActivity, so the route
		// follows the chat manager's login state rather than this call's reply.
		EMChatManager.getInstance().login("10001", "secret1", new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
