package com.ralvador.dream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvador.dream.server.StubServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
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

	/** The address of a server that answers every request {"state":"error","msg":"出错了"}. */
	public static String erring() {
		return answering("{\"state\":\"error\",\"msg\":\"出错了\"}", ex -> {
		});
	}

	/** The address of a server that hands each request to first, then answers it with that reply. */
	public static String answering(String reply, HttpHandler first) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", ex -> {
				first.handle(ex);
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
			return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** An address where nothing listens, so that every request fails on the network. */
	public static String offline() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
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
