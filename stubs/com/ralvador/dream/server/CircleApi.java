// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dream guest circle (endpoints.md §4): findDreamCircle lists the posts nearest the asking
 * position first, postDreamCircle keeps a post with its pictures, findCircleComment lists a
 * post's comments newest first, circleComment adds a comment or a reply (the post's author and
 * the answered user get a circle message) and answers the first page of comments.
 */
public class CircleApi {

	private final StubServer server;
	private final Store store;

	private CircleApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		CircleApi api = new CircleApi(s);
		s.register("findDreamCircle", api::findDreamCircle);
		s.register("postDreamCircle", api::postDreamCircle);
		s.register("findCircleComment", api::findCircleComment);
		s.register("circleComment", api::circleComment);
	}

	/**
	 * {"userid","lat","lng","count","total"} → dream: a page of the posts, the nearest to lat, lng
	 * first (the newest first among equals), with their distance from there and whether userid
	 * follows the author (isConcern).
	 */
	JSONObject findDreamCircle(Request req) {
		double lat = number(req.param("lat"));
		double lng = number(req.param("lng"));
		List<String> following = store.following(req.param("userid"));
		JSONArray dream = new JSONArray();
		synchronized (store) {
			List<Store.CirclePost> posts = store.circlePosts();
			Collections.reverse(posts);
			posts.sort(Comparator.comparingDouble(p -> km(lat, lng, p)));
			for (Store.CirclePost p : HomeApi.page(posts, req)) {
				Store.User u = store.userById(p.userid);
				dream.put(StubServer.obj("id", p.id, "browseCount", p.browseCount,
						"commentCount", store.circleComments(p.id).size(), "content", p.content,
						"distance", distance(km(lat, lng, p)), "releaseTime", p.releaseTime, "userid", u.id,
						"userimg", u.userimg, "username", u.name, "isConcern", following.contains(u.id) ? "1" : "0",
						"imgList", StubServer.strings(p.imgList)));
			}
		}
		return StubServer.ok("", StubServer.obj("dream", dream));
	}

	/** Multipart: data {"userid","content","lng","lat"} and 1 to 6 pictures → result "1" once kept. */
	JSONObject postDreamCircle(Request req) {
		List<Request.FilePart> files = req.files();
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return fail("请先登录");
			}
			if (req.param("content").trim().isEmpty() || files.isEmpty() || files.size() > 6) {
				return fail("请填写内容并选择1到6张图片");
			}
			Store.CirclePost p = new Store.CirclePost();
			p.userid = u.id;
			p.content = req.param("content");
			p.lat = number(req.param("lat"));
			p.lng = number(req.param("lng"));
			for (Request.FilePart f : files) {
				p.imgList.add(server.saveFile(f.bytes(), f.extension()));
			}
			store.addCirclePost(p);
		}
		return StubServer.ok("上传成功", StubServer.obj("result", "1"));
	}

	/** {"id","count","total"} → list: a page of the post's comments, newest first; the first page counts a browse. */
	JSONObject findCircleComment(Request req) {
		synchronized (store) {
			Store.CirclePost p = store.circlePost(req.param("id"));
			if (p == null) {
				return StubServer.error("该动态不存在");
			}
			int total = Math.max(0, HomeApi.toInt(req.param("total"), 0));
			if (total == 0) {
				p.browseCount++;
			}
			return StubServer.ok("", StubServer.obj("list", comments(p, total, HomeApi.toInt(req.param("count"), 10))));
		}
	}

	/**
	 * {"id","userid","content","replyUser"} → result "1" and list (the first ten comments) once
	 * userid's words are kept: a comment ("1") when replyUser is the post's author or empty, else a
	 * reply ("2") to replyUser.
	 */
	JSONObject circleComment(Request req) {
		String content = req.param("content");
		synchronized (store) {
			Store.CirclePost p = store.circlePost(req.param("id"));
			Store.User u = store.userById(req.param("userid"));
			String replyUser = req.param("replyUser");
			Store.User to = p == null ? null : store.userById(replyUser.isEmpty() ? p.userid : replyUser);
			if (p == null || u == null || to == null || content.trim().isEmpty()) {
				return fail("评论失败");
			}
			String type = to.id.equals(p.userid) ? "1" : "2";
			store.addCircleComment(p.id, u.id, to.id, type, content);
			if (!u.id.equals(p.userid)) {
				store.addMessage(p.userid, "3", "梦客圈评论", u.name + "评论了您的动态：" + content);
			}
			if (type.equals("2") && !u.id.equals(to.id)) {
				store.addMessage(to.id, "3", "梦客圈回复", u.name + "回复了您：" + content);
			}
			return StubServer.ok("评论成功", StubServer.obj("result", "1", "list", comments(p, 0, 10)));
		}
	}

	/** count of the post's comments after the newest total ones: author (comment*) and answered user. */
	private JSONArray comments(Store.CirclePost p, int total, int count) {
		List<Store.CircleComment> all = store.circleComments(p.id);
		Collections.reverse(all);
		JSONArray list = new JSONArray();
		for (Store.CircleComment c : all.subList(Math.min(total, all.size()), Math.min(all.size(), total + Math.max(0, count)))) {
			Store.User by = store.userById(c.userid);
			Store.User to = store.userById(c.replyUser);
			list.put(StubServer.obj("id", c.id, "commentHead", by.userimg, "commentId", by.id, "commentName", by.name,
					"commentContent", c.content, "commentTime", c.time, "type", c.type, "userid", to.id,
					"userimg", to.userimg, "username", to.name));
		}
		return list;
	}

	/** Great-circle distance in km from lat, lng to the post. */
	private static double km(double lat, double lng, Store.CirclePost p) {
		double dLat = Math.toRadians(p.lat - lat);
		double dLng = Math.toRadians(p.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** E.g. "350m" under a kilometre, else "1.2km". */
	private static String distance(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject fail(String msg) {
		return StubServer.ok(msg, StubServer.obj("result", "0"));
	}
}
