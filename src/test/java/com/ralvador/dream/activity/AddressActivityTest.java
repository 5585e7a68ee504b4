/*
 * Tests the delivery address screen against a stub server started once for the class, signing a
 * user in through the pay test's helper. open builds the screen and waits until its address reply
 * has been logged. type fills fields directly, and save taps save and reads the toast. shown
 * checks that the display set, not the edit set, is visible and joins its texts. Region choice
 * goes through the real picker screen, whose result is fed back to the address screen. One test
 * swaps dream.server for a recording server to see which endpoint each save calls.
 */
package com.ralvador.dream.activity;

import static com.ralvador.dream.activity.DetailActivityTest.text;
import static com.ralvador.dream.activity.PayActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** I3 and I4: viewing and editing my delivery address, with the region picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	/**
	 * Shared by every test in the class, so users and addresses stored by one test stay there for
	 * the rest.
	 */
	private static StubServer server;

	/**
	 * The display-mode views in the order shown joins them; five empty texts give "|||||".
	 */
	private static final int[] SHOWN = { R.id.tv_true_name, R.id.tv_telephone, R.id.tv_phone, R.id.tv_sxq_null, R.id.tv_address };

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The address screen, as the personal centre opens it, once the saved address has come. */
	static Activity open() {
		// The count is taken before the screen is built because a test may open the screen more
		// than once, and earlier entries under the tag would otherwise satisfy the wait at once.
		int logged = ShadowLog.getLogsForTag("str").size();
		Activity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// Waits for a new entry under the log tag "str", which this test takes as the sign that
		// the reply has arrived.
		TestServer.waitUntil(() -> ShadowLog.getLogsForTag("str").size() > logged);
		return address;
	}

	/** The display set's texts, after checking that it is the set shown. */
	static String shown(Activity address) {
		StringBuilder sb = new StringBuilder();
		for (int id : SHOWN) {
			assertEquals(View.VISIBLE, address.findViewById(id).getVisibility());
			sb.append(text(address, id)).append('|');
		}
		// The name edit field being gone confirms that the screen is not in edit mode.
		assertEquals(View.GONE, address.findViewById(R.id.edt_true_name).getVisibility());
		return sb.toString();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity address, int id, String text) {
		((TextView) address.findViewById(id)).setText(text);
	}

	static String save(Activity address) {
		address.findViewById(R.id.tv_save).performClick();
		// Validation toasts appear at once on click; after a request the caller has to wait for
		// the toast itself.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The address of a server that answers every request {"state":"success","data":{"result":"1"}}
	 * and adds each one's path, a newline and its body to the list.
	 */
	static String recording(List<String> requests) {
		// Bodies are decoded as ISO-8859-1 so every byte maps to a character without decoding
		// errors. The handler runs on server threads, so the list passed in must be safe for
		// concurrent use.
		return TestServer.answering("{\"state\":\"success\",\"msg\":\"\",\"data\":{\"result\":\"1\"}}",
				ex -> requests.add(ex.getRequestURI().getPath() + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
	}

	static void pick(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.lv_region);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the adapter item to the name; each pick moves the picker one level down,
			// from province to city to district.
			if (list.getAdapter().getItem(i).equals(name)) {
				// No row view is passed; position and id are both the item index.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no region " + name);
	}

	@Test
	public void withoutAnAddressTheScreenIsBlankAndSignedOutItAsksToSignIn() {
		open();
		// Signed out, opening the screen only toasts a request to sign in first.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login(server.store(), 0);
		Activity address = open();
		assertEquals("收货地址", text(address, R.id.tv_title));
		assertEquals(View.VISIBLE, address.findViewById(R.id.edt_true_name).getVisibility());
		assertEquals("", text(address, R.id.edt_true_name));
		// With no saved address the edit set shows empty; llyt_right switches to the display set,
		// all five blank.
		address.findViewById(R.id.llyt_right).performClick();
		assertEquals("|||||", shown(address));
	}

	@Test
	public void theAddressIsCheckedSavedWithItsRegionAndShownBack() {
		Store.User u = login(server.store(), 0);
		Activity address = open();
		// Save checks fields in this order: name, mobile number, address, then region. It toasts
		// at the first missing one, and nothing reaches the store.
		assertEquals("真实姓名不能为空", save(address));
		type(address, R.id.edt_true_name, "张小梦");
		assertEquals("手机号码不能为空", save(address));
		type(address, R.id.edt_telephone, "13912345678");
		assertEquals("地址不能为空", save(address));
		type(address, R.id.edt_address, "人民大街1号");
		assertEquals("请选择省市", save(address));
		assertNull(server.store().address(u.id));

		address.findViewById(R.id.tv_sxq).performClick();
		// The picker is started for a result; building it from that intent and passing its result
		// code and intent to receiveResult mimics returning to the address screen.
		IntentForResult sxq = shadowOf(address).getNextStartedActivityForResult();
		assertEquals(SXQActivity.class.getName(), sxq.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(SXQActivity.class, sxq.intent).setup().get();
		pick(picker, "吉林省");
		pick(picker, "长春市");
		pick(picker, "朝阳区");
		shadowOf(address).receiveResult(sxq.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The three picked levels come back joined by single spaces.
		assertEquals("吉林省 长春市 朝阳区", text(address, R.id.tv_sxq));

		address.findViewById(R.id.tv_save).performClick();
		TestServer.waitUntil(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The third display field, tv_phone, shows a single space right after saving. The number
		// typed into edt_telephone is stored as phone, and the stored telephone stays empty, which
		// gives the two spaces below.
		String saved = "张小梦|13912345678| |吉林省 长春市 朝阳区|人民大街1号|";
		assertEquals(saved, shown(address));
		Store.Address a = server.store().address(u.id);
		assertEquals("张小梦 13912345678  吉林省 长春市 朝阳区 人民大街1号",
				a.name + " " + a.phone + " " + a.telephone + " " + a.area + " " + a.detailedAddress);

		Activity again = open();
		// Reopened from the store, that same empty field shows as "" rather than " ".
		assertEquals(saved.replace("| |", "||"), shown(again));
		// llyt_right switches to edit mode, which is filled from the saved address.
		again.findViewById(R.id.llyt_right).performClick();
		assertEquals("张小梦", text(again, R.id.edt_true_name));
		assertEquals("吉林省 长春市 朝阳区", text(again, R.id.tv_sxq));
	}

	@Test
	public void aNewAddressIsSentAndASavedOneUpdated() {
		login(server.store(), 0);
		Activity address = open();
		type(address, R.id.edt_true_name, "张小梦");
		type(address, R.id.edt_telephone, "13912345678");
		type(address, R.id.edt_address, "人民大街1号");
		// Writing the region text directly skips the picker.
		type(address, R.id.tv_sxq, "吉林省 长春市 朝阳区");
		// A thread-safe list, because the recording server adds requests from its own threads.
		List<String> requests = new CopyOnWriteArrayList<String>();
		System.setProperty("dream.server", recording(requests));
		address.findViewById(R.id.tv_save).performClick();
		TestServer.waitUntil(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast()));
		address.findViewById(R.id.llyt_right).performClick();
		address.findViewById(R.id.tv_save).performClick();
		// A second toast marks the reply to the second save.
		TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		// The class server is restored before the asserts, so a failure does not leave later tests
		// pointed at the recorder.
		System.setProperty("dream.server", server.baseUrl());
		assertEquals("/sendAddress", requests.get(0).split("\n")[0]);
		// With no address yet, the first save creates one; once it has succeeded, the second save
		// updates it.
		assertEquals("/updateSendAddress", requests.get(1).split("\n")[0]);
	}
}
