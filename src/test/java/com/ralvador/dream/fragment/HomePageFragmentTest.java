/*
 * Tests the home section of MainActivity, whose ViewPager holds three tab fragments. Each fragment
 * loads a front page from a stub server and shows it in sv_home_page once the reply arrives. The
 * static helpers are shared with other test classes: tab reaches a tab's view through TabAdapter,
 * row binds a list row through the adapter, text reads a TextView, and started reads the class and
 * "id" extra of the next launched screen. Tests that point "dream.server" elsewhere rely on the
 * @After method to restore it.
 */
package com.ralvador.dream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.activity.DreamPublicActivity;
import com.ralvador.dream.activity.DreamPublicDetailActivity;
import com.ralvador.dream.activity.MainActivity;
import com.ralvador.dream.activity.OfficialEventsActivity;
import com.ralvador.dream.activity.OfficialEventsDetailActivity;
import com.ralvador.dream.activity.PersonalDreamActivity;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.activity.ReleaseDPActivity;
import com.ralvador.dream.adapter.TabAdapter;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** B2, C1, D1, E1: the home section's three tabs and their front pages. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A test that pointed the app elsewhere leaves it pointing at the class's server again. */
	@After
	public void pointAtTheServer() {
		// Runs after every test, including one that fails part way, so no test starts out pointing
		// at an offline or held server.
		System.setProperty("dream.server", server.baseUrl());
	}

	/** The view of the home tab at that position, once MainActivity shows the home section. */
	static View tab(Activity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
		// Takes the fragment that TabAdapter returns for that position and returns its root view.
		return ((TabAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Row i of a list as its adapter binds it (header rows of pull lists left out). */
	public static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Pull-to-refresh lists wrap their adapter to add header rows; unwrapping it makes index 0
		// the first data row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Binds a fresh row with no convertView. The row reflects the adapter's current data and
		// carries its listeners, so clicks on the row still start screens.
		return adapter.getView(i, null, list);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Joins the class name and the "id" extra with a space; a missing extra prints as null,
		// which the more-button assertions expect.
		return next.getComponent().getClassName() + " " + next.getStringExtra("id");
	}

	@Test
	public void homeIsTheFirstSectionAndItsTabsSwitch() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first child of the tab view is the strip that holds one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.vp_tab)).getChildAt(0);
		assertEquals("官方活动", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("个人梦想", ((TextView) strip.getChildAt(1)).getText().toString());
		strip.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
		View personal = tab(main, 1);
		TestServer.waitUntil(() -> personal.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
		assertEquals("骑行去拉萨", text(personal, R.id.tv_name_1st));
		assertEquals("¥20000", text(personal, R.id.tv_money_2nd));
		// llyt_points child counts differ per tab: 2 here, 1 on the public tab and 3 on the
		// official tab.
		assertEquals(2, ((ViewGroup) personal.findViewById(R.id.llyt_points)).getChildCount());
		personal.findViewById(R.id.iv_img_2nd).performClick();
		assertEquals(PersonalDreamDetailActivity.class.getName() + " 202", started(main));
		personal.findViewById(R.id.llyt_more).performClick();
		assertEquals(PersonalDreamActivity.class.getName() + " null", started(main));
		personal.findViewById(R.id.llyt_write).performClick();
		assertEquals(ReleaseDPActivity.class.getName() + " null", started(main));

		View pub = publicTab(main);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals(1, ((ViewGroup) pub.findViewById(R.id.llyt_points)).getChildCount());
		assertEquals("留守老人午餐", text(pub, R.id.tv_name_1st));
		assertEquals("¥10000", text(pub, R.id.tv_money_2nd));
		ListView list = (ListView) pub.findViewById(R.id.lv_content);
		assertEquals(1, list.getAdapter().getCount());
		View last = row(list, 0);
		assertEquals("已有92人捐助", text(last, R.id.tv_support_num));
		last.findViewById(R.id.llyt_item).performClick();
		assertEquals(DreamPublicDetailActivity.class.getName() + " 302", started(main));
		pub.findViewById(R.id.llyt_more).performClick();
		assertEquals(DreamPublicActivity.class.getName() + " null", started(main));
	}

	/** Home → 公益项目, once its front page is shown. */
	public static View publicTab(Activity main) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.vp_tab)).getChildAt(0)).getChildAt(2).performClick();
		// The strip click runs first, so the pager has switched to position 2 before its fragment
		// view is read and waited on.
		View pub = tab(main, 2);
		TestServer.waitUntil(() -> pub.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
		return pub;
	}

	@Test
	public void officialFrontPageShowsBannersPinnedEventsAndTheRest() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View official = tab(main, 0);
		TestServer.waitUntil(() -> official.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
		assertEquals(3, ((ViewGroup) official.findViewById(R.id.llyt_points)).getChildCount());
		assertEquals("城市微光·公益夜跑", text(official, R.id.tv_name_1st));
		assertEquals("¥3000", text(official, R.id.tv_money_2nd));
		ListView list = (ListView) official.findViewById(R.id.lv_content);
		assertEquals(2, list.getAdapter().getCount());
		View last = row(list, 1);
		assertEquals("星空露营周末", text(last, R.id.tv_title));
		assertEquals("已有40人参与", text(last, R.id.tv_support_num));
		last.findViewById(R.id.llyt_item).performClick();
		assertEquals(OfficialEventsDetailActivity.class.getName() + " 104", started(main));
		official.findViewById(R.id.iv_img_1st).performClick();
		assertEquals(OfficialEventsDetailActivity.class.getName() + " 101", started(main));
		official.findViewById(R.id.llyt_more).performClick();
		assertEquals(OfficialEventsActivity.class.getName() + " null", started(main));
	}

	@Test
	public void aChannelOfOneProjectWithNoTargetShowsItAlone() {
		// A separate server is used so that this test's store changes stay away from the class's
		// server; it is stopped at the end.
		StubServer one = TestServer.start();
		for (String type : new String[] { "1", "2", "3" }) {
			for (Store.Project p : one.store().projects(type)) {
				// Every existing project of types 1 to 3 is moved to type 0, leaving each channel
				// with only the project added below.
				p.type = "0";
			}
			Store.Project p = new Store.Project();
			p.type = type;
			p.title = "唯一" + type;
			// currentValue 50 with no target set; the first slot's progress bar is then expected
			// to show 100.
			p.currentValue = 50;
			one.store().addProject(p);
		}
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			View page = i == 2 ? publicTab(main) : tab(main, i);
			TestServer.waitUntil(() -> page.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
			assertEquals("唯一" + (i + 1), text(page, R.id.tv_name_1st));
			assertEquals(100, ((ProgressBar) page.findViewById(R.id.pb_1st)).getProgress());
			// A one-project page has nothing in its second slot, so the tap must start no screen,
			// as the check after the loop shows.
			page.findViewById(R.id.iv_img_2nd).performClick();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		one.stop();
	}

	/**
	 * The address of a server that answers every request as TestServer.erring() does, once the
	 * latch opens.
	 */
	public static String held(CountDownLatch open) {
		// Each reply waits until the latch opens; an interrupt is rethrown as an IOException to
		// fit the handler.
		return TestServer.answering("{\"state\":\"error\",\"msg\":\"出错了\"}", ex -> {
			try {
				open.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
	}

	@Test
	public void aReplyAfterLeavingOrAnErrorReplyBreaksNothing() throws IOException {
		CountDownLatch open = new CountDownLatch(1);
		System.setProperty("dream.server", held(open));
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewGroup) ((ViewGroup) left.get().findViewById(R.id.vp_tab)).getChildAt(0)).getChildAt(2).performClick();
		// Reaching the public tab puts its request in flight while the reply is held.
		tab(left.get(), 2);
		left.destroy();
		// Opening the latch only after destroy makes the held replies arrive at a screen that is
		// already gone.
		open.countDown();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			View page = i == 2 ? publicTab(main) : tab(main, i);
			TestServer.waitUntil(() -> page.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
			// Every tab gets the error reply, so the first slot has no project and the tap must
			// start nothing.
			page.findViewById(R.id.iv_img_1st).performClick();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theRetryIconLoadsThePageAgainAfterAFailure() {
		// Port 1 on localhost normally refuses connections, so the first load of each tab fails.
		System.setProperty("dream.server", "http://127.0.0.1:1/");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] firsts = { "城市微光·公益夜跑", null, "留守老人午餐" };
		// i steps by 2, so only tabs 0 and 2 are checked and firsts[1] is never read.
		for (int i = 0; i < 3; i += 2) {
			View page = tab(main, i);
			TestServer.waitUntil(() -> page.findViewById(R.id.llyt_refresh).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, page.findViewById(R.id.sv_home_page).getVisibility());
		}
		System.setProperty("dream.server", server.baseUrl());
		for (int i = 0; i < 3; i += 2) {
			View page = tab(main, i);
			page.findViewById(R.id.iv_refresh).performClick();
			// The loading view shows as soon as the icon is tapped, before the retried reply
			// arrives.
			assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_loading).getVisibility());
			TestServer.waitUntil(() -> page.findViewById(R.id.sv_home_page).getVisibility() == View.VISIBLE);
			assertEquals(firsts[i], text(page, R.id.tv_name_1st));
		}
	}
}
