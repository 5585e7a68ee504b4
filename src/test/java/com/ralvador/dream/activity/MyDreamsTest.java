/*
 * Checks the two lists of a user's own dreams, the ones published and the ones paid for, against
 * one stub server shared by the class. Dreams and orders are added straight to the server's store
 * with chosen dates and picture counts. Each test then opens the list screen and checks its pages,
 * row texts and taps. Failure cases point the system property dream.server at an offline or erring
 * address and back again, and the @After method restores it so that a case failing half-way cannot
 * break the next one.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.ChannelListTest.list;
import static com.ralvador.dream.activity.ChannelListTest.pullUp;
import static com.ralvador.dream.activity.ChannelListTest.shown;
import static com.ralvador.dream.activity.UserInfoActivityTest.signIn;
import static com.ralvador.dream.fragment.HomePageFragmentTest.row;
import static com.ralvador.dream.fragment.HomePageFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5, J6: the dreams I published and the dreams I supported, paged, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyDreamsTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A test that pointed the app at a failing server points it back. */
	@After
	public void backToTheServer() {
		System.setProperty("dream.server", server.baseUrl());
	}

	/**
	 * Builds a type-2 project owned by owner. The day sets the release time, so day 3 gives
	 * 2015-10-03 10:00, and pictures is the number of copies of one image link. The deadline is
	 * moved five days on, which the list shows as five days left.
	 */
	static Store.Project dream(StubServer server, String owner, String title, int day, int pictures) {
		Store.Project p = new Store.Project();
		p.type = "2";
		p.userid = owner;
		p.title = title;
		p.content = "<b>" + title + "的故事</b>";
		p.releaseTime = String.format("2015-10-%02d 10:00", day);
		p.deadline = p.deadline.plusDays(5);
		p.imgList.addAll(Collections.nCopies(pictures, server.url("img/dream.png")));
		return server.store().addProject(p);
	}

	/**
	 * The hidden loading view marks that the first page has been shown.
	 */
	static Activity open(Class<? extends Activity> type) {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		TestServer.waitUntil(() -> activity.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		return activity;
	}

	/** Waits for the toast of a failed request: the list is then shown, not refreshing, and can be pulled again. */
	static void failed(Activity activity, String toast) {
		TestServer.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast stops a later wait for the same text from matching this one.
		ShadowToast.reset();
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.lv_refresh);
		assertEquals(View.GONE, activity.findViewById(R.id.llyt_loading).getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertFalse(view.isRefreshing());
	}

	@Test
	public void myPublishedDreamsComeNewestFirstPagedAndOpen() {
		// This dream belongs to an earlier signed-in user; the list must not show it among the
		// current user's twelve.
		dream(server, signIn(server.store()).id, "别人的梦想", 20, 1);
		Store.User u = signIn(server.store());
		String oldest = dream(server, u.id, "梦想1", 1, 2).id;
		for (int day = 2; day <= 12; day++) {
			// Picture counts follow day % 3 + 1, so dream 12 has 12 % 3 + 1 = 1 picture, while
			// dream 1, added above, has 2.
			dream(server, u.id, "梦想" + day, day, day % 3 + 1);
		}

		Activity activity = open(MyReleaseDreamActivity.class);
		assertEquals("我发布的梦想", DetailActivityTest.text(activity, R.id.tv_title));
		// The first page holds ten of the twelve dreams, with the latest release day first.
		assertEquals(10, shown(activity));
		View first = row(list(activity), 0);
		assertEquals("梦想12", text(first, R.id.tv_title));
		assertEquals("梦想12的故事", text(first, R.id.tv_content));
		assertEquals("剩余时间5天", text(first, R.id.tv_daty));
		assertEquals("2015-10-12 10:00", text(first, R.id.tv_release_time));
		GridView pictures = (GridView) first.findViewById(R.id.no_scroll_gv);
		assertEquals(1, pictures.getAdapter().getCount());
		// a page lost on the network is asked for again by the next pull
		System.setProperty("dream.server", TestServer.offline());
		pullUp(activity);
		failed(activity, "网络连接失败，请检测网络！");
		System.setProperty("dream.server", server.baseUrl());
		pullUp(activity);
		TestServer.waitUntil(() -> shown(activity) == 12);
		View last = row(list(activity), 11);
		assertEquals("梦想1", text(last, R.id.tv_title));
		GridView two = (GridView) last.findViewById(R.id.no_scroll_gv);
		assertEquals(2, two.getAdapter().getCount());

		last.findViewById(R.id.llyt_item).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalDreamDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(oldest, detail.getStringExtra("id"));
	}

	@Test
	public void mySupportedDreamsListOnlyPaidDreamsLatestFirst() {
		Store.User u = signIn(server.store());
		Store.Project kite = dream(server, "", "放风筝", 3, 0);
		kite.support = 7;
		kite.praiseCount = 3;
		// Each entry is the order's type, project id and paid flag. Only paid type-2 orders count:
		// 201 twice and kite once. The list shows two rows, 201 first because its latest paid
		// order is the newest, and its duplicate order does not add a row.
		String[][] orders = { { "2", "201", "1" }, { "2", kite.id, "1" }, { "2", "202", "0" }, { "1", "101", "1" }, { "2", "201", "1" } };
		for (String[] o : orders) {
			server.store().addOrder(u.id, o[0], o[1], 100, "wx").paid = o[2].equals("1");
		}
		Activity activity = open(MySupportDreamActivity.class);
		assertEquals("我支持的梦想", DetailActivityTest.text(activity, R.id.tv_title));
		assertEquals(2, shown(activity));
		assertEquals("骑行去拉萨", text(row(list(activity), 0), R.id.tv_title));
		View second = row(list(activity), 1);
		assertEquals("放风筝", text(second, R.id.tv_title));
		assertEquals("7", text(second, R.id.tv_support));
		assertEquals("3", text(second, R.id.tv_praise_count));
		// Kite was made with no pictures, so its picture grid is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.no_scroll_gv).getVisibility());
		second.findViewById(R.id.llyt_item).performClick();
		assertEquals(kite.id, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aFailedLoadOrPullLeavesBothListsToPullAgain() {
		Store.User u = signIn(server.store());
		server.store().addOrder(u.id, "2", dream(server, u.id, "放风筝", 3, 0).id, 100, "wx").paid = true;
		// Each list must get through a failed first load, an erring pull and an offline pull, and
		// then fill from a final pull to the real server. The user's one paid order, for a dream
		// the user owns, gives one row in both lists.
		for (Class<? extends Activity> type : Arrays.asList(MyReleaseDreamActivity.class, MySupportDreamActivity.class)) {
			System.setProperty("dream.server", TestServer.offline());
			Activity activity = Robolectric.buildActivity(type).setup().get();
			failed(activity, "网络连接失败，请检测网络！");
			System.setProperty("dream.server", TestServer.erring());
			ChannelListTest.pullDown(activity);
			failed(activity, "出错了");
			System.setProperty("dream.server", TestServer.offline());
			ChannelListTest.pullDown(activity);
			failed(activity, "网络连接失败，请检测网络！");
			System.setProperty("dream.server", server.baseUrl());
			ChannelListTest.pullDown(activity);
			TestServer.waitUntil(() -> shown(activity) == 1);
		}
	}
}
