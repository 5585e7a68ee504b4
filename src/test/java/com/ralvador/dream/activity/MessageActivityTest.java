/*
 * Checks the message centre and its inbox screen against one stub server shared by the whole
 * class. The first test seeds messages of types 1 and 3 and opens the centre with dot flags in its
 * extras. It then opens each inbox by tapping, feeds each inbox's result back to the centre and
 * watches that row's icon change from its on form to its plain one. The second test pays for a
 * dream and reads the notices the payment leaves in the payer's and the owner's inboxes.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.ChannelListTest.list;
import static com.ralvador.dream.activity.ChannelListTest.shown;
import static com.ralvador.dream.activity.UserInfoActivityTest.prefs;
import static com.ralvador.dream.activity.UserInfoActivityTest.signIn;
import static com.ralvador.dream.fragment.HomePageFragmentTest.row;
import static com.ralvador.dream.fragment.HomePageFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7, J8: the message centre's three inboxes and their dots, and the messages of one inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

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
	 * Reads which drawable resource the row's icon background was made from, so the on and plain
	 * icon states can be compared by resource id.
	 */
	static int icon(ListView list, int row) {
		return shadowOf(row(list, row).findViewById(R.id.iv_img).getBackground()).getCreatedFromResId();
	}

	/** Opens an inbox as the message centre does and waits for its messages. */
	static Activity inbox(Intent opened) {
		// The inbox is built directly from the intent the centre started, because Robolectric only
		// records that start; a hidden loading view marks that the first reply has been shown.
		Activity activity = Robolectric.buildActivity(SystemMsgActivity.class, opened).setup().get();
		TestServer.waitUntil(() -> activity.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void eachInboxOpensItsMessagesAndLosesItsDotOnReturn() {
		Store.User u = signIn(server.store());
		server.store().addMessage(u.id, "1", "欢迎", "欢迎来到梦客");
		server.store().addMessage(u.id, "1", "公告", "系统维护通知");
		server.store().addMessage(u.id, "3", "评论", "有人评论了你");
		// Flags of 1 ask for a dot on the first and third rows; the 0 for the middle row gives it
		// the plain icon asserted below.
		Intent extras = new Intent().putExtra("systemMessage", "1").putExtra("mengkeMessage", "0").putExtra("userMessage", "1");
		Activity centre = Robolectric.buildActivity(MessageActivity.class, extras).setup().get();
		ListView inboxes = list(centre);
		assertEquals("系统消息", text(row(inboxes, 0), R.id.tv_title));
		assertEquals("梦客圈消息", text(row(inboxes, 1), R.id.tv_title));
		assertEquals("个人主页消息", text(row(inboxes, 2), R.id.tv_title));
		assertEquals(R.drawable.ic_sys_msg_on, icon(inboxes, 0));
		assertEquals(R.drawable.ic_dgc_msg_nm, icon(inboxes, 1));
		assertEquals(R.drawable.ic_personal_msg_on, icon(inboxes, 2));

		// Row i opens type types[i]. Two type-1 messages and one type-3 message are seeded, so the
		// inboxes show 2, 1 and 0 rows, and opening each stores a 19-character value under
		// times[i].
		String[] types = { "1", "3", "2" };
		String[] times = { "systemMessageTime", "mengkeMessageTime", "userMessageTime" };
		int[] shownCount = { 2, 1, 0 };
		for (int i = 0; i < 3; i++) {
			// The click position is one past the index that row() reads, so position 1 opens the
			// first inbox row.
			inboxes.performItemClick(null, i + 1, i + 1);
			Intent opened = shadowOf(centre).getNextStartedActivityForResult().intent;
			assertEquals(types[i], opened.getStringExtra("type"));
			assertEquals(19, prefs().getString(times[i], "").length());
			Activity inbox = inbox(opened);
			assertEquals(shownCount[i], shown(inbox));
			inbox.findViewById(R.id.llyt_left).performClick();
			// Passing the inbox's result code back is what lets the centre clear that row's dot;
			// this is checked for the first row inside the loop and for the third row after it.
			shadowOf(centre).receiveResult(opened, shadowOf(inbox).getResultCode(), null);
			if (i == 0) {
				assertEquals("系统维护通知", text(row(list(inbox), 0), R.id.tv_content));
				assertEquals(server.store().messages(u.id, "1").get(0).time, text(row(list(inbox), 0), R.id.tv_release_time));
				assertEquals(R.drawable.ic_sys_msg_nm, icon(inboxes, 0));
			}
		}
		assertEquals(R.drawable.ic_personal_msg_nm, icon(inboxes, 2));
		centre.findViewById(R.id.llyt_left).performClick();
		// Leaving the centre hands back result code 1 and a refresh extra of 1.
		assertEquals(1, shadowOf(centre).getResultCode());
		assertEquals("1", shadowOf(centre).getResultIntent().getStringExtra("refresh"));

		// Clearing the preferences drops the signed-in id, so the inbox shows a toast asking the
		// user to sign in instead of loading.
		prefs().edit().clear().commit();
		Robolectric.buildActivity(SystemMsgActivity.class, new Intent().putExtra("type", "1")).setup();
		TestServer.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPaidSupportWritesToThePayerAndToTheDreamsOwner() {
		Store.User owner = signIn(server.store());
		Store.Project kite = MyDreamsTest.dream(server, owner.id, "放风筝", 3, 1);
		kite.expectedValue = 100;
		Store.User payer = PayActivityTest.login(server.store(), 0);
		Activity pay = PayActivityTest.support(DetailActivityTest.open(PersonalDreamDetailActivity.class, kite.id));
		// A second user pays for the owner's dream. This writes one notice to the payer's type-1
		// inbox and one to the owner's type-2 inbox, while the owner's type-1 inbox stays empty.
		PayActivityTest.paid(pay, PayActivityTest.charge(pay));

		Activity inbox = inbox(new Intent().putExtra("type", "1"));
		assertEquals(1, shown(inbox));
		assertEquals("您对“放风筝”的1元支持已到账，感谢您的参与", text(row(list(inbox), 0), R.id.tv_content));
		// Changing the stored user id is enough to read the owner's inboxes without another
		// sign-in.
		prefs().edit().putString("userId", owner.id).commit();
		inbox = inbox(new Intent().putExtra("type", "2"));
		assertEquals(payer.name + "支持了您的梦想“放风筝”", text(row(list(inbox), 0), R.id.tv_content));
		assertTrue(server.store().messages(owner.id, "1").isEmpty());
	}
}
