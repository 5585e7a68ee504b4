/*
 * Tests the period-detail screen and the screens it opens, using the shared store. Each test seeds
 * periods and purchases through the store and LotteryApi, opens IndianaDetailActivity with an "id"
 * extra, waits for the asynchronous load, and then checks view texts and the intents that taps
 * start. The "dream.server" system property sets the base URL the app calls. Tests point it at
 * failing servers and then back at server.baseUrl() to exercise the retry paths. The expected
 * lucky number is always the period's divisor plus 10000001, the same rule the calculation screen
 * prints.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H2, H4, H5, H6 and H7: a period's detail and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class IndianaDetailActivityTest extends LotteryFixture {

	/**
	 * Opens the detail screen through the fixture's open, passing the period id in the "id" extra
	 * the screen reads.
	 */
	private static IndianaDetailActivity detail(String id) {
		return open(IndianaDetailActivity.class, new Intent().putExtra("id", id));
	}

	/**
	 * Winner-block views in the order texts joins them, giving "name N次 number".
	 */
	private static final int[] WINNER = { R.id.tv_winner_name, R.id.tv_join_count, R.id.tv_lucky_number };

	/**
	 * Expected lucky number of a drawn period; for example, a divisor of 7 gives "10000008".
	 */
	private static String winning(Store.Period p) {
		return String.valueOf(10000001 + p.divisor);
	}

	@Test
	public void aSellingPeriodShowsItsProgressThePreviousWinnerAndPagesItsBuyers() throws Exception {
		// Period 507 is bought out by one user and marked revealed, so it appears as the previous
		// draw, with a 50-share winner, on period 513.
		Store.Period old = buyOut(login("13800000021", "小红"), "507");
		old.revealed = true;
		Store.User ming = login("13800000022", "小明");
		// Twelve single purchases are one more than a first page of ten, so a second page exists;
		// 12 of 50 leaves 38 and puts the bar at 12*100/50 = 24.
		for (int i = 0; i < 12; i++) {
			LotteryApi.buy(store, ming.id, "513", 1);
		}
		IndianaDetailActivity a = detail("513");
		ListView buyers = (ListView) a.findViewById(R.id.lv_content);
		// Only the first page of ten buyers loads at first; the other two wait for a pull-up.
		TestServer.waitUntil(() -> buyers.getAdapter().getCount() == 10);
		assertEquals("迪士尼毛绒公仔 总需：50 12参与 剩余38 小红 50次 " + winning(old), texts(a, R.id.tv_detail_title,
				R.id.tv_all_price, R.id.tv_current_value, R.id.tv_remaining_count, R.id.tv_winner_name, R.id.tv_join_count,
				R.id.tv_lucky_number));
		assertEquals(24, ((ProgressBar) a.findViewById(R.id.pb_indiana)).getProgress());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_number).getVisibility());
		assertEquals("小明 参与了1人次", texts(row(buyers, 0), R.id.tv_name, R.id.tv_number));
		// a page lost on the network is asked for again by the next pull
		IndianaListsTest.failedPullUp(TestServer.offline(), a.findViewById(R.id.sv_refresh), "网络连接失败，请检测网络！");
		// With the property restored, this pull must fetch the page that failed, taking the count
		// from 10 to 12 instead of skipping it.
		pullUp(a.findViewById(R.id.sv_refresh));
		TestServer.waitUntil(() -> buyers.getAdapter().getCount() == 12);

		// The payment intent carries id, title, total and remaining as strings that match what the
		// screen shows.
		Intent pay = next(a, R.id.tv_pay);
		assertEquals(PayGrabActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("513 迪士尼毛绒公仔 50 38", pay.getStringExtra("id") + " " + pay.getStringExtra("title") + " "
				+ pay.getStringExtra("total") + " " + pay.getStringExtra("remaining"));
		assertEquals("50", next(a, R.id.tv_rules).getStringExtra("price"));
		assertEquals("513", next(a, R.id.llyt_bask).getStringExtra("id"));
	}

	@Test
	public void theCountdownEndsInTheWinnerAndTheScreenStillKnowsItsPeriod() throws Exception {
		Store.Period p = buyOut(login("13800000023", "小明"), "507");
		// Moving closeTime back 240000 ms puts the period into its countdown, which the 61-second
		// idle below runs to its end.
		p.closeTime -= 240000;
		IndianaDetailActivity a = detail("507");
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_timer).getVisibility());
		// Placeholder name while the draw is still counting down.
		assertEquals("？？？", texts(a, R.id.tv_winner_name));
		// a pull-down reloads the period and keeps counting
		store.addFlaunt(p.winner.userId, p, "终于中了一次", Arrays.asList());
		IndianaListsTest.pull(a.findViewById(R.id.sv_refresh), true);
		TestServer.waitUntil(() -> texts(a, R.id.tv_goods).equals("商品晒单（1）"));

		// Advancing the main looper past the minute ends the countdown, after which the screen
		// loads and shows the winner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_lucky_number).getVisibility() == View.VISIBLE);
		assertEquals("小明 50次 " + winning(p), texts(a, WINNER));
		// After the reload and the draw, the rules intent must still carry 507 and price 50.
		Intent rules = next(a, R.id.tv_rules);
		assertEquals("507 50", rules.getStringExtra("id") + " " + rules.getStringExtra("price"));
	}

	@Test
	public void aFailedOrUnreadableDetailOffersTheRetryWhichLoadsIt() {
		// A success reply whose period object has nothing but an id, so the screen cannot read it;
		// the request handler does nothing.
		String unreadable = TestServer.answering("{\"state\":\"success\",\"msg\":\"\",\"data\":{\"duobao\":{\"id\":\"503\"}}}", ex -> {
		});
		// A server error and the unreadable reply must each end in the retry view with the content
		// hidden.
		for (String failing : Arrays.asList(TestServer.erring(), unreadable)) {
			System.setProperty("dream.server", failing);
			IndianaDetailActivity a = detail("503");
			assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_refresh).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.flyt_content).getVisibility());

			// Restoring the working base URL before tapping retry lets the reload succeed and show
			// the content.
			System.setProperty("dream.server", server.baseUrl());
			a.findViewById(R.id.iv_refresh).performClick();
			TestServer.waitUntil(() -> a.findViewById(R.id.flyt_content).getVisibility() == View.VISIBLE);
			assertEquals("503", next(a, R.id.tv_pay).getStringExtra("id"));
		}
	}

	@Test
	public void aDrawnPeriodShowsTheWinnerWhoseNumbersMarkTheLuckyOne() {
		// Another user holds 20 shares before the buy-out, so the expected text is rebuilt from
		// the store's winner instead of being fixed.
		LotteryApi.buy(store, login("13800000024", "小红").id, "507", 20);
		Store.Period p = buyOut(login("13800000025", "小明"), "507");
		p.revealed = true;
		IndianaDetailActivity a = detail("507");
		assertEquals(store.userById(p.winner.userId).name + " " + p.winner.numbers.size() + "次 " + winning(p), texts(a, WINNER));

		MyNumberActivity numbers = open(MyNumberActivity.class, next(a, R.id.tv_number));
		assertEquals("迪士尼毛绒公仔", texts(numbers, R.id.tv_name));
		AdapterView<?> grid = inner(numbers.findViewById(R.id.gv_content));
		assertEquals(p.winner.numbers.size(), grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) row(grid, i).findViewById(R.id.tv_number);
			// A cell is red (0xffe60006) exactly when its number is the winning one, which checks
			// both directions.
			assertEquals(cell.getText().toString().equals(winning(p)), cell.getCurrentTextColor() == 0xffe60006);
		}
	}

	@Test
	public void theComputationSumsTheLast50PurchasesSiteWideAndNamesTheHolderOfTheResult() {
		Store.User hong = login("13800000026", "小红");
		Store.User ming = login("13800000027", "小明");
		// Each round adds one purchase of 510 and one of 507, alternating buyers on 507, so
		// purchases from other periods fall in the window being counted.
		for (int i = 0; i < 30; i++) {
			LotteryApi.buy(store, hong.id, "510", 1);
			LotteryApi.buy(store, i % 2 == 0 ? ming.id : hong.id, "507", 1);
		}
		LotteryApi.buy(store, ming.id, "507", 19);
		Store.Period p = buyOut(hong, "507");
		p.revealed = true;
		// Two purchases after the buy-out fall after the cut-off, so size()-3 is the buy-out
		// purchase itself: the newest one counted.
		LotteryApi.buy(store, ming.id, "510", 1);
		LotteryApi.buy(store, ming.id, "510", 1);
		Store.Purchase last = store.purchases().get(store.purchases().size() - 3);

		ListView rows = inner(open(CalculateRulesActivity.class, new Intent().putExtra("id", "507").putExtra("price", "50"))
				.findViewById(R.id.lv_refresh));
		assertEquals(57, items(rows).getCount());
		// rows 0-4: the purchases after the cut-off (two here); 6-53 and 55-56: the 50 counted, newest first
		Indiana[] shown = new Indiana[57];
		long sum = 0;
		for (int i = 0; i < 57; i++) {
			shown[i] = (Indiana) items(rows).getItem(i);
			// Indices 0-5 and 54 carry no counted purchase and add 0; every other row adds its
			// user number, rebuilding the sum the screen used.
			sum += i < 6 || i == 54 ? 0 : Long.parseLong(shown[i].getUserNumber());
		}
		// Row 2's time is empty because it is not a purchase row.
		assertEquals("", shown[2].getUserTime());
		// Row 6, the first counted row, is the buy-out purchase, with its time formatted to the
		// millisecond.
		assertEquals(new SimpleDateFormat("HH:mm:ss.SSS").format(last.time), shown[6].getUserTime());
		// For example, a sum ending in ...1237 gives 1237 % 50 = 37 and a winning number of
		// 10000038.
		int divisor = (int) (sum % 50);
		assertEquals("3.计算结果：" + divisor + "（余数）+10000001 = " + (divisor + 10000001), texts(row(rows, 5), R.id.tv_result));
		assertTrue(p.winner.numbers.contains(divisor + 10000001));
		// The sum and divisor the store recorded at the draw must match what the rows add up to.
		assertEquals(Arrays.asList(sum, divisor), Arrays.asList(p.sum, p.divisor));

		// A period that is not yet revealed gets a toast instead of the calculation.
		open(CalculateRulesActivity.class, new Intent().putExtra("id", "513").putExtra("price", "50"));
		assertEquals("本期尚未揭晓", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pastDrawsAndFlauntsOfTheGoods() {
		Store.User ming = login("13800000028", "小明");
		// Three periods are bought out and drawn, but only 507 gets a flaunt.
		buyOut(ming, "507").revealed = true;
		buyOut(ming, "513").revealed = true;
		buyOut(ming, "510").revealed = true;
		store.addFlaunt(ming.id, store.period("507"), "终于中了一次", Arrays.asList(server.url("img/duobao_goods4.png")));

		// Its goods list two past draws and one flaunt, so of the three draws only those of the
		// same goods count.
		IndianaDetailActivity d = detail("514");
		assertEquals("商品晒单（1）", texts(d, R.id.tv_goods));
		ListView rows = inner(open(IndianaOldActivity.class, next(d, R.id.llyt_old)).findViewById(R.id.lv_refresh));
		assertEquals(2, items(rows).getCount());
		assertEquals("第2期 迪士尼毛绒公仔", texts(row(rows, 0), R.id.tv_title));
		rows = inner(open(IndianaFlauntActivity.class, next(d, R.id.llyt_bask)).findViewById(R.id.lv_refresh));
		assertEquals("小明 终于中了一次", texts(row(rows, 0), R.id.tv_name, R.id.tv_content));
	}
}
