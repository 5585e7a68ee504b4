/*
 * Drives the ticket list and the scratch card screen against a stub server shared by the class,
 * reusing the login, support and open helpers from other tests. The helpers chain together:
 * tickets waits until the list has a given row count, card taps a row and builds the detail screen
 * from the intent it started, and scratch feeds touch strokes to the cover. Then dialog and shown
 * read what the card displays. Tests edit Store records directly, for example isWinning, so that
 * the screens show a chosen outcome.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.DetailActivityTest.open;
import static com.ralvador.dream.activity.DetailActivityTest.text;
import static com.ralvador.dream.activity.PayActivityTest.login;
import static com.ralvador.dream.activity.PayActivityTest.support;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.HomePageFragmentTest;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;
import com.ralvador.dream.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** I1 and I2: my tickets, got by supporting an official event, and scratching one. */
@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** My tickets, as the personal centre opens them, once the list has that many rows. */
	static Activity tickets(int rows) {
		Activity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
		// Rows load asynchronously, so this wait on the shown count is what lets later row reads
		// see the data.
		TestServer.waitUntil(() -> ChannelListTest.shown(tickets) == rows);
		return tickets;
	}

	static String state(Activity tickets, int row) {
		return HomePageFragmentTest.text(HomePageFragmentTest.row(ChannelListTest.list(tickets), row), R.id.tv_state);
	}

	/** Taps a row (below the list's header row) and opens the ticket screen it asks for. */
	static Activity card(Activity tickets, int row) {
		// Position and id are row + 1 because the pull list keeps a header at position 0, so data
		// row 0 is item 1.
		ChannelListTest.list(tickets).performItemClick(null, row + 1, row + 1);
		IntentForResult next = shadowOf(tickets).getNextStartedActivityForResult();
		// The list opens the card for a result with request code 1, and the tests later deliver
		// that result back by hand.
		assertEquals(1, next.requestCode);
		Activity card = Robolectric.buildActivity(TicketDetailActivity.class, next.intent).setup().get();
		// A non-empty title means the ticket's detail reply has arrived, so the cover exists with
		// its content before any touch.
		TestServer.waitUntil(() -> !text(card, R.id.tv_title).isEmpty());
		return card;
	}

	/** One finger stroke over the card along that many evenly spaced lines, then the finger lifts. */
	static void scratch(Activity card, int lines) {
		View cover = card.findViewById(R.id.scratch_view);
		// w is the last pixel column, which keeps every stroke inside the view.
		float w = cover.getWidth() - 1;
		float y = 0;
		// The finger goes down at the left edge, at the height of the first line.
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, cover.getHeight() / (2f * lines), 0));
		for (int i = 0; i < lines; i++) {
			// Each line sits at the centre of one of the given number of equal bands: for 10 lines
			// on a 100-pixel cover, y runs 5, 15, …, 95.
			y = cover.getHeight() * (2f * i + 1) / (2f * lines);
			// Strokes alternate direction, left to right on even lines and right to left on odd
			// ones, so each line starts where the previous one ended.
			cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, i % 2 == 0 ? 0 : w, y, 0));
			cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, i % 2 == 0 ? w : 0, y, 0));
		}
		// The finger lifts where the last stroke ended: on the right edge when the line count is
		// odd, and on the left when it is even.
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, lines % 2 == 0 ? 0 : w, y, 0));
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static int shown(Activity card, int id) {
		// Returns the drawable resource the background was created from, so that tests can compare
		// it with R.drawable constants.
		return shadowOf(card.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aPaidEventSupportGivesATicketThatIsScratchedFromTheList() {
		Store.User u = login(server.store(), 0);
		Activity pay = support(open(OfficialEventsDetailActivity.class, "101"));
		Intent charge = PayActivityTest.charge(pay);
		Activity stand = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		// Handing the payment entry screen's result back to the pay screen does not create a
		// ticket on its own, as the next assertion shows; only paid() does.
		shadowOf(pay).receiveResult(charge, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		assertTrue(server.store().tickets(u.id).isEmpty());
		PayActivityTest.paid(pay, PayActivityTest.charge(pay));
		Store.Ticket t = server.store().tickets(u.id).get(0);
		// The ticket is marked as winning directly in the store, so that the card takes the
		// winning dialog branch.
		t.isWinning = "1";

		Activity tickets = tickets(1);
		assertEquals("我的奖券", text(tickets, R.id.tv_title));
		// Opening the list stores a non-empty "time" preference, which the personal centre's
		// ticket dot depends on.
		assertFalse(tickets.getSharedPreferences("User", 0).getString("time", "").isEmpty());
		View row = HomePageFragmentTest.row(ChannelListTest.list(tickets), 0);
		assertEquals("城市微光·公益夜跑", HomePageFragmentTest.text(row, R.id.tv_title));
		assertEquals("未刮开", state(tickets, 0));
		Activity card = card(tickets, 0);
		assertEquals("和梦友们一起跑过城市的夜晚", text(card, R.id.tv_content));
		assertEquals(View.VISIBLE, card.findViewById(R.id.scratch_view).getVisibility());
		// Ten lines clear the cover; the next test shows that a single line does not.
		scratch(card, 10);
		assertEquals("恭喜您中奖了!\n我们的工作人员会尽快联系您", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitUntil(card::isFinishing);
		assertEquals(1, shadowOf(card).getResultCode());
		assertEquals("1", t.isOperate);
		// Delivering the card's result code 1 to the list makes it reload, and the row's state
		// then changes to the won text.
		shadowOf(tickets).receiveResult(new Intent(tickets, TicketDetailActivity.class), 1, null);
		TestServer.waitUntil(() -> state(tickets, 0).equals("已中奖"));
	}

	@Test
	public void theCoverHoldsUntilAFifthIsScratchedAndTheCardOpensItsEvent() {
		Store.User u = login(server.store(), 0);
		// Each entry is {contentId, isWinning, isOperate}: 102 is losing and not yet scratched,
		// 103 is winning and already scratched. The list shows 103 first.
		for (String[] values : new String[][] { { "102", "0", "0" }, { "103", "1", "1" } }) {
			Store.Ticket t = new Store.Ticket();
			t.userid = u.id;
			t.contentId = values[0];
			t.title = server.store().project(values[0]).title;
			t.isWinning = values[1];
			t.isOperate = values[2];
			server.store().addTicket(t);
		}
		Activity tickets = tickets(2);
		assertEquals("已中奖", state(tickets, 0));
		assertEquals("未刮开", state(tickets, 1));

		Activity lost = card(tickets, 1);
		assertEquals(R.drawable.icon_win_fail, shown(lost, R.id.iv_ticket));
		// A single stroke clears too little to bring up a dialog; the ten-line stroke after it
		// does.
		scratch(lost, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		scratch(lost, 10);
		assertEquals("很抱歉您没抽到参与资格\n别灰心，更多活动在等着你！", dialog());

		Activity seen = card(tickets, 0);
		assertEquals(View.GONE, seen.findViewById(R.id.scratch_view).getVisibility());
		assertEquals(R.drawable.icon_win_success, shown(seen, R.id.iv_ticket));
		seen.findViewById(R.id.llyt_content).performClick();
		Intent event = shadowOf(seen).getNextStartedActivity();
		assertEquals(OfficialEventsDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("103", event.getStringExtra("id"));
	}

	@Test
	public void onlyAnEventsSupportGivesATicketAndPointsCountToo() {
		Store.User u = login(server.store(), 200);
		for (Activity pay : new Activity[] { support(open(DreamPublicDetailActivity.class, "301")),
				support(open(OfficialEventsDetailActivity.class, "102")) }) {
			// Each support is paid with 40 of the user's 200 points and no money charge.
			pay.findViewById(R.id.llyt_select_integral).performClick();
			((EditText) pay.findViewById(R.id.edt_integral)).setText("40");
			pay.findViewById(R.id.tv_pay).performClick();
			TestServer.waitUntil(pay::isFinishing);
		}
		List<Store.Ticket> list = server.store().tickets(u.id);
		// Only the support of the official event (102) creates a ticket; the public project's
		// support (301) creates none.
		assertEquals(1, list.size());
		assertEquals("102", list.get(0).contentId);
	}
}
