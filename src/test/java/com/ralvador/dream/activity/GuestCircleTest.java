/*
 * Tests the guest circle section of the main screen under Robolectric: the nearby and following
 * feeds, post details with paged comments, replies and publishing. A @Before step fixes the device
 * at latitude 43.88, longitude 125.35 and adds the author whose posts most tests seed through
 * post. tab builds MainActivity once per test and keeps its controller in mainScreen so a test can
 * recreate or destroy it. It finds the DGCFragment whose child fragments tagged 0 and 1 hold the
 * two feeds. Detail, reply and release screens are built from intents that rows and buttons start;
 * failures come from switching dream.server to offline or erring addresses.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.fragment.DGCFragment;
import com.ralvador.dream.fragment.DGCNearbyFragment;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F1 to F8: the guest circle section of the main screen, its posts, comments, replies and publishing. */
@RunWith(RobolectricTestRunner.class)
public class GuestCircleTest extends LotteryFixture {

	/**
	 * Kept so a test can recreate or destroy the screen tab built.
	 */
	private ActivityController<MainActivity> mainScreen = null;
	/**
	 * Null until the first tab call; tab builds the screen only then.
	 */
	private MainActivity main = null;
	/**
	 * Looked up again after a recreate, since the recreated screen holds a new fragment.
	 */
	private DGCFragment circle = null;
	private Store.User hong = null;

	@Before
	public void placeAndAuthor() {
		Context app = RuntimeEnvironment.getApplication();
		// Permission first; the shadow then reports this point as the GPS last known place, from
		// which feed distances are measured.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.88);
		here.setLongitude(125.35);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Added for every test, so each has an author besides the user who logs in.
		hong = store.addUser("13800000091", "secret1", "小红");
	}

	/** A post of the user at lat, lng with pictures pictures. */
	private Store.CirclePost post(Store.User u, String content, double lat, int pictures) {
		Store.CirclePost p = new Store.CirclePost();
		p.userid = u.id;
		p.content = content;
		p.lat = lat;
		// Posts share the device's longitude, so distance depends on latitude alone: 0.01° is
		// about 1.1 km, 1° about 111 km.
		p.lng = 125.35;
		for (int i = 0; i < pictures; i++) {
			// Each picture points at an image the fixture server serves.
			p.imgList.add(server.url("img/dream.png"));
		}
		return store.addCirclePost(p);
	}

	/** Taps the bar's circle item, then the tab (0 附近, 1 关注); its list once it has count rows. */
	private ListView tab(int tab, int count) {
		// The screen is built once; later calls only switch tabs on it.
		if (main == null) {
			mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
			main = mainScreen.get();
			main.findViewById(R.id.tv_circle).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			circle = circle(main);
		}
		// Tab 0 taps tv_my_nearby, any other value tv_my_attention; idling lets the switch commit
		// before the child fragment is looked up.
		circle.getView().findViewById(tab == 0 ? R.id.tv_my_nearby : R.id.tv_my_attention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = inner(ptr(tab));
		// Waits because the rows come from a server reply.
		TestServer.waitUntil(() -> items(list).getCount() == count);
		return list;
	}

	private static DGCFragment circle(MainActivity main) {
		DGCFragment circle = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Keeps the last DGCFragment seen; null if there is none.
			circle = f instanceof DGCFragment ? (DGCFragment) f : circle;
		}
		return circle;
	}

	private View ptr(int tab) {
		// The feed fragment is found by tag 0 or 1, the same numbers tab takes.
		return circle.getChildFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(R.id.lv_refresh);
	}

