/*
 * Walks the support flow from a detail screen, through the pay screen, to the payment screen and
 * back, against one stub server shared by the class. Robolectric only records started screens, so
 * support and charge build the next screen from the recorded intent, and paid feeds a success
 * result back by hand. Each case then checks the store's orders, the user's points and the
 * project's totals. Cases that point dream.server at an offline or erring address rely on the
 * @After method to restore it.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.DetailActivityTest.open;
import static com.ralvador.dream.activity.DetailActivityTest.text;
import static com.ralvador.dream.fragment.HomePageFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.HomePageFragmentTest;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;
import com.ralvador.dream.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** K1, K2 and the support buttons C4, D4, E4: paying for a project by money or points. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private static StubServer server;
	/**
	 * Counts the users that login has made, so each one gets a different phone number within the
	 * class.
	 */
	private static int phone = 0;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Points the app back at the server, which a case that failed half-way may have left. */
	@After
	public void backToTheServer() {
		System.setProperty("dream.server", server.baseUrl());
	}

	/** A signed-in user with that many points, as the login leaves the preferences. */
	static Store.User login(Store store, int points) {
		// Points go both to the store's user, which the server charges, and to the preferences,
		// which a test later reads back as the remaining balance.
		Store.User u = store.addUser("1390000000" + phone++, "secret1", "小红");
		u.integral = points;
		// A bare activity is built only to reach the app's shared preferences.
		Robolectric.buildActivity(Activity.class).get().getSharedPreferences("User", 0).edit()
				.putString("userId", u.id).putString("userIntegral", String.valueOf(points)).commit();
		return u;
	}

	/** Taps the detail screen's support button and opens the pay screen it asks for. */
	static Activity support(Activity detail) {
		detail.findViewById(R.id.iv_support).performClick();
		// The pay screen is built from the intent the detail screen started for a result, keeping
		// the extras the detail screen put there.
		return Robolectric.buildActivity(PayActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps pay and waits for the payment screen the pay screen opens. */
	static Intent charge(Activity pay) {
		pay.findViewById(R.id.tv_pay).performClick();
		// a screen started earlier without a request code may still be listed: wait for the payment screen
		TestServer.waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null
				&& shadowOf(pay).peekNextStartedActivityForResult().requestCode == 1);
		IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(WXPayEntryActivity.class.getName(), next.intent.getComponent().getClassName());
		return next.intent;
	}

	/** The test's own answer from the payment screen: paid. */
	static void paid(Activity pay, Intent charge) {
		// RESULT_OK with pay_result success is the answer that marks the order paid; the screen
		// then closes with a thank-you toast.
		shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		TestServer.waitUntil(() -> pay.isFinishing());
		assertEquals("感谢您的参与", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the most recently added order, which is the one the last charge created.
	 */
	static Store.Order lastOrder() {
		List<Store.Order> orders = server.store().orders();
		return orders.get(orders.size() - 1);
	}

	@Test
	public void anEventIsPaidOnlyWhenThePaymentScreenSaysSo() {
		Store.User u = login(server.store(), 0);
		Activity detail = open(OfficialEventsDetailActivity.class, "101");
		Activity pay = support(detail);
		// Event 101 costs 10 yuan, and the order records this as 1000, so amounts are kept in
		// hundredths.
		assertEquals("10元", text(pay, R.id.tv_money));
		pay.findViewById(R.id.llyt_alipay).performClick();
		Intent charge = charge(pay);
		assertEquals("alipay", lastOrder().channel);
		assertEquals(1000, lastOrder().amount);
		// The test runs the payment screen itself with the charge intent. The pay screen treats
		// the result it returns as a failure, shows a failure toast and leaves the order unpaid.
		Activity stand = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		shadowOf(pay).receiveResult(charge, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());
		assertFalse(lastOrder().paid);

		// A second charge on the same pay screen then succeeds: the pay screen returns code 1, the
		// order is paid and the user earns 20 points.
		paid(pay, charge(pay));
		assertEquals(1, shadowOf(pay).getResultCode());
		assertTrue(lastOrder().paid);
		assertEquals(20, u.integral);
		// Handing code 1 back to the detail screen makes it reload, and it then shows a current
		// value of 1810 and 37 supporters.
		shadowOf(detail).receiveResult(new Intent(detail, PayActivity.class), 1, null);
		TestServer.waitUntil(() -> text(detail, R.id.tv_current_value).equals("1810"));
		assertEquals("37", text(detail, R.id.tv_support_num));
		// Draining every recorded start means the null check below sees only what the next tap
		// starts.
		while (shadowOf(detail).getNextStartedActivity() != null) {
		}
		detail.findViewById(R.id.iv_support).performClick();
		assertEquals("您已参与过了哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void pointsSupportADreamAfterTheChecksAndLeaveAWord() {
		Store.User u = login(server.store(), 100);
		Activity pay = support(open(PersonalDreamDetailActivity.class, "201"));
		assertEquals("1元", text(pay, R.id.tv_money));
		pay.findViewById(R.id.llyt_select_integral).performClick();
		assertEquals("100", text(pay, R.id.tv_my_integral));
		EditText points = (EditText) pay.findViewById(R.id.edt_integral);
		// Each pair is the typed input and the toast it must get: empty, below the minimum of 20,
		// more than the 100 points held, a leading zero, a number far past the balance, and a
		// decimal.
		String[][] checks = { { "", "积分为空" }, { "19", "不低于20积分" }, { "200", "积分不足" }, { "025", "输入错误" },
				{ "99999999999", "积分不足" }, { "20.5", "输入错误" } };
		for (String[] check : checks) {
			points.setText(check[0]);
			pay.findViewById(R.id.tv_pay).performClick();
			assertEquals(check[1], ShadowToast.getTextOfLatestToast());
		}
		// The field reads empty after the last refusal, even though 20.5 was typed.
		assertEquals("", points.getText().toString());
		// The first tap on the check mark unticks the agreement, so a valid 40 is refused; the
		// second tap ticks it again.
		pay.findViewById(R.id.iv_check).performClick();
		points.setText("40");
		pay.findViewById(R.id.tv_pay).performClick();
		assertEquals("必须同意梦客支付协议", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.iv_check).performClick();
		points.setText("80");
		// 80 passes the screen's checks, but the server refuses it with a limit of 60 points. The
		// latest dialog is closed and the user keeps all 100 points.
		pay.findViewById(R.id.tv_pay).performClick();
		TestServer.waitUntil(() -> "每次最多使用60积分".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(100, u.integral);
		// The same request with the network gone gives the network-failure toast.
		System.setProperty("dream.server", TestServer.offline());
		pay.findViewById(R.id.tv_pay).performClick();
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("dream.server", server.baseUrl());

		points.setText("40");
		// A valid 40 gets a reply from the server, and the screen then asks for a word of support
		// before closing; that word becomes the order's comment.
		pay.findViewById(R.id.tv_pay).performClick();
		TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog word = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("说句鼓励的话吧？", shadowOf(word).getMessage().toString());
		((EditText) word.findViewById(R.id.edt_input)).setText("加油！");
		word.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitUntil(() -> pay.isFinishing());
		// 100 minus the 40 spent leaves 60, both in the preferences and in the store.
		assertEquals("60", pay.getSharedPreferences("User", 0).getString("userIntegral", ""));
		assertEquals(60, u.integral);
		assertEquals("加油！", lastOrder().comment);
		assertEquals(2402, server.store().project("201").currentValue);
		assertEquals(25, server.store().project("201").support);
	}

	@Test
	public void aDonationTakesTheTypedAmountAndEarnsAtMostFiftyPoints() {
		Store.User u = login(server.store(), 0);
		Activity pay = support(DetailActivityTest.publicDetail());
		assertEquals("3", pay.getIntent().getStringExtra("type"));
		EditText money = (EditText) pay.findViewById(R.id.edt_money);
		assertEquals(View.VISIBLE, money.getVisibility());
		// Empty, seven-digit and decimal amounts are all refused on the screen with the same
		// toast.
		for (String wrong : new String[] { "", "1234567", "2.5" }) {
			money.setText(wrong);
			pay.findViewById(R.id.tv_pay).performClick();
			assertEquals("输入金额有误", ShadowToast.getTextOfLatestToast());
		}
		// refused without an order, then lost on the network: the pay button works again
		money.setText("0");
		pay.findViewById(R.id.tv_pay).performClick();
		// Waiting for the pay button to have a click listener again shows that the request for 0
		// has ended.
		TestServer.waitUntil(() -> pay.findViewById(R.id.tv_pay).hasOnClickListeners());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("dream.server", TestServer.offline());
		pay.findViewById(R.id.tv_pay).performClick();
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("dream.server", server.baseUrl());
		money.setText("30");
		Intent charge = charge(pay);
		assertEquals("3", lastOrder().type);
		// 30 yuan is stored as 3000. The donation earns 50 points, the most it can, and raises
		// project 301's current value to 3530.
		assertEquals(3000, lastOrder().amount);
		paid(pay, charge);
		assertEquals(50, u.integral);
		assertEquals(3530, server.store().project("301").currentValue);
	}

	@Test
	public void aProjectsCommentsAreItsPaymentsPageByPage() {
		Store.User u = login(server.store(), 0);
		// Eleven paid orders of 500, shown as ¥5, carry the comments 第0条 to 第10条. The first page
		// shows the ten newest, headed by 第10条; one pull adds the eleventh, and a further pull
		// only shows a toast that everything is shown.
		for (int i = 0; i < 11; i++) {
			Store.Order o = server.store().addOrder(u.id, "1", "102", 500, "wx");
			o.paid = true;
			o.comment = "第" + i + "条";
		}
		Activity detail = open(OfficialEventsDetailActivity.class, "102");
		detail.findViewById(R.id.iv_comment).performClick();
		Activity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		TestServer.waitUntil(() -> ChannelListTest.shown(comments) == 10);
		View newest = row(ChannelListTest.list(comments), 0);
		assertEquals("小红", HomePageFragmentTest.text(newest, R.id.tv_user_name));
		assertEquals("参与了 ¥5", HomePageFragmentTest.text(newest, R.id.tv_money));
		assertEquals("第10条", HomePageFragmentTest.text(newest, R.id.tv_content));
		ChannelListTest.pullUp(comments);
		TestServer.waitUntil(() -> ChannelListTest.shown(comments) == 11);
		ChannelListTest.pullUp(comments);
		TestServer.waitUntil(() -> "已显示全部".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedCommentPageLeavesTheListToPullAgain() {
		Store.User u = login(server.store(), 0);
		for (int i = 0; i < 11; i++) {
			server.store().addOrder(u.id, "1", "103", 500, "wx").paid = true;
		}
		Activity detail = open(OfficialEventsDetailActivity.class, "103");
		detail.findViewById(R.id.iv_comment).performClick();
		System.setProperty("dream.server", TestServer.offline());
		Activity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The server is offline for this first load, so the wait is only for the loading view to
		// go away.
		TestServer.waitUntil(() -> comments.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		PullToRefreshListView lv = (PullToRefreshListView) comments.findViewById(R.id.lv_refresh);
		System.setProperty("dream.server", server.baseUrl());
		ChannelListTest.pullDown(comments);
		TestServer.waitUntil(() -> ChannelListTest.shown(comments) == 10 && !lv.isRefreshing());

		// Each failing pull up must start refreshing and then stop, leaving the list ready to pull
		// again; the final pull, against the real server, adds the eleventh comment.
		for (String failing : new String[] { TestServer.offline(), TestServer.erring() }) {
			System.setProperty("dream.server", failing);
			ChannelListTest.pullUp(comments);
			assertTrue(lv.isRefreshing());
			TestServer.waitUntil(() -> !lv.isRefreshing());
		}
		System.setProperty("dream.server", server.baseUrl());
		ChannelListTest.pullUp(comments);
		TestServer.waitUntil(() -> ChannelListTest.shown(comments) == 11);
	}
}
