/*
 * Runs the app's launch as a single JUnit test under Robolectric and reports what ends up on
 * screen. main picks the test class and turns the result into the exit code; NativeLaunch is
 * chosen when a screenshot file is asked for, so that drawing uses real native graphics. launch
 * starts the stub server and points the app at it through the dream.server property. It then
 * starts the launcher activity and each activity that activity starts in turn, stopping at the
 * first one that starts nothing within four seconds. The final screen's visible view tree is
 * printed and, when asked for, drawn to a PNG.
 */
package com.ralvador.dream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.dream.server.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the stand-in server, then the LAUNCHER
 * activity, following the screens it opens by itself (the splash) until one stays, and prints
 * that screen. With the system property dream.screenshot (set on x86_64 by the pom) it also
 * draws the screen to that PNG file.
 */
public class AppStart {

	public static void main(String[] args) {
		boolean png = System.getProperty("dream.screenshot") != null;
		// The property only chooses the class here; launch reads it again for the file name.
		Result result = new JUnitCore().run(png ? NativeLaunch.class : Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 only when every test passed, so a calling script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {

		@Test
		public void launch() throws Exception {
			// dream.port picks the port; the default 0 lets the system choose a free one.
			StubServer server = StubServer.start(Integer.getInteger("dream.port", 0));
			System.setProperty("dream.server", server.baseUrl());
			// Limiting the intent to the app's own package keeps launcher activities of other
			// packages out of the resolution.
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Activity activity = null;
			while (intent != null) {
				// The first intent is implicit, so its class comes from the resolved launcher
				// activity; intents the app starts afterwards name their class, which is used
				// instead.
				String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
				// A null return means nothing was started within the wait; it ends the loop, and
				// the last activity built is the screen that gets reported.
				intent = waitForNext(activity);
			}
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "  ");
			String file = System.getProperty("dream.screenshot");
			if (file != null) {
				View root = activity.getWindow().getDecorView();
				// The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and
				// alpha for the PNG.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("Drawn to " + file);
			}
			server.stop();
		}

		/** Idles the main looper for up to four seconds until the activity starts another. */
		private static Intent waitForNext(Activity activity) throws InterruptedException {
			long end = System.currentTimeMillis() + 4000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// getNextStartedActivity hands each started intent over once, so a later poll does
				// not see the same one again.
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					return next;
				}
				// The short sleep lets work on other threads, such as server replies, progress
				// between idles.
				Thread.sleep(20);
			}
			return null;
		}

		private static void print(View view, String indent) {
			// An invisible or gone view is skipped together with all its children, since the
			// recursion below is never reached.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
			// Only ids whose top byte is 0x7f, the app's own resource package, are named; for
			// example 0x7f0a0012 >>> 24 gives 0x7f. Other ids are printed without a name, so
			// getResourceEntryName is never asked about them.
			if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				line.append(" \"").append(((TextView) view).getText()).append('"');
			}
			System.out.println(line);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					// Each level of nesting adds two spaces of indent.
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}

	/**
	 * NATIVE graphics mode makes drawing produce real pixels, which the screenshot needs; the
	 * class inherits launch unchanged.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class NativeLaunch extends Launch {
	}
}
