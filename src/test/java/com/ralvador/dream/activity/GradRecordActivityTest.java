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

import com.ralvador.dream.R;
import com.ralvador.dream.TestServer;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.server.LotteryApi;
import com.ralvador.dream.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H11 and H12: my lottery records and the flaunt of a won prize. */
@RunWith(RobolectricTestRunner.class)
public class GradRecordActivityTest extends LotteryFixture {

	/** The tab's pull-to-refresh list (0 全部, 1 进行中, 2 中奖), once it has loaded count rows. */
	private static View tab(GradRecordActivity a, int page, int count) {
		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		View ptr = a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lv_refresh);
		TestServer.waitUntil(() -> items(inner(ptr)).getCount() == count);
		return ptr;
	}

	private static Indiana item(ListView list, int i) {
		return (Indiana) items(list).getItem(i);
	}

	@Test
	public void recordsByTabWithTheirStatesPagesAndButtons() throws Exception {
		Store.User hong = login("13800000041", "小红");
		Store.User ming = login("13800000042", "小明");
		for (String id : new String[] { "501", "502", "504", "505", "506", "508", "509", "511" }) {
			LotteryApi.buy(store, ming.id, id, 1);
		}
		buyOut(ming, "507").revealed = true;
		LotteryApi.buy(store, ming.id, "510", 1);
		Store.Period lost = buyOut(hong, "510");
		lost.winner = store.participation(lost, hong.id);
		lost.revealed = true;
		LotteryApi.buy(store, ming.id, "512", 5);
		buyOut(ming, "503").closeTime -= 255000;

		GradRecordActivity a = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		View allTab = tab(a, 0, 10);
		ListView all = inner(allTab);
		assertEquals("503 2", item(all, 0).getId() + " " + item(all, 0).getState());
		assertEquals("我参与了5次", texts(row(all, 1), R.id.tv_my_join_count));
		View lostRow = row(all, 2);
		assertEquals("获奖者：小红 4", texts(lostRow, R.id.tv_winner_name) + " " + item(all, 2).getState());
		assertEquals(View.GONE, lostRow.findViewById(R.id.tv_bask).getVisibility());
		View wonRow = row(all, 3);
		assertEquals(View.VISIBLE, wonRow.findViewById(R.id.tv_bask).getVisibility());
		wonRow.findViewById(R.id.tv_address).performClick();
		assertEquals("您已中奖，请填写个人中心-收货地址，我们会尽快核实信息和您取得联系", ShadowToast.getTextOfLatestToast());
		assertEquals(item(all, 3).getParticipantId(), next(a, wonRow.findViewById(R.id.tv_my_number)).getStringExtra("id"));
		assertEquals("迪士尼毛绒公仔", next(a, wonRow.findViewById(R.id.tv_bask)).getStringExtra("grabTitle"));

		// the countdown row asks for the winner when it ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		TestServer.waitUntil(() -> item(all, 0).getUsername().equals("小明"));
		pullUp(allTab);
		TestServer.waitUntil(() -> items(all).getCount() == 12);

		assertEquals("512", item(inner(tab(a, 1, 9)), 0).getId());
		ListView won = inner(tab(a, 2, 2));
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
		buyOut(login("13800000043", "小明"), "507").revealed = true;
		GradRecordActivity records = Robolectric.buildActivity(GradRecordActivity.class).setup().get();
		ReleaseGarbActivity a = Robolectric.buildActivity(ReleaseGarbActivity.class,
				next(records, row(inner(tab(records, 0, 1)), 0).findViewById(R.id.tv_bask))).setup().get();
		assertEquals("迪士尼毛绒公仔", texts(a, R.id.tv_grab_title));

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

		ListView list = inner(open(IndianaFlauntActivity.class, new Intent().putExtra("id", "513")).findViewById(R.id.lv_refresh));
		assertEquals("终于中了一次", texts(row(list, 0), R.id.tv_content));

		// the only win has its flaunt: a second one is refused
		ReleaseGarbActivity again = Robolectric.buildActivity(ReleaseGarbActivity.class, new Intent()).setup().get();
		((EditText) again.findViewById(R.id.edt_content)).setText("再晒一次");
		pick(again, pic);
		again.findViewById(R.id.llyt_right).performClick();
		TestServer.waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.flaunts().size());
	}
}
