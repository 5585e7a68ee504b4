/*
 * Tests the full lists of the three channels, official events, personal dreams and public
 * projects, against a stub server started once for the class. Helpers count the data rows, tap
 * filter tabs and wait for the loading view to go. They also drive the pull-to-refresh list with
 * real touch gestures: pull down from the top to reload, pull up from the end to load the next
 * page. pull points dream.server at a chosen address before the gesture and waits until refreshing
 * ends, and an @After hook points the app back at the class server.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.fragment.HomePageFragmentTest.row;
import static com.ralvador.dream.fragment.HomePageFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.HomePageFragmentTest;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C2, D2, E2: the "more" lists of the three channels, filtered and paged. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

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
		System.setProperty("dream.server", server.baseUrl());
	}

	static ListView list(Activity activity) {
		// Returns the ListView inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_refresh)).getRefreshableView();
	}

	static int shown(Activity activity) {
		ListView list = list(activity);
		// The adapter's count includes header and footer rows, so both are taken off; with one
		// header, ten items and one footer, the adapter counts 12 and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps a filter tab and waits until the list is back. */
	static void filter(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The loading view going back to GONE marks the filtered list as loaded.
		TestServer.waitUntil(() -> activity.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
	}

	/** A finger drags the list up from its end, the gesture that loads the next page. */
	static void pullUp(Activity activity) {
		ListView list = list(activity);
		// Selects the last data row, before any footer, so the list sits at its end, where a pull
		// up starts.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// Lets layout and scrolling from the selection settle before the touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View view = activity.findViewById(R.id.lv_refresh);
		float x = view.getWidth() / 2f;
		// Starts 10 pixels above the bottom edge. Ten moves of 40 pixels each take the finger 400
		// pixels up, for example from 790 to 390 on an 800-pixel view.
		float y = view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		// Lifting at the last move's position ends the gesture and releases the pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** A finger drags the list down from its top, the gesture that reloads it. */
	static void pullDown(Activity activity) {
		// Scrolling to the top first puts the list where a pull down is recognised.
		list(activity).setSelection(0);
		pullDown(activity.findViewById(R.id.lv_refresh));
	}

	/** A finger drags that pull-to-refresh view down from its top. */
	static void pullDown(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = view.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 pixels below the top and moves 40 pixels every 10 ms, ending 400
		// pixels lower at 410.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 410, 0));
	}

	/** Pulls the list that way from the server at that address and waits until the pull is over. */
	static void pull(Activity activity, boolean down, String address) {
		// Set before the gesture so that the request it starts goes to that address.
		System.setProperty("dream.server", address);
		if (down) {
			pullDown(activity);
		} else {
			pullUp(activity);
		}
		// Waits on isRefreshing rather than on row counts, since a failed pull changes no rows.
		TestServer.waitUntil(() -> !((PullToRefreshListView) activity.findViewById(R.id.lv_refresh)).isRefreshing());
	}

	@Test
	public void aFailedPullEndsAndTheNextPullUpAsksForThePageAgain() {
		// TestServer.start also points dream.server at this fresh server, so the first screen
		// below loads from it.
		StubServer fresh = TestServer.start();
		for (String type : new String[] { "1", "2", "3" }) {
			for (int i = 0; i < 11; i++) {
				Store.Project p = new Store.Project();
				p.type = type;
				p.title = "新" + i;
				p.expectedValue = 100;
				// Release times run from 00:59 for 新0 down to 00:49 for 新10. Newest-first order
				// puts 新0 first and 新10 at index 10, the first row of page two.
				p.releaseTime = "2099-01-01 00:" + (59 - i);
				p.deadline = p.deadline.plusDays(9);
				fresh.store().addProject(p);
			}
		}
		for (Class<? extends Activity> screen : Arrays.asList(OfficialEventsActivity.class, PersonalDreamActivity.class,
				DreamPublicActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// The first page holds ten rows, 新0 to 新9.
			TestServer.waitUntil(() -> shown(activity) == 10);
			// A failed reload is followed by failed page loads from an offline and an erring
			// server.
			pull(activity, true, TestServer.erring());
			pull(activity, false, TestServer.offline());
			pull(activity, false, TestServer.erring());
			// The pull that succeeds still brings page two, so the failures did not advance the
			// page and 新10 follows as the eleventh row. It also leaves dream.server at the fresh
			// server for the next screen.
			pull(activity, false, fresh.baseUrl());
			assertEquals("新10", text(row(list(activity), 10), R.id.tv_title));
		}
		fresh.stop();
	}

	@Test
	public void officialEventsFilterAndPageAndOpenTheirDetail() {
		for (int i = 0; i < 10; i++) {
			Store.Project p = new Store.Project();
			p.type = "1";
			p.title = "活动" + i;
			p.expectedValue = 100;
			p.support = i;
			// Release times from 2015-01-00 to 2015-01-09 are old, and the test expects 活动0, the
			// oldest, to be last after the second page.
			p.releaseTime = "2015-01-0" + i;
			p.deadline = p.deadline.plusDays(9);
			server.store().addProject(p);
		}
		Activity activity = Robolectric.buildActivity(OfficialEventsActivity.class).setup().get();
		TestServer.waitUntil(() -> shown(activity) == 10);
		assertEquals("城市微光·公益夜跑", text(row(list(activity), 0), R.id.tv_title));
		pullUp(activity);
		// The second page brings three more rows, thirteen in all.
		TestServer.waitUntil(() -> shown(activity) == 13);
		assertEquals("活动0", text(row(list(activity), 12), R.id.tv_title));

		filter(activity, R.id.tv_hot);
		// The hot filter starts again from one page of ten, led by 梦想音乐节.
		assertEquals(10, shown(activity));
		assertEquals("梦想音乐节", text(row(list(activity), 0), R.id.tv_title));
		assertEquals("已有124人参与", text(row(list(activity), 0), R.id.tv_support_num));
		filter(activity, R.id.tv_finish);
		assertEquals(1, shown(activity));
		row(list(activity), 0).findViewById(R.id.llyt_item).performClick();
		// The only finished event opens its detail with id 104.
		assertEquals("104", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void personalDreamsFilterAndOpenTheirDetail() {
		Activity activity = Robolectric.buildActivity(PersonalDreamActivity.class).setup().get();
		// Two personal dreams load at first.
		TestServer.waitUntil(() -> shown(activity) == 2);
		filter(activity, R.id.tv_hot);
		assertEquals("开一间小书店", text(row(list(activity), 0), R.id.tv_title));
		filter(activity, R.id.tv_finish);
		assertEquals(1, shown(activity));
		View achieved = row(list(activity), 0);
		assertEquals("已有15人支持", text(achieved, R.id.tv_support_num));
		achieved.findViewById(R.id.llyt_item).performClick();
		// The finished dream opens the personal dream detail screen.
		assertEquals(PersonalDreamDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publicProjectsListNewestAndNearlyDone() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomePageFragmentTest.publicTab(main).findViewById(R.id.llyt_more).performClick();
		// Builds the list from the intent the home screen's "more" link started, so it gets the
		// extras the app sends.
		Activity activity = Robolectric.buildActivity(DreamPublicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.waitUntil(() -> shown(activity) == 3);
		assertEquals("留守老人午餐", text(row(list(activity), 0), R.id.tv_title));
		filter(activity, R.id.tv_finish);
		View first = row(list(activity), 0);
		assertEquals("流浪动物过冬计划", text(first, R.id.tv_title));
		assertEquals("已有92人捐助", text(first, R.id.tv_support_num));
		first.findViewById(R.id.llyt_item).performClick();
		// The first finished public project opens its detail with id 302.
		assertEquals("302", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}
}