	/** Pulls the list down (reload) or up (more) as the gesture does: it shows it refreshes, then its listener runs. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View ptr, boolean up) throws Exception {
		((PullToRefreshBase<?>) ptr).setRefreshing(false);
		// The view was just put into its refreshing state without scrolling (the argument is
		// whether to scroll), so refreshing can later see the reply end it.
		if (up) {
			pullUp(ptr);
		} else {
			// The pull-down listener is read from the library's private field and called directly,
			// in place of a drag gesture.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullDownToRefresh((PullToRefreshBase) ptr);
		}
	}

	static boolean refreshing(View ptr) {
		// The tests expect false once a failed reply has been handled.
		return ((PullToRefreshBase<?>) ptr).isRefreshing();
	}

	private static boolean loading() {
		// Only the most recent dialog is checked, which is the loading dialog the last request
		// opened.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	/** The post's detail as its feed row opens it, once its comments are shown. */
	private ActivityController<DGDetailActivity> detail(ListView feed, int position) {
		// The row's llyt_item tap starts the detail screen; its intent is replayed into a new
		// controller.
		Intent intent = next(main, row(feed, position).findViewById(R.id.llyt_item));
		ActivityController<DGDetailActivity> c = Robolectric.buildActivity(DGDetailActivity.class, intent).setup();
		// Waits until the content layout is visible, once the post and its first comments have
		// loaded.
		TestServer.waitUntil(() -> c.get().findViewById(R.id.llyt_content).getVisibility() == View.VISIBLE);
		return c;
	}

	private static ListView comments(Activity a) {
		return inner(a.findViewById(R.id.lv_refresh));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Waits for this text to be the latest toast; tests reset toasts first when the same text
		// is expected twice in a row.
		TestServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nearbyFeedPagesShowsPicturesAndFollowsTheAuthor() throws Exception {
		Store.User ming = login("13800000092", "小明");
		// Nine far posts 1° north, one 0.01° north (about 1.1 km) with three pictures, and the
		// viewer's own at the device's place (0m): eleven posts, ten on the first page.
		for (int i = 1; i <= 9; i++) {
			post(hong, "远方" + i, 44.88, 1);
		}
		post(hong, "骑行到净月潭", 43.89, 3);
		post(ming, "我的第一条", 43.88, 0);

		// F1: nearest first, with the author, counts and follow button; pulled up for the 11th
		ListView feed = tab(0, 10);
		// The viewer's own post shows no follow button.
		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.llyt_attention).getVisibility());
		assertEquals("小明 我的第一条 0m", texts(row(feed, 0), R.id.tv_user_name, R.id.tv_content, R.id.tv_distance));
		assertEquals("小红 骑行到净月潭 1.1km 0 0 加关注", texts(row(feed, 1), R.id.tv_user_name, R.id.tv_content,
				R.id.tv_distance, R.id.tv_browse_count, R.id.tv_comment_count, R.id.tv_attention));
		// The nine far posts share one distance and come newest first.
		assertEquals("远方9 远方8", texts(row(feed, 2), R.id.tv_content) + " " + texts(row(feed, 3), R.id.tv_content));
		pullUp(ptr(0));
		TestServer.waitUntil(() -> items(feed).getCount() == 11);
		assertEquals("远方1", texts(row(feed, 10), R.id.tv_content));

		// F3: the second of three pictures, full screen
		Intent pictures = next(main, row(feed, 1).findViewById(R.id.iv_pic2nd));
		// Tapping the second thumbnail passes all three pictures; the picture screen opens on
		// index 1, shown as 2/3.
		assertEquals(3, pictures.getStringArrayListExtra("imgs").size());
		PictureActivity p = Robolectric.buildActivity(PictureActivity.class, pictures).setup().get();
		assertEquals(1, ((ViewPager) p.findViewById(R.id.vp_picture)).getCurrentItem());
		assertEquals("2/3", texts(p, R.id.tv_index));

