/*
 * Tests the personal centre, the fragment MainActivity shows in flyt_main after the mine tab is
 * tapped, against a stub server shared by the class. centre opens it and waits for the loading
 * view to hide. Screens it starts for a result are then built by the test and answered with
 * answer, which is how login, the inbox and logout feed back into the centre. Tests seed the store
 * directly with users, follows, tickets and messages, then read the centre's labels, icon
 * resources and the "User" preferences. replied scans Robolectric's log to tell when a reload has
 * received its reply.
 */
package com.ralvador.dream.fragment;

import static com.ralvador.dream.fragment.HomePageFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.activity.AddressActivity;
import com.ralvador.dream.activity.AttentionActivity;
import com.ralvador.dream.activity.GradRecordActivity;
import com.ralvador.dream.activity.LoginActivity;
import com.ralvador.dream.activity.MainActivity;
import com.ralvador.dream.activity.MessageActivity;
import com.ralvador.dream.activity.MyReleaseDreamActivity;
import com.ralvador.dream.activity.MySupportDreamActivity;
import com.ralvador.dream.activity.SetActivity;
import com.ralvador.dream.activity.SystemMsgActivity;
import com.ralvador.dream.activity.TicketActivity;
import com.ralvador.dream.activity.UserInfoActivity;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J1 and A8: the personal centre from the main screen's bottom bar, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("User", 0);
	}

	/** Opens the main screen's last section and waits until the centre has its reply. */
	static View centre(MainActivity main) {
		main.findViewById(R.id.tv_mine).performClick();
		// Idling the main looper runs the fragment transaction, so the fragment has a view before
		// it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View centre = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.flyt_main).getView();
		// The loading view hides once the profile reply has been handled, whether that reply shows
		// a user or the login entry.
		TestServer.waitUntil(() -> centre.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		return centre;
	}

	static int icon(View root, int id) {
		// Reads the resource the background was created from, so tests can tell the on and off
		// icon variants apart.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Answers a screen the centre opened with that screen's own result. */
	static void answer(MainActivity main, Intent opened, Activity screen) {
		shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void loggedOutItOffersTheLoginThenShowsTheProfileItsDotsAndRows() {
		Store store = server.store();
		Store.User u = store.addUser("13600000001", "secret1", "小明");
		u.sex = "男";
		u.introduction = "在路上";
		u.integral = 40;
		// One follow, one ticket and one system message are later shown as the counts and the on
		// icons.
		store.follow(u.id, store.addUser("13600000002", "secret1", "小红").id);
		Store.Ticket ticket = new Store.Ticket();
		ticket.userid = u.id;
		store.addTicket(ticket);
		store.addMessage(u.id, "1", "公告", "系统维护通知");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The preferences are cleared after setup, so the centre loads as logged out.
		prefs(main).edit().clear().commit();
		View centre = centre(main);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.llyt_login).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.llyt_user_info).getVisibility());
		centre.findViewById(R.id.llyt_message).performClick();
		// Even before login the message row opens the inbox, with a systemMessage extra of "0".
		assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("systemMessage"));
		centre.findViewById(R.id.llyt_login).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// Login is opened for a result with request code 10 and a "login" extra of "0"; settings
		// also use code 10.
		assertEquals(10, login.requestCode);
		assertEquals("0", login.intent.getStringExtra("login"));
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		form.findViewById(R.id.tv_login_view).performClick();
		((EditText) form.findViewById(R.id.edt_phone)).setText(u.phone);
		((EditText) form.findViewById(R.id.edt_pwd)).setText("secret1");
		form.findViewById(R.id.tv_login).performClick();
		TestServer.waitUntil(form::isFinishing);
		// Delivering the form's own result makes the centre reload and show the profile; the toast
		// and the name are checked afterwards.
		answer(main, login.intent, form);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		TestServer.waitUntil(() -> text(centre, R.id.tv_user_name).equals("小明"));
		assertEquals(View.GONE, centre.findViewById(R.id.llyt_login).getVisibility());
		assertEquals("在路上", text(centre, R.id.tv_synopsis));
		assertEquals("1", text(centre, R.id.tv_attention_count));
		assertEquals("1", text(centre, R.id.tv_my_lottery_ticket));
		assertEquals("40", text(centre, R.id.tv_my_integral));
		assertEquals(R.drawable.ic_boy, icon(centre, R.id.iv_sex));
		assertEquals(R.drawable.ic_my_message_on, icon(centre, R.id.iv_msg));
		assertEquals(R.drawable.ic_my_lottery_ticket_on, icon(centre, R.id.iv_lottery_ticket));
		assertEquals(u.phone, prefs(main).getString("phone", ""));

		// rows and screens are parallel arrays, so tapping rows[i] must start screens[i]; after
		// the loop, opened holds the message screen's intent.
		int[] rows = { R.id.iv_user_img, R.id.llyt_my_release, R.id.llyt_my_support, R.id.llyt_grab, R.id.llyt_address,
				R.id.llyt_attention, R.id.llyt_tickets, R.id.llyt_setting, R.id.llyt_message };
		Class<?>[] screens = { UserInfoActivity.class, MyReleaseDreamActivity.class, MySupportDreamActivity.class,
				GradRecordActivity.class, AddressActivity.class, AttentionActivity.class, TicketActivity.class,
				SetActivity.class, MessageActivity.class };
		Intent opened = null;
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		// The extras mark which inboxes have unread messages: "1" for system, since one system
		// message was added, and "0" for user.
		assertEquals("1", opened.getStringExtra("systemMessage"));
		assertEquals("0", opened.getStringExtra("userMessage"));

		// reading the system inbox clears the message dot when the centre reloads
		Activity messages = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
		ListView inboxes = ((PullToRefreshListView) messages.findViewById(R.id.lv_refresh)).getRefreshableView();
		// Position 1 is the first inbox below the pull list's header.
		inboxes.performItemClick(null, 1, 1);
		Intent inbox = shadowOf(messages).getNextStartedActivity();
		assertEquals(SystemMsgActivity.class.getName(), inbox.getComponent().getClassName());
		messages.findViewById(R.id.llyt_left).performClick();
		answer(main, opened, messages);
		TestServer.waitUntil(() -> icon(centre, R.id.iv_msg) == R.drawable.ic_my_message_nm);
		assertEquals(R.drawable.ic_my_lottery_ticket_on, icon(centre, R.id.iv_lottery_ticket));

		// looking at the tickets clears their dot when the section is shown again
		Robolectric.buildActivity(TicketActivity.class).setup();
		TestServer.waitUntil(() -> !prefs(main).getString("time", "0").equals("0"));
		// Switching to home and back shows the centre again, which rechecks the ticket dot.
		main.findViewById(R.id.tv_home).performClick();
		main.findViewById(R.id.tv_mine).performClick();
		TestServer.waitUntil(() -> icon(centre, R.id.iv_lottery_ticket) == R.drawable.ic_my_lottery_ticket);
	}

	@Test
	public void loggingOutFromTheSettingsBringsBackTheLoginEntry() {
		Store.User u = server.store().addUser("13600000003", "secret1", "阿飞");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only userId is stored, so the name shown comes from the server's reply.
		prefs(main).edit().clear().putString("userId", u.id).commit();
		View centre = centre(main);
		assertEquals("阿飞", text(centre, R.id.tv_user_name));
		// a reload that fails on the network lets go of its loading dialog
		centre.findViewById(R.id.llyt_message).performClick();
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		Activity messages = Robolectric.buildActivity(MessageActivity.class, opened.intent).setup().get();
		((PullToRefreshListView) messages.findViewById(R.id.lv_refresh)).getRefreshableView().performItemClick(null, 1, 1);
		messages.findViewById(R.id.llyt_left).performClick();
		// The app goes offline just before the result is delivered, so the centre's reload fails
		// on the network.
		System.setProperty("dream.server", TestServer.offline());
		answer(main, opened.intent, messages);
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		// Restored after the toast so the refresh tap below reaches the server again.
		System.setProperty("dream.server", server.baseUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The retry icon reloads the profile; the wait leaves the centre loaded before settings is
		// opened.
		centre.findViewById(R.id.iv_refresh).performClick();
		TestServer.waitUntil(() -> centre.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);

		centre.findViewById(R.id.llyt_setting).performClick();
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, settings.requestCode);
		Activity set = Robolectric.buildActivity(SetActivity.class, settings.intent).setup().get();
		set.findViewById(R.id.llyt_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog logs out; the settings screen finishes, and the preferences are
		// later found empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitUntil(set::isFinishing);
		answer(main, settings.intent, set);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.llyt_login).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.llyt_user_info).getVisibility());
		assertEquals("", text(centre, R.id.tv_user_name));
		assertTrue(prefs(main).getAll().isEmpty());
		// coming back to the section later still finds nobody signed in
		int logged = ShadowLog.getLogsForTag("str").size();
		main.findViewById(R.id.tv_home).performClick();
		main.findViewById(R.id.tv_mine).performClick();
		TestServer.waitUntil(() -> replied(logged));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.llyt_login).getVisibility());
		assertEquals("", text(centre, R.id.tv_user_name));
		assertTrue(prefs(main).getAll().isEmpty());
	}

	/** Whether a profile reply has been logged since the given count of replies. */
	static boolean replied(int logged) {
		// A reply with "userconcern" is a profile answer and one with "未登录" is the not-signed-in
		// answer; either one means the reload got its reply.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("str");
		for (int i = logged; i < logs.size(); i++) {
			if (logs.get(i).msg.contains("userconcern") || logs.get(i).msg.contains("未登录")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aReplyAfterTheMainScreenIsGoneIsDropped() {
		Store.User u = server.store().addUser("13600000004", "secret1", "小黑");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		prefs(screen.get()).edit().clear().putString("userId", u.id).commit();
		// Running the pending transactions makes the centre start its request before the screen is
		// destroyed.
		screen.get().findViewById(R.id.tv_mine).performClick();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		screen.pause().stop().destroy();
		// the stand-in answers within a second
		long end = System.currentTimeMillis() + 1000;
		TestServer.waitUntil(() -> System.currentTimeMillis() > end);
	}
}
