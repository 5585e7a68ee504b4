package com.ralvador.dream.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Base of the lottery tests: a stand-in server per test, signed-in buyers, screens and lists. */
abstract class LotteryFixture {

	StubServer server;
	Store store;

	@Before
	public void startServer() {
		server = TestServer.start();
		store = server.store();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers a user and signs the app in as them. */
	Store.User login(String phone, String name) {
		Store.User u = store.addUser(phone, "secret1", name);
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("userId", u.id).commit();
		return u;
	}

	/** The user buys every share left in the period, which closes it and draws the winner. */
	Store.Period buyOut(Store.User u, String periodId) {
		Store.Period p = store.period(periodId);
		LotteryApi.buy(store, u.id, periodId, p.goods.price - p.sold);
		return p;
	}

	/** Opens the screen and waits until its first reply is shown. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.waitUntil(() -> a.findViewById(R.id.llyt_loading).getVisibility() == View.GONE);
		return a;
	}

	/** The texts of the views, joined by spaces. */
	static String texts(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	/** Taps the view and returns the screen it starts. */
	static Intent next(Activity a, View tapped) {
		tapped.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent next(Activity a, int tapped) {
		return next(a, a.findViewById(tapped));
	}

	/** The list inside a pull-to-refresh view. */
	@SuppressWarnings("unchecked")
	static <T extends View> T inner(View ptr) {
		return ((PullToRefreshBase<T>) ptr).getRefreshableView();
	}

	/** The list's own adapter, without the pull-to-refresh header and footer rows. */
	static ListAdapter items(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row view the list shows for the item at position (as the list would build it). */
	static View row(AdapterView<?> list, int position) {
		return items(list).getView(position, null, list);
	}

	/** Pulls the list up (load more), as the user's gesture would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(View ptr) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh((PullToRefreshBase) ptr);
	}
}
