package com.ralvador.dream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvador.dream.server.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test class and waits for replies on the main looper. */
public final class TestServer {

	private TestServer() {
	}

	/** Starts the server on a free port and points the app's RestClient at it. */
	public static StubServer start() {
		StubServer server = StubServer.start(0);
		System.setProperty("dream.server", server.baseUrl());
		return server;
	}

	/** Idles the main looper until the condition holds, for at most thirty seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
