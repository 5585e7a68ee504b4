// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tickets and the delivery address (endpoints.md §6 and §7): a confirmed support of an official
 * event gives the payer a scratch ticket ({@link #issue}); winningList, isWinning and isOperate
 * list, show and scratch them. findSendAddress, sendAddress and updateSendAddress read and save
 * the user's one delivery address.
 */
public class TicketApi {

	/** One ticket in this many wins. */
	static final int WIN_ONE_IN = 5;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Store store;

	private TicketApi(StubServer server) {
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		TicketApi api = new TicketApi(s);
		s.register("winningList", api::winningList);
		s.register("isWinning", api::isWinning);
		s.register("isOperate", api::isOperate);
		s.register("findSendAddress", api::findSendAddress);
		s.register("sendAddress", api::sendAddress);
		s.register("updateSendAddress", api::sendAddress);
	}

	/** Gives the payer of a confirmed order a ticket tied to the order's official event. */
	static Store.Ticket issue(Store store, Store.Order o) {
		Store.Project p = store.project(o.targetId);
		Store.Ticket t = new Store.Ticket();
		t.userid = o.userid;
		t.contentId = p.id;
		t.title = p.title;
		t.picture = p.picture;
		t.synopsis = p.synopsis;
		t.isWinning = RANDOM.nextInt(WIN_ONE_IN) == 0 ? "1" : "0";
		return store.addTicket(t);
	}

	/** {"userid","time"} → the user's tickets (list), newest first. */
	JSONObject winningList(Request req) {
		Store.User u = store.userById(req.param("userid"));
		if (u == null) {
			return StubServer.error("请先登录");
		}
		List<Store.Ticket> tickets = store.tickets(u.id);
		JSONArray list = new JSONArray();
		synchronized (store) {
			for (Store.Ticket t : tickets) {
				list.put(StubServer.obj("id", t.id, "title", t.title, "picture", t.picture,
						"isOperate", t.isOperate, "isWinning", t.isWinning, "contentId", t.contentId));
			}
		}
		return StubServer.ok("", StubServer.obj("list", list));
	}

	/** {"id"} → the ticket (winning). */
	JSONObject isWinning(Request req) {
		synchronized (store) {
			Store.Ticket t = store.ticket(req.param("id"));
			if (t == null) {
				return StubServer.error("奖券不存在");
			}
			return StubServer.ok("", StubServer.obj("winning", StubServer.obj("id", t.id, "title", t.title,
					"picture", t.picture, "synopsis", t.synopsis, "isOperate", t.isOperate, "isWinning", t.isWinning)));
		}
	}

	/** {"id"} → marks the ticket scratched. */
	JSONObject isOperate(Request req) {
		synchronized (store) {
			Store.Ticket t = store.ticket(req.param("id"));
			if (t == null) {
				return StubServer.error("奖券不存在");
			}
			t.isOperate = "1";
		}
		return StubServer.ok("", null);
	}

	/** {"userid"} → the user's address (findSendAddress), {} when none. */
	JSONObject findSendAddress(Request req) {
		Store.User u = store.userById(req.param("userid"));
		if (u == null) {
			return StubServer.error("请先登录");
		}
		synchronized (store) {
			Store.Address a = store.address(u.id);
			JSONObject found = a == null ? new JSONObject() : StubServer.obj("id", a.id, "name", a.name,
					"phone", a.phone, "telephone", a.telephone, "area", a.area, "detailedAddress", a.detailedAddress);
			return StubServer.ok("", StubServer.obj("findSendAddress", found));
		}
	}

	/**
	 * {"userid","name","phone","telephone","area","detailedAddress"} → saves the user's address;
	 * result "1", or "0" when the mobile, the region or the detailed address is blank.
	 */
	JSONObject sendAddress(Request req) {
		Store.User u = store.userById(req.param("userid"));
		if (u == null) {
			return StubServer.error("请先登录");
		}
		String phone = req.param("phone").trim();
		String area = req.param("area").trim();
		String detailed = req.param("detailedAddress").trim();
		if (phone.isEmpty() || area.isEmpty() || detailed.isEmpty()) {
			return StubServer.ok("", StubServer.obj("result", "0"));
		}
		synchronized (store) {
			Store.Address a = store.addressOf(u.id);
			a.name = req.param("name").trim();
			a.phone = phone;
			a.telephone = req.param("telephone").trim();
			a.area = area;
			a.detailedAddress = detailed;
		}
		return StubServer.ok("", StubServer.obj("result", "1"));
	}
}
