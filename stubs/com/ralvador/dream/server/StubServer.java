// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The working replacement of the app's backend: an HTTP server on 127.0.0.1 that routes
 * {@code /<name>} (or {@code /<anything>/<name>}) to the endpoint registered under that name,
 * GET and POST alike, and answers {"state","msg","data"} envelopes with HTTP 200. It also
 * serves seed pictures at {@code /img/<name>}, and uploaded files and the seed's files
 * ({@code stubs/seed/files}) at {@code /files/<name>}.
 */
public class StubServer {

	private static final Logger LOG = Logger.getLogger(StubServer.class.getName());
	private static final AtomicInteger THREADS = new AtomicInteger();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final AtomicInteger fileSeq = new AtomicInteger();
	private final String baseUrl;
	private Path imgDir = null;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + THREADS.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * Starts a server on the port (0 = a free one), with the seed from system property
	 * {@code dream.seed} (default {@code <user.dir>/stubs/seed/seed.json}) and every section's endpoints.
	 */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.loadSeed(seedPath());
			// Each section of the API registers its endpoints here.
			AccountApi.register(s);
			HomeApi.register(s);
			PayApi.register(s);
			TicketApi.register(s);
			LotteryApi.register(s);
			UserApi.register(s);
			PeopleApi.register(s);
			CircleApi.register(s);
			s.http.start();
			LOG.info("stub server listening at " + s.baseUrl);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed file: " + e.getMessage(), e);
		}
	}

	/** Runs the server on port {@code dream.port} (default 8080) until the process ends. */
	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(System.getProperty("dream.port", "8080"));
		StubServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Stub server running at " + s.baseUrl());
		new CountDownLatch(1).await();
	}

	/** The port it listens on. */
	public int port() {
		return http.getAddress().getPort();
	}

	/** E.g. "http://127.0.0.1:8080/" (with the trailing slash). */
	public String baseUrl() {
		return baseUrl;
	}

	/** Stops listening at once. */
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The in-memory data. */
	public Store store() {
		return store;
	}

	/** Adds an endpoint; a name may be registered only once. */
	public void register(String name, Endpoint e) {
		if (endpoints.putIfAbsent(name, e) != null) {
			throw new IllegalStateException("endpoint registered twice: " + name);
		}
	}

	/** Absolute URL of a relative name such as "img/banner1.png"; absolute URLs and "" stay as they are. */
	public String url(String relative) {
		if (relative == null || relative.isEmpty()) {
			return "";
		}
		if (relative.startsWith("http://") || relative.startsWith("https://")) {
			return relative;
		}
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		return baseUrl + relative;
	}

	/** Keeps an uploaded file in memory and returns its absolute URL (baseUrl + "files/..."). */
	public String saveFile(byte[] bytes, String ext) {
		String e = ext == null ? "" : ext.trim().toLowerCase(Locale.ROOT);
		while (e.startsWith(".")) {
			e = e.substring(1);
		}
		if (!e.matches("[a-z0-9]{1,5}")) {
			e = "jpg";
		}
		String name = "u" + System.currentTimeMillis() + "-" + fileSeq.incrementAndGet() + "." + e;
		store.putFile(name, bytes);
		return baseUrl + "files/" + name;
	}

	// ---- reply helpers ----

	/** {"state":"success","msg":msg,"data":data}; null msg = "", null data = {}. */
	public static JSONObject ok(String msg, JSONObject data) {
		try {
			JSONObject o = new JSONObject();
			o.put("state", "success");
			o.put("msg", msg == null ? "" : msg);
			o.put("data", data == null ? new JSONObject() : data);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"state":"error","msg":msg}. */
	public static JSONObject error(String msg) {
		try {
			JSONObject o = new JSONObject();
			o.put("state", "error");
			o.put("msg", msg == null ? "" : msg);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An object from key, value pairs. Values that are JSONObject/JSONArray stay as they are;
	 * everything else becomes its text (null becomes ""), as the app wants strings only.
	 */
	public static JSONObject obj(Object... keyValues) {
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("odd number of key/value arguments");
		}
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put(String.valueOf(keyValues[i]), value(keyValues[i + 1]));
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON array of texts (null becomes ""), e.g. for imgList. */
	public static JSONArray strings(Collection<?> values) {
		JSONArray a = new JSONArray();
		for (Object v : values) {
			a.put(v == null ? "" : String.valueOf(v));
		}
		return a;
	}

	private static Object value(Object v) {
		if (v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		}
		return v == null ? "" : String.valueOf(v);
	}

	// ---- internals ----

	private static Path seedPath() {
		String p = System.getProperty("dream.seed");
		if (p == null || p.isEmpty()) {
			return Paths.get(System.getProperty("user.dir"), "stubs", "seed", "seed.json");
		}
		return Paths.get(p);
	}

	private void loadSeed(Path seedFile) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		Path dir = seedFile.toAbsolutePath().getParent();
		imgDir = dir.resolve("img");
		store.loadSeed(new JSONObject(text), this);
		// The seed's files (the newest version's package) are served at files/<name>.
		Path files = dir.resolve("files");
		if (Files.isDirectory(files)) {
			try (DirectoryStream<Path> list = Files.newDirectoryStream(files)) {
				for (Path f : list) {
					store.putFile(f.getFileName().toString(), Files.readAllBytes(f));
				}
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			if (path.startsWith("/img/")) {
				serveSeedPicture(ex, path.substring("/img/".length()));
				return;
			}
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				sendBytes(ex, store.file(name), name);
				return;
			}
			sendJson(ex, answer(ex, path));
		} catch (RuntimeException | IOException e) {
			LOG.log(Level.WARNING, "stub server: failed to answer " + ex.getRequestURI(), e);
			throw e;
		} finally {
			ex.close();
		}
	}

	private JSONObject answer(HttpExchange ex, String path) {
		String name = lastSegment(path);
		try {
			byte[] raw = Request.readAll(ex.getRequestBody());
			Endpoint e = endpoints.get(name);
			if (e == null) {
				LOG.fine("unknown endpoint " + name);
				return error("未知接口：" + name);
			}
			Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), raw);
			JSONObject reply = e.handle(req);
			return reply == null ? error("服务器没有回复") : reply;
		} catch (Exception e) {
			LOG.log(Level.INFO, "endpoint " + name + " failed", e);
			String msg = e.getMessage();
			return error(msg == null || msg.isEmpty() ? e.getClass().getSimpleName() : msg);
		}
	}

	private static String lastSegment(String path) {
		String p = path;
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		int slash = p.lastIndexOf('/');
		String seg = slash < 0 ? p : p.substring(slash + 1);
		return java.net.URLDecoder.decode(seg, StandardCharsets.UTF_8);
	}

	private void serveSeedPicture(HttpExchange ex, String name) throws IOException {
		byte[] bytes = null;
		if (imgDir != null && name.matches("[A-Za-z0-9._-]+") && !name.contains("..")) {
			Path f = imgDir.resolve(name);
			if (Files.isRegularFile(f)) {
				bytes = Files.readAllBytes(f);
			}
		}
		sendBytes(ex, bytes, name);
	}

	private static void sendBytes(HttpExchange ex, byte[] bytes, String name) throws IOException {
		if (bytes == null) {
			byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(404, msg.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(msg);
			}
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(name));
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(200, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}
}
