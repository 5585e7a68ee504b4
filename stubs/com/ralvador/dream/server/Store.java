// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's in-memory data, filled from the seed file at start. Methods are synchronized;
 * records are plain classes with public fields, read freely by tests. Code that changes
 * several fields of a record at once should hold the store's lock ({@code synchronized (store)}).
 */
public class Store {

	/** A registered user. Fields are texts as the app sees them, "" when empty. */
	public static class User {
		public String id = "";
		public String phone = "";
		public String name = "";
		/** SHA-256 of salt + password, hex; see {@link #checkPassword}. */
		public String passwordHash = "";
		public String salt = "";
		public String userimg = "";
		/** Points balance (积分). */
		public int integral = 0;
		/** "男", "女" or "". */
		public String sex = "";
		public String birthday = "";
		public String hobbies = "";
		public String address = "";
		public String introduction = "";
		/** "yyyy-MM-dd HH:mm". */
		public String createDate = "";

		/** Sets a new password (stored hashed with a fresh salt). */
		public void setPassword(String password) {
			salt = randomHex(8);
			passwordHash = hash(salt, password);
		}

		/** Whether the given plain password is this user's. */
		public boolean checkPassword(String password) {
			return password != null && !passwordHash.isEmpty() && passwordHash.equals(hash(salt, password));
		}

		/** The profile as the login reply shows it (every value a string). */
		public JSONObject toJson() throws JSONException {
			return StubServer.obj("userid", id, "userimg", userimg, "userintegral", integral,
					"hobbies", hobbies, "birthday", birthday, "name", name, "phone", phone, "sex", sex,
					"address", address, "introduction", introduction, "createDate", createDate);
		}
	}

	/** The newest app release. */
	public static class Version {
		public int versionCode = 0;
		public String name = "";
		public String content = "";
		/** Absolute APK URL. */
		public String url = "";
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private JSONObject seed = new JSONObject();
	private String defaultAvatar = "";
	private Version version = new Version();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int nextUserId = 10001;
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	/**
	 * Fills the store from the seed object; relative picture names become absolute URLs with
	 * {@link StubServer#url}. One block per kind of seed data (key of seed.json).
	 */
	public synchronized void loadSeed(JSONObject seed, StubServer server) throws JSONException {
		this.seed = seed;
		// "defaultAvatar": relative picture name
		defaultAvatar = server.url(seed.optString("defaultAvatar", ""));
		// "version": the newest app release
		JSONObject v = seed.optJSONObject("version");
		if (v != null) {
			Version nv = new Version();
			nv.versionCode = Integer.parseInt(v.optString("versionCode", "0").trim());
			nv.name = v.optString("name", "");
			nv.content = v.optString("content", "");
			nv.url = server.url(v.optString("url", ""));
			version = nv;
		}
	}

	/** The seed file's object as loaded. */
	public synchronized JSONObject seed() {
		return seed;
	}

	/** Absolute URL of the default avatar. */
	public synchronized String defaultAvatar() {
		return defaultAvatar;
	}

	/** The newest app release. */
	public synchronized Version version() {
		return version;
	}

	// ---- users ----

	/** Creates a user with the next id ("10001", "10002", ...); the phone must be free. */
	public synchronized User addUser(String phone, String password, String name) {
		if (userByPhone(phone) != null) {
			throw new IllegalStateException("该手机号已注册");
		}
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.phone = phone;
		u.name = name == null ? "" : name;
		u.setPassword(password);
		u.userimg = defaultAvatar;
		u.createDate = now("yyyy-MM-dd HH:mm");
		users.put(u.id, u);
		return u;
	}

	/** The user with that phone number, or null. */
	public synchronized User userByPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The user with that id, or null ("", "0" and null mean nobody). */
	public synchronized User userById(String id) {
		if (id == null || id.isEmpty() || id.equals("0")) {
			return null;
		}
		return users.get(id);
	}

	/** All users in creation order (a copy). */
	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** Sets a user's password; false when the phone is not registered. */
	public synchronized boolean updatePassword(String phone, String password) {
		User u = userByPhone(phone);
		if (u == null) {
			return false;
		}
		u.setPassword(password);
		return true;
	}

	// ---- uploaded files ----

	/** Keeps a file under a name (see {@link StubServer#saveFile}). */
	public synchronized void putFile(String name, byte[] bytes) {
		files.put(name, bytes);
	}

	/** A kept file's bytes, or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Names of the kept files in arrival order (a copy). */
	public synchronized List<String> fileNames() {
		return new ArrayList<String>(files.keySet());
	}

	// ---- helpers ----

	/** The current local time in the given SimpleDateFormat pattern. */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String hash(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
