/*
 * Tests the lottery records screen and the flaunt of a won prize under Robolectric against the
 * fixture's store and test server. Periods are prepared through LotteryApi.buy and the fixture's
 * buyOut, with winners, revealed flags and close times set on the returned periods before
 * GradRecordActivity is built. tab turns the ViewPager to one of its three lists and waits for a
 * row count; the tests then read adapter items, rows and toasts. Failing replies come from
 * switching the dream.server system property to offline or erring addresses. Late replies come
 * from destroying the screen while requests are out.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H11 and H12: my lottery records and the flaunt of a won prize. */
@RunWith(RobolectricTestRunner.class)
public class GradRecordActivityTest extends LotteryFixture {

	/** The tab's pull-to-refresh list (0 全部, 1 进行中, 2 中奖), once it has loaded count rows. */
	private static View tab(GradRecordActivity a, int page, int count) {
		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(page);
		// Idling lets the pager create and attach the page's fragment before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Fragments are taken by index, so this relies on the pager listing them in page order.
		View ptr = a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lv_refresh);
		// Waits because the list fills only once the server's reply is handled.
		TestServer.waitUntil(() -> items(inner(ptr)).getCount() == count);
		return ptr;
	}

	private static Indiana item(ListView list, int i) {
		// Every adapter here holds Indiana beans, so the cast holds.
		return (Indiana) items(list).getItem(i);
	}

	/** Idles the main looper for a while, so that replies on their way arrive. */
	private static void idleAWhile(long millis) {
		// A wall-clock end time; waitUntil keeps idling until it has passed.
		long end = System.currentTimeMillis() + millis;
		TestServer.waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void recordsByTabWithTheirStatesPagesAndButtons() throws Exception {
		Store.User hong = login("13800000041", "小红");
		Store.User ming = login("13800000042", "小明");
		// Eight periods with one share each, all still in progress.
		for (String id : new String[] { "501", "502", "504", "505", "506", "508", "509", "511" }) {
			LotteryApi.buy(store, ming.id, id, 1);
		}
		// Bought out and revealed, so the user won it; its row shows the flaunt button.
		buyOut(ming, "507").revealed = true;
		// One share, then the other user buys the rest and is made winner: a lost row with state
		// 4.
		LotteryApi.buy(store, ming.id, "510", 1);
		Store.Period lost = buyOut(hong, "510");
		lost.winner = store.participation(lost, hong.id);
		lost.revealed = true;
		// Five shares, read back as 我参与了5次.
		LotteryApi.buy(store, ming.id, "512", 5);
		// Bought out with its close time moved earlier, so its row counts down during the test
		// with state 2. That makes twelve periods in all: ten on the first page, twelve after one
		// pull-up.
		buyOut(ming, "503").closeTime -= 255000;

		GradRecordActivity a = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		View allTab = tab(a, 0, 10);
		ListView all = inner(allTab);
		assertEquals("503 2", item(all, 0).getId() + " " + item(all, 0).getState());
		assertEquals("我参与了5次", texts(row(all, 1), R.id.tv_my_join_count));
		View lostRow = row(all, 2);
		assertEquals("获奖者：小红 4", texts(lostRow, R.id.tv_winner_name) + " " + item(all, 2).getState());
		assertEquals(View.GONE, lostRow.findViewById(R.id.tv_bask).getVisibility());
		View wonRow = row(all, 3);
		assertEquals(View.VISIBLE, wonRow.findViewById(R.id.tv_bask).getVisibility());
		// On a won row the address link only toasts a prompt to fill in the delivery address.
		wonRow.findViewById(R.id.tv_address).performClick();
		assertEquals("您已中奖，请填写个人中心-收货地址，我们会尽快核实信息和您取得联系", ShadowToast.getTextOfLatestToast());
		// The my-number link passes the participant id as id.
		assertEquals(item(all, 3).getParticipantId(), next(a, wonRow.findViewById(R.id.tv_my_number)).getStringExtra("id"));
		assertEquals("迪士尼毛绒公仔", next(a, wonRow.findViewById(R.id.tv_bask)).getStringExtra("grabTitle"));

		// a row the list recycles shows what its new state shows
		View recycled = items(all).getView(0, row(all, 1), all);
		// Row views are reused across positions, so each getView call below must reset the
		// visibilities set for the previous one.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_lucky_number).getVisibility());
		recycled = items(all).getView(3, recycled, all);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_lottery_time).getVisibility());
		recycled = items(all).getView(1, recycled, all);
		assertNotEquals(View.VISIBLE, recycled.findViewById(R.id.tv_lottery_time).getVisibility());

		// the countdown row asks for the winner when it ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		// 46 seconds of looper time run the countdown out; the row then fetches its winner, the
		// buyer.
		TestServer.waitUntil(() -> item(all, 0).getUsername().equals("小明"));
		// The pull-up loads the last two records.
		pullUp(allTab);
		TestServer.waitUntil(() -> items(all).getCount() == 12);

		// In progress: the eight single shares and 512 make nine, with 512 first.
		assertEquals("512", item(inner(tab(a, 1, 9)), 0).getId());
		// Won: 503 once its countdown revealed it, then 507.
		ListView won = inner(tab(a, 2, 2));
		assertEquals("503 507", item(won, 0).getId() + " " + item(won, 1).getId());
	}

	@Test
	public void aCountdownEndingAfterAReloadRevealsItsOwnRowAsLost() throws Exception {
		Store.User hong = login("13800000044", "小红");
		Store.User ming = login("13800000045", "小明");
		// One share for this user; the other user buys out and wins, and the close time is moved
		// earlier so the countdown ends during the test.
		LotteryApi.buy(store, ming.id, "503", 1);
		Store.Period lost = buyOut(hong, "503");
		lost.winner = store.participation(lost, hong.id);
		lost.closeTime -= 255000;
		GradRecordActivity a = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		View allTab = tab(a, 0, 1);
		ListView all = inner(allTab);

		// a purchase made meanwhile comes first on the reload, ahead of the counting row
		LotteryApi.buy(store, ming.id, "501", 1);
		// The reload puts the new purchase at index 0 and moves the counting row to 1.
		ChannelListTest.pullDown(allTab);
		TestServer.waitUntil(() -> items(all).getCount() == 2);
		// the countdown ends on its own row only, and shows the period lost
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		// Row 1 names the other user as winner, so it shows the period lost, while row 0 keeps
		// state 1.
		TestServer.waitUntil(() -> item(all, 1).getUsername().equals("小红"));
		assertEquals("501 1 503 4", item(all, 0).getId() + " " + item(all, 0).getState() + " " + item(all, 1).getId() + " "
				+ item(all, 1).getState());
	}

	@Test
	public void failedRepliesEndThePullAndRepliesAfterLeavingAreDropped() throws Exception {
		Store.User ming = login("13800000046", "小明");
		LotteryApi.buy(store, ming.id, "501", 1);
		buyOut(ming, "507").revealed = true;
		GradRecordActivity a = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		// Rows per tab: both records, the one in progress, the one won.
		int[] counts = { 2, 1, 1 };
		// Each tab loads once on the working server before the server is switched.
		for (int page = 0; page < 3; page++) {
			tab(a, page, counts[page]);
		}
		// the server errs: the pull on each tab still ends
		System.setProperty("dream.server", TestServer.erring());
		for (int page = 0; page < 3; page++) {
			View ptr = tab(a, page, counts[page]);
			int shown = ShadowToast.shownToastCount();
			ChannelListTest.pullDown(ptr);
			// A new toast marks the failed reply; the pull must have ended by then.
			TestServer.waitUntil(() -> ShadowToast.shownToastCount() > shown);
			assertFalse(((PullToRefreshBase<?>) ptr).isRefreshing());
		}

		// the user pulls and opens the other tabs, then leaves before the replies come
		for (String url : new String[] { TestServer.erring(), TestServer.offline() }) {
			// One pass with an error reply, one with no connection. Each pass builds its own
			// screen and loads the first tab on the working server before switching.
			System.setProperty("dream.server", server.baseUrl());
			ActivityController<GradRecordActivity> left = Robolectric.buildActivity(GradRecordActivity.class).setup();
			View allTab = tab(left.get(), 0, 2);
			System.setProperty("dream.server", url);
			ChannelListTest.pullDown(allTab);
			ViewPager pages = left.get().findViewById(R.id.vp_content);
			pages.setCurrentItem(1);
			pages.setCurrentItem(2);
			// Destroyed while the pull and the other tabs' loads are out; the ten seconds idled
			// after let those replies arrive with no screen to show them.
			left.pause().stop().destroy();
			idleAWhile(10000);
		}
	}

	/** Picks the picture in the image picker the screen opens. */
	private static void pick(Activity a, File pic) {
		a.findViewById(R.id.tv_add_pic).performClick();
		// The picker is started for a result; answering it with RESULT_OK and select_result
		// holding the file path is how the screen receives a chosen picture.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(pic.getPath()))));
	}

	@Test
	public void aWinnerFlauntsTheWonPrizeOnceAndItShowsOnTheGoodsFlaunts() throws Exception {
		// The one won, revealed period is the only record, so tab waits for a single row.
		buyOut(login("13800000043", "小明"), "507").revealed = true;
		GradRecordActivity records = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		// The flaunt screen is built from the intent the row's flaunt button started, which
		// carries the prize title.
		ReleaseGarbActivity a = Robolectric.buildActivity(ReleaseGarbActivity.class,
				next(records, row(inner(tab(records, 0, 1)), 0).findViewById(R.id.tv_bask))).setup().get();
		assertEquals("迪士尼毛绒公仔", texts(a, R.id.tv_grab_title));

		// Checks run in order: empty content first, then no picture.
		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edt_content)).setText("终于中了一次");
		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
		File pic = new File(a.getCacheDir(), "prize.png");
		// The screen gets a real file in its cache directory; Files.copy would throw if the target
		// existed, and this test copies once.
		Files.copy(Paths.get("stubs/seed/img/duobao_goods4.png"), pic.toPath());
		pick(a, pic);
		// a failed upload takes its spinner away, so the user can send again
		String[][] failures = { { TestServer.offline(), "网络连接失败，请检测网络！" }, { TestServer.erring(), "出错了" } };
		for (String[] failure : failures) {
			System.setProperty("dream.server", failure[0]);
			a.findViewById(R.id.llyt_right).performClick();
			// Taken right after the tap, this is the loading dialog the upload shows.
			Dialog loading = ShadowDialog.getLatestDialog();
			TestServer.waitUntil(() -> failure[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(loading.isShowing());
		}
		System.setProperty("dream.server", server.baseUrl());
		a.findViewById(R.id.llyt_right).performClick();
		// Success finishes the screen with result code 1 and stores the flaunt for 507 with its
		// one picture.
		TestServer.waitUntil(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		Store.Flaunt f = store.flaunts().get(0);
		assertEquals("507 终于中了一次 1", f.period.id + " " + f.content + " " + f.imgList.size());

		// opened off the network, the list comes on a retry
		System.setProperty("dream.server", TestServer.offline());
		// Opened while offline, its first load fails; iv_refresh retries on the working server.
		IndianaFlauntActivity flaunts = open(IndianaFlauntActivity.class, new Intent().putExtra("id", "513"));
		System.setProperty("dream.server", server.baseUrl());
		flaunts.findViewById(R.id.iv_refresh).performClick();
		ListView list = inner(flaunts.findViewById(R.id.lv_refresh));
		TestServer.waitUntil(() -> items(list).getCount() == 1);
		assertEquals("终于中了一次", texts(row(list, 0), R.id.tv_content));

		// the only win has its flaunt: a second one is refused
		ReleaseGarbActivity again = Robolectric.buildActivity(ReleaseGarbActivity.class, new Intent()).setup().get();
		((EditText) again.findViewById(R.id.edt_content)).setText("再晒一次");
		// Built from an empty intent and sent with the same file; the assertions expect the upload
		// refused and the flaunt count unchanged.
		pick(again, pic);
		again.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.flaunts().size());
	}
}
