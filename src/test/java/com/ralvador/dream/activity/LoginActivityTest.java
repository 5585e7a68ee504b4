/*
 * Tests the login screen against a StubServer that is started once for the class. open builds
 * LoginActivity with update extras and switches to the login form. login fills in the phone and
 * password fields and taps log in. Results are read from toasts, the "User" SharedPreferences, the
 * next started activity and the chat SDK helper's login state.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A3, A4 and the form checks of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Shared by all tests; started before the class runs and stopped after it.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static LoginActivity open() {
		// The update extras are passed in so the main-screen intent can be checked for updateCode
		// 2.
		Intent intent = new Intent().putExtra("login", "1").putExtra("updateCode", 2).putExtra("update", "u")
				.putExtra("updateMsg", "m").putExtra("updateName", "1.1");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Switches the screen to its login form, whose root is then visible.
		activity.findViewById(R.id.tv_login_view).performClick();
		return activity;
	}

	/** Types the phone and password and taps log in; returns the toast, if any, once answered. */
	static void login(LoginActivity activity, String phone, String pwd) {
		((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.edt_pwd)).setText(pwd);
		// The reply arrives asynchronously, so callers wait on its effect.
		activity.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void logsInSavesTheUserAndOpensTheMainScreen() {
		String id = server.store().addUser("13800000001", "secret1", "小明").id;
		LoginActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llyt_root).getVisibility());
		login(activity, "13800000001", "secret1");
		// The activity finishing marks a successful login.
		TestServer.waitUntil(() -> activity.isFinishing());
		SharedPreferences sp = activity.getSharedPreferences("User", 0);
		assertEquals(id, sp.getString("userId", ""));
		// isFirst is stored as the string "false", not as a boolean.
		assertEquals("false", sp.getString("isFirst", ""));
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(2, main.getIntExtra("updateCode", 0));
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		server.store().addUser("13800000002", "secret1", "");
		LoginActivity activity = open();
		login(activity, "13800000002", "wrong11");
		TestServer.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login stores no userId.
		assertNull(activity.getSharedPreferences("User", 0).getString("userId", null));
	}

	@Test
	public void formChecksComeBeforeAnyRequest() {
		// Toasts are read without waiting, so each check runs before any request; "1380000000" has
		// 10 digits and fails the length rule.
		LoginActivity activity = open();
		login(activity, "", "x");
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		login(activity, "1380000000", "x");
		assertEquals("手机号码为11位数字", ShadowToast.getTextOfLatestToast());
		login(activity, "13800000003", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skippingMarksTheFirstRunDoneAndOpensTheMainScreen() {
		// Built with the "login" extra only and no update extras.
		Activity activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login", "1")).setup().get();
		activity.findViewById(R.id.tv_back).performClick();
		assertEquals("false", activity.getSharedPreferences("User", 0).getString("isFirst", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
