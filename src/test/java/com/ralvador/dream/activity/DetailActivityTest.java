/*
 * Tests the three project detail screens, the rules screen reached from them and from the pay
 * screen, and sharing through the WeChat API, against a stub server started once for the class.
 * open builds a screen with an id or a full intent and waits until its content frame becomes
 * visible, which happens only after the project has loaded. Sharing is checked through
 * StandInWXAPI.lastRequest, the last request the share code sent. Other tests clear a project's
 * pictures in the store and restore them, or point the app at failing servers to check the retry
 * button.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.HomePageFragmentTest;
import com.ralvador.dream.server.StubServer;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C3, D3, E3: the three detail screens; K3: the rules texts; K5: sharing to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens a detail screen as the lists do and waits until it shows the project. */
	static <T extends Activity> T open(Class<T> type, String id) {
		// The lists pass the project's id as the extra "id".
		return open(type, new Intent().putExtra("id", id));
	}

	static <T extends Activity> T open(Class<T> type, Intent extras) {
		T activity = Robolectric.buildActivity(type, extras).setup().get();
		// The content frame stays hidden until the project has loaded, so its visibility is the
		// signal to wait for.
		TestServer.waitUntil(() -> activity.findViewById(R.id.flyt_content).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void officialEventDetailShowsTheEvent() {
		Activity activity = open(OfficialEventsDetailActivity.class, "101");
		assertEquals("城市微光·公益夜跑", text(activity, R.id.tv_detail_title));
		assertEquals("1800", text(activity, R.id.tv_current_value));
		assertEquals("5000", text(activity, R.id.tv_target_value));
		assertEquals("36", text(activity, R.id.tv_support_num));
		// The progress is derived from the two values: 1800 of 5000 is 36%.
		assertEquals("36%", text(activity, R.id.tv_progress));
		assertEquals("梦客官方", text(activity, R.id.tv_official_title));
		// The deadline view is expected to show the project's releaseTime from the store.
		assertEquals(server.store().project("101").releaseTime, text(activity, R.id.tv_deadline));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.llyt_points)).getChildCount());

		Robolectric.buildActivity(OfficialEventsDetailActivity.class, new Intent().putExtra("id", "9")).setup();
		// An unknown id gets the 项目不存在 toast; only the toast is awaited, because the content never
		// shows.
		TestServer.waitUntil(() -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void personalDreamDetailListsHowTheMoneyIsSpent() {
		Activity activity = open(PersonalDreamDetailActivity.class, "201");
		assertEquals("小梦", text(activity, R.id.tv_official_title));
		assertEquals("24", text(activity, R.id.tv_support_num));
		assertEquals("30%", text(activity, R.id.tv_progress));
		ViewGroup allots = (ViewGroup) activity.findViewById(R.id.llyt_money_detail);
		// Three spending rows are expected.
		assertEquals(3, allots.getChildCount());
		// Each spending row reads name, colon, two spaces, then amount.
		assertEquals("交通:  3000", ((TextView) allots.getChildAt(0)).getText().toString());
	}

	/** Home → 公益项目 → the second pinned project (301). */
	static Activity publicDetail() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the second pinned image starts the detail with whatever extras the home screen
		// uses.
		HomePageFragmentTest.publicTab(main).findViewById(R.id.iv_img_2nd).performClick();
		return open(DreamPublicDetailActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void publicProjectDetailOpensItsStatement() {
		Activity activity = publicDetail();
		assertEquals("梦客公益基金", text(activity, R.id.tv_official_title));
		// trim drops any surrounding whitespace the synopsis text carries.
		assertEquals("云南省十所乡村小学", text(activity, R.id.tv_synopsis).trim());
		assertEquals("70", text(activity, R.id.tv_support_num));
		activity.findViewById(R.id.tv_official_instructions).performClick();
		Intent statement = shadowOf(activity).getNextStartedActivity();
		// The statement opens in the rules screen with this title and text.
		Activity rules = Robolectric.buildActivity(RulesActivity.class, statement).setup().get();
		assertEquals("梦想公益说明", text(rules, R.id.tv_title));
		assertEquals("所得捐款全部用于购书，明细每月公示。", text(rules, R.id.tv_content).trim());
	}

	@Test
	public void thePayScreenOpensTheAgreementAndTheRulesOfEachKind() {
		String[] titles = { "官方活动支付说明", "个人活动支付说明", "公益活动支付说明" };
		for (int type = 1; type <= 3; type++) {
			// type runs from 1 to 3 and is sent as a string; titles[type - 1] is its rules
			// heading, so for type 2 that is 个人活动支付说明.
			Intent extras = new Intent().putExtra("id", "1").putExtra("type", String.valueOf(type))
					.putExtra("name", "x").putExtra("defaultAmount", "1");
			Activity pay = Robolectric.buildActivity(PayActivity.class, extras).setup().get();
			// llyt_right opens the detailed rules for the type, and tv_pay_rules opens the payment
			// agreement.
			pay.findViewById(R.id.llyt_right).performClick();
			Activity rules = Robolectric.buildActivity(RulesActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
			assertEquals("详细规则", text(rules, R.id.tv_title));
			assertTrue(text(rules, R.id.tv_content).startsWith(titles[type - 1]));
			pay.findViewById(R.id.tv_pay_rules).performClick();
			rules = Robolectric.buildActivity(RulesActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
			assertEquals("梦客支付协议", text(rules, R.id.tv_title));
		}
	}

	@Test
	public void shareSendsTheProjectPageToEachWeChatScene() {
		Activity activity = open(PersonalDreamDetailActivity.class, "202");
		// The share items in scene order, so item number scene is expected to send scene 0, 1 or
		// 2.
		int[] items = { R.id.llyt_weixin, R.id.llyt_pyq, R.id.llyt_weixin_attention };
		for (int scene = 0; scene < 3; scene++) {
			activity.findViewById(R.id.iv_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(items[scene]).performClick();
			// Picking an item closes the share dialog.
			assertFalse(dialog.isShowing());
			assertEquals(scene, StandInWXAPI.lastRequest.scene);
			assertEquals("开一间小书店", StandInWXAPI.lastRequest.message.title);
			// The shared page is the server's details page for the project.
			assertEquals(server.url("details?id=202"), ((WXWebpageObject) StandInWXAPI.lastRequest.message.mediaObject).webpageUrl);
		}
	}

	/** The three detail screens and a project each opens. */
	static final List<Class<? extends Activity>> SCREENS = Arrays.asList(OfficialEventsDetailActivity.class,
			PersonalDreamDetailActivity.class, DreamPublicDetailActivity.class);
	/**
	 * IDS[i] is the project opened on SCREENS.get(i).
	 */
	static final String[] IDS = { "101", "202", "301" };

	@Test
	public void aProjectWithoutPicturesIsSharedWithoutAThumbnail() {
		for (int i = 0; i < 3; i++) {
			List<String> pictures = server.store().project(IDS[i]).imgList;
			List<String> kept = new ArrayList<>(pictures);
			// The list is emptied for the screen's load and refilled from the copy in finally,
			// even when an assertion fails.
			pictures.clear();
			try {
				Activity activity = open(SCREENS.get(i), IDS[i]);
				activity.findViewById(R.id.iv_share).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.llyt_weixin).performClick();
				assertEquals(server.store().project(IDS[i]).title, StandInWXAPI.lastRequest.message.title);
				// With no picture there is no thumbnail data at all.
				assertNull(StandInWXAPI.lastRequest.message.thumbData);
			} finally {
				pictures.addAll(kept);
			}
		}
	}

	@Test
	public void anErrorOrUnreadableReplyOffersToRetryInsteadOfAnEmptyProject() {
		// A success reply whose details entry holds only an id, which the test expects every
		// screen to treat as a failed load.
		String unreadable = TestServer.answering("{\"state\":\"success\",\"msg\":\"\",\"data\":{\"details\":[{\"id\":\"1\"}]}}", ex -> {
		});
		for (String failing : Arrays.asList(TestServer.erring(), unreadable)) {
			for (int i = 0; i < 3; i++) {
				System.setProperty("dream.server", failing);
				Activity activity = Robolectric.buildActivity(SCREENS.get(i), new Intent().putExtra("id", IDS[i])).setup().get();
				// Loading ends with the loading view gone whether the load failed or not.
				TestServer.waitUntil(() -> activity.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
				// The class server is restored before the retry, so the tap on iv_refresh loads
				// the project.
				System.setProperty("dream.server", server.baseUrl());
				// After a failed load the content frame stays hidden.
				assertEquals(View.GONE, activity.findViewById(R.id.flyt_content).getVisibility());
				activity.findViewById(R.id.iv_refresh).performClick();
				TestServer.waitUntil(() -> activity.findViewById(R.id.flyt_content).getVisibility() == View.VISIBLE);
				assertEquals(server.store().project(IDS[i]).title, text(activity, R.id.tv_detail_title));
			}
		}
	}
}
