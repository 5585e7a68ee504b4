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

import org.json.JSONArray;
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

	/** A lottery goods category (duobaoType); the seed's first one, "全部", means all goods. */
	public static class GoodsType {
		public String id = "";
		public String name = "";
	}

	/** A lottery goods, sold in successive periods of {@link #price} shares (1 share = 1 yuan). */
	public static class Goods {
		public String id = "";
		public String typeId = "";
		public String name = "";
		/** Absolute picture URLs; the first is the thumbnail. */
		public List<String> imgList = new ArrayList<String>();
		public int price = 0;
	}

	/**
	 * One period (期) of a goods: the lottery id the app hands around. Selling while closeTime
	 * is 0; the purchase that sells the last share closes it and draws the winner.
	 */
	public static class Period {
		public String id = "";
		public Goods goods = null;
		/** 1 for the goods' first period, then 2, 3, ... */
		public int issue = 0;
		/** Shares sold so far. */
		public int sold = 0;
		/** Millis of the closing purchase, 0 while selling. */
		public long closeTime = 0;
		/** Set once the winner has been asked for (duobaoWinning); shown as drawn from then on. */
		public boolean revealed = false;
		public long sum = 0;
		public int divisor = 0;
		public Participation winner = null;
		/** The purchases the draw counted (the last 50 site-wide), newest first. */
		public List<Purchase> counted = new ArrayList<Purchase>();
	}

	/** A user's shares in one period (participantId) and the numbers they hold. */
	public static class Participation {
		public String id = "";
		public String userId = "";
		public Period period = null;
		public List<Integer> numbers = new ArrayList<Integer>();
	}

	/** One paid purchase of shares. */
	public static class Purchase {
		public String id = "";
		public Participation participation = null;
		public int number = 0;
		/** Millis of the purchase. */
		public long time = 0;
	}

	/** A winner's flaunt (晒单) of a won period. */
	public static class Flaunt {
		public String id = "";
		public String userId = "";
		public Period period = null;
		public String content = "";
		/** Absolute picture URLs. */
		public List<String> imgList = new ArrayList<String>();
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private JSONObject seed = new JSONObject();
	private String defaultAvatar = "";
	private Version version = new Version();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int nextUserId = 10001;
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final List<String> lotteryBanners = new ArrayList<String>();
	private final List<GoodsType> lotteryTypes = new ArrayList<GoodsType>();
	private final List<Goods> lotteryGoods = new ArrayList<Goods>();
	private final Map<String, Period> periods = new LinkedHashMap<String, Period>();
	private int nextPeriodId = 501;
	private final Map<String, Participation> participations = new LinkedHashMap<String, Participation>();
	private int nextParticipationId = 6001;
	private final List<Purchase> purchases = new ArrayList<Purchase>();
	private final List<Flaunt> flaunts = new ArrayList<Flaunt>();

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
		// "duobaoBanners", "duobaoTypes", "duobaoGoods": the lottery's banner pictures, goods
		// categories and goods ({id, typeId, name, price, imgList}); each goods opens its first period
		JSONArray banners = seed.optJSONArray("duobaoBanners");
		for (int i = 0; banners != null && i < banners.length(); i++) {
			lotteryBanners.add(server.url(banners.getString(i)));
		}
		JSONArray types = seed.optJSONArray("duobaoTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			GoodsType t = new GoodsType();
			t.id = types.getJSONObject(i).getString("id");
			t.name = types.getJSONObject(i).getString("name");
			lotteryTypes.add(t);
		}
		JSONArray goods = seed.optJSONArray("duobaoGoods");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			JSONObject o = goods.getJSONObject(i);
			Goods g = new Goods();
			g.id = o.getString("id");
			g.typeId = o.getString("typeId");
			g.name = o.getString("name");
			g.price = Integer.parseInt(o.getString("price").trim());
			JSONArray imgs = o.getJSONArray("imgList");
			for (int j = 0; j < imgs.length(); j++) {
				g.imgList.add(server.url(imgs.getString(j)));
			}
			lotteryGoods.add(g);
			openPeriod(g);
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

	// ---- lottery ----

	/** Absolute URLs of the lottery's banners. */
	public synchronized List<String> lotteryBanners() {
		return new ArrayList<String>(lotteryBanners);
	}

	/** The goods categories in seed order (a copy). */
	public synchronized List<GoodsType> lotteryTypes() {
		return new ArrayList<GoodsType>(lotteryTypes);
	}

	/** All periods in opening order (a copy). */
	public synchronized List<Period> periods() {
		return new ArrayList<Period>(periods.values());
	}

	/** The period with that id, or null. */
	public synchronized Period period(String id) {
		return periods.get(id);
	}

	/** Opens the next period of a goods (ids "501", "502", ...). */
	public synchronized Period openPeriod(Goods goods) {
		Period p = new Period();
		p.id = String.valueOf(nextPeriodId++);
		p.goods = goods;
		for (Period old : periods.values()) {
			if (old.goods == goods) {
				p.issue = Math.max(p.issue, old.issue);
			}
		}
		p.issue++;
		periods.put(p.id, p);
		return p;
	}

	/** The participation with that id, or null. */
	public synchronized Participation participation(String id) {
		return participations.get(id);
	}

	/** The user's participation in a period, made on the first purchase. */
	public synchronized Participation participation(Period period, String userId) {
		for (Participation part : participations.values()) {
			if (part.period == period && part.userId.equals(userId)) {
				return part;
			}
		}
		Participation part = new Participation();
		part.id = String.valueOf(nextParticipationId++);
		part.userId = userId;
		part.period = period;
		participations.put(part.id, part);
		return part;
	}

	/** All participations, oldest first (a copy). */
	public synchronized List<Participation> participations() {
		return new ArrayList<Participation>(participations.values());
	}

	/** Records a purchase of number shares now. */
	public synchronized Purchase addPurchase(Participation part, int number) {
		Purchase p = new Purchase();
		p.id = String.valueOf(7001 + purchases.size());
		p.participation = part;
		p.number = number;
		p.time = System.currentTimeMillis();
		purchases.add(p);
		return p;
	}

	/** All purchases site-wide, oldest first (a copy). */
	public synchronized List<Purchase> purchases() {
		return new ArrayList<Purchase>(purchases);
	}

	/** Keeps a flaunt. */
	public synchronized Flaunt addFlaunt(String userId, Period period, String content, List<String> imgList) {
		Flaunt f = new Flaunt();
		f.id = String.valueOf(9901 + flaunts.size());
		f.userId = userId;
		f.period = period;
		f.content = content;
		f.imgList.addAll(imgList);
		flaunts.add(f);
		return f;
	}

	/** All flaunts, oldest first (a copy). */
	public synchronized List<Flaunt> flaunts() {
		return new ArrayList<Flaunt>(flaunts);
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
