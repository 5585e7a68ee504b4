/*
 * Robolectric tests of the lottery pay screen, run against the store and server fields inherited
 * from LotteryFixture. Before each test another user has already bought 45 of period 507's shares,
 * so the screen, opened with 5 remaining of 50, starts from 45 sold. Each test signs a buyer in
 * and builds PayGrabActivity from the extras the detail screen would pass. It then drives the
 * count field and buttons, and PayActivityTest.charge and paid carry the order through the payment
 * screen. Finally the store's orders, participations and periods are checked.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;
import com.ralvador.dream.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H3: buying shares of a period. */
@RunWith(RobolectricTestRunner.class)
public class PayGrabActivityTest extends LotteryFixture {

	@Before
	public void othersBought() {
		// Leaves 5 of the 50 shares, which matches the remaining extra that payScreen passes, and
		// makes this buyer's numbers follow on from share 45.
		LotteryApi.buy(store, login("13800000051", "小红").id, "507", 45);
	}

	/** The pay screen as the detail's 立即夺宝 opens it, for the signed-in user. */
	private PayGrabActivity payScreen(String phone) {
		login(phone, "小明");
		Intent intent = new Intent().putExtra("id", "507").putExtra("title", "迪士尼毛绒公仔").putExtra("total", "50")
				.putExtra("remaining", "5").putExtra("picture", "");
		// setup() takes the activity through create, start and resume, so its views are ready for
		// clicks.
		return Robolectric.buildActivity(PayGrabActivity.class, intent).setup().get();
	}

	/**
	 * Clicks each view in the given order; an id missing from the layout makes findViewById return
	 * null and the click throw.
	 */
	private static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	/**
	 * Takes the newest order by list position; it throws when the store has no orders.
	 */
	private Store.Order lastOrder() {
		List<Store.Order> orders = store.orders();
		return orders.get(orders.size() - 1);
	}

	@Test
	public void sharesArePaidOnlyWhenThePaymentScreenSaysSoAndGiveTheBuyerNumbers() {
		PayGrabActivity pay = payScreen("13800000052");
		assertEquals("迪士尼毛绒公仔 总需:50 剩余：5", texts(pay, R.id.tv_detail_title, R.id.tv_all_count, R.id.tv_remaining_count));
		EditText count = (EditText) pay.findViewById(R.id.edt_count);
		// Two minus taps bring the count to 0, and the money field then reads 0元.
		click(pay, R.id.tv_minus, R.id.tv_minus);
		assertEquals("0 0元", texts(pay, R.id.edt_count, R.id.tv_money));
		count.setText("49");
		// From 49, the first plus gives 50 and the second stays at 50, so the count is capped at
		// the period's total.
		click(pay, R.id.tv_plus, R.id.tv_plus);
		assertEquals("50 ¥50", texts(pay, R.id.edt_count, R.id.tv_all_price));
		count.setText("2");
		// The tap on iv_check unticks the agreement, so paying is refused with the agreement
		// toast; the next tap ticks it again.
		click(pay, R.id.llyt_alipay, R.id.iv_check, R.id.tv_pay);
		assertEquals("必须同意梦客支付协议", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.iv_check);

		Intent charge = PayActivityTest.charge(pay);
		// Two shares give an order of type 4 for period 507 paid by alipay, with amount 200.
		assertEquals(Arrays.asList("4", "507", "alipay", "200"), Arrays.asList(lastOrder().type, lastOrder().targetId,
				lastOrder().channel, String.valueOf(lastOrder().amount)));
		// WXPayEntryActivity is built from the charge intent and its result is handed back
		// unchanged; the pay screen reads that as a failure, so sold stays at 45.
		Activity stand = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		shadowOf(pay).receiveResult(charge, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());
		assertEquals(45, store.period("507").sold);

		// A second charge, completed through PayActivityTest.paid, finishes the screen with result
		// code 1.
		PayActivityTest.paid(pay, PayActivityTest.charge(pay));
		assertEquals(1, shadowOf(pay).getResultCode());
		Store.Participation mine = store.participations().get(store.participations().size() - 1);
		// With 45 shares sold before, this buyer's two get numbers 10000046 and 10000047, and sold
		// rises to 47.
		assertEquals(Arrays.asList(10000046, 10000047), mine.numbers);
		assertEquals(47, store.period("507").sold);
	}

	@Test
	public void theLastSharesStartTheDrawAndALaterPaymentForThemIsRefused() {
		// Two buyers open the same period and each asks for all 5 remaining shares; both charges
		// are taken before either is paid.
		PayGrabActivity first = payScreen("13800000053");
		PayGrabActivity second = payScreen("13800000054");
		((EditText) first.findViewById(R.id.edt_count)).setText("5");
		((EditText) second.findViewById(R.id.edt_count)).setText("5");
		Intent firstCharge = PayActivityTest.charge(first);
		Intent secondCharge = PayActivityTest.charge(second);

		// The first payment sells the last 5 shares, so sold reaches 50 and a winner is drawn with
		// one message of type 1. The draw counts 2 participations, and the last period listed has
		// issue 2.
		PayActivityTest.paid(first, firstCharge);
		Store.Period p = store.period("507");
		assertNotNull(p.winner);
		assertEquals(1, store.messages(p.winner.userId, "1").size());
		assertEquals(Arrays.asList(50, 2, 2), Arrays.asList(p.sold, p.counted.size(),
				store.periods().get(store.periods().size() - 1).issue));

		// The payment screen reports the second payment as successful. The server still answers
		// that the period has ended, and the order stays unpaid.
		shadowOf(second).receiveResult(secondCharge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		TestServer.waitUntil(() -> "本期夺宝已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(lastOrder().paid);
	}

	@Test
	public void anEmptyCountOrARefusedOrFailedOrderLeavesTheScreenUsable() {
		PayGrabActivity pay = payScreen("13800000055");
		EditText count = (EditText) pay.findViewById(R.id.edt_count);
		// An empty count is treated as 0: plus gives 1, and minus stays at 0.
		count.setText("");
		click(pay, R.id.tv_plus);
		assertEquals("1", count.getText().toString());
		count.setText("");
		click(pay, R.id.tv_minus);
		assertEquals("0", count.getText().toString());

		// no shares: the server refuses the order, and the pay button comes back
		count.setText("");
		// The pay button's listener is expected back once the refusal arrives; the wait polls for
		// it.
		click(pay, R.id.tv_pay);
		TestServer.waitUntil(() -> pay.findViewById(R.id.tv_pay).hasOnClickListeners());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Pointing dream.server at the offline address makes the order fail with the network
		// toast. The property is set back before the order is placed again.
		System.setProperty("dream.server", TestServer.offline());
		count.setText("2");
		click(pay, R.id.tv_pay);
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("dream.server", server.baseUrl());
		PayActivityTest.charge(pay);
		// The retry after reconnecting still charges 200 for the two shares.
		assertEquals(200, lastOrder().amount);
	}
}
