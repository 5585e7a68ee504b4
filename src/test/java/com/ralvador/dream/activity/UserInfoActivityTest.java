/*
 * Tests the profile screen, its per-field editor and the avatar upload against a stub server
 * shared by the class. signIn creates a store user and writes that user's profile keys into the
 * "User" preferences, as the personal centre would. edit taps a profile row and builds the editor
 * from the intent it started. save presses the editor's right button, waits for it to finish and
 * passes its result back to the profile, after which the labels, the store user and the
 * preferences are compared. The avatar test writes picture files under external storage and points
 * the "dream.server" property at failing or recording servers.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.AddressActivityTest.recording;
import static com.ralvador.dream.activity.DetailActivityTest.text;
import static com.ralvador.dream.activity.ReleaseDPActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2, J3, J4: my profile, my avatar and editing my profile's fields. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static StubServer server;
	/**
	 * Gives each signed-in user a distinct phone number, because all tests share one store: first
	 * 13700000000, then 13700000001.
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

	static SharedPreferences prefs() {
		// A bare Activity is built only to reach the same "User" preferences file that the app
		// reads.
		return Robolectric.buildActivity(Activity.class).get().getSharedPreferences("User", 0);
	}

	/** A signed-in user whose profile the personal centre has loaded into the preferences. */
	static Store.User signIn(Store store) {
		Store.User u = store.addUser("1370000000" + phone++, "secret1", "小明");
		u.sex = "男";
		u.hobbies = "骑行";
		u.introduction = "在路上";
		// clear() runs first so that no keys from an earlier test's user remain; address and
		// birthday are stored as empty strings.
		prefs().edit().clear().putString("userId", u.id).putString("userImg", u.userimg).putString("name", u.name)
				.putString("phone", u.phone).putString("sex", u.sex).putString("hobbies", u.hobbies)
				.putString("introduction", u.introduction).putString("address", "").putString("birthday", "").commit();
		return u;
	}

	/** Taps a row of the profile and opens the editor it asks for. */
	static Activity edit(Activity profile, int row) {
		profile.findViewById(row).performClick();
		// peek leaves the request queued, because save later takes it with get to deliver the
		// editor's result.
		Intent opened = shadowOf(profile).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UpdateUserInfoActivity.class, opened).setup().get();
	}

	/** Saves the editor and hands its answer back to the profile. */
	static void save(Activity profile, Activity editor) {
		editor.findViewById(R.id.llyt_right).performClick();
		// The editor finishes only after the server reply, so the wait has to come before the
		// toast check.
		TestServer.waitUntil(editor::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		Intent opened = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	static String back(Activity activity) {
		activity.findViewById(R.id.llyt_left).performClick();
		// Leaving the profile sets result 1, with a "refresh" extra that the tests expect to be
		// "1" after a change.
		assertEquals(1, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("refresh");
	}

	@Test
	public void theProfileShowsAndEachEditIsSavedAndShownBack() {
		Store.User u = signIn(server.store());
		Activity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("个人资料", text(profile, R.id.tv_title));
		assertEquals(u.phone, text(profile, R.id.tv_user_name));
		assertEquals("小明", text(profile, R.id.tv_nick_name));
		assertEquals("男", text(profile, R.id.tv_sex));
		assertEquals("骑行", text(profile, R.id.tv_hobby));
		assertEquals("在路上", text(profile, R.id.tv_introduction));

		Activity editor = edit(profile, R.id.llyt_nick_name);
		assertEquals("昵称", text(editor, R.id.tv_title));
		EditText name = (EditText) editor.findViewById(R.id.edt_nick_name);
		assertEquals("小明", name.getText().toString());
		name.setText("大明");
		save(profile, editor);
		assertEquals("大明", u.name);
		assertEquals("大明", text(profile, R.id.tv_nick_name));
		assertEquals("大明", prefs().getString("name", ""));

		editor = edit(profile, R.id.llyt_sex);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_boy).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.iv_girl).getVisibility());
		editor.findViewById(R.id.llyt_girl).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_girl).getVisibility());
		save(profile, editor);
		assertEquals("女", u.sex);
		assertEquals("女", text(profile, R.id.tv_sex));

		editor = edit(profile, R.id.llyt_introduction);
		EditText words = (EditText) editor.findViewById(R.id.edt_interest);
		assertEquals("个性签名", words.getHint().toString());
		assertEquals("在路上", words.getText().toString());
		words.setText("慢慢来");
		save(profile, editor);
		assertEquals("慢慢来", u.introduction);
		assertEquals("慢慢来", text(profile, R.id.tv_introduction));
		// Hobbies was never edited and keeps the value signIn gave it.
		assertEquals("骑行", u.hobbies);
		assertEquals("1", back(profile));
	}

	@Test
	public void aRejectedNameChangesNothingAndFieldsNeverLoadedAreKept() {
		Store.User u = signIn(server.store());
		// as the login alone leaves the preferences: no profile loaded yet
		prefs().edit().remove("introduction").remove("address").remove("name").commit();
		Activity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Activity editor = edit(profile, R.id.llyt_nick_name);
		((EditText) editor.findViewById(R.id.edt_nick_name)).setText(" ");
		editor.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		assertEquals("小明", u.name);

		((EditText) editor.findViewById(R.id.edt_nick_name)).setText("阿飞");
		save(profile, editor);
		assertEquals("阿飞", u.name);
		// Introduction and hobbies were removed from the preferences, yet they keep their store
		// values after the save.
		assertEquals("在路上", u.introduction);
		assertEquals("骑行", u.hobbies);
	}

	@Test
	public void aPickedPictureBecomesTheAvatarAndIsShown() throws Exception {
		Store.User u = signIn(server.store());
		// The picture is copied from the stub server's image into external storage, so the
		// picker's grid has exactly one entry.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
		picture.getParentFile().mkdirs();
		try (InputStream in = new URL(server.url("img/avatar.png")).openStream(); FileOutputStream out = new FileOutputStream(picture)) {
			in.transferTo(out);
		}
		Activity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.llyt_user_img).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The avatar picker is opened with a limit of one picture.
		assertEquals(1, pick.getIntExtra("max_select_count", 0));
		// no picture taken: nothing is sent and the dialog goes
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked(null));
		assertEquals("请先点击拍照按钮拍摄照片", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The real picker is built from the same intent, and the wait lets its grid load the one
		// image from storage.
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		GridView pictures = find(picker.getWindow().getDecorView(), GridView.class);
		TestServer.waitUntil(() -> pictures.getAdapter().getCount() == 1);
		// Selecting position 0 and then tapping the view labelled with the done text sets the
		// picker's result to that path.
		pictures.performItemClick(null, 0, 0);
		ArrayList<View> done = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
		shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The store keeps the uploaded avatar under the server's files/ path.
		assertTrue(u.userimg.startsWith(server.url("files/")));
		byte[] jpeg = new URL(u.userimg).openStream().readAllBytes();
		// FF D8 is the JPEG start marker, so the PNG that was picked reaches the server as JPEG.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		// This wait ends once the image loader has cached the new avatar URL in memory.
		TestServer.waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(u.userimg, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		assertEquals("0", prefs().getString("time", ""));

		// an upload that fails on the network lets go of the dialog
		System.setProperty("dream.server", TestServer.offline());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked(picture.getPath()));
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the next pick sends only its own picture, and a reload that then fails lets go of the dialog
		File other = new File(picture.getParentFile(), "dream.png");
		try (InputStream in = new URL(server.url("img/dream.png")).openStream(); FileOutputStream out = new FileOutputStream(other)) {
			in.transferTo(out);
		}
		// A copy-on-write list is used because the recording server appends from its own thread
		// while the test reads the list.
		List<String> requests = new CopyOnWriteArrayList<String>();
		System.setProperty("dream.server", recording(requests));
		int toasts = ShadowToast.shownToastCount();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked(other.getPath()));
		// Polls up to 3000 times at 10 ms, about 30 seconds, until the upload reaches the
		// recorder, then switches offline so that the follow-up reload fails.
		for (int i = 0; i < 3000 && requests.isEmpty(); i++) {
			Thread.sleep(10);
		}
		System.setProperty("dream.server", TestServer.offline());
		// Two new toasts are expected after the pick; the latest one is the network failure
		// asserted below.
		TestServer.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		// The address is restored before the assertions, so a failed assertion does not leave
		// later tests pointing offline.
		System.setProperty("dream.server", server.baseUrl());
		assertEquals("网络连接失败，请检测网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Splitting on "filename=" into two pieces means the multipart body named exactly one
		// file.
		assertEquals(2, requests.get(0).split("filename=").length);
		assertEquals("1", back(profile));
	}

	static Intent picked(String path) {
		// A null path is still added, which gives a one-element list holding null; the profile
		// treats that as no picture taken.
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		return new Intent().putStringArrayListExtra("select_result", paths);
	}
}
