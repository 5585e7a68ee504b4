package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.StubServer;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H11 and H12: my lottery records and the flaunt of a won prize. */
@RunWith(RobolectricTestRunner.class)
public class GradRecordActivityTest {

	private StubServer server;
	private Store store;

	@Before
	public void startServer() {
		server = TestServer.start();
		store = server.store();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The list of the tab's page (0 全部, 1 进行中, 2 中奖), once it has loaded count rows. */
	private static PullToRefreshBase<ListView> tab(GradRecordActivity a, int page, int count) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_content);
		pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		View root = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(page).getView();
		PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) root.findViewById(R.id.lv_refresh);
		TestServer.waitUntil(() -> LotteryFixture.items(list.getRefreshableView()).getCount() == count);
		return list;
	}

	private static Indiana item(ListView list, int i) {
		return (Indiana) LotteryFixture.items(list).getItem(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsByTabWithTheirStatesPagesAndButtons() throws Exception {
		Store.User hong = LotteryFixture.login(server, "13800000041", "小红");
		Store.User ming = LotteryFixture.login(server, "13800000042", "小明");
		for (String id : new String[] { "501", "502", "504", "505", "506", "508", "509", "511" }) {
			LotteryApi.buy(store, ming.id, id, 1);
		}
		LotteryFixture.buyOut(server, ming, "507").revealed = true;
		LotteryApi.buy(store, ming.id, "510", 1);
		Store.Period lost = LotteryFixture.buyOut(server, hong, "510");
		lost.winner = store.participation(lost, hong.id);
		lost.revealed = true;
		LotteryApi.buy(store, ming.id, "512", 5);
		LotteryFixture.buyOut(server, ming, "503").closeTime -= 255000;

		GradRecordActivity a = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		PullToRefreshBase<ListView> allTab = tab(a, 0, 10);
		ListView all = allTab.getRefreshableView();
		assertEquals("503 2", item(all, 0).getId() + " " + item(all, 0).getState());
		assertEquals("我参与了5次", text(LotteryFixture.row(all, 1), R.id.tv_my_join_count));
		View lostRow = LotteryFixture.row(all, 2);
		assertEquals("获奖者：小红 4", text(lostRow, R.id.tv_winner_name) + " " + item(all, 2).getState());
		assertEquals(View.GONE, lostRow.findViewById(R.id.tv_bask).getVisibility());
		View wonRow = LotteryFixture.row(all, 3);
		assertEquals(View.VISIBLE, wonRow.findViewById(R.id.tv_bask).getVisibility());
		wonRow.findViewById(R.id.tv_address).performClick();
		assertEquals("您已中奖，请填写个人中心-收货地址，我们会尽快核实信息和您取得联系", ShadowToast.getTextOfLatestToast());
		wonRow.findViewById(R.id.tv_my_number).performClick();
		assertEquals(item(all, 3).getParticipantId(), shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		wonRow.findViewById(R.id.tv_bask).performClick();
		assertEquals("迪士尼毛绒公仔", shadowOf(a).getNextStartedActivity().getStringExtra("grabTitle"));

		// the countdown row asks for the winner when it ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		TestServer.waitUntil(() -> item(all, 0).getUsername().equals("小明"));
		LotteryFixture.pullUp(allTab);
		TestServer.waitUntil(() -> LotteryFixture.items(all).getCount() == 12);

		ListView running = tab(a, 1, 9).getRefreshableView();
		assertEquals("512", item(running, 0).getId());
		ListView won = tab(a, 2, 2).getRefreshableView();
		assertEquals("503 507", item(won, 0).getId() + " " + item(won, 1).getId());
	}

	/** Picks the picture in the image picker the screen opens. */
	private static void pick(Activity a, File pic) {
		a.findViewById(R.id.tv_add_pic).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(pic.getPath()))));
	}

	@Test
	public void aWinnerFlauntsTheWonPrizeOnceAndItShowsOnTheGoodsFlaunts() throws Exception {
		Store.User ming = LotteryFixture.login(server, "13800000043", "小明");
		LotteryFixture.buyOut(server, ming, "507").revealed = true;
		GradRecordActivity records = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		LotteryFixture.row(tab(records, 0, 1).getRefreshableView(), 0).findViewById(R.id.tv_bask).performClick();
		ReleaseGarbActivity a = Robolectric.buildActivity(ReleaseGarbActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("迪士尼毛绒公仔", ((TextView) a.findViewById(R.id.tv_grab_title)).getText().toString());

		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edt_content)).setText("终于中了一次");
		a.findViewById(R.id.llyt_right).performClick();
		assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());

		File pic = new File(a.getCacheDir(), "prize.png");
		Files.copy(Paths.get("stubs/seed/img/duobao_goods4.png"), pic.toPath());
		pick(a, pic);
		a.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		Store.Flaunt f = store.flaunts().get(0);
		assertEquals("507 终于中了一次 1", f.period.id + " " + f.content + " " + f.imgList.size());

		IndianaFlauntActivity flaunts = Robolectric.buildActivity(IndianaFlauntActivity.class,
				new Intent().putExtra("id", "513")).setup().get();
		ListView list = ((PullToRefreshBase<ListView>) flaunts.findViewById(R.id.lv_refresh)).getRefreshableView();
		TestServer.waitUntil(() -> LotteryFixture.items(list).getCount() == 1);
		assertEquals("终于中了一次", text(LotteryFixture.row(list, 0), R.id.tv_content));

		// the only win has its flaunt: a second one is refused
		ReleaseGarbActivity again = Robolectric.buildActivity(ReleaseGarbActivity.class, new Intent()).setup().get();
		((EditText) again.findViewById(R.id.edt_content)).setText("再晒一次");
		pick(again, pic);
		again.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.flaunts().size());
	}
}
