/*
 * Robolectric tests of sign-up across two screens and of password reset, each run against a
 * StubServer started once for the class. Registration asks the server whether the phone is taken,
 * then compares the typed code with the SMS code the app writes to the log under the tag SMSSDK. A
 * matching code opens the second screen with the phone as an extra. The second screen checks
 * password presence, format and confirmation before registering, and reset applies the
 * confirmation check to the new password. Each flow ends by logging in through LoginActivityTest's
 * helpers with the password just set.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A5, A6 and A7: registering by SMS code, then resetting the password; each ends in a login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Started once for the class and shared by every test, so each test uses its own phone
	 * numbers.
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

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code the SMS stand-in "sent", read from its log. */
	private static String sentCode() {
		// Takes the newest SMSSDK log entry, so it must run after a code request; with nothing
		// logged, get(-1) throws.
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		// The code is the text after the last space; a message without a space yields the whole
		// message.
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	@Test
	public void takenNumberIsRefusedAndAFreeOneIsVerifiedBySms() {
		// 13900000001 is registered first, so its code request is refused as taken.
		server.store().addUser("13900000001", "secret1", "");
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.edt_phone, "13900000001");
		activity.findViewById(R.id.tv_verification_code).performClick();
		TestServer.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		type(activity, R.id.edt_phone, "13900000002");
		activity.findViewById(R.id.tv_verification_code).performClick();
		// For a free number the countdown view appears and a code is logged.
		TestServer.waitUntil(() -> "验证码获取中...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_time).getVisibility());
		String code = sentCode();

		// Whichever code was sent, the typed one differs from it: 1001 if the code is 1000,
		// otherwise 1000.
		type(activity, R.id.edt_verification_code, code.equals("1000") ? "1001" : "1000");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("验证码不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.edt_verification_code, code);
		activity.findViewById(R.id.tv_submit).performClick();
		// A correct code starts the second screen and passes the phone on.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterSecondaryPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000002", next.getStringExtra("phone"));
	}

	@Test
	public void stepTwoChecksThePasswordThenRegistersAUserWhoCanLogIn() {
		// The first screen is built only so that a successful registration can be seen finishing
		// it as well.
		RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		RegisterSecondaryPageActivity activity = Robolectric.buildActivity(RegisterSecondaryPageActivity.class,
				new Intent().putExtra("phone", "13900000003")).setup().get();
		type(activity, R.id.edt_nick_name, "小红");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// abc12 has five characters, one short of the six the format asks for; abc123 passes.
		type(activity, R.id.edt_pwd, "abc12");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("密码格式为6-16位字母数字及常用符号组成", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edt_pwd, "abc123");
		type(activity, R.id.edt_pwd_ok, "abc124");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.edt_pwd_ok, "abc123");
		activity.findViewById(R.id.tv_submit).performClick();
		// The test waits for the screen to finish before reading the toast, the first screen and
		// the store.
		TestServer.waitUntil(() -> activity.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
		assertEquals("小红", server.store().userByPhone("13900000003").name);

		// Logging in with the new account finishes the login screen.
		LoginActivity login = LoginActivityTest.open();
		LoginActivityTest.login(login, "13900000003", "abc123");
		TestServer.waitUntil(() -> login.isFinishing());
	}

	@Test
	public void resetPasswordBySmsThenLogInWithTheNewOne() {
		server.store().addUser("13900000004", "oldpass1", "");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// The intent that reset starts is reused to build the update screen.
		reset.findViewById(R.id.tv_next_step).performClick();
		Intent next = shadowOf(reset).getNextStartedActivity();
		UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		type(activity, R.id.edt_phone, "13900000004");
		activity.findViewById(R.id.tv_verification_code).performClick();
		// No wait comes between the request and reading the code, so the code is expected in the
		// log by the time the click returns.
		type(activity, R.id.edt_verification_code, sentCode());
		type(activity, R.id.edt_pwd, "newpass1");
		type(activity, R.id.edt_pwd_ok, "newpass2");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edt_pwd_ok, "newpass1");
		activity.findViewById(R.id.tv_submit).performClick();
		TestServer.waitUntil(() -> activity.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = LoginActivityTest.open();
		// After the change the old password is refused with 手机号或密码错误, and the new one logs in.
		LoginActivityTest.login(login, "13900000004", "oldpass1");
		TestServer.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivityTest.login(login, "13900000004", "newpass1");
		TestServer.waitUntil(() -> login.isFinishing());
	}
}
