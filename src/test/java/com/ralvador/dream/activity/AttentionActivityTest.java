/*
 * Tests the list of users the signed-in user follows, using the LotteryFixture's server, store and
 * helpers. Follows are set up directly in the store, the screen is opened, and rows are tapped to
 * check the profile or chat intents or to answer their unfollow dialog. After each confirmed
 * unfollow the test waits for the reply to drop the row, then checks the toast, the store and the
 * refresh flag the screen returns on back. Further tests cover a pull-down reload, replies racing
 * an open dialog, and failed loads followed by a pull that recovers.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.server.Store;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G4 and G5: the users I follow, opening one, and unfollowing from the list. */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest extends LotteryFixture {

	/** The following list as the personal centre opens it (request 11, no extras). */
	private static ListView list(AttentionActivity a) {
		return inner(a.findViewById(R.id.lv_refresh));
	}

	private static String name(ListView list, int i) {
		// Each item is an AppUsers, and its name identifies the row.
		return ((AppUsers) items(list).getItem(i)).getName();
	}

	/** Taps row i (the list's header row comes first) and returns the screen it opens. */
	private static Intent tapRow(AttentionActivity a, int i) {
		ListView list = list(a);
		// The adapter position is i + 1 because the header row takes position 0, while the id
		// passed stays i.
		list.performItemClick(row(list, i), i + 1, i);
		// Returns the intent the tap started, or null if it started none.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the row's 取消关注 and answers the dialog. */
	private static void unfollow(ListView list, int i, int button) {
		row(list, i).findViewById(R.id.tv_cancel_attention).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消关注？", shadowOf(dialog).getMessage().toString());
		// button is a DialogInterface button constant such as BUTTON_POSITIVE.
		dialog.getButton(button).performClick();
	}

	@Test
	public void listOpensProfilesAndChatsAndUnfollowingDropsTheRow() throws Exception {
		Store.User ming = login("13800000071", "小明");
		Store.User hong = store.addUser("13800000072", "secret1", "小红");
		Store.User li = store.addUser("13800000073", "secret1", "小李");
		store.follow(ming.id, hong.id);
		store.follow(ming.id, li.id);

		AttentionActivity a = open(AttentionActivity.class, new Intent());
		ListView list = list(a);
		// 小李 was followed last and is listed first, so newer follows come first.
		assertEquals("小李 小红", name(list, 0) + " " + name(list, 1));
		assertEquals("小李", texts(row(list, 0), R.id.tv_user_name));
		Intent profile = tapRow(a, 1);
		assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the followed user's id as otherId.
		assertEquals(hong.id, profile.getStringExtra("otherId"));
		Intent chat = next(a, row(list, 1).findViewById(R.id.tv_direct_messages));
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries that user's id and name.
		assertEquals(hong.id + " 小红", chat.getStringExtra("userId") + " " + chat.getStringExtra("chatName"));

		// 否 keeps the follow; 是 unfollows 小李 and the row goes
		unfollow(list, 0, DialogInterface.BUTTON_NEGATIVE);
		unfollow(list, 0, DialogInterface.BUTTON_POSITIVE);
		// The row goes only once the reply is handled, so the test waits for it.
		TestServer.waitUntil(() -> items(list).getCount() == 1);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Only 小红 is still followed in the store.
		assertEquals(hong.id, String.join(" ", store.following(ming.id)));
		// the row left in first place opens its own user
		assertEquals(hong.id, tapRow(a, 0).getStringExtra("otherId"));

		// back tells the personal centre to refresh
		a.findViewById(R.id.llyt_left).performClick();
		// Result code 1 with refresh "1" is returned because a follow was ended on this screen.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("refresh"));
	}

	@Test
	public void pullDownReloadsAndAFollowGoneElsewhereStillLeavesTheList() throws Exception {
		Store.User ming = login("13800000074", "小明");
		Store.User hong = store.addUser("13800000075", "secret1", "小红");
		AttentionActivity a = open(AttentionActivity.class, new Intent());
		ListView list = list(a);
		assertEquals(0, items(list).getCount());

		store.follow(ming.id, hong.id);
		// Reads the pull-to-refresh view's private listener by reflection and calls its pull-down
		// handler directly, reloading without a touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase<ListView> view = (PullToRefreshBase<ListView>) a.findViewById(R.id.lv_refresh);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view)).onPullDownToRefresh(view);
		// The reload picks up the follow that was added to the store after the screen opened.
		TestServer.waitUntil(() -> items(list).getCount() == 1);

		// unfollowed meanwhile on another device: the server refuses, the row goes all the same
		store.unfollow(ming.id, hong.id);
		unfollow(list, 0, DialogInterface.BUTTON_POSITIVE);
		TestServer.waitUntil(() -> items(list).getCount() == 0);
		// The server's refusal shows as 操作失败, yet the row is removed.
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

		// no follow ended here: back asks for no refresh
		AttentionActivity b = open(AttentionActivity.class, new Intent());
		b.findViewById(R.id.llyt_left).performClick();
		assertEquals("0", shadowOf(b).getResultIntent().getStringExtra("refresh"));
	}

	@Test
	public void aReplyArrivingWhileAnotherRowIsConfirmedDropsOnlyTheRowsUnfollowed() {
		Store.User ming = login("13800000076", "小明");
		for (int i = 0; i < 3; i++) {
			// Creates three users with phones 13800000080 to 13800000082, all followed.
			store.follow(ming.id, store.addUser("1380000008" + i, "secret1", "用户" + i).id);
		}
		AttentionActivity a = open(AttentionActivity.class, new Intent());
		ListView list = list(a);
		// The third row's name is kept so the test can later check which row is left.
		String last = name(list, 2);
		unfollow(list, 0, DialogInterface.BUTTON_POSITIVE);
		// the second row's dialog is open when the first reply drops the first row
		row(list, 1).findViewById(R.id.tv_cancel_attention).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first reply drops row 0 while the dialog opened for the old row 1 is still showing.
		TestServer.waitUntil(() -> items(list).getCount() == 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitUntil(() -> items(list).getCount() == 1);
		// The row left is the third, so the dialog unfollowed the user it was opened for, not
		// whoever now sits at its position.
		assertEquals(last, name(list, 0));
	}

	@Test
	public void aFailedLoadOrPullLeavesTheListToPullAgain() {
		Store.User ming = login("13800000077", "小明");
		store.follow(ming.id, store.addUser("13800000078", "secret1", "小红").id);
		// Nothing listens at this address, so the first load fails on the network.
		System.setProperty("dream.server", TestServer.offline());
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class, new Intent()).setup().get();
		MyDreamsTest.failed(a, "网络连接失败，请检测网络！");
		// The erring server answers with state error, so the next pull fails with its message.
		System.setProperty("dream.server", TestServer.erring());
		ChannelListTest.pullDown(a);
		MyDreamsTest.failed(a, "出错了");
		// Back on the fixture's server, one more pull loads the single follow.
		System.setProperty("dream.server", server.baseUrl());
		ChannelListTest.pullDown(a);
		TestServer.waitUntil(() -> items(list(a)).getCount() == 1);
	}
}
