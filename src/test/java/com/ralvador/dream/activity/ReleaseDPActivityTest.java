/*
 * Robolectric test of publishing a personal dream with ReleaseDPActivity, against a StubServer
 * started once for the class. The test grants location permission, plants a last known GPS fix and
 * puts one picture in external storage for the image picker. It then taps submit after each field,
 * checking that the screen's checks run in order: title, content, amount, type, picture, per-row
 * amounts and their sum. Posting is tried offline and against an erring server before the real
 * one. The stored project and the personal dream list are then checked.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.PayActivityTest.login;
import static com.ralvador.dream.fragment.HomePageFragmentTest.row;
import static com.ralvador.dream.fragment.HomePageFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D5: publishing a personal dream. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDPActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Taps the submit icon and returns the toast it gives. */
	static String save(Activity activity) {
		// The latest toast is read right after the click, so a tap that shows no toast returns
		// whatever was shown before it.
		activity.findViewById(R.id.llyt_right).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The amount field of row i of the chosen category. */
	static EditText amount(Activity activity, int i) {
		// Row i of llyt_type is taken as a ViewGroup whose second child is the amount field; any
		// other row layout breaks these casts.
		return (EditText) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llyt_type)).getChildAt(i)).getChildAt(1);
	}

	/**
	 * Searches depth-first with the root first, returning the first view of the given type, or
	 * null when none matches.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aDreamIsPublishedAfterEachCheckWithItsPicturesAndPlace() throws Exception {
		Store.User u = login(server.store(), 0);
		Context app = RuntimeEnvironment.getApplication();
		// The permission and a last known GPS fix at 43.88, 125.35 give the screen a place to
		// read; the saved dream's latitude is checked against it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.88);
		here.setLongitude(125.35);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Copying one PNG from the server into DCIM gives the picker exactly one image to list.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/lhasa.png");
		picture.getParentFile().mkdirs();
		try (InputStream in = new URL(server.url("img/dream.png")).openStream(); FileOutputStream out = new FileOutputStream(picture)) {
			in.transferTo(out);
		}

		Activity activity = Robolectric.buildActivity(ReleaseDPActivity.class).setup().get();
		GridView types = (GridView) activity.findViewById(R.id.no_scroll_gv);
		// Waits for the four categories to load; the first one is 旅行.
		TestServer.waitUntil(() -> types.getAdapter().getCount() == 4);
		// Each save names the first unmet check, so the fields are filled one at a time in that
		// order.
		assertEquals("标题不能为空", save(activity));
		type(activity, R.id.edt_title, "去西藏");
		assertEquals("内容不能为空", save(activity));
		type(activity, R.id.edt_content, "骑车去拉萨");
		assertEquals("金额不能为空", save(activity));
		type(activity, R.id.edt_money, "5000");
		assertEquals("请选择一个类型", save(activity));
		types.performItemClick(null, 0, 0);
		assertEquals("旅行", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
		assertEquals("请选择至少一张图片", save(activity));

		activity.findViewById(R.id.tv_add_pic).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		GridView pictures = find(picker.getWindow().getDecorView(), GridView.class);
		TestServer.waitUntil(() -> pictures.getAdapter().getCount() == 1);
		pictures.performItemClick(null, 0, 0);
		ArrayList<View> done = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(1, ((GridView) activity.findViewById(R.id.no_scroll_gv_pic)).getAdapter().getCount());

		// With a type chosen, every amount row must be filled and the rows must add up to the
		// amount. 3000 + 1000 + 500 = 4500 of 5000 is refused, and a fourth row of 500 brings the
		// sum to 5000.
		assertEquals("请填写描述金额", save(activity));
		amount(activity, 0).setText("3000");
		amount(activity, 1).setText("1000");
		amount(activity, 2).setText("500");
		assertEquals("金额分配有误", save(activity));
		activity.findViewById(R.id.llyt_add_more).performClick();
		amount(activity, 3).setText("500");
		// a post that fails or is refused takes its loading dialog away, and can be sent again
		for (String address : new String[] { TestServer.offline(), TestServer.erring() }) {
			System.setProperty("dream.server", address);
			save(activity);
			TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		System.setProperty("dream.server", server.baseUrl());
		save(activity);
		TestServer.waitUntil(() -> activity.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Success finishes with result code 1 and puts the new project's id in the result intent.
		assertEquals(1, shadowOf(activity).getResultCode());

		Store.Project dream = server.store().project(shadowOf(activity).getResultIntent().getStringExtra("id"));
		assertEquals(u.id, dream.userid);
		assertEquals("旅行", dream.dreamType);
		// The allotment keeps the rows in order, each with its category name.
		assertEquals("[交通,3000, 住宿,1000, 餐饮,500, 附加,500]", dream.allot.toString());
		assertEquals("43.88", dream.lat);
		// The picture URL must serve a non-empty body, showing the upload reached the server.
		assertTrue(new URL(dream.picture).openStream().readAllBytes().length > 0);
		Activity list = Robolectric.buildActivity(PersonalDreamActivity.class).setup().get();
		// The personal dream list is expected to show three rows, with the new dream first.
		TestServer.waitUntil(() -> ChannelListTest.shown(list) == 3);
		assertEquals("去西藏", text(row(ChannelListTest.list(list), 0), R.id.tv_title));
	}
}
