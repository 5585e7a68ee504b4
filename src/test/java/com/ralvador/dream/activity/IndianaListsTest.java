/*
 * Tests the paged newest-draws grid and the goods list filtered by category. pull and failedPullUp
 * are static so IndianaDetailActivityTest can reuse them; both act on the pull-to-refresh widget
 * directly. failedPullUp points "dream.server" at a failing base and then restores the previous
 * value, so the test's next pull can load the page that failed.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.Store;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H8 and H9: the newest draws and all goods by category, both paged. */
@RunWith(RobolectricTestRunner.class)
public class IndianaListsTest extends LotteryFixture {

	/** Pulls the list down (reload) or up (load more) as the user's gesture would: it shows it is refreshing until the reply. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View ptr, boolean down) throws Exception {
		((PullToRefreshBase) ptr).setRefreshing(false);
		// A pull-down is sent by calling the library's private mOnRefreshListener2 through
		// reflection; a pull-up goes through the fixture's pullUp.
		if (down) {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullDownToRefresh((PullToRefreshBase) ptr);
		} else {
			pullUp(ptr);
		}
	}

	/** Pulls the list up from a server at base that fails, waits for the toast, and returns to the stand-in. */
	static void failedPullUp(String base, View ptr, String toast) throws Exception {
		// The caller's base is saved so the property goes back to it, whatever it was.
		String back = System.getProperty("dream.server");
		System.setProperty("dream.server", base);
		pull(ptr, false);
		// Waits until the latest toast has exactly the expected text, which shows the failed reply
		// was handled.
		TestServer.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("dream.server", back);
		// The failed load must still end the widget's refreshing state.
		assertFalse(((PullToRefreshBase<?>) ptr).isRefreshing());
	}

	@Test
	public void theNewestDrawsPageCountDownAndOpenTheTappedDraw() throws Exception {
		Store.User ming = login("13800000031", "小明");
		String id = "507";
		for (int i = 0; i < 11; i++) {
			// Later rounds move closeTime back less (700000 ms at i=0, 690000 at i=10), so later
			// periods closed more recently; the store's newest period becomes the next id.
			buyOut(ming, id).closeTime -= 700000 - i * 1000;
			List<Store.Period> all = store.periods();
			id = all.get(all.size() - 1).id;
		}
		// Moved back less, 510 is still counting down; together with the 11 above it makes 12
		// draws, two pages of ten.
		buyOut(ming, "510").closeTime -= 240000;

		IndianaNewActivity a = Robolectric.buildActivity(IndianaNewActivity.class).setup().get();
		AdapterView<?> grid = inner(a.findViewById(R.id.gv_refresh));
		TestServer.waitUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("最新揭晓", texts(a, R.id.tv_title));
		// The counting-down period comes first and shows its timer.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.llyt_timer).getVisibility());
		assertEquals("小明 50", texts(grid.getChildAt(1), R.id.tv_name, R.id.tv_times));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Once the minute passes, the first item's countdown ends and it gains its winner's name.
		TestServer.waitUntil(() -> ((Indiana) grid.getAdapter().getItem(0)).getUsername().equals("小明"));

		// a page refused by the server is asked for again by the next pull
		failedPullUp(TestServer.erring(), a.findViewById(R.id.gv_refresh), "出错了");
		pullUp(a.findViewById(R.id.gv_refresh));
		TestServer.waitUntil(() -> grid.getAdapter().getCount() == 12);
		// The twelfth item is 507, the first period bought out, so the earliest draw is listed
		// last.
		grid.performItemClick(null, 11, 11);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(IndianaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("507", detail.getStringExtra("id"));
	}

	@Test
	public void goodsLoadByCategoryPageAndOpenTheDetailOrThePayment() throws Exception {
		IndianaHotActivity a = Robolectric.buildActivity(IndianaHotActivity.class).setup().get();
		ListView types = inner(a.findViewById(R.id.lv_type));
		ListView goods = inner(a.findViewById(R.id.lv_content));
		TestServer.waitUntil(() -> items(goods).getCount() == 10);
		assertEquals(4, items(types).getCount());
		assertEquals("全部商品", texts(a, R.id.tv_title));

		failedPullUp(TestServer.erring(), a.findViewById(R.id.lv_content), "出错了");
		pullUp(a.findViewById(R.id.lv_content));
		TestServer.waitUntil(() -> items(goods).getCount() == 12);
		// This tap on the goods list opens period 512.
		goods.performItemClick(null, 12, 12);
		assertEquals("512", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		types.performItemClick(null, 3, 3);
		// The category at position 3 holds three goods, with 503 first.
		TestServer.waitUntil(() -> items(goods).getCount() == 3);
		assertEquals("美的电饭煲", ((Indiana) items(goods).getItem(0)).getName());
		Intent pay = next(a, row(goods, 0).findViewById(R.id.iv_indiana));
		// Nothing of 503 is bought in this test, so remaining equals the total of 299.
		assertEquals("503 299 299", pay.getStringExtra("id") + " " + pay.getStringExtra("total") + " " + pay.getStringExtra("remaining"));

		// a type's goods lost on the network come back from the retry image
		System.setProperty("dream.server", TestServer.offline());
		// Tapped while offline, this category's load fails and shows the content retry view.
		types.performItemClick(null, 2, 2);
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_refresh_content).getVisibility() == View.VISIBLE);
		System.setProperty("dream.server", server.baseUrl());
		a.findViewById(R.id.iv_refresh_content).performClick();
		TestServer.waitUntil(() -> a.findViewById(R.id.lv_content).getVisibility() == View.VISIBLE);
		// The reloaded list belongs to category "2", checked through the store's record of its
		// first period.
		assertEquals("2", store.period(((Indiana) items(goods).getItem(0)).getId()).goods.typeId);
	}

	@Test
	public void noCategoriesLeaveTheGoodsUnloaded() throws Exception {
		// Empties the store's private lotteryTypes list by reflection, so the category reply has
		// none.
		Field types = store.getClass().getDeclaredField("lotteryTypes");
		types.setAccessible(true);
		((List<?>) types.get(store)).clear();
		IndianaHotActivity a = Robolectric.buildActivity(IndianaHotActivity.class).setup().get();
		// With no categories, the screen still shows its content container, and the category list
		// stays empty.
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_content).getVisibility() == View.VISIBLE);
		assertEquals(0, items(inner(a.findViewById(R.id.lv_type))).getCount());
	}

	@Test
	public void aCountdownEndsOnItsOwnDrawAfterAPullDown() throws Exception {
		// Period 510, counting down, is at first the only draw.
		buyOut(login("13800000032", "小明"), "510").closeTime -= 240000;
		IndianaNewActivity a = Robolectric.buildActivity(IndianaNewActivity.class).setup().get();
		AdapterView<?> grid = inner(a.findViewById(R.id.gv_refresh));
		TestServer.waitUntil(() -> grid.getAdapter().getCount() == 1);

		// A drawn 507 added now appears only after the pull-down, ahead of 510.
		buyOut(login("13800000033", "小红"), "507").revealed = true;
		pull(a.findViewById(R.id.gv_refresh), true);
		TestServer.waitUntil(() -> grid.getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After the reload, the countdown still ends on 510, now at index 1, while 小红's draw stays
		// at index 0.
		TestServer.waitUntil(() -> ((Indiana) grid.getAdapter().getItem(1)).getUsername().equals("小明"));
		assertEquals("小红", ((Indiana) grid.getAdapter().getItem(0)).getUsername());
	}
}
