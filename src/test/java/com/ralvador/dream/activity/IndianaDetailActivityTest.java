package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.IndianaFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H2, H4, H5, H6 and H7: a period's detail and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class IndianaDetailActivityTest {

	private StubServer server;
	private Store store;

	@Before
	public void startServer() {
		server = TestServer.start();
		store = server.store();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		return a;
	}

	private static IndianaDetailActivity detail(String id) {
		return open(IndianaDetailActivity.class, new Intent().putExtra("id", id));
	}

	private static Intent next(Activity a, int clicked) {
		a.findViewById(clicked).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String winning(Store.Period p) {
		return String.valueOf(10000001 + p.divisor);
	}

	@Test
	public void aSellingPeriodShowsItsProgressThePreviousWinnerAndPagesItsBuyers() throws Exception {
		Store.User hong = LotteryFixture.login(server, "13800000021", "小红");
		Store.Period old = LotteryFixture.buyOut(server, hong, "507");
		old.revealed = true;
		Store.User ming = LotteryFixture.login(server, "13800000022", "小明");
		for (int i = 0; i < 12; i++) {
			LotteryApi.buy(store, ming.id, "513", 1);
		}
		IndianaDetailActivity a = detail("513");
		ListView buyers = (ListView) a.findViewById(R.id.lv_content);
		TestServer.waitUntil(() -> buyers.getAdapter().getCount() == 10);
		assertEquals("迪士尼毛绒公仔 总需：50 12参与 剩余38 小红 " + winning(old), text(a, R.id.tv_detail_title) + " "
				+ text(a, R.id.tv_all_price) + " " + text(a, R.id.tv_current_value) + " " + text(a, R.id.tv_remaining_count)
				+ " " + text(a, R.id.tv_winner_name) + " " + text(a, R.id.tv_lucky_number));
		assertEquals(24, ((ProgressBar) a.findViewById(R.id.pb_indiana)).getProgress());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_number).getVisibility());
		assertEquals("参与了1人次", ((TextView) LotteryFixture.row(buyers, 0).findViewById(R.id.tv_number)).getText().toString());
		LotteryFixture.pullUp((PullToRefreshBase<?>) a.findViewById(R.id.sv_refresh));
		TestServer.waitUntil(() -> buyers.getAdapter().getCount() == 12);

		Intent pay = next(a, R.id.tv_pay);
		assertEquals(PayGrabActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("513 迪士尼毛绒公仔 50 38", pay.getStringExtra("id") + " " + pay.getStringExtra("title") + " "
				+ pay.getStringExtra("total") + " " + pay.getStringExtra("remaining"));
		assertEquals("50", next(a, R.id.tv_rules).getStringExtra("price"));
		assertEquals(IndianaOldActivity.class.getName(), next(a, R.id.llyt_old).getComponent().getClassName());
		assertEquals("513", next(a, R.id.llyt_bask).getStringExtra("id"));
	}

	@Test
	public void theCountdownEndsInTheWinnerAndTheScreenStillKnowsItsPeriod() {
		Store.User ming = LotteryFixture.login(server, "13800000023", "小明");
		Store.Period p = LotteryFixture.buyOut(server, ming, "507");
		p.closeTime = System.currentTimeMillis() - 240000;
		IndianaDetailActivity a = detail("507");
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_timer).getVisibility());
		assertEquals("？？？", text(a, R.id.tv_winner_name));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_lucky_number).getVisibility() == View.VISIBLE);
		assertEquals("小明 50次 " + winning(p), text(a, R.id.tv_winner_name) + " " + text(a, R.id.tv_join_count) + " "
				+ text(a, R.id.tv_lucky_number));
		Intent rules = next(a, R.id.tv_rules);
		assertEquals("507 50", rules.getStringExtra("id") + " " + rules.getStringExtra("price"));
	}

	@Test
	public void aDrawnPeriodShowsTheWinnerWhoseNumbersMarkTheLuckyOne() {
		Store.User hong = LotteryFixture.login(server, "13800000024", "小红");
		Store.User ming = LotteryFixture.login(server, "13800000025", "小明");
		LotteryApi.buy(store, hong.id, "507", 20);
		Store.Period p = LotteryFixture.buyOut(server, ming, "507");
		p.revealed = true;
		IndianaDetailActivity a = detail("507");
		Store.User winner = store.userById(p.winner.userId);
		assertEquals(winner.name + " " + p.winner.numbers.size() + "次 " + winning(p), text(a, R.id.tv_winner_name) + " "
				+ text(a, R.id.tv_join_count) + " " + text(a, R.id.tv_lucky_number));

		MyNumberActivity numbers = open(MyNumberActivity.class, next(a, R.id.tv_number));
		assertEquals("迪士尼毛绒公仔", text(numbers, R.id.tv_name));
		AdapterView<?> grid = ((PullToRefreshBase<AdapterView<?>>) numbers.findViewById(R.id.gv_content)).getRefreshableView();
		assertEquals(p.winner.numbers.size(), grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) LotteryFixture.row(grid, i).findViewById(R.id.tv_number);
			assertEquals(cell.getText().toString().equals(winning(p)), cell.getCurrentTextColor() == 0xffe60006);
		}
	}

	@Test
	public void theComputationSumsTheLast50PurchasesSiteWideAndNamesTheHolderOfTheResult() {
		Store.User hong = LotteryFixture.login(server, "13800000026", "小红");
		Store.User ming = LotteryFixture.login(server, "13800000027", "小明");
		for (int i = 0; i < 30; i++) {
			LotteryApi.buy(store, hong.id, "510", 1);
			LotteryApi.buy(store, i % 2 == 0 ? ming.id : hong.id, "507", 1);
		}
		LotteryApi.buy(store, ming.id, "507", 19);
		Store.Period p = LotteryFixture.buyOut(server, hong, "507");
		p.revealed = true;
		LotteryApi.buy(store, ming.id, "510", 1);
		LotteryApi.buy(store, ming.id, "510", 1);

		CalculateRulesActivity a = open(CalculateRulesActivity.class, new Intent().putExtra("id", "507").putExtra("price", "50"));
		ListView rows = ((PullToRefreshBase<ListView>) a.findViewById(R.id.lv_refresh)).getRefreshableView();
		Indiana[] shown = new Indiana[LotteryFixture.items(rows).getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = (Indiana) LotteryFixture.items(rows).getItem(i);
		}
		assertEquals(57, shown.length);
		// rows 0-4: the purchases after the cut-off (two here); 6-53 and 55-56: the 50 counted, newest first
		assertEquals("", shown[2].getUserTime());
		Store.Purchase last = store.purchases().get(store.purchases().size() - 3);
		assertEquals(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(last.time)), shown[6].getUserTime());
		long sum = 0;
		for (int i = 6; i < 57; i++) {
			sum += i == 54 ? 0 : Long.parseLong(shown[i].getUserNumber());
		}
		int divisor = (int) (sum % 50);
		TextView row5 = (TextView) LotteryFixture.row(rows, 5).findViewById(R.id.tv_result);
		assertEquals("3.计算结果：" + divisor + "（余数）+10000001 = " + (divisor + 10000001), row5.getText().toString());
		assertTrue(p.winner.numbers.contains(divisor + 10000001));
		assertEquals(Arrays.asList(sum, divisor), Arrays.asList(p.sum, p.divisor));

		open(CalculateRulesActivity.class, new Intent().putExtra("id", "513").putExtra("price", "50"));
		assertEquals("本期尚未揭晓", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pastDrawsAndFlauntsOfTheGoods() {
		Store.User ming = LotteryFixture.login(server, "13800000028", "小明");
		LotteryFixture.buyOut(server, ming, "507").revealed = true;
		LotteryFixture.buyOut(server, ming, "513").revealed = true;
		LotteryFixture.buyOut(server, ming, "510").revealed = true;
		store.addFlaunt(ming.id, store.period("507"), "终于中了一次", Arrays.asList(server.url("img/duobao_goods4.png")));

		IndianaDetailActivity d = detail("514");
		assertEquals("商品晒单（1）", text(d, R.id.tv_goods));
		IndianaOldActivity old = open(IndianaOldActivity.class, next(d, R.id.llyt_old));
		ListView rows = ((PullToRefreshBase<ListView>) old.findViewById(R.id.lv_refresh)).getRefreshableView();
		assertEquals(2, LotteryFixture.items(rows).getCount());
		assertEquals("第2期 迪士尼毛绒公仔", ((TextView) LotteryFixture.row(rows, 0).findViewById(R.id.tv_title)).getText().toString());

		IndianaFlauntActivity flaunts = open(IndianaFlauntActivity.class, next(d, R.id.llyt_bask));
		rows = ((PullToRefreshBase<ListView>) flaunts.findViewById(R.id.lv_refresh)).getRefreshableView();
		View row = LotteryFixture.row(rows, 0);
		assertEquals("小明 终于中了一次", ((TextView) row.findViewById(R.id.tv_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_content)).getText());
	}
}
