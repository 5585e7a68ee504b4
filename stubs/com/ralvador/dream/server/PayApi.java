// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import org.json.JSONObject;

/**
 * Payment endpoints (endpoints.md §3, with the rules of the app's payment rules texts): pay
 * makes an order, postComment confirms it and keeps the payer's words. Money orders ("wx",
 * "alipay", amount in fen) stay unpaid until postComment, which the app sends only after its
 * payment screen answered "success"; points orders ("integral") are paid at once.
 */
public class PayApi {

	/** One payment uses 20 to 60 points (20 points are worth 1 yuan, see Store.Order). */
	static final int MIN_POINTS = 20;
	static final int MAX_POINTS = 60;
	/** Each paid yuan earns 2 points, at most 50 a payment. */
	static final int EARNED_PER_YUAN = 2;
	static final int MAX_EARNED = 50;

	private final Store store;

	private PayApi(StubServer server) {
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		PayApi api = new PayApi(s);
		s.register("pay", api::pay);
		s.register("postComment", api::postComment);
	}

	/**
	 * {"id","userid","amount","channel","type"} → money channels: a pending order, answered
	 * with its charge (no envelope) carrying orderNo; "integral": the points are taken, the
	 * order is paid at once, answered with a top-level order_no.
	 */
	JSONObject pay(Request req) throws Exception {
		String channel = req.param("channel");
		String type = req.param("type");
		String id = req.param("id");
		int amount = HomeApi.toInt(req.param("amount"), 0);
		synchronized (store) {
			Store.User u = store.userById(req.param("userid"));
			if (u == null) {
				return StubServer.error("请先登录");
			}
			if (!channel.equals("wx") && !channel.equals("alipay") && !channel.equals("integral")) {
				return StubServer.error("不支持的支付方式");
			}
			String title;
			switch (type) {
			case "1":
			case "2":
			case "3":
				Store.Project p = store.project(id);
				if (p == null || !p.type.equals(type)) {
					return StubServer.error("项目不存在");
				}
				if (store.hasPaid(u.id, type, id)) {
					return StubServer.error("您已参与过了哦");
				}
				title = p.title;
				break;
			case "4":
				Store.Period period = store.period(id);
				String refusal = LotteryApi.refusal(period, amount / 100);
				if (refusal != null || channel.equals("integral")) {
					return StubServer.error(refusal != null ? refusal : "夺宝只支持微信和支付宝支付");
				}
				title = period.goods.name;
				break;
			default:
				return StubServer.error("未知的订单类型");
			}
			if (channel.equals("integral")) {
				if (amount < MIN_POINTS) {
					return StubServer.error("不低于" + MIN_POINTS + "积分");
				}
				if (amount > MAX_POINTS) {
					return StubServer.error("每次最多使用" + MAX_POINTS + "积分");
				}
				if (amount > u.integral) {
					return StubServer.error("积分不足");
				}
				u.integral -= amount;
				Store.Order o = store.addOrder(u.id, type, id, amount, channel);
				confirm(o);
				JSONObject reply = StubServer.ok("支付成功", null);
				reply.put("order_no", o.orderNo);
				return reply;
			}
			if (amount < 100) {
				return StubServer.error("支付金额不得少于一元");
			}
			Store.Order o = store.addOrder(u.id, type, id, amount, channel);
			return StubServer.obj("id", "ch_" + o.orderNo, "object", "charge",
					"created", System.currentTimeMillis() / 1000, "livemode", "false", "paid", "false",
					"channel", o.channel, "order_no", o.orderNo, "orderNo", o.orderNo, "amount", o.amount,
					"currency", "cny", "subject", title, "body", title, "credential", new JSONObject());
		}
	}

	/**
	 * {"id": an order number, "title": the payer's words, "type"} → confirms the order if it is
	 * not paid yet and keeps the words with it.
	 */
	JSONObject postComment(Request req) {
		synchronized (store) {
			Store.Order o = store.order(req.param("id"));
			if (o == null) {
				return StubServer.error("订单不存在");
			}
			if (!o.type.equals(req.param("type"))) {
				return StubServer.error("订单类型不符");
			}
			if (!o.paid) {
				confirm(o);
			}
			o.comment = req.param("title").trim();
		}
		return StubServer.ok("感谢您的参与", null);
	}

	/**
	 * Marks an order paid and books it by its type. Projects (1 to 3): the amount and a
	 * supporter more, money earns the payer points, a system message tells the payer and a
	 * personal-page message the dream's owner. Another order type adds its case here.
	 */
	private void confirm(Store.Order o) {
		switch (o.type) {
		case "1":
		case "2":
		case "3":
			Store.Project p = store.project(o.targetId);
			p.currentValue += o.yuan();
			p.support++;
			if (o.type.equals("1")) {
				TicketApi.issue(store, o);
			}
			if (!o.byPoints()) {
				Store.User u = store.userById(o.userid);
				u.integral += Math.min(EARNED_PER_YUAN * o.yuan(), MAX_EARNED);
			}
			store.addMessage(o.userid, "1", "支持成功", "您对“" + p.title + "”的" + o.yuan() + "元支持已到账，感谢您的参与");
			if (store.userById(p.userid) != null) {
				store.addMessage(p.userid, "2", "新的支持", store.userById(o.userid).name + "支持了您的梦想“" + p.title + "”");
			}
			break;
		case "4":
			LotteryApi.buy(store, o.userid, o.targetId, o.amount / 100);
			break;
		default:
			throw new IllegalStateException("未知的订单类型");
		}
		o.paid = true;
	}
}
