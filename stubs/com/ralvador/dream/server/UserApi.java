// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Personal centre endpoints (endpoints.md §2, §3, §6): a user's profile (getUserInfo) and its
 * changes (updateUser, updateUserPortrait), the user's messages (findNews), published dreams
 * (userPublication) and supported dreams (userPartake).
 */
public class UserApi {

	private final StubServer server;
	private final Store store;

	private UserApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		UserApi api = new UserApi(s);
		s.register("getUserInfo", api::getUserInfo);
		s.register("updateUser", api::updateUser);
		s.register("updateUserPortrait", api::updateUserPortrait);
		s.register("findNews", api::findNews);
		s.register("userPublication", api::userPublication);
		s.register("userPartake", api::userPartake);
	}

	/**
	 * {"userid","others","time","systemMessageTime","mengkeMessageTime","userMessageTime"} → the
	 * profile of others (or of the asker when others is "0" or absent) with the number followed
	 * (userconcern), the tickets (couponCount), whether the asker follows them (isConcern, "1"
	 * for oneself), and for oneself the new-message flags (a message of the kind newer than the
	 * time sent, "0" = never looked) and isCoupon (a ticket newer than time). data.time echoes
	 * the time sent. Nobody known: result "0" and no user.
	 */
	JSONObject getUserInfo(Request req) throws Exception {
		String others = req.param("others");
		String time = req.param("time").isEmpty() ? "0" : req.param("time");
		synchronized (store) {
			Store.User me = store.userById(req.param("userid"));
			Store.User u = others.isEmpty() || others.equals("0") ? me : store.userById(others);
			if (u == null) {
				return StubServer.ok("未登录", StubServer.obj("result", "0"));
			}
			boolean self = u == me;
			JSONObject user = u.toJson();
			user.put("userconcern", String.valueOf(store.following(u.id).size()));
			user.put("couponCount", String.valueOf(store.tickets(u.id).size()));
			user.put("isCoupon", self ? newTicket(u.id, time) : "0");
			user.put("systemMessage", self ? newer(u.id, "1", req.param("systemMessageTime")) : "0");
			user.put("mengkeMessage", self ? newer(u.id, "3", req.param("mengkeMessageTime")) : "0");
			user.put("userMessage", self ? newer(u.id, "2", req.param("userMessageTime")) : "0");
			user.put("isConcern", self || me != null && store.following(me.id).contains(u.id) ? "1" : "0");
			return StubServer.ok("", StubServer.obj("result", "1", "time", time, "user", user));
		}
	}

	/**
	 * {"userid","name","sex","introduction","address","hobbies","birthday"} → the fields sent
	 * replace the user's; "0", the app's value for a field it never loaded, leaves one as it is.
	 */
	JSONObject updateUser(Request req) {
		JSONObject body = req.body();
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return fail("请先登录");
			}
			String name = body.has("name") ? req.param("name").trim() : u.name;
			String sex = body.has("sex") ? req.param("sex") : u.sex;
			if (name.isEmpty()) {
				return fail("昵称不能为空");
			}
			if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) {
				return fail("性别有误");
			}
			u.name = name;
			u.sex = sex;
			u.introduction = field(req, "introduction", u.introduction);
			u.address = field(req, "address", u.address);
			u.hobbies = field(req, "hobbies", u.hobbies);
			u.birthday = field(req, "birthday", u.birthday);
		}
		return StubServer.ok("操作成功", StubServer.obj("result", "1"));
	}

	/**
	 * Multipart: field userid and the picture → the picture becomes the user's avatar. The app
	 * may send earlier picks again; the newest (its file name is the time it was made) counts.
	 */
	JSONObject updateUserPortrait(Request req) {
		Request.FilePart newest = null;
		for (Request.FilePart f : req.files()) {
			if (newest == null || f.filename().compareTo(newest.filename()) > 0) {
				newest = f;
			}
		}
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return fail("请先登录");
			}
			if (newest == null) {
				return fail("请选择一张图片");
			}
			u.userimg = server.saveFile(newest.bytes(), newest.extension());
		}
		return StubServer.ok("操作成功", StubServer.obj("result", "1"));
	}

	/** {"userid","time","type"} → news: the user's messages of the type, newest first. */
	JSONObject findNews(Request req) {
		String type = req.param("type");
		JSONArray news = new JSONArray();
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return StubServer.error("请先登录");
			}
			if (!HomeApi.isProjectType(type)) {
				return StubServer.error("没有这类消息");
			}
			for (Store.Message m : store.messages(u.id, type)) {
				news.put(StubServer.obj("id", m.id, "title", m.title, "content", m.content, "releaseTime", m.time));
			}
		}
		return StubServer.ok("", StubServer.obj("news", news));
	}

	/** {"userid","count","total"} → one page (userPublication) of the user's dreams, newest first. */
	JSONObject userPublication(Request req) {
		List<Store.Project> list = new ArrayList<Store.Project>();
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return StubServer.error("请先登录");
			}
			for (Store.Project p : store.projects("2")) {
				if (p.userid.equals(u.id)) {
					list.add(0, p);
				}
			}
			Collections.sort(list, Comparator.comparing((Store.Project p) -> p.releaseTime).reversed());
			return StubServer.ok("", StubServer.obj("userPublication", rows(HomeApi.page(list, req))));
		}
	}

	/**
	 * {"userid","count","total"} → one page (userPartake) of the dreams the user has a paid
	 * support on, the latest supported first.
	 */
	JSONObject userPartake(Request req) {
		List<Store.Project> list = new ArrayList<Store.Project>();
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return StubServer.error("请先登录");
			}
			List<Store.Order> orders = store.orders();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Store.Order o = orders.get(i);
				Store.Project p = store.project(o.targetId);
				if (o.paid && o.userid.equals(u.id) && o.type.equals("2") && !list.contains(p)) {
					list.add(p);
				}
			}
			return StubServer.ok("", StubServer.obj("userPartake", rows(HomeApi.page(list, req))));
		}
	}

	// ---- helpers ----

	/** "1" when the user has a message of the type newer than since ("0" or "": any). */
	private String newer(String userid, String type, String since) {
		for (Store.Message m : store.messages(userid, type)) {
			if (since.isEmpty() || since.equals("0") || m.time.compareTo(since) > 0) {
				return "1";
			}
		}
		return "0";
	}

	/** "1" when the user has a ticket made after since ("0": any). */
	private String newTicket(String userid, String since) {
		for (Store.Ticket t : store.tickets(userid)) {
			if (since.equals("0") || t.time.compareTo(since) > 0) {
				return "1";
			}
		}
		return "0";
	}

	private static String field(Request req, String key, String old) {
		String v = req.param(key);
		return !req.body().has(key) || v.equals("0") ? old : v;
	}

	/** The dream rows of both lists. */
	private static JSONArray rows(List<Store.Project> list) {
		JSONArray a = new JSONArray();
		for (Store.Project p : list) {
			a.put(StubServer.obj("id", p.id, "title", p.title, "content", p.content,
					"currentValue", p.currentValue, "support", p.support, "praise", p.praiseCount,
					"releaseTime", p.releaseTime, "daty", p.daty(), "imgList", StubServer.strings(p.imgList)));
		}
		return a;
	}

	private static JSONObject fail(String msg) {
		return StubServer.ok(msg, StubServer.obj("result", "0"));
	}
}
