// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home section endpoints (endpoints.md §3): the project channels of the home tabs (channelList,
 * channelMore), a project's details and its comments (detailsComment), and a user's new
 * personal dream (dreamType, postUserDream) and the dream pool of running personal dreams
 * (findUserDream). Project types: "1" official event, "2" personal
 * dream, "3" public-interest project.
 */
public class HomeApi {

	/** How many projects a channel's front page shows. */
	private static final int FRONT_PAGE = 10;

	private final StubServer server;
	private final Store store;

	private HomeApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		HomeApi api = new HomeApi(s);
		s.register("channelList", api::channelList);
		s.register("channelMore", api::channelMore);
		s.register("details", api::details);
		s.register("detailsComment", api::detailsComment);
		s.register("dreamType", api::dreamType);
		s.register("postUserDream", api::postUserDream);
		s.register("findUserDream", api::findUserDream);
	}

	/**
	 * {"type","userid"} → the channel's banners (guanggao) and its front page (list): the
	 * running projects, newest first, then the finished ones.
	 */
	JSONObject channelList(Request req) {
		String type = req.param("type");
		if (!isProjectType(type)) {
			return StubServer.error("没有这个频道");
		}
		synchronized (store) {
			List<Store.Project> list = sorted(store.projects(type), BY_NEWEST);
			Collections.sort(list, Comparator.comparing(Store.Project::finished));
			list = list.subList(0, Math.min(FRONT_PAGE, list.size()));
			return StubServer.ok("", StubServer.obj("guanggao", StubServer.strings(store.banners(type)),
					"list", items(list)));
		}
	}

	/**
	 * {"count","total","type","state"} → one page (list) of a channel: state "1" the newest
	 * running, "2" the running by supporters, "3" the finished ones (type 3: the running ones
	 * closest to their target).
	 */
	JSONObject channelMore(Request req) {
		String type = req.param("type");
		String state = req.param("state");
		if (!isProjectType(type)) {
			return StubServer.error("没有这个频道");
		}
		List<Store.Project> list = new ArrayList<Store.Project>();
		synchronized (store) {
			boolean wantFinished = state.equals("3") && !type.equals("3");
			for (Store.Project p : store.projects(type)) {
				if (p.finished() == wantFinished) {
					list.add(p);
				}
			}
			if (state.equals("1") || wantFinished) {
				list = sorted(list, BY_NEWEST);
			} else if (state.equals("2")) {
				list = sorted(list, Comparator.comparingInt((Store.Project p) -> p.support).reversed());
			} else if (state.equals("3")) {
				list = sorted(list, Comparator.comparing((Store.Project p) -> Double.valueOf(p.completeness())).reversed());
			} else {
				return StubServer.error("没有这个分类");
			}
			return StubServer.ok("", StubServer.obj("list", items(page(list, req))));
		}
	}

	/**
	 * {"id","type","userid","lat","lng"} → details[0]: the project with every key any of the
	 * three detail screens reads; isSupport "1" when the user has paid a support on it.
	 */
	JSONObject details(Request req) {
		JSONObject o;
		synchronized (store) {
			Store.Project p = store.project(req.param("id"));
			if (p == null) {
				return StubServer.error("项目不存在");
			}
			boolean supported = store.hasPaid(req.param("userid"), p.type, p.id);
			o = StubServer.obj("id", p.id, "title", p.title, "expectedValue", p.expectedValue,
					"currentValue", p.currentValue, "picture", p.picture, "daty", p.daty(),
					"synopsis", p.synopsis, "support", p.support, "state", p.finished() ? "2" : "1",
					"defaultAmount", p.defaultAmount, "releaseTime", p.releaseTime, "content", p.content, "completeness", p.completeness(),
					"shareUrl", server.url("details?id=" + p.id), "isSupport", supported ? "1" : "0",
					"imgList", StubServer.strings(p.imgList), "explain", p.explain,
					"activityTitle", p.activityTitle, "merchantName", p.merchantName,
					"merchantImg", p.merchantImg, "recipient", p.recipient, "actuator", p.actuator,
					"actuatorImg", p.actuatorImg, "userid", p.userid, "username", p.username,
					"userimg", p.userimg, "allot", StubServer.strings(p.allot));
		}
		return StubServer.ok("", StubServer.obj("details", new JSONArray().put(o)));
	}

	/**
	 * {"id","count","total","type"} → one page (comment) of the project's paid supports, newest
	 * first: the payer, the yuan, the time and the words left with it (" " when none).
	 */
	JSONObject detailsComment(Request req) {
		JSONArray rows = new JSONArray();
		synchronized (store) {
			Store.Project p = store.project(req.param("id"));
			if (p == null || !p.type.equals(req.param("type"))) {
				return StubServer.error("项目不存在");
			}
			List<Store.Order> list = new ArrayList<Store.Order>();
			for (Store.Order o : store.orders()) {
				if (o.paid && o.type.equals(p.type) && o.targetId.equals(p.id)) {
					list.add(0, o);
				}
			}
			for (Store.Order o : page(list, req)) {
				Store.User u = store.userById(o.userid);
				rows.put(StubServer.obj("id", o.orderNo, "commentId", o.userid,
						"commentName", u == null ? "" : u.name, "commentHead", u == null ? "" : u.userimg,
						"title", o.comment.isEmpty() ? " " : o.comment, "money", o.yuan(),
						"releaseTime", o.time, "type", o.type));
			}
		}
		return StubServer.ok("", StubServer.obj("comment", rows));
	}

	/** (GET) → the dream categories (list1) and each one's spending items (list2). */
	JSONObject dreamType(Request req) {
		JSONArray items = new JSONArray();
		for (List<String> list : store.dreamTypeItems()) {
			items.put(StubServer.strings(list));
		}
		return StubServer.ok("", StubServer.obj("list1", StubServer.strings(store.dreamTypes()), "list2", items));
	}

	/**
	 * Multipart: data {"userid","content","lng","lat","title","expectedValue","type","allot"}
	 * and one to six pictures → a new personal dream of the user, running for 30 days, its
	 * spending lines adding up to its target; result "1" with userDream.
	 */
	JSONObject postUserDream(Request req) throws Exception {
		JSONObject data = req.body();
		int expected = toInt(req.param("expectedValue"), 0);
		JSONArray allot = data.optJSONArray("allot");
		Store.Project p = new Store.Project();
		int sum = 0;
		for (int i = 0; allot != null && i < allot.length(); i++) {
			String line = allot.getString(i);
			sum += toInt(line.substring(line.lastIndexOf(',') + 1), -1);
			p.allot.add(line);
		}
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			String problem = null;
			if (u == null) {
				problem = "请先登录";
			} else if (req.param("title").trim().isEmpty() || req.param("content").trim().isEmpty()) {
				problem = "标题和内容不能为空";
			} else if (expected <= 0) {
				problem = "金额有误";
			} else if (!store.dreamTypes().contains(req.param("type"))) {
				problem = "请选择一个类型";
			} else if (req.files().isEmpty() || req.files().size() > 6) {
				problem = "请选择一到六张图片";
			} else if (p.allot.isEmpty() || sum != expected) {
				problem = "金额分配有误";
			}
			if (problem != null) {
				return StubServer.error(problem);
			}
			for (Request.FilePart f : req.files()) {
				p.imgList.add(server.saveFile(f.bytes(), f.extension()));
			}
			p.type = "2";
			p.title = req.param("title").trim();
			p.content = req.param("content");
			p.synopsis = p.content.length() > 40 ? p.content.substring(0, 40) : p.content;
			p.picture = p.imgList.get(0);
			p.expectedValue = expected;
			p.releaseTime = Store.now("yyyy-MM-dd HH:mm");
			p.deadline = p.deadline.plusDays(30);
			p.defaultAmount = "1";
			p.userid = u.id;
			p.username = u.name;
			p.userimg = u.userimg;
			p.dreamType = req.param("type");
			p.lat = req.param("lat");
			p.lng = req.param("lng");
			store.addProject(p);
		}
		return StubServer.ok("上传成功", StubServer.obj("result", "1", "userDream", StubServer.obj("id", p.id,
				"title", p.title, "expectedValue", p.expectedValue, "releaseTime", p.releaseTime,
				"content", p.content, "username", p.username, "userid", p.userid, "userimg", p.userimg,
				"praiseCount", p.praiseCount, "daty", p.daty(), "imgList", StubServer.strings(p.imgList))));
	}

	/**
	 * {"userid","lat","lng","count","total"} → one page (dream) of the running personal dreams,
	 * the nearest to the asking position first, each with its distance ("350m", "1.2km"); dreams
	 * with no place of their own come last. With no position (0, 0) the newest come first and no
	 * distance is given.
	 */
	JSONObject findUserDream(Request req) {
		double[] here = position(req.param("lat"), req.param("lng"));
		JSONArray rows = new JSONArray();
		synchronized (store) {
			List<Store.Project> list = new ArrayList<Store.Project>();
			for (Store.Project p : sorted(store.projects("2"), BY_NEWEST)) {
				if (!p.finished()) {
					list.add(p);
				}
			}
			if (here != null) {
				list = sorted(list, Comparator.comparingDouble((Store.Project p) -> metres(here, position(p.lat, p.lng))));
			}
			for (Store.Project p : page(list, req)) {
				double m = metres(here, position(p.lat, p.lng));
				String distance = m == Double.MAX_VALUE ? "" : m < 1000 ? Math.round(m) + "m"
						: String.format(Locale.ROOT, "%.1fkm", m / 1000);
				rows.put(StubServer.obj("id", p.id, "title", p.title, "currentValue", p.currentValue,
						"daty", p.daty(), "expectedValue", p.expectedValue, "synopsis", p.synopsis,
						"picture", p.picture, "userid", p.userid, "userimg", p.userimg, "username", p.username,
						"distance", distance, "releaseTime", p.releaseTime, "praiseCount", p.praiseCount,
						"imgList", StubServer.strings(p.imgList)));
			}
		}
		return StubServer.ok("", StubServer.obj("dream", rows));
	}

	// ---- helpers ----

	/** {lat, lng} in degrees, or null when not numbers or 0, 0 (no fix). */
	private static double[] position(String lat, String lng) {
		try {
			double[] p = { Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()) };
			return p[0] == 0 && p[1] == 0 ? null : p;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres, Double.MAX_VALUE when a position is unknown. */
	private static double metres(double[] a, double[] b) {
		if (a == null || b == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static final Comparator<Store.Project> BY_NEWEST = Comparator
			.comparing((Store.Project p) -> p.releaseTime).reversed();

	static boolean isProjectType(String type) {
		return type.equals("1") || type.equals("2") || type.equals("3");
	}

	private static List<Store.Project> sorted(List<Store.Project> list, Comparator<Store.Project> order) {
		List<Store.Project> copy = new ArrayList<Store.Project>(list);
		Collections.sort(copy, order);
		return copy;
	}

	/** The page {"count","total"} asks for: count items after the first total ones. */
	static <T> List<T> page(List<T> list, Request req) {
		int count = Math.max(0, toInt(req.param("count"), 10));
		int from = Math.min(list.size(), Math.max(0, toInt(req.param("total"), 0)));
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + count)));
	}

	/** A channel row. */
	private static JSONObject item(Store.Project p) {
		return StubServer.obj("id", p.id, "title", p.title, "expectedValue", p.expectedValue,
				"currentValue", p.currentValue, "picture", p.picture, "daty", p.daty(),
				"synopsis", p.synopsis, "support", p.support, "state", p.finished() ? "2" : "1",
				"defaultAmount", p.defaultAmount);
	}

	private static JSONArray items(List<Store.Project> list) {
		JSONArray a = new JSONArray();
		for (Store.Project p : list) {
			a.put(item(p));
		}
		return a;
	}

	static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
