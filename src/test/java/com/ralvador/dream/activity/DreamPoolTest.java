/*
 * Drives the main screen's dream pool section end to end under Robolectric against the fixture's
 * store and test server. Each test seeds dreams with dream and may fix the device place with here.
 * It then opens a tab through tab, which builds MainActivity once per test and caches it with its
 * DPFragment in main and pool, so later tab calls switch tabs on that same screen. Cards are moved
 * by taps and swipe, and results are awaited with TestServer.waitUntil because replies arrive
 * asynchronously. Failures come from pointing the dream.server system property at offline or
 * erring addresses, then back at the fixture server.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.DPFragment;
import com.ralvador.dream.fragment.HomePageFragmentTest;
import com.ralvador.dream.server.Store;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D6, D7 (and D4 from the card): the dream pool section of the main screen, nearby and all. */
@RunWith(RobolectricTestRunner.class)
public class DreamPoolTest extends LotteryFixture {

	/**
	 * Card views in the order texts reads them: author, distance, title, target amount, days left
	 * and praise count, joined into the one string the card assertions compare.
	 */
	private static final int[] CARD = { R.id.tv_user_name, R.id.tv_distance, R.id.tv_title, R.id.tv_expected_value,
			R.id.tv_daty, R.id.tv_praise_count };

	/**
	 * Set by a test's first tab call and reused after. A test that builds its own activity leaves
	 * it null, so tab then starts a fresh MainActivity.
	 */
	private MainActivity main = null;
	/**
	 * The last DPFragment found among the screen's fragments; tab reads its tab buttons and its
	 * child fragments tagged 0 and 1.
	 */
	private DPFragment pool = null;

	/** A running dream of the user's, released now, placed there ("0", "0": no place). */
	private Store.Project dream(Store.User u, String title, String lat, String lng) {
		Store.Project p = new Store.Project();
		// Ends up in the pay intent's type extra, which the first test expects to be 2.
		p.type = "2";
		p.title = title;
		p.userid = u.id;
		p.username = u.name;
		// Shows on the card as 目标金额：5000元.
		p.expectedValue = 5000;
		// Thirty days ahead, so the card's remaining time reads 30天.
		p.deadline = LocalDate.now().plusDays(30);
		// Released now, so these dreams are the newest unless a test moves one back.
		p.releaseTime = Store.now("yyyy-MM-dd HH:mm");
		p.lat = lat;
		p.lng = lng;
		return store.addProject(p);
	}