		// F4: following her after the dialog marks all her rows
		row(feed, 1).findViewById(R.id.llyt_attention).performClick();
		// Following asks first; only the positive button follows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否关注他？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("关注成功");
		// Rows 1 and 5 are both the author's, so one follow marks both.
		assertEquals("已关注 已关注", texts(row(feed, 1), R.id.tv_attention) + " " + texts(row(feed, 5), R.id.tv_attention));
		assertEquals(Arrays.asList(hong.id), store.following(ming.id));
	}

	@Test
	public void followingTabShowsOnlyTheFollowedPostersAndOpensAuthorAndPost() {
		// Followed before any post exists; the following tab then holds only the author's posts.
		store.follow(login("13800000093", "小明").id, hong.id);
		post(hong, "今天的晚霞", 43.88, 2);
		// A third user's far post shows on nearby but not on following.
		post(store.addUser("13800000098", "secret1", "小刚"), "路过长春", 44.88, 0);
		ListView nearby = tab(0, 2);
		assertEquals("已关注 加关注", texts(row(nearby, 0), R.id.tv_attention) + " " + texts(row(nearby, 1), R.id.tv_attention));
		ListView feed = tab(1, 1);
		assertEquals(View.VISIBLE, circle.getView().findViewById(R.id.v_attention_line).getVisibility());
		assertEquals(View.INVISIBLE, circle.getView().findViewById(R.id.v_nearby_line).getVisibility());
		View row = row(feed, 0);
		assertEquals("小红 今天的晚霞 已关注", texts(row, R.id.tv_user_name, R.id.tv_content, R.id.tv_attention));
		// The icon behind the label switches to the already-followed drawable as well.
		assertEquals(R.drawable.ic_already_attention, shadowOf(row.findViewById(R.id.iv_attention).getBackground()).getCreatedFromResId());
		assertEquals(hong.id, next(main, row.findViewById(R.id.iv_user_img)).getStringExtra("otherId"));
		// The post intent carries the content and both pictures.
		Intent post = next(main, row.findViewById(R.id.llyt_item));
		assertEquals("今天的晚霞 2", post.getStringExtra("content") + " " + post.getStringArrayListExtra("imgs").size());
	}

	@Test
	public void postShowsItsCommentsPagedTakesACommentAndAReply() throws Exception {
		Store.User ming = login("13800000094", "小明");
		Store.User li = store.addUser("13800000095", "secret1", "小李");
		// Nine comments on the busy post; the quiet one is added later, so at equal distance it is
		// row 0.
		Store.CirclePost busy = post(hong, "去拉萨", 43.88, 2);
		for (int i = 1; i <= 9; i++) {
			store.addCircleComment(busy.id, li.id, hong.id, "1", "第" + i + "条");
		}
		Store.CirclePost quiet = post(hong, "新书到了", 43.88, 1);
		ListView feed = tab(0, 2);

		// F5: the post, then no comments yet
		DGDetailActivity a = detail(feed, 0).get();
		// Row 0 of the comment list is the post itself; comments start at row 1.
		assertEquals("小红 新书到了 0m", texts(row(comments(a), 0), R.id.tv_user_name, R.id.tv_content, R.id.tv_distance));
		assertEquals("暂时还没有评论，快去抢个沙发吧~", texts(row(comments(a), 1), R.id.tv_msg));
		// Opening the detail counts one view.
		assertEquals(1, store.circlePost(quiet.id).browseCount);

		// F6: a comment replaces the placeholder; the author hears of it
		type(a, R.id.edt_content, "恭喜");
		// A stored comment also sends a type 3 message to the post's author.
		a.findViewById(R.id.llyt_comment).performClick();
		toast("评论成功");
		assertEquals(2, items(comments(a)).getCount());
		assertEquals("小明 恭喜", texts(row(comments(a), 1), R.id.tv_user_name, R.id.tv_user_content));
		assertEquals("小明评论了您的动态：恭喜", store.messages(hong.id, "3").get(0).content);

		// F5: eight comments a page, newest first, then 已显示全部
		ActivityController<DGDetailActivity> c = detail(feed, 1);
		ListView list = comments(c.get());
		// Nine rows: the post and a first page of eight comments, the newest (第9条) at row 1.
		assertEquals(9, items(list).getCount());
		assertEquals("小李 第9条", texts(row(list, 1), R.id.tv_user_name, R.id.tv_user_content));
		pullUp(c.get().findViewById(R.id.lv_refresh));
		// The second page holds the one comment left, making ten; another pull finds nothing and
		// toasts.
		TestServer.waitUntil(() -> items(list).getCount() == 10);
		pullUp(c.get().findViewById(R.id.lv_refresh));
		toast("已显示全部");

		// F7: replying to 小李's comment; back on the post the reply shows
		Intent intent = next(c.get(), row(list, 1).findViewById(R.id.llyt_item));
		// Tapping a comment opens the reply screen, whose hint names that comment's author.
		ReplyCommentActivity r = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
		assertEquals("@小李:", ((EditText) r.findViewById(R.id.edt_content)).getHint().toString());
		type(r, R.id.edt_content, "同去");
		// The first send meets an error reply and must close its loading dialog before the second
		// one succeeds.
		System.setProperty("dream.server", TestServer.erring());
		r.findViewById(R.id.llyt_right).performClick();
		toast("出错了");
		assertFalse(loading());
		System.setProperty("dream.server", server.baseUrl());
		r.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(r::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Stored as the tenth comment, type 2, pointing at the replied-to user, who gets the
		// message.
		Store.CircleComment reply = store.circleComments(busy.id).get(9);
		assertEquals(ming.id + " " + li.id + " 2", reply.userid + " " + reply.replyUser + " " + reply.type);
		assertEquals("小明回复了您：同去", store.messages(li.id, "3").get(0).content);
		// Stopping and restarting makes the detail reload, and the reply shows first with its 回复@
		// prefix.
		c.stop().restart();
		TestServer.waitUntil(() -> "小明".equals(texts(row(list, 1), R.id.tv_user_name)));
		assertEquals("回复@小李: 同去", texts(row(list, 1), R.id.tv_user_content));
		// the reload shows all ten: the next page starts after them
		ShadowToast.reset();
		pullUp(c.get().findViewById(R.id.lv_refresh));
		toast("已显示全部");
		// Eleven rows: the post and all ten comments.
		assertEquals(11, items(list).getCount());
	}

	@Test
	public void postScreenComesBackFromFailedReplies() throws Exception {
		login("13800000090", "小明");
		// One post with nine comments, so the detail opens with the post and eight of them.
		Store.CirclePost busy = post(hong, "去拉萨", 43.88, 1);
		for (int i = 1; i <= 9; i++) {
			store.addCircleComment(busy.id, hong.id, hong.id, "1", "第" + i + "条");
		}
		ActivityController<DGDetailActivity> c = detail(tab(0, 1), 0);
		View ptr = c.get().findViewById(R.id.lv_refresh);
		ListView list = comments(c.get());

		// a pull-up lost on the network ends, and the next one asks for the same page
		System.setProperty("dream.server", TestServer.offline());
		// The lost pull-up must end the refresh so that the next pull can run.
		pull(ptr, true);
		toast("网络连接失败，请检测网络！");
		assertFalse(refreshing(ptr));
		System.setProperty("dream.server", server.baseUrl());
		pull(ptr, true);
		// The same page comes back with the ninth comment: ten rows.
		TestServer.waitUntil(() -> items(list).getCount() == 10);

		// an error reply to the reload on return, then to a pull-up, ends the wait
		System.setProperty("dream.server", TestServer.erring());
		// The restart reloads the detail, now against an erring server.
		c.stop().restart();
		toast("出错了");
		assertFalse(loading());
		// Reset so the next 出错了 toast counts as a new one.
		ShadowToast.reset();
		pull(ptr, true);
		toast("出错了");
		assertFalse(refreshing(ptr));

		// so does a comment lost on the network or answered with an error
		System.setProperty("dream.server", TestServer.offline());
		type(c.get(), R.id.edt_content, "恭喜");
		ShadowToast.reset();
		c.get().findViewById(R.id.llyt_comment).performClick();
		toast("网络连接失败，请检测网络！");
		assertFalse(loading());
		System.setProperty("dream.server", TestServer.erring());
		c.get().findViewById(R.id.llyt_comment).performClick();
		toast("出错了");
		assertFalse(loading());
	}

	@Test
	public void feedTabsEndAFailedPullKeepTheirTabsOnARecreateAndOutliveTheScreen() throws Exception {
		store.follow(login("13800000099", "小明").id, hong.id);
		post(hong, "今天的晚霞", 43.88, 1);
		// Both feeds load once so both fragments exist before the failed pulls.
		tab(0, 1);
		tab(1, 1);
		System.setProperty("dream.server", TestServer.erring());
		for (int t = 0; t < 2; t++) {
			ShadowToast.reset();
			// A failed reload must end the refreshing state on each tab.
			pull(ptr(t), false);
			toast("出错了");
			assertFalse(refreshing(ptr(t)));
		}
		System.setProperty("dream.server", server.baseUrl());

		// the recreated circle takes up its restored tabs rather than adding a second nearby one
		mainScreen.recreate();
		// After recreate the activity, its fragment and the children are new objects, so main and
		// circle are looked up again.
		main = mainScreen.get();
		circle = circle(main);
		int nearby = 0;
		for (Fragment f : circle.getChildFragmentManager().getFragments()) {
			nearby += f instanceof DGCNearbyFragment ? 1 : 0;
		}
		// A single nearby fragment: the restored one is reused and no second is added.
		assertEquals(1, nearby);
		tab(0, 1);

		// the replies of pulls come after the screen is gone
		System.setProperty("dream.server", TestServer.erring());
		tab(1, 1);
		pull(ptr(1), false);
		pull(ptr(0), false);
		// Both pulls' error replies are still out when the screen is destroyed; the two seconds
		// waited after give them time to arrive.
		mainScreen.pause().stop().destroy();
		long end = System.currentTimeMillis() + 2000;
		TestServer.waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void publishingChecksContentAndPictureThenThePostLeadsTheFeed() throws Exception {
		Store.User ming = login("13800000096", "小明");
		post(hong, "早上好", 43.88, 1);
		tab(0, 1);
		circle.getView().findViewById(R.id.iv_release).performClick();
		// The release button starts for a result; its intent builds the release screen and is
		// answered later.
		Intent release = shadowOf(main).getNextStartedActivityForResult().intent;
		ReleaseDGActivity a = Robolectric.buildActivity(ReleaseDGActivity.class, release).setup().get();
		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_content, "第一次来长春");
		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
		// Only once content and a picture are both present does the send reach the server.
		pick(a);
		System.setProperty("dream.server", TestServer.erring());
		a.findViewById(R.id.llyt_right).performClick();
		toast("出错了");
		assertFalse(loading());
		System.setProperty("dream.server", server.baseUrl());
		a.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		// Index 1, after the author's earlier post; it keeps the poster, the content, the device
		// latitude 43.88 and one picture.
		Store.CirclePost p = store.circlePosts().get(1);
		assertEquals(ming.id + " 第一次来长春 43.88 1", p.userid + " " + p.content + " " + p.lat + " " + p.imgList.size());
		// The stored picture URL serves a non-empty file.
		assertTrue(new URL(p.imgList.get(0)).openStream().readAllBytes().length > 0);

		// Answering the release request with code 1 reloads the nearby feed, with the new post
		// first.
		shadowOf(main).receiveResult(release, 1, null);
		ListView feed = inner(ptr(0));
		TestServer.waitUntil(() -> items(feed).getCount() == 2);
		assertEquals("小明 第一次来长春", texts(row(feed, 0), R.id.tv_user_name, R.id.tv_content));
	}

	@Test
	public void commentsAndPostsNeedASignedInUserAndWords() throws Exception {
		Store.User ming = login("13800000097", "小明");
		Store.CirclePost p = post(hong, "新书到了", 43.88, 1);
		for (int i = 1; i <= 9; i++) {
			store.addCircleComment(p.id, hong.id, hong.id, "1", "第" + i + "条");
		}
		DGDetailActivity a = detail(tab(0, 1), 0).get();
		// With nothing typed the comment is refused with 评论失败.
		a.findViewById(R.id.llyt_comment).performClick();
		toast("评论失败");
		// the refused comment leaves the paging: the next page is the ninth comment
		pullUp(a.findViewById(R.id.lv_refresh));
		TestServer.waitUntil(() -> items(comments(a)).getCount() == 10);

		// Clearing the User preferences signs the user out for the screens built next.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().clear().commit();
		DGDetailActivity anonymous = detail(inner(ptr(0)), 0).get();
		type(anonymous, R.id.edt_content, "路过");
		ShadowToast.reset();
		anonymous.findViewById(R.id.llyt_comment).performClick();
		toast("评论失败");
		// Still nine: the signed-out comment was not stored.
		assertEquals(9, store.circleComments(p.id).size());

		ReleaseDGActivity release = Robolectric.buildActivity(ReleaseDGActivity.class).setup().get();
		type(release, R.id.edt_content, "匿名发一条");
		pick(release);
		release.findViewById(R.id.llyt_right).performClick();
		toast("上传失败");
		// Still one post, and no messages for either user.
		assertEquals(1, store.circlePosts().size());
		assertEquals(0, store.messages(hong.id, "3").size() + store.messages(ming.id, "3").size());
	}

	/** Picks a picture in the image picker the screen opens. */
	private void pick(Activity a) throws Exception {
		// A fresh name for each call keeps Files.copy from throwing on a file that already exists.
		File pic = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
		Files.copy(Paths.get("stubs/seed/img/dream.png"), pic.toPath());
		a.findViewById(R.id.tv_add_pic).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(pic.getPath()))));
	}
}
