// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Indiana lottery (endpoints.md §8 and §9). Goods are sold in periods of "price" shares;
 * each share bought gets a number from 10000001 up. The purchase that sells the last share
 * closes the period: the sum of the time values (HHmmssSSS) of the last 50 purchases site-wide,
 * its remainder by the share count, plus 10000001 is the winning number, and the next period of
 * the goods opens. A closed period counts down 5 minutes (state "2"), then reads as drawn ("3").
 */
public class LotteryApi {

	/** Numbers of a period start here. */
	static final int FIRST_NUMBER = 10000001;
	/** The countdown between closing and showing the winner. */
	static final long COUNTDOWN = 300000;

	private final StubServer server;
	private final Store store;

	private LotteryApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		LotteryApi api = new LotteryApi(s);
		s.register("duobaoIndex", api::duobaoIndex);
		s.register("duobaoType", api::duobaoType);
		s.register("hotMore", api::hotMore);
		s.register("newestMore", api::newestMore);
		s.register("duobaoDetails", api::duobaoDetails);
		s.register("allParticipant", api::allParticipant);
		s.register("duobaoWinning", api::duobaoWinning);
		s.register("duobaoNumber", api::duobaoNumber);
		s.register("moveForward", api::moveForward);
		s.register("rules", api::rules);
		s.register("grabRecord", api::grabRecord);
		s.register("findShaiDan", api::findShaiDan);
		s.register("ShaiDan", api::shaiDan);
	}

	/**
	 * A paid purchase of shares (a "pay" of type "4" confirmed by its postComment): the user
	 * gets that many numbers; the purchase that sells the last share draws the winner and opens
	 * the next period. Throws when the period isn't selling or has fewer shares left.
	 */
	public static Store.Participation buy(Store store, String userId, String periodId, int shares) {
		synchronized (store) {
			Store.Period p = store.period(periodId);
			if (refusal(p, shares) != null) {
				throw new IllegalStateException(refusal(p, shares));
			}
			if (store.userById(userId) == null) {
				throw new IllegalStateException("请先登录");
			}
			Store.Participation part = store.participation(p, userId);
			for (int i = 0; i < shares; i++) {
				part.numbers.add(FIRST_NUMBER + p.sold + i);
			}
			p.sold += shares;
			Store.Purchase purchase = store.addPurchase(part, shares);
			if (p.sold == p.goods.price) {
				draw(store, p, purchase);
			}
			return part;
		}
	}

	/** Why the shares of the period can't be bought (closed, or fewer left), null when they can. */
	static String refusal(Store.Period p, int shares) {
		if (p == null || p.closeTime != 0) {
			return "本期夺宝已结束";
		}
		if (shares < 1 || shares > p.goods.price - p.sold) {
			return "本期剩余" + (p.goods.price - p.sold) + "人次";
		}
		return null;
	}

	/** Closes the period at its last purchase and computes the winner by the rule. */
	private static void draw(Store store, Store.Period p, Store.Purchase last) {
		List<Store.Purchase> all = store.purchases();
		for (int i = all.size() - 1; i >= 0 && p.counted.size() < 50; i--) {
			p.counted.add(all.get(i));
			p.sum += basis(all.get(i).time);
		}
		p.divisor = (int) (p.sum % p.goods.price);
		int winning = FIRST_NUMBER + p.divisor;
		for (Store.Participation part : store.participations()) {
			if (part.period == p && part.numbers.contains(winning)) {
				p.winner = part;
			}
		}
		store.addMessage(p.winner.userId, "1", "夺宝中奖", "恭喜您获得第" + p.issue + "期 " + p.goods.name);
		p.closeTime = last.time;
		store.openPeriod(p.goods);
	}

	/** The time value of a purchase: its HHmmssSSS digits as a number. */
	static long basis(long time) {
		return Long.parseLong(format(time, "HHmmssSSS"));
	}

	// ---- endpoints ----

	/** No body → hot (selling periods, fullest first), the three newest closed ones, banners. */
	JSONObject duobaoIndex(Request req) {
		synchronized (store) {
			JSONArray hot = new JSONArray();
			for (Store.Period p : selling(null)) {
				hot.put(goodsRow(p));
			}
			JSONArray newest = new JSONArray();
			List<Store.Period> closed = closed();
			// the app shows exactly three slots: none until three periods have closed
			for (int i = 0; closed.size() >= 3 && i < 3; i++) {
				newest.put(newestRow(closed.get(i)));
			}
			return StubServer.ok("", StubServer.obj("hot", hot, "newest", newest,
					"guanggao", StubServer.strings(store.lotteryBanners())));
		}
	}

	/** No body → the goods categories. */
	JSONObject duobaoType(Request req) {
		JSONArray types = new JSONArray();
		for (Store.GoodsType t : store.lotteryTypes()) {
			types.put(StubServer.obj("id", t.id, "name", t.name));
		}
		return StubServer.ok("", StubServer.obj("duobaoType", types));
	}

	/** {count, total, typeId} → a page of the type's selling periods, fullest first. */
	JSONObject hotMore(Request req) {
		synchronized (store) {
			JSONArray list = new JSONArray();
			for (Store.Period p : page(selling(req.param("typeId")), req)) {
				list.put(goodsRow(p));
			}
			return StubServer.ok("", StubServer.obj("hotList", list));
		}
	}

	/** {count, total} → a page of the closed periods, newest first. */
	JSONObject newestMore(Request req) {
		synchronized (store) {
			JSONArray list = new JSONArray();
			for (Store.Period p : page(closed(), req)) {
				list.put(newestRow(p));
			}
			return StubServer.ok("", StubServer.obj("newestList", list));
		}
	}

	/**
	 * {id} → the period: while selling its winner fields tell the previous period's winner,
	 * while counting down they are empty, once drawn they tell its own winner.
	 */
	JSONObject duobaoDetails(Request req) throws Exception {
		synchronized (store) {
			Store.Period p = store.period(req.param("id"));
			if (p == null) {
				return StubServer.error("该期夺宝不存在");
			}
			Store.Period shown = p.closeTime == 0 ? previous(p) : p;
			int flaunts = 0;
			for (Store.Flaunt f : store.flaunts()) {
				flaunts += f.period.goods == p.goods ? 1 : 0;
			}
			JSONObject duobao = StubServer.obj("id", p.id, "name", p.goods.name, "state", state(p),
					"price", p.goods.price, "currentPrice", p.sold, "shaidanCount", flaunts,
					"imgList", StubServer.strings(p.goods.imgList), "username", "", "userimg", "",
					"userid", "", "number", "", "winningNumber", "", "participantId", "",
					"lotteryTime", p.closeTime == 0 ? "" : lotteryTime(p));
			if (shown != null && drawn(shown)) {
				winner(duobao, shown).put("participantId", shown.winner.id);
			}
			return StubServer.ok("", StubServer.obj("duobao", duobao));
		}
	}

	/** {id, count, total} → a page of the period's purchases, newest first. */
	JSONObject allParticipant(Request req) {
		synchronized (store) {
			List<Store.Purchase> mine = new ArrayList<Store.Purchase>();
			for (Store.Purchase b : store.purchases()) {
				if (b.participation.period.id.equals(req.param("id"))) {
					mine.add(0, b);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.Purchase b : page(mine, req)) {
				Store.User u = store.userById(b.participation.userId);
				list.put(StubServer.obj("id", b.id, "username", u.name, "userimg", u.userimg,
						"createDate", format(b.time, "yyyy-MM-dd HH:mm:ss.SSS"), "number", b.number));
			}
			return StubServer.ok("", StubServer.obj("participant", list));
		}
	}

	/** {id} → the winner of a closed period, which from then on reads as drawn. */
	JSONObject duobaoWinning(Request req) {
		synchronized (store) {
			Store.Period p = store.period(req.param("id"));
			if (p == null || p.closeTime == 0) {
				return StubServer.error("尚未开奖");
			}
			p.revealed = true;
			return StubServer.ok("", StubServer.obj("duobaoGoods", winner(new JSONObject(), p)));
		}
	}

	/** {participantId} → the numbers held, the winning one marked once drawn. */
	JSONObject duobaoNumber(Request req) {
		synchronized (store) {
			Store.Participation part = store.participation(req.param("participantId"));
			if (part == null) {
				return StubServer.error("没有找到夺宝号码");
			}
			JSONArray list = new JSONArray();
			for (int n : part.numbers) {
				boolean won = drawn(part.period) && part.period.winner == part && n == FIRST_NUMBER + part.period.divisor;
				list.put(StubServer.obj("isWinning", won ? "1" : "0", "winningNumber", n));
			}
			return StubServer.ok("", StubServer.obj("duobaoNumber", list));
		}
	}

	/** {id, count, total} → the goods' earlier drawn periods, newest first. */
	JSONObject moveForward(Request req) {
		synchronized (store) {
			Store.Period current = store.period(req.param("id"));
			List<Store.Period> old = new ArrayList<Store.Period>();
			for (Store.Period p : closed()) {
				if (current != null && p != current && p.goods == current.goods && drawn(p)) {
					old.add(p);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.Period p : page(old, req)) {
				list.put(winner(StubServer.obj("id", p.id, "name", "第" + p.issue + "期 " + p.goods.name), p));
			}
			return StubServer.ok("", StubServer.obj("moveForward", list));
		}
	}

	/**
	 * {id} → the drawn period's computation: rows 0-4 the five purchases after the cut-off,
	 * row 5 and row 54 the app's explanation rows, the counted records from row 6 on.
	 */
	JSONObject rules(Request req) {
		synchronized (store) {
			Store.Period p = store.period(req.param("id"));
			if (p == null || !drawn(p)) {
				return StubServer.error("本期尚未揭晓");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<Store.Purchase> all = store.purchases();
			for (Store.Purchase b : all.subList(all.indexOf(p.counted.get(0)) + 1, all.size())) {
				rows.add(0, ruleRow(b));
			}
			rows = new ArrayList<JSONObject>(rows.subList(Math.max(0, rows.size() - 5), rows.size()));
			while (rows.size() < 6) {
				rows.add(StubServer.obj("date", "", "time", "", "basis", "", "username", ""));
			}
			for (Store.Purchase b : p.counted) {
				if (rows.size() == 54) {
					rows.add(StubServer.obj("date", "", "time", "", "basis", "", "username", ""));
				}
				rows.add(ruleRow(b));
			}
			return StubServer.ok("", StubServer.obj("sum", p.sum, "divisor", p.divisor, "rules", new JSONArray(rows)));
		}
	}

	/**
	 * {userid, type, count, total} → the user's participations, newest first: type "1" those
	 * still selling or counting down, "2" those the user won, "3" all. Row state: "1" selling,
	 * "2" counting down, "3" won by this user, "4" won by another.
	 */
	JSONObject grabRecord(Request req) {
		synchronized (store) {
			String type = req.param("type");
			List<Store.Participation> mine = new ArrayList<Store.Participation>();
			for (Store.Participation part : store.participations()) {
				String state = rowState(part);
				boolean wanted = type.equals("1") ? state.equals("1") || state.equals("2")
						: type.equals("2") ? state.equals("3") : true;
				if (part.userId.equals(req.param("userid")) && wanted) {
					mine.add(0, part);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.Participation part : page(mine, req)) {
				Store.Period p = part.period;
				Store.User winner = drawn(p) ? store.userById(p.winner.userId) : null;
				list.put(StubServer.obj("id", p.id, "picture", p.goods.imgList.get(0), "userid", part.userId,
						"username", winner == null ? "" : winner.name, "state", rowState(part), "name", p.goods.name,
						"currentPrice", p.sold, "price", p.goods.price,
						"winningNumber", winner == null ? "" : FIRST_NUMBER + p.divisor,
						"lotteryTime", p.closeTime == 0 ? "" : lotteryTime(p), "number", part.numbers.size(),
						"participantId", part.id));
			}
			return StubServer.ok("", StubServer.obj("grabRecord", list));
		}
	}

	/** {id, count, total} → a page of the flaunts of the period's goods, newest first. */
	JSONObject findShaiDan(Request req) {
		synchronized (store) {
			Store.Period current = store.period(req.param("id"));
			List<Store.Flaunt> list = new ArrayList<Store.Flaunt>();
			for (Store.Flaunt f : store.flaunts()) {
				if (current != null && f.period.goods == current.goods) {
					list.add(0, f);
				}
			}
			JSONArray rows = new JSONArray();
			for (Store.Flaunt f : page(list, req)) {
				rows.put(StubServer.obj("id", f.id, "username", store.userById(f.userId).name,
						"name", f.period.goods.name, "content", f.content, "lotteryTime", lotteryTime(f.period),
						"imgList", StubServer.strings(f.imgList)));
			}
			return StubServer.ok("", StubServer.obj("list", rows));
		}
	}

	/**
	 * Multipart data {id: the user, content} + pictures → a flaunt of the user's latest drawn
	 * win without one; result "0" when there is none.
	 */
	JSONObject shaiDan(Request req) {
		String userId = req.param("id");
		String content = req.param("content").trim();
		if (content.isEmpty() || req.files().isEmpty()) {
			return StubServer.ok("请填写内容并选择图片", StubServer.obj("result", "0"));
		}
		synchronized (store) {
			Store.Period won = null;
			for (Store.Participation part : store.participations()) {
				if (part.userId.equals(userId) && rowState(part).equals("3") && !flaunted(part.period)) {
					won = part.period;
				}
			}
			if (won == null) {
				return StubServer.ok("您还没有可以晒单的中奖商品", StubServer.obj("result", "0"));
			}
			List<String> imgs = new ArrayList<String>();
			for (Request.FilePart f : req.files()) {
				imgs.add(server.saveFile(f.bytes(), f.extension()));
			}
			store.addFlaunt(userId, won, content, imgs);
			return StubServer.ok("晒单成功", StubServer.obj("result", "1"));
		}
	}

	// ---- helpers (called holding the store's lock) ----

	/** "1" selling, "2" counting down, "3" drawn. */
	static String state(Store.Period p) {
		if (p.closeTime == 0) {
			return "1";
		}
		return drawn(p) ? "3" : "2";
	}

	private static boolean drawn(Store.Period p) {
		return p.closeTime != 0 && (p.revealed || System.currentTimeMillis() >= p.closeTime + COUNTDOWN);
	}

	private String rowState(Store.Participation part) {
		String state = state(part.period);
		if (state.equals("3")) {
			return part.period.winner == part ? "3" : "4";
		}
		return state;
	}

	private boolean flaunted(Store.Period p) {
		for (Store.Flaunt f : store.flaunts()) {
			if (f.period == p) {
				return true;
			}
		}
		return false;
	}

	/** Selling periods of a category ("1" or null = all), fullest first. */
	private List<Store.Period> selling(String typeId) {
		List<Store.Period> list = new ArrayList<Store.Period>();
		for (Store.Period p : store.periods()) {
			boolean inType = typeId == null || typeId.equals("1") || p.goods.typeId.equals(typeId);
			if (p.closeTime == 0 && inType) {
				list.add(p);
			}
		}
		Collections.sort(list, (a, b) -> Double.compare((double) b.sold / b.goods.price, (double) a.sold / a.goods.price));
		return list;
	}

	/** Closed periods, newest first. */
	private List<Store.Period> closed() {
		List<Store.Period> list = new ArrayList<Store.Period>();
		for (Store.Period p : store.periods()) {
			if (p.closeTime != 0) {
				list.add(p);
			}
		}
		// the same millisecond: the later period first
		Collections.sort(list, (a, b) -> a.closeTime == b.closeTime ? Integer.parseInt(b.id) - Integer.parseInt(a.id)
				: Long.compare(b.closeTime, a.closeTime));
		return list;
	}

	/** The goods' latest closed period before this one, or null. */
	private Store.Period previous(Store.Period p) {
		for (Store.Period old : closed()) {
			if (old.goods == p.goods) {
				return old;
			}
		}
		return null;
	}

	private JSONObject goodsRow(Store.Period p) {
		return StubServer.obj("id", p.id, "picture", p.goods.imgList.get(0), "praise", p.goods.price,
				"name", p.goods.name, "currentPrice", p.sold, "state", state(p));
	}

	/** A closed period; the winner's name and number only once drawn. */
	private JSONObject newestRow(Store.Period p) {
		JSONObject row = StubServer.obj("id", p.id, "picture", p.goods.imgList.get(0), "name", p.goods.name,
				"state", state(p), "username", "", "winningNumber", "", "lotteryTime", lotteryTime(p), "number", "");
		if (drawn(p)) {
			winner(row, p);
		}
		return row;
	}

	/** Puts the drawn period's winner (username, userimg, userid, winningNumber, lotteryTime, number). */
	private JSONObject winner(JSONObject o, Store.Period p) {
		Store.User u = store.userById(p.winner.userId);
		try {
			return o.put("username", u.name).put("userimg", u.userimg).put("userid", u.id)
					.put("winningNumber", String.valueOf(FIRST_NUMBER + p.divisor)).put("lotteryTime", lotteryTime(p))
					.put("number", String.valueOf(p.winner.numbers.size()));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject ruleRow(Store.Purchase b) {
		return StubServer.obj("date", format(b.time, "yyyy-MM-dd"), "time", format(b.time, "HH:mm:ss.SSS"),
				"basis", basis(b.time), "username", store.userById(b.participation.userId).name);
	}

	private static String lotteryTime(Store.Period p) {
		return format(p.closeTime, "yyyy-MM-dd HH:mm:ss");
	}

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** The page of {count, total} (total = rows already loaded). */
	private static <T> List<T> page(List<T> list, Request req) {
		int from = Math.min(list.size(), Math.max(0, toInt(req.param("total"))));
		int count = toInt(req.param("count"));
		return list.subList(from, Math.min(list.size(), from + (count > 0 ? count : 10)));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
