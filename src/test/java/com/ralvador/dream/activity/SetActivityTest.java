/*
 * Robolectric tests of the settings screen against a StubServer started once for the class. On
 * start the screen asks the server for the newest version and shows the size of the image cache
 * folder. Its rows open the about and feedback screens or ask a question first. confirm taps such
 * a row, checks the dialog's message, presses the chosen button and idles the main looper. The
 * tests cover the offline and online version check with the download and install intent, clearing
 * the cache, the about and feedback screens, and logging out.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.DetailActivityTest.text;
import static com.ralvador.dream.activity.UserInfoActivityTest.prefs;
import static com.ralvador.dream.activity.UserInfoActivityTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9, J10, J11 and A8: the settings, their update offer, the cache, about and feedback, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Taps a row that asks first and answers the question it asks. */
	static void confirm(Activity activity, int row, String question, int answer) {
		// The dialog's message is checked before answering, so a row that asks a different
		// question fails here.
		activity.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(answer).performClick();
		// Idling runs the work the button posted, so its effects can be asserted right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theVersionIsShownAndANewerOneDownloadedAndInstalled() throws Exception {
		// without the version reply the update row offers nothing
		System.setProperty("dream.server", TestServer.offline());
		Activity offline = Robolectric.buildActivity(SetActivity.class).setup().get();
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("dream.server", server.baseUrl());
		// The property is set back before this tap, yet no dialog appears, so the tap relies only
		// on the reply the screen got when it was built.
		offline.findViewById(R.id.llyt_update).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Online, the update icon appears once the server reports version 1.1 against the
		// installed 1.0.
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("设置", text(set, R.id.tv_title));
		assertEquals("当前版本 1.0", text(set, R.id.tv_code));
		TestServer.waitUntil(() -> set.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
		set.findViewById(R.id.llyt_update).performClick();
		ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 1.1", offer.getTitle().toString());
		assertEquals(server.store().version().content, offer.getMessage().toString());

		// Accepting the offer opens a 正在更新 dialog whose progress bar ends at 100; the dialog is
		// dismissed by the time the install intent starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(download).getTitle().toString());
		TestServer.waitUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertFalse(download.isShowing());
		assertEquals(100, ((ProgressBar) shadowOf(download).getView()).getProgress());
		Intent install = shadowOf(set).getNextStartedActivity();
		// The install intent opens the downloaded file as an Android package, and its bytes must
		// equal the server's dream-2.apk.
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		assertArrayEquals(server.store().file("dream-2.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void clearingTheCacheEmptiesItsFolder() throws Exception {
		// The image loader lives as long as the process and keeps the storage folder of the test
		// that started it first: start it again on this test's storage, as the app's start does.
		ImageLoader.getInstance().destroy();
		RuntimeEnvironment.getApplication().onCreate();
		File cache = new File(Environment.getExternalStorageDirectory(), "imageloader/Cache");
		cache.mkdirs();
		File cached = new File(cache, "picture");
		// 1536 × 1024 bytes is 1.5 × 1024 × 1024, which the screen shows as 1.50M with two
		// decimals.
		Files.write(cached.toPath(), new byte[1536 * 1024]);
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("1.50M", text(set, R.id.tv_clean));
		// 否 keeps the file. 是 deletes it, shows 缓存已清理 and drops the size to 0.00M.
		confirm(set, R.id.llyt_clean, "是否清除缓存？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cached.exists());
		confirm(set, R.id.llyt_clean, "是否清除缓存？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertEquals("0.00M", text(set, R.id.tv_clean));
	}

	@Test
	public void aboutShowsTheAppAndFeedbackItsTitleBar() {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.llyt_about).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals("当前版本 1.0", text(about, R.id.tv_version));
		ArrayList<View> name = new ArrayList<View>();
		// The app name 梦客 must appear in exactly one view of the about screen.
		about.getWindow().getDecorView().findViewsWithText(name, "梦客", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, name.size());

		set.findViewById(R.id.llyt_feedback).performClick();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// The feedback title bar has a single right-side view, an image drawn from ic_select, and
		// its left button finishes the screen.
		ViewGroup right = (ViewGroup) feedback.findViewById(R.id.llyt_right);
		assertEquals(1, right.getChildCount());
		assertEquals(R.drawable.ic_select, shadowOf(((ImageView) right.getChildAt(0)).getBackground()).getCreatedFromResId());
		feedback.findViewById(R.id.llyt_left).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void loggingOutAsksThenForgetsTheUser() {
		signIn(server.store());
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// After signIn the preferences hold userId. Declining keeps it; accepting finishes the
		// screen with result code 1 and empties the preferences.
		confirm(set, R.id.llyt_logout, "是否退出登录？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(set.isFinishing());
		assertTrue(prefs().contains("userId"));
		confirm(set, R.id.llyt_logout, "是否退出登录？", DialogInterface.BUTTON_POSITIVE);
		TestServer.waitUntil(set::isFinishing);
		assertEquals(1, shadowOf(set).getResultCode());
		assertTrue(prefs().getAll().isEmpty());
	}
}
