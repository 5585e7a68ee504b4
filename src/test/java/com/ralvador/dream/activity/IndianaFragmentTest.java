/*
 * Tests the lottery tab of the main screen. Tests seed the shared store, open MainActivity, switch
 * to the lottery tab, and inspect the fragment's hot-goods grid, its three newest-draw slots and
 * the intents its taps start. openLottery sets the field a, which the later next(a, ...) and
 * shadowOf(a) calls need, so each test calls it first. The countdown slot is driven by idling the
 * main looper.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.IndianaFragment;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H1 and H10: the lottery section of the main screen and its notice. */
@RunWith(RobolectricTestRunner.class)
public class IndianaFragmentTest extends LotteryFixture {

	/**
	 * Activity built by openLottery; later intent checks run against it.
	 */
	private MainActivity a = null;

	/** Taps the bar's lottery item; its view once loaded (the home section has views of the same ids). */
	private View openLottery() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tv_indiana).performClick();
		// Idling lets the fragment change caused by the tab click take effect before the fragments
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndianaFragment) {
				// sv_refresh becomes visible once the section's first load has arrived.
				TestServer.waitUntil(() -> f.getView().findViewById(R.id.sv_refresh).getVisibility() == View.VISIBLE);
				return f.getView();
			}
		}
		// Reached only when no IndianaFragment is attached.
		throw new AssertionError("no lottery section");
	}

	/**
	 * For example, ".activity.IndianaDetailActivity 503", or the class name followed by "null"
	 * when the intent has no id extra.
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("id");
	}

	@Test
	public void showsHotGoodsAndTheNewestDrawsAndTheEndedCountdownAsksForTheWinner() {
		Store.User u = login("13800000011", "小明");
		// Two drawn periods and one counting period fill the three newest-draw slots; the counting
		// one lands in the third.
		buyOut(u, "507").revealed = true;
		buyOut(u, "510").revealed = true;
		Store.Period counting = buyOut(u, "512");
		counting.closeTime -= 240000;
		// Buying 100 of 503's 299 shares leaves 199, which the first grid cell shows.
		LotteryApi.buy(store, u.id, "503", 100);

		View v = openLottery();
		GridView grid = (GridView) v.findViewById(R.id.gv_content);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("美的电饭煲 剩余 199", texts(grid.getChildAt(0), R.id.tv_title, R.id.tv_remaining_count));
		assertEquals("恭喜小明获得 恭喜小明获得 电影票两张", texts(v, R.id.tv_name_1st, R.id.tv_name_2nd, R.id.tv_title_3rd));
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_timer_3rd).getVisibility());

		// the third slot counts down a minute, then asks for the winner
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestServer.waitUntil(() -> v.findViewById(R.id.tv_name_3rd).getVisibility() == View.VISIBLE);
		assertEquals("恭喜小明获得", texts(v, R.id.tv_name_3rd));
		assertEquals(View.GONE, v.findViewById(R.id.tv_timer_3rd).getVisibility());
		// The end of the countdown also marks the store's period as revealed.
		assertTrue(counting.revealed);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(".activity.IndianaDetailActivity 503", started(shadowOf(a).getNextStartedActivity()));
		// Tapping the cell's image opens payment instead of the detail screen.
		Intent pay = next(a, grid.getChildAt(0).findViewById(R.id.iv_indiana));
		assertEquals(PayGrabActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("503 美的电饭煲 299 199", pay.getStringExtra("id") + " " + pay.getStringExtra("title") + " "
				+ pay.getStringExtra("total") + " " + pay.getStringExtra("remaining"));
		assertEquals(".activity.IndianaDetailActivity 512", started(next(a, v.findViewById(R.id.llyt_item_3rd))));
		assertEquals(".activity.IndianaNewActivity null", started(next(a, v.findViewById(R.id.llyt_new))));
		assertEquals(".activity.IndianaHotActivity null", started(next(a, v.findViewById(R.id.llyt_hot))));
	}

	@Test
	public void theNoticeIconOpensTheLotteryNotice() {
		View v = openLottery();
		// The notice screen is built from the intent the notice icon started.
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next(a, v.findViewById(R.id.iv_notice))).setup().get();
		assertEquals("系统公告", texts(notice, R.id.tv_title));
		assertTrue(texts(notice, R.id.tv_content).contains("10000001"));
		notice.findViewById(R.id.llyt_left).performClick();
		// The left bar item closes the notice.
		assertTrue(notice.isFinishing());
	}
}
