package com.ralvador.dream.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Shared setup of the lottery tests: a signed-in user, sold-out periods, list gestures. */
final class LotteryFixture {

	private LotteryFixture() {
	}

	/** Registers a user and signs the app in as them. */
	static Store.User login(StubServer server, String phone, String name) {
		Store.User u = server.store().addUser(phone, "secret1", name);
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("userId", u.id).commit();
		return u;
	}

	/** The user buys every share left in the period, which closes it and draws the winner. */
	static Store.Period buyOut(StubServer server, Store.User u, String periodId) {
		Store.Period p = server.store().period(periodId);
		LotteryApi.buy(server.store(), u.id, periodId, p.goods.price - p.sold);
		return p;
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
	static void pullUp(PullToRefreshBase<?> view) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
	}
}
