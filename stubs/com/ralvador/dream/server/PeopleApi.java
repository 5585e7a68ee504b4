// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Following (endpoints.md §5): addConcerned makes userid follow concerned (who gets a
 * personal-page message), deleteConcerned ends it, findConcerned lists whom userid follows.
 */
public class PeopleApi {

	private final Store store;

	private PeopleApi(StubServer server) {
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		PeopleApi api = new PeopleApi(s);
		s.register("addConcerned", api::addConcerned);
		s.register("deleteConcerned", api::deleteConcerned);
		s.register("findConcerned", api::findConcerned);
	}

	/** {"userid","concerned"} → result "1" once userid follows concerned; "0" for oneself or an unknown user. */
	JSONObject addConcerned(Request req) {
		Store.User u = store.userById(req.param("userid"));
		Store.User other = store.userById(req.param("concerned"));
		if (u == null || other == null || u == other) {
			return StubServer.ok("", StubServer.obj("result", "0"));
		}
		if (store.follow(u.id, other.id)) {
			store.addMessage(other.id, "2", "新的关注", u.name + "关注了您");
		}
		return StubServer.ok("", StubServer.obj("result", "1"));
	}

	/** {"userid","concerned"} → result "1" when the follow was there and is gone, else "0". */
	JSONObject deleteConcerned(Request req) {
		boolean done = store.unfollow(req.param("userid"), req.param("concerned"));
		return StubServer.ok("", StubServer.obj("result", done ? "1" : "0"));
	}

	/** {"userid"} → list: the users userid follows, the latest followed first (id = the user's id). */
	JSONObject findConcerned(Request req) {
		List<String> following = store.following(req.param("userid"));
		JSONArray list = new JSONArray();
		synchronized (store) {
			for (int i = following.size() - 1; i >= 0; i--) {
				Store.User other = store.userById(following.get(i));
				list.put(StubServer.obj("id", other.id, "userid", other.id, "userimg", other.userimg, "username", other.name));
			}
		}
		return StubServer.ok("", StubServer.obj("list", list));
	}
}
