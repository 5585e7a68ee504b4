/*
 * Robolectric tests of another user's page, PersonalActivity, against LotteryFixture's store and
 * server. Each test signs a user in, seeds the store with the other user's records, opens the page
 * by its otherId extra, and reads the header and the three tab lists of its ViewPager. Tabs are
 * reached through tab(), which switches page, lets the main looper run so the fragment is built,
 * and waits for the wanted row count. Server address changes go through the dream.server system
 * property and are set back before the next step needs the server.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G1 to G3: another user's page with its three tabs, following them from it, and chatting. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest extends LotteryFixture {

	/** The user's page as the feeds and lists open it, once its profile has come. */
	private static PersonalActivity page(String otherId) {
		return open(PersonalActivity.class, new Intent().putExtra("otherId", otherId));
	}

	/** The list of tab page (0 他参与的, 1 他发布的, 2 他抢拍的), once it has count rows. */
	private static View tab(PersonalActivity a, int page, int count) {
		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(page);
		// Idling the main looper carries out the page switch, so the fragment's view exists before
		// list() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		View list = list(a, page);
		// Waits for an exact row count, not a minimum.
		TestServer.waitUntil(() -> items(inner(list)).getCount() == count);
		return list;
	}

	private static View list(PersonalActivity a, int page) {
		// Fragments are taken by index, which assumes the manager lists them in page order; a tab
		// never visited may have no fragment or view yet.
		return a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lv_refresh);
	}

	/** Taps 加关注 and answers 是. */
	private static void follow(PersonalActivity a) {
		// The follow row's dialog title is checked before 是 is pressed.
		a.findViewById(R.id.llyt_attention).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否关注他？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 小红, with that many dreams, a paid support and two lottery shares. */
	private Store.User hong(String phone, int dreams) {
		// Each dream is a project of type 2 owned by 小红, titled 梦想1 onward.
		Store.User hong = store.addUser(phone, "secret1", "小红");
		for (int i = 1; i <= dreams; i++) {
			Store.Project p = new Store.Project();
			p.type = "2";
			p.title = "梦想" + i;
			p.userid = hong.id;
			store.addProject(p);
		}
		// The paid order of type 2 on project 201 is what puts that project in her 他参与的 tab.
		store.addOrder(hong.id, "2", "201", 1000, "wx").paid = true;
		// Two shares of period 501 make the single row of her 他抢拍的 tab, which reads 我参与了2次.
		LotteryApi.buy(store, hong.id, "501", 2);
		return hong;
	}

	@Test
	public void pageShowsTheUserAndTheirTabsFollowsThemAndOpensTheChat() throws Exception {
		store.addUser("13800000080", "secret1", "小李");
		Store.User ming = login("13800000081", "小明");
		// Storing 小明's name and picture in the User preferences supplies the userName and userImg
		// that the chat intent is checked for below.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("name", "小明")
				.putString("userImg", ming.userimg).commit();
		// Eleven dreams make 他发布的 show ten rows, then eleven after one pull up; the next pull up
		// finds nothing more and shows 已显示全部.
		Store.User hong = hong("13800000082", 11);
		hong.introduction = "爱旅行";

		// G1: the profile, then each tab's list; 他发布的 pages by ten
		PersonalActivity a = page(hong.id);
		assertEquals("小红 爱旅行 未关注", texts(a, R.id.tv_name, R.id.tv_introduction, R.id.tv_attention));
		ListView partake = inner(tab(a, 0, 1));
		assertEquals(store.project("201").title, ((Dream) items(partake).getItem(0)).getTitle());
		View published = tab(a, 1, 10);
		pullUp(published);
		TestServer.waitUntil(() -> items(inner(published)).getCount() == 11);
		pullUp(published);
		TestServer.waitUntil(() -> "已显示全部".equals(ShadowToast.getTextOfLatestToast()));
		ListView grabbed = inner(tab(a, 2, 1));
		assertEquals("我参与了2次", texts(row(grabbed, 0), R.id.tv_my_join_count));

		// G2: following after the dialog; she gets a personal-page message
		follow(a);
		TestServer.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", texts(a, R.id.tv_attention));
		// The store records exactly one followed id for 小明, which is hers.
		assertEquals(hong.id, String.join(" ", store.following(ming.id)));
		assertEquals("小明关注了您", store.messages(hong.id, "2").get(0).content);
		// A newly opened page also reads 已关注, so the follow outlasts the page it was made on.
		assertEquals("已关注", texts(page(hong.id), R.id.tv_attention));

		// G3: the direct message opens the chat with her, where a typed message shows
		Intent chat = next(a, R.id.llyt_direct_message);
		// The chat extras carry her id, name and picture as the partner, and 小明's name and picture
		// as the sender.
		assertEquals(hong.id + " 小红 " + hong.userimg + " 小明 " + ming.userimg, chat.getStringExtra("userId") + " "
				+ chat.getStringExtra("chatName") + " " + chat.getStringExtra("chatImg") + " "
				+ chat.getStringExtra("userName") + " " + chat.getStringExtra("userImg"));
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		((EditText) c.findViewById(R.id.edt_content)).setText("你好，小红");
		// The sent message appears as the first chat row, with no server wait, under her name in
		// the title.
		c.findViewById(R.id.tv_send).performClick();
		ListView messages = (ListView) c.findViewById(R.id.lv_chat);
		assertEquals("小红 你好，小红", texts(c, R.id.tv_title) + " " + texts(row(messages, 0), R.id.tv_content));
	}

	@Test
	public void ownPageOffersNoChatAndFollowingNeedsASignedInUser() throws Exception {
		Store.User ming = login("13800000083", "小明");
		PersonalActivity own = page(ming.id);
		// On your own page the label reads 已关注, and the direct message row starts nothing.
		assertEquals("已关注", texts(own, R.id.tv_attention));
		assertNull(next(own, R.id.llyt_direct_message));

		Store.User hong = store.addUser("13800000084", "secret1", "小红");
		// Clearing the User preferences signs the user out, so the follow fails, the label stays
		// 未关注 and no message is stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().clear().commit();
		PersonalActivity a = page(hong.id);
		follow(a);
		// showedToast checks every toast shown, so a later toast cannot hide the failure one.
		TestServer.waitUntil(() -> ShadowToast.showedToast("关注失败了"));
		assertEquals("未关注", texts(a, R.id.tv_attention));
		assertEquals(0, store.messages(hong.id, "2").size());
	}

	@Test
	public void tabsComeBackAfterARecreateAndEndFailedLoadsAndPulls() throws Exception {
		login("13800000085", "小明");
		Store.User hong = hong("13800000086", 10);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("otherId", hong.id)).setup();
		// The page counts as ready once its loading view is gone.
		TestServer.waitUntil(() -> c.get().findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		// Visiting tabs 2 and 0 first makes those fragments exist when the recreate happens.
		tab(c.get(), 2, 1);
		tab(c.get(), 0, 1);

		// the page rebuilt after a recreate still shows her tabs
		c.recreate();
		TestServer.waitUntil(() -> c.get().findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		PersonalActivity a = c.get();
		tab(a, 0, 1);

		// 他发布的 first shown without a network: its list comes up, and a pull loads it
		System.setProperty("dream.server", TestServer.offline());
		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(1);
		// This is tab 1's own loading view, taken from the rebuilt activity's fragment.
		View loading = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.llyt_loading);
		// Offline, the first load of 他发布的 must end with the network toast and a hidden loading
		// view, while the list itself stays visible.
		TestServer.waitUntil(() -> "网络连接失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()) && loading.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list(a, 1).getVisibility());
		System.setProperty("dream.server", server.baseUrl());
		// Once reconnected, the pull loads the ten dreams, and tab 2's refresh icon reloads its
		// one row.
		GuestCircleTest.pull(list(a, 1), false);
		TestServer.waitUntil(() -> items(inner(list(a, 1))).getCount() == 10);
		a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.iv_refresh).performClick();
		TestServer.waitUntil(() -> items(inner(list(a, 2))).getCount() == 1);

		// an error reply ends a pull on each tab
		System.setProperty("dream.server", TestServer.erring());
		for (int page = 0; page < 3; page++) {
			// The reset keeps the previous tab's 出错了 from satisfying this tab's wait; each pull
			// must then stop refreshing.
			ShadowToast.reset();
			GuestCircleTest.pull(list(a, page), false);
			TestServer.waitUntil(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(GuestCircleTest.refreshing(list(a, page)));
		}

		// the reply of a pull comes after the page is gone
		GuestCircleTest.pull(list(a, 2), false);
		// The pull's reply is still pending when the activity is destroyed. The two-second wait
		// lets it arrive on a page that is gone, and the test passes if that throws nothing.
		c.pause().stop().destroy();
		long end = System.currentTimeMillis() + 2000;
		TestServer.waitUntil(() -> System.currentTimeMillis() > end);
	}
}
