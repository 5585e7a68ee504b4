/*
 * Drives two screens through Robolectric with hand-built intents and checks where their update
 * extras lead. The guide screen's start button must pass the update extras on to the login screen
 * and add a login flag. The main screen must show no dialog for the first intent, which has code 1
 * and an empty link, and must show an update dialog for the second intent, which has code 2.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvador.dream.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A2 and B1: the guide leads to the login; the main screen offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theGuideLeadsToTheLoginWithTheUpdateExtras() {
		Intent extras = new Intent().putExtra("updateCode", 2).putExtra("update", "http://127.0.0.1/a.apk")
				.putExtra("updateMsg", "m").putExtra("updateName", "1.1");
		// setup() takes the activity through create, start and resume, so the button is laid out
		// before the tap.
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, extras).setup().get();
		activity.findViewById(R.id.tv_start).performClick();
		// Robolectric does not launch the started screen; the shadow records its intent so the
		// test can inspect it.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("login"));
		assertEquals(2, login.getIntExtra("updateCode", 0));
		assertEquals("1.1", login.getStringExtra("updateName"));
	}

	@Test
	public void offersTheUpdateOnlyWhenTheServersVersionIsNewer() {
		// The null check relies on no alert dialog having been shown earlier in this test.
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("updateCode", 1).putExtra("update", "")).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Intent newer = new Intent().putExtra("updateCode", 2).putExtra("update", "http://127.0.0.1/a.apk")
				.putExtra("updateMsg", "修复了一些问题").putExtra("updateName", "1.1");
		Robolectric.buildActivity(MainActivity.class, newer).setup();
		// The title joins a fixed prefix with updateName, here 1.1, and the message is updateMsg
		// unchanged.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 1.1", dialog.getTitle().toString());
		assertEquals("修复了一些问题", dialog.getMessage().toString());
	}
}
