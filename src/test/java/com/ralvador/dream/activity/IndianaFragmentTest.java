package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.IndianaFragment;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H1 and H10: the lottery section of the main screen and its notice. */
@RunWith(RobolectricTestRunner.class)
public class IndianaFragmentTest {

	private StubServer server;

	@Before
	public void startServer() {
		server = TestServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The lottery section's view, once loaded (the home section holds views of the same ids). */
	private static View openLottery(MainActivity a) {
		a.findViewById(R.id.tv_indiana).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndianaFragment) {
				TestServer.waitUntil(() -> f.getView().findViewById(R.id.sv_refresh).getVisibility() == View.VISIBLE);
				return f.getView();
			}
		}
		throw new AssertionError("no lottery section");
	}

	private static String next(Activity a, String extra) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent.getComponent().getShortClassName() + (extra == null ? "" : " " + intent.getStringExtra(extra));
	}

	@Test
	public void showsHotGoodsAndTheNewestDrawsAndTheEndedCountdownAsksForTheWinner() {
		Store.User u = LotteryFixture.login(server, "13800000011", "小明");
		LotteryFixture.buyOut(server, u, "507").revealed = true;
		LotteryFixture.buyOut(server, u, "510").revealed = true;
		Store.Period counting = LotteryFixture.buyOut(server, u, "512");
		counting.closeTime = System.currentTimeMillis() - 240000;
		LotteryApi.buy(server.store(), u.id, "503", 100);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = openLottery(a);
		GridView grid = (GridView) v.findViewById(R.id.gv_content);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("美的电饭煲", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("剩余 199", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_remaining_count)).getText().toString());
		assertEquals("恭喜小明获得", text(v, R.id.tv_name_1st));
		assertEquals("恭喜小明获得", text(v, R.id.tv_name_2nd));
		assertEquals("电影票两张", text(v, R.id.tv_title_3rd));
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_timer_3rd).getVisibility());

		// the third slot counts down a minute, then asks for the winner
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestServer.waitUntil(() -> v.findViewById(R.id.tv_name_3rd).getVisibility() == View.VISIBLE);
		assertEquals("恭喜小明获得", text(v, R.id.tv_name_3rd));
		assertEquals(View.GONE, v.findViewById(R.id.tv_timer_3rd).getVisibility());
		assertTrue(counting.revealed);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(".activity.IndianaDetailActivity 503", next(a, "id"));
		grid.getChildAt(0).findViewById(R.id.iv_indiana).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayGrabActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("503 美的电饭煲 299 199", pay.getStringExtra("id") + " " + pay.getStringExtra("title") + " "
				+ pay.getStringExtra("total") + " " + pay.getStringExtra("remaining"));
		v.findViewById(R.id.llyt_item_3rd).performClick();
		assertEquals(".activity.IndianaDetailActivity 512", next(a, "id"));
		v.findViewById(R.id.llyt_new).performClick();
		assertEquals(".activity.IndianaNewActivity", next(a, null));
		v.findViewById(R.id.llyt_hot).performClick();
		assertEquals(".activity.IndianaHotActivity", next(a, null));
	}

	@Test
	public void theNoticeIconOpensTheLotteryNotice() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		openLottery(a).findViewById(R.id.iv_notice).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		assertEquals("系统公告", text(notice, R.id.tv_title));
		assertTrue(text(notice, R.id.tv_content).contains("10000001"));
		notice.findViewById(R.id.llyt_left).performClick();
		assertTrue(notice.isFinishing());
	}
}
