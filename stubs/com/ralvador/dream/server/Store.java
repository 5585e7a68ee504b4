// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

	/**
	 * A project people support: an official event (type "1"), a personal dream ("2", a user's) or
	 * a public-interest project ("3"). Ids are unique across the types. Amounts are whole yuan.
	 */
	public static class Project {
		public String id = "";
		public String type = "";
		public String title = "";
		public String synopsis = "";
		/** HTML. */
		public String content = "";
		/** Absolute URLs: the cover and the carousel. */
		public String picture = "";
		public List<String> imgList = new ArrayList<String>();
		public int expectedValue = 0;
		public int currentValue = 0;
		/** Number of paid supports. */
		public int support = 0;
		/** "yyyy-MM-dd HH:mm". */
		public String releaseTime = "";
		/** The campaign's last day. */
		public LocalDate deadline = LocalDate.now();
		/** Type 1: the fixed amount of a support, in yuan; type 2: always "1". */
		public String defaultAmount = "";
		/** Types 1 and 3 (HTML): the statement. */
		public String explain = "";
		/** Type 1: the event's sponsor; activityTitle is HTML. */
		public String activityTitle = "";
		public String merchantName = "";
		public String merchantImg = "";
		/** Type 3: the recipient (HTML) and the executing body. */
		public String recipient = "";
		public String actuator = "";
		public String actuatorImg = "";
		/** Type 2: the owner, the category (a dreamType name), the spending lines "label,amount". */
		public String userid = "";
		public String username = "";
		public String userimg = "";
		public String dreamType = "";
		public List<String> allot = new ArrayList<String>();
		public String lat = "0";
		public String lng = "0";
		public int praiseCount = 0;

		/** Days left until the deadline, 0 when it has passed. */
		public int daty() {
			return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), deadline));
		}

		/** Reached its target, or past its deadline. */
		public boolean finished() {
			return currentValue >= expectedValue || LocalDate.now().isAfter(deadline);
		}

		/** currentValue / expectedValue as a plain decimal, e.g. "0.35". */
		public String completeness() {
			if (expectedValue <= 0) {
				return "0";
			}
			return BigDecimal.valueOf(currentValue).divide(BigDecimal.valueOf(expectedValue), 4, RoundingMode.HALF_UP)
					.stripTrailingZeros().toPlainString();
		}
	}

	/**
	 * A payment order. Projects use types "1" to "3" with the project as target; other sections
	 * add their own types and targets. Money orders wait for the payer's confirmation (paid),
	 * points orders are paid at once.
	 */
	public static class Order {
		public String orderNo = "";
		public String userid = "";
		public String type = "";
		public String targetId = "";
		/** Fen for the money channels, points for "integral". */
		public int amount = 0;
		/** "wx", "alipay" or "integral". */
		public String channel = "";
		public boolean paid = false;
		/** "yyyy-MM-dd HH:mm". */
		public String time = "";
		/** The words the payer left (postComment), "" when none. */
		public String comment = "";

		public boolean byPoints() {
			return channel.equals("integral");
		}

		/** What the order is worth in whole yuan: fen / 100, or 20 points to the yuan. */
		public int yuan() {
			return byPoints() ? amount / 20 : amount / 100;
		}
	}

	/**
	 * A scratch ticket (抵用券): a confirmed support of an official event gives the payer one,
	 * tied to that event (contentId), won ("1") or not ("0") drawn when it is made.
	 */
	public static class Ticket {
		public String id = "";
		public String userid = "";
		public String contentId = "";
		/** The event's title, cover and synopsis when the ticket was made. */
		public String title = "";
		public String picture = "";
		public String synopsis = "";
		public String isWinning = "0";
		/** "1" once scratched. */
		public String isOperate = "0";
		/** "yyyy-MM-dd HH:mm:ss". */
		public String time = "";
	}

	/** A user's delivery address (one per user). */
	public static class Address {
		public String id = "";
		public String userid = "";
		/** The true name (真实姓名). */
		public String name = "";
		/** The mobile number. */
		public String phone = "";
		/** The landline, "" when none. */
		public String telephone = "";
		/** "省 市 区". */
		public String area = "";
		public String detailedAddress = "";
	}

	/** A message to a user, of type "1" system, "2" personal page or "3" dream guest circle. */
	public static class Message {
		public String id = "";
		public String userid = "";
		public String type = "";
		public String title = "";
		public String content = "";
		/** "yyyy-MM-dd HH:mm:ss", the form the app keeps the times it last looked in. */
		public String time = "";
	}

	/** A dream guest circle post: a user's words and pictures and where they were posted. */
	public static class CirclePost {
		public String id = "";
		public String userid = "";
		public String content = "";
		/** Absolute picture URLs. */
		public List<String> imgList = new ArrayList<String>();
		public double lat = 0;
		public double lng = 0;
		/** "yyyy-MM-dd HH:mm". */
		public String releaseTime = "";
		/** How often its comments were opened. */
		public int browseCount = 0;
	}

	/** A comment on a circle post by userid: type "1" on the post, "2" a reply to replyUser. */
	public static class CircleComment {
		public String id = "";
		public String postId = "";
		public String userid = "";
		/** Whom it answers: the post's author for a comment. */
		public String replyUser = "";
		public String type = "";
		public String content = "";
		/** "yyyy-MM-dd HH:mm". */
		public String time = "";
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
	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	private int nextProjectId = 1001;
	private final Map<String, List<String>> banners = new LinkedHashMap<String, List<String>>();
	private final List<String> dreamTypes = new ArrayList<String>();
	private final List<List<String>> dreamTypeItems = new ArrayList<List<String>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private int orderSeq = 0;
	private final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();
	private int nextTicketId = 8001;
	private final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
	private final List<Message> messages = new ArrayList<Message>();
	/** Who follows whom: follower id to the ids they follow (the following section fills it). */
	private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	private final List<CirclePost> circlePosts = new ArrayList<CirclePost>();
	private final List<CircleComment> circleComments = new ArrayList<CircleComment>();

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
		JSONArray lb = seed.optJSONArray("duobaoBanners");
		for (int i = 0; lb != null && i < lb.length(); i++) {
			lotteryBanners.add(server.url(lb.getString(i)));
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
		// "projects": official events, personal dreams and public-interest projects; dates are
		// given as days before / after the server's start
		JSONArray ps = seed.optJSONArray("projects");
		for (int i = 0; ps != null && i < ps.length(); i++) {
			addProject(seedProject(ps.getJSONObject(i), server));
		}
		// "banners": per channel type, the carousel pictures
		JSONObject bs = seed.optJSONObject("banners");
		for (Iterator<String> it = bs == null ? null : bs.keys(); it != null && it.hasNext();) {
			String type = it.next();
			banners.put(type, urls(bs.getJSONArray(type), server));
		}
		// "dreamTypes": the categories of a personal dream, each with its spending items
		JSONArray ts = seed.optJSONArray("dreamTypes");
		for (int i = 0; ts != null && i < ts.length(); i++) {
			dreamTypes.add(ts.getJSONObject(i).getString("name"));
			dreamTypeItems.add(strings(ts.getJSONObject(i).getJSONArray("items")));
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

	// ---- projects and their orders ----

	/** Adds a project; one without an id gets the next free one ("1001", "1002", ...). */
	public synchronized Project addProject(Project p) {
		if (p.id.isEmpty()) {
			while (projects.containsKey(String.valueOf(nextProjectId))) {
				nextProjectId++;
			}
			p.id = String.valueOf(nextProjectId++);
		}
		projects.put(p.id, p);
		return p;
	}

	/** The project with that id, or null. */
	public synchronized Project project(String id) {
		return id == null ? null : projects.get(id);
	}

	/** The projects of a type ("1", "2", "3") in the order they were added (a copy). */
	public synchronized List<Project> projects(String type) {
		List<Project> list = new ArrayList<Project>();
		for (Project p : projects.values()) {
			if (p.type.equals(type)) {
				list.add(p);
			}
		}
		return list;
	}

	/** The carousel pictures of a channel type (absolute URLs; a copy). */
	public synchronized List<String> banners(String type) {
		List<String> list = banners.get(type);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** The dream categories' names. */
	public synchronized List<String> dreamTypes() {
		return new ArrayList<String>(dreamTypes);
	}

	/** The spending items of each category, index by index with {@link #dreamTypes}. */
	public synchronized List<List<String>> dreamTypeItems() {
		return new ArrayList<List<String>>(dreamTypeItems);
	}

	/** Makes an unpaid order with a new order number (time and a sequence number). */
	public synchronized Order addOrder(String userid, String type, String targetId, int amount, String channel) {
		Order o = new Order();
		o.orderNo = now("yyyyMMddHHmmss") + String.format("%04d", ++orderSeq);
		o.userid = userid;
		o.type = type;
		o.targetId = targetId;
		o.amount = amount;
		o.channel = channel;
		o.time = now("yyyy-MM-dd HH:mm");
		orders.put(o.orderNo, o);
		return o;
	}

	/** The order with that number, or null. */
	public synchronized Order order(String orderNo) {
		return orderNo == null ? null : orders.get(orderNo);
	}

	/** All orders, oldest first (a copy). */
	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	/** Whether the user has a paid order of that type on that target. */
	public synchronized boolean hasPaid(String userid, String type, String targetId) {
		for (Order o : orders.values()) {
			if (o.paid && o.userid.equals(userid) && o.type.equals(type) && o.targetId.equals(targetId)) {
				return true;
			}
		}
		return false;
	}

	/** Adds a ticket with the next id ("8001", "8002", ...) and the current time. */
	public synchronized Ticket addTicket(Ticket t) {
		t.id = String.valueOf(nextTicketId++);
		t.time = now("yyyy-MM-dd HH:mm:ss");
		tickets.put(t.id, t);
		return t;
	}

	/** The ticket with that id, or null. */
	public synchronized Ticket ticket(String id) {
		return id == null ? null : tickets.get(id);
	}

	/** A user's tickets, newest first (a copy). */
	public synchronized List<Ticket> tickets(String userid) {
		List<Ticket> list = new ArrayList<Ticket>();
		for (Ticket t : tickets.values()) {
			if (t.userid.equals(userid)) {
				list.add(0, t);
			}
		}
		return list;
	}

	/** The user's delivery address, or null. */
	public synchronized Address address(String userid) {
		return addresses.get(userid);
	}

	/** The user's delivery address, made (empty, with the user's id as its id) if none. */
	public synchronized Address addressOf(String userid) {
		Address a = addresses.get(userid);
		if (a == null) {
			a = new Address();
			a.id = userid;
			a.userid = userid;
			addresses.put(userid, a);
		}
		return a;
	}

	private Project seedProject(JSONObject o, StubServer server) throws JSONException {
		Project p = new Project();
		p.id = o.optString("id", "");
		p.type = o.getString("type");
		p.title = o.optString("title", "");
		p.synopsis = o.optString("synopsis", "");
		p.content = o.optString("content", "");
		p.imgList = urls(o.optJSONArray("imgList"), server);
		p.picture = p.imgList.isEmpty() ? "" : p.imgList.get(0);
		p.expectedValue = o.optInt("expectedValue", 0);
		p.currentValue = o.optInt("currentValue", 0);
		p.support = o.optInt("support", 0);
		LocalDateTime released = LocalDateTime.now().minusDays(o.optInt("releasedDaysAgo", 0));
		p.releaseTime = released.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		p.deadline = LocalDate.now().plusDays(o.optInt("daysLeft", 0));
		p.defaultAmount = o.optString("defaultAmount", p.type.equals("2") ? "1" : "");
		p.explain = o.optString("explain", "");
		p.activityTitle = o.optString("activityTitle", "");
		p.merchantName = o.optString("merchantName", "");
		p.merchantImg = server.url(o.optString("merchantImg", ""));
		p.recipient = o.optString("recipient", "");
		p.actuator = o.optString("actuator", "");
		p.actuatorImg = server.url(o.optString("actuatorImg", ""));
		p.userid = o.optString("userid", "");
		p.username = o.optString("username", "");
		p.userimg = server.url(o.optString("userimg", ""));
		p.dreamType = o.optString("dreamType", "");
		p.allot = strings(o.optJSONArray("allot"));
		return p;
	}

	private static List<String> urls(JSONArray a, StubServer server) throws JSONException {
		List<String> list = strings(a);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, server.url(list.get(i)));
		}
		return list;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	// ---- messages and follows ----

	/** Writes a message to a user, dated now; the sections call it when their events happen. */
	public synchronized Message addMessage(String userid, String type, String title, String content) {
		Message m = new Message();
		m.id = String.valueOf(messages.size() + 1);
		m.userid = userid;
		m.type = type;
		m.title = title;
		m.content = content;
		m.time = now("yyyy-MM-dd HH:mm:ss");
		messages.add(m);
		return m;
	}

	/** A user's messages of a type, newest first (a copy). */
	public synchronized List<Message> messages(String userid, String type) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.userid.equals(userid) && m.type.equals(type)) {
				list.add(0, m);
			}
		}
		return list;
	}

	/** Makes userid follow concerned; false when it already did. */
	public synchronized boolean follow(String userid, String concerned) {
		Set<String> set = follows.get(userid);
		if (set == null) {
			set = new LinkedHashSet<String>();
			follows.put(userid, set);
		}
		return set.add(concerned);
	}

	/** The ids userid follows, in the order followed (a copy). */
	public synchronized List<String> following(String userid) {
		Set<String> set = follows.get(userid);
		return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
	}

	/** Makes userid stop following concerned; false when it did not follow them. */
	public synchronized boolean unfollow(String userid, String concerned) {
		Set<String> set = follows.get(userid);
		return set != null && set.remove(concerned);
	}

	// ---- the dream guest circle ----

	/** Keeps a circle post with the next id ("301", "302", ...), dated now. */
	public synchronized CirclePost addCirclePost(CirclePost p) {
		p.id = String.valueOf(301 + circlePosts.size());
		p.releaseTime = now("yyyy-MM-dd HH:mm");
		circlePosts.add(p);
		return p;
	}

	/** All circle posts, oldest first (a copy). */
	public synchronized List<CirclePost> circlePosts() {
		return new ArrayList<CirclePost>(circlePosts);
	}

	/** The circle post with that id, or null. */
	public synchronized CirclePost circlePost(String id) {
		for (CirclePost p : circlePosts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Keeps a comment on a circle post with the next id ("9001", ...), dated now. */
	public synchronized CircleComment addCircleComment(String postId, String userid, String replyUser, String type, String content) {
		CircleComment c = new CircleComment();
		c.id = String.valueOf(9001 + circleComments.size());
		c.postId = postId;
		c.userid = userid;
		c.replyUser = replyUser;
		c.type = type;
		c.content = content;
		c.time = now("yyyy-MM-dd HH:mm");
		circleComments.add(c);
		return c;
	}

	/** A circle post's comments, oldest first (a copy). */
	public synchronized List<CircleComment> circleComments(String postId) {
		List<CircleComment> list = new ArrayList<CircleComment>();
		for (CircleComment c : circleComments) {
			if (c.postId.equals(postId)) {
				list.add(c);
			}
		}
		return list;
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