	/** The device's last known place. */
	private static void here(double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		// Fine location is granted before the shadow is given a place to report.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider enabled and this point set as its last known place,
		// getLastKnownLocation on the shadow returns it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The pool section's tab view ("0" nearby, "1" all) once its first card is shown. */
	private View tab(String tag) {
		if (main == null) {
			// Built only once per test, so a tab reopened later is the same fragment with the same
			// card.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.tv_pool).performClick();
			// Idling lets the fragment transaction commit before the fragment list is searched.
			shadowOf(Looper.getMainLooper()).idle();
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Keeps the last DPFragment seen; if none is present pool keeps its old value.
				pool = f instanceof DPFragment ? (DPFragment) f : pool;
			}
		}
		// Tag 0 taps tv_nearby; any other tag taps tv_all.
		pool.getView().findViewById(tag.equals("0") ? R.id.tv_nearby : R.id.tv_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The card is the view of the child fragment added under the tab's tag.
		View card = pool.getChildFragmentManager().findFragmentByTag(tag).getView();
		// Returns only once the card's content layout is visible, that is, once a dream has been
		// filled in.
		TestServer.waitUntil(() -> card.findViewById(R.id.llyt_content).getVisibility() == View.VISIBLE);
		return card;
	}

	/** Swipes the card to the left, as a finger would. */
	private static void swipe(View card) {
		View content = card.findViewById(R.id.llyt_content);
		long t = SystemClock.uptimeMillis();
		// A down at x 250 and an up at x 50 on the same row, 100 ms apart with no moves between,
		// make a 200-pixel leftward fling.
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 5, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 5, 0));
	}

	/** Taps the view and waits until the card shows that title. */
	private static void tapUntil(View card, int tapped, String title) {
		card.findViewById(tapped).performClick();
		// Waits instead of asserting at once, since the next card may need a page fetched first.
		TestServer.waitUntil(() -> texts(card, R.id.tv_title).equals(title));
	}

	@Test
	public void nearbyShowsTheNearestFirstCardByCardPageByPageAndTheNewDreamFirst() {
		// Distances from the place set below: 43.883 is 0.003° of latitude north, about 0.003 ×
		// 111.2 km ≈ 334 m; 43.98 is 0.1° north, about 11.1 km; the seven dreams at latitudes 45
		// to 51 lie farther still and follow in that order.
		Store.User hong = store.addUser("13800000090", "secret1", "小红");
		login("13800000091", "小明");
		Store.Project near = dream(hong, "近处的梦", "43.883", "125.35");
		dream(hong, "远一点的梦", "43.98", "125.35");
		for (int i = 0; i < 7; i++) {
			dream(hong, "梦" + i, String.valueOf(45 + i), "125.35");
		}
		here(43.88, 125.35);
		View card = tab("0");
		assertEquals("小红 334m 近处的梦 目标金额：5000元 剩余时间：30天 0", texts(card, CARD));
		// Tapped twice, the count reads 1, so a second praise from the same user does not raise
		// it.
		card.findViewById(R.id.iv_support).performClick();
		card.findViewById(R.id.iv_support).performClick();
		assertEquals("1", texts(card, R.id.tv_praise_count));
		// next returns the intent the tap started; the author's id travels as otherId.
		Intent page = next(main, card.findViewById(R.id.iv_user_img));
		assertEquals(PersonalActivity.class.getName() + " " + hong.id, page.getComponent().getClassName() + " " + page.getStringExtra("otherId"));
		// The pay intent carries the dream's id, its type 2, its title and a default amount of 1.
		Intent pay = next(main, card.findViewById(R.id.llyt_support));
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(near.id + " 2 近处的梦 1", pay.getStringExtra("id") + " " + pay.getStringExtra("type") + " "
				+ pay.getStringExtra("name") + " " + pay.getStringExtra("defaultAmount"));

		// The same card view now shows the next nearest dream.
		swipe(card);
		assertEquals("小红 11.1km 远一点的梦 目标金额：5000元 剩余时间：30天 0", texts(card, CARD));
		for (int i = 0; i < 7; i++) {
			tapUntil(card, R.id.iv_next, "梦" + i);
		}
		// the seed's running dreams have no place: they come last; the achieved one is left out
		tapUntil(card, R.id.iv_next, "骑行去拉萨");
		assertEquals("", texts(card, R.id.tv_distance));
		// the next page fails, then is refused: the loading dialog goes and the page is asked for again
		for (String address : new String[] { TestServer.offline(), TestServer.erring() }) {
			System.setProperty("dream.server", address);
			card.findViewById(R.id.iv_next).performClick();
			TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Back on the fixture server the refused page is asked for again and yields the next seed
		// dream.
		System.setProperty("dream.server", server.baseUrl());
		tapUntil(card, R.id.iv_next, "开一间小书店");
		// One tap past the last dream toasts 已显示全部 instead of moving the card.
		card.findViewById(R.id.iv_next).performClick();
		TestServer.waitUntil(() -> "已显示全部".equals(ShadowToast.getTextOfLatestToast()));

		card.findViewById(R.id.iv_release_dp).performClick();
		// Release is started for a result with request code 1 and release extra 0.
		IntentForResult release = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ReleaseDPActivity.class.getName() + " 0 1", release.intent.getComponent().getClassName() + " "
				+ release.intent.getStringExtra("release") + " " + release.requestCode);
		// The stored project supplies the id, title, release time and user id; the amount, name
		// and days on the card come from the extras below.
		Store.Project mine = dream(hong, "新的梦", "0", "0");
		Intent published = new Intent().putExtra("id", mine.id).putExtra("title", mine.title).putExtra("expectedValue", "800")
				.putExtra("releaseTime", mine.releaseTime).putExtra("content", "去看海").putExtra("username", "小明")
				.putExtra("userid", mine.userid).putExtra("userimg", "").putExtra("praiseCount", "0").putExtra("daty", "30")
				.putStringArrayListExtra("imgs", new ArrayList<String>());
		// Answering request 1 with those extras puts the new dream on the card at once, with
		// distance 0.
		shadowOf(main).receiveResult(release.intent, 1, published);
		assertEquals("小明 0 新的梦 目标金额：800元 剩余时间：30天 0", texts(card, CARD));
	}

	@Test
	public void allTapsThroughTheCardsAndStartsOverAndTheTabsKeepTheirCards() {
		Store.User hong = store.addUser("13800000092", "secret1", "小红");
		// 0.01° of latitude from the all tab's place, about 1.1 km; from the device at 43.88 it is
		// far off, yet as the only placed dream it still leads nearby, ahead of the placeless seed
		// dreams.
		dream(hong, "海边的梦", "11.12111", "22.11111");
		here(43.88, 125.35);
		View nearby = tab("0");
		assertEquals("海边的梦", texts(nearby, R.id.tv_title));
		// Asserted with no wait, since the next dream comes from the page already loaded.
		nearby.findViewById(R.id.iv_next).performClick();
		assertEquals("骑行去拉萨", texts(nearby, R.id.tv_title));

		// all asks from its own fixed place, 1.1km from the dream
		View all = tab("1");
		assertEquals("小红 1.1km 海边的梦", texts(all, R.id.tv_user_name, R.id.tv_distance, R.id.tv_title));
		// On the all tab, a tap on the card's content moves to the next dream.
		all.findViewById(R.id.llyt_content).performClick();
		assertEquals("骑行去拉萨", texts(all, R.id.tv_title));
		tapUntil(all, R.id.llyt_content, "开一间小书店");
		// After the last seed dream the all tab starts over at its first dream.
		tapUntil(all, R.id.llyt_content, "海边的梦");
		// a second tap while the next page is on its way does not move that page on
		dream(hong, "眼前的梦", "11.11111", "22.11111");
		tapUntil(all, R.id.llyt_content, "骑行去拉萨");
		tapUntil(all, R.id.llyt_content, "开一间小书店");
		// This tap's page request is still out when tapUntil taps again; the test expects the new
		// dream not to be skipped.
		all.findViewById(R.id.llyt_content).performClick();
		tapUntil(all, R.id.llyt_content, "眼前的梦");

		// The same screen and card view as before: nearby still shows the dream it was left on.
		View back = tab("0");
		assertEquals("骑行去拉萨", texts(back, R.id.tv_title));
		// v_attention_line is hidden again once nearby is chosen.
		assertEquals(View.INVISIBLE, pool.getView().findViewById(R.id.v_attention_line).getVisibility());
	}

	@Test
	public void aRecreatedScreenKeepsOneCardOfEachTab() {
		// Built by hand so the controller can recreate it; main stays null, so tab is not used
		// here.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.tv_pool).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			pool = f instanceof DPFragment ? (DPFragment) f : pool;
		}
		pool.getView().findViewById(R.id.tv_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both tabs were opened first, so both card fragments are restored by the recreate.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> tags = new ArrayList<String>();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			for (Fragment card : f instanceof DPFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
				tags.add(card.getTag());
			}
		}
		// One card per tag, 0 then 1; a card added again on top of a restored one would add a tag.
		assertEquals("[0, 1]", tags.toString());
	}

	@Test
	public void repliesComingAfterTheScreenIsLeftBreakNothing() throws IOException {
		CountDownLatch open = new CountDownLatch(1);
		// The latch is handed to held and counted down only after the screen is destroyed.
		System.setProperty("dream.server", HomePageFragmentTest.held(open));
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.tv_pool).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : left.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof DPFragment) {
				f.getView().findViewById(R.id.tv_all).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Destroyed first, so requests from the all tab complete with no live screen.
		left.destroy();
		open.countDown();
		System.setProperty("dream.server", server.baseUrl());
		// main is still null, so tab builds a fresh screen; both tabs loading shows the late
		// replies broke nothing.
		tab("0");
		tab("1");
	}

	@Test
	public void withoutAPlaceTheNewestComeFirstWithNoDistance() {
		Store.User hong = store.addUser("13800000093", "secret1", "小红");
		Store.Project old = dream(hong, "老的梦", "43.88", "125.35");
		// Set back after adding so it is the oldest; here is never called, so the order falls back
		// to newest first.
		old.releaseTime = "2000-01-01 00:00";
		dream(hong, "新的梦", "0", "0");
		View card = tab("0");
		assertEquals("新的梦 ", texts(card, R.id.tv_title, R.id.tv_distance));
		for (String title : new String[] { "骑行去拉萨", "开一间小书店", "老的梦" }) {
			tapUntil(card, R.id.iv_next, title);
			// With no known place every card's distance is empty.
			assertEquals("", texts(card, R.id.tv_distance));
		}
	}
}
