// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import org.json.JSONObject;

/**
 * App and account endpoints (endpoints.md §2): version, userCheck, userRegistration,
 * userLogin and updatePassword (the password-reset step, a name of our own).
 */
public class AccountApi {

	private final Store store;

	private AccountApi(StubServer server) {
		this.store = server.store();
	}

	/** Registers this section's endpoints. */
	static void register(StubServer s) {
		AccountApi api = new AccountApi(s);
		s.register("version", api::version);
		s.register("userCheck", api::userCheck);
		s.register("userRegistration", api::userRegistration);
		s.register("userLogin", api::userLogin);
		s.register("updatePassword", api::updatePassword);
	}

	/** {"version":"12"} → result "1" iff the newest release is newer; the release always included. */
	JSONObject version(Request req) {
		Store.Version v = store.version();
		int sent = toInt(req.param("version"));
		boolean newer = v.versionCode > sent;
		JSONObject version = StubServer.obj("versionCode", v.versionCode, "url", v.url,
				"content", v.content, "name", v.name);
		return StubServer.ok(newer ? "发现新版本" : "已是最新版本",
				StubServer.obj("result", newer ? "1" : "0", "version", version));
	}

	/** {"phone"} → result "0" when the number is free, "1" when taken. */
	JSONObject userCheck(Request req) {
		String phone = req.param("phone").trim();
		if (phone.isEmpty()) {
			return StubServer.ok("请输入手机号", StubServer.obj("result", "2"));
		}
		if (store.userByPhone(phone) != null) {
			return StubServer.ok("该手机号已注册", StubServer.obj("result", "1"));
		}
		return StubServer.ok("该手机号可以注册", StubServer.obj("result", "0"));
	}

	/** {"phone","password","name"} → creates the user; result "1" with user.{userid,userimg}. */
	JSONObject userRegistration(Request req) {
		String phone = req.param("phone").trim();
		String password = req.param("password");
		String name = req.param("name").trim();
		if (phone.isEmpty()) {
			return fail("手机号不能为空");
		}
		if (password.isEmpty()) {
			return fail("密码不能为空");
		}
		Store.User u;
		synchronized (store) {
			if (store.userByPhone(phone) != null) {
				return fail("该手机号已注册");
			}
			u = store.addUser(phone, password, name);
			if (u.name.isEmpty()) {
				u.name = "梦友" + u.id;
			}
		}
		return StubServer.ok("注册成功", StubServer.obj("result", "1",
				"user", StubServer.obj("userid", u.id, "userimg", u.userimg)));
	}

	/** {"phone","password"} → result "1" with the user's profile, else "手机号或密码错误". */
	JSONObject userLogin(Request req) throws Exception {
		String phone = req.param("phone").trim();
		String password = req.param("password");
		if (phone.isEmpty() || password.isEmpty()) {
			return fail("请输入手机号和密码");
		}
		synchronized (store) {
			Store.User u = store.userByPhone(phone);
			if (u == null || !u.checkPassword(password)) {
				return fail("手机号或密码错误");
			}
			return StubServer.ok("登录成功", StubServer.obj("result", "1", "user", u.toJson()));
		}
	}

	/** {"phone","password"} → sets a registered user's new password. */
	JSONObject updatePassword(Request req) {
		String phone = req.param("phone").trim();
		String password = req.param("password");
		if (store.userByPhone(phone) == null) {
			return fail("该手机号未注册");
		}
		if (password.isEmpty()) {
			return fail("密码不能为空");
		}
		if (!store.updatePassword(phone, password)) {
			return fail("该手机号未注册");
		}
		return StubServer.ok("密码修改成功", StubServer.obj("result", "1"));
	}

	private static JSONObject fail(String msg) {
		return StubServer.ok(msg, StubServer.obj("result", "0"));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
