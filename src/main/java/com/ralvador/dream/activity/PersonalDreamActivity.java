/*
 * Shows a paged, pull-to-refresh list of dreams from the "channelMore" endpoint, filtered by one
 * of three tabs. Every load goes through getByAsyncHttpClientPost, which posts count, offset, type
 * and tab state as JSON. Its response handler parses the page into the shared list and hands it to
 * the adapter, choosing by whether the request's offset was "0". Pull-down and tab clicks reset
 * the offset field to "0" and pull-up raises it by 10, while a failed or rejected follow-up page
 * lowers it again so the same page is asked for next. The loading layout covers the list until a
 * response carrying state and msg arrives.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.PersonalDreamAdapter;
import com.ralvador.dream.bean.PersonalDream;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的梦想
 */
public class PersonalDreamActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView lvRefresh = null;// 自定义的ListView，用于实现下拉刷新功能
	private ListView LvActual = null;// 数据列表
	private PersonalDreamAdapter adapter = null;// 自定义适配器
	/**
	 * Buffer that is also given to the adapter at construction; each successful response clears it
	 * and fills it with only that page's rows.
	 */
	private List<PersonalDream> list = null;// 数据源
	/**
	 * Endpoint name passed to RestClient.post for every list request.
	 */
	private String strUrl = "channelMore";
	private String strCount = "10";// 每页加载数量
	/**
	 * Offset sent as "total": "0" asks for the first page, each pull-up moves it to "10", "20" and
	 * so on, and the failure paths step it back.
	 */
	private String strTotal = "0";// 数量
	private LinearLayout llytLeft = null;// 返回键
	private LinearLayout llytRight = null;// 添加梦想
	private TextView tvTitle = null;// 标题
	private LinearLayout llytLoading = null;// 加载中布局
	private TextView tvLoading = null;// 加载中文字
	private JumpingBeans jumpingBeans = null;// 加载中点点点
	private TextView tvNew = null;// 最新按钮
	private TextView tvHot = null;// 最热按钮
	private TextView tvFinish = null;// 达成按钮
	/**
	 * Value sent as "state"; onClick sets it to "1", "2" or "3", and the first load uses "1".
	 */
	private String strState = "1";// 梦想达成状态
	/**
	 * Sent as "type"; nothing in this class changes it.
	 */
	private String strType = "2";// 频道类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_dream);
		initView();
		initEvent();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at offset "0", so the response goes to updateList instead of
				// loadMoreList.
				strTotal = "0";
				getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Steps the shared offset by 10, e.g. "10" becomes "20"; the callbacks roll it
				// back if that page fails.
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
			}
		});
	}

	// 初始化视图
	private void initView() {
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		llytRight = (LinearLayout) findViewById(R.id.llyt_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// Until the first parsed response only the loading layout shows; the success handler swaps
		// the two.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		// INVISIBLE hides the add button but keeps its space; no listener is set on it here.
		llytRight.setVisibility(View.INVISIBLE);
		tvNew = (TextView) findViewById(R.id.tv_new);
		tvHot = (TextView) findViewById(R.id.tv_hot);
		tvFinish = (TextView) findViewById(R.id.tv_finish);
		// The jump range runs from index 0 to the first '加' in the loading text; the field then
		// holds the builder with appended dots, which the success handler stops.
		jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		tvTitle.setText(getResources().getString(R.string.personal_dream));
		LvActual = lvRefresh.getRefreshableView();
		list = new ArrayList<PersonalDream>();
		adapter = new PersonalDreamAdapter(PersonalDreamActivity.this, list);
		LvActual.setAdapter(adapter);
		tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
		tvFinish.setTextColor(getResources().getColor(R.color.com_white));
		tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
		tvHot.setTextColor(getResources().getColor(R.color.com_white));
		tvNew.setBackgroundResource(R.drawable.tv_circle_on);
		tvNew.setTextColor(getResources().getColor(R.color.com_theme));
		// The first load uses offset "0" and state "1", matching the tv_new tab highlighted just
		// above.
		getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
	}


	// 网络连接
	private void getByAsyncHttpClientPost(String strCount,String strTotal,String strType,String strState) {
		// The parameters shadow the fields of the same names, so the callbacks see this request's
		// values, not later changes. That is how they tell a first page from a follow-up and
		// whether the offset field has since moved.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			jsonObject.put("type", strType);
			jsonObject.put("state", strState);

			// If building the JSON or the entity throws, the outer catch only prints the exception
			// and no request is sent.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			RestClient.post(this, strUrl, stringEntity,// 联网获取梦想列表
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// Only 200 is parsed; any other code is reported by a toast showing
							// the number.
							if (statusCode == 200) {// 状态为200时
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject.getString("msg");
									// The list is revealed once state and msg parse, whatever the
									// state is, so a server "error" also ends the loading screen.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									if (strState.equals("success")) {
										JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
										// Clearing first keeps only this page in the buffer; a
										// missing field in any item throws JSONException, which
										// ends the loop and is only printed below.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array.opt(i);
											PersonalDream personalDream = new PersonalDream();
											personalDream.setId(obj.getString("id"));
											personalDream.setTitle(obj.getString("title"));
											personalDream.setCurrentValue(obj.getString("currentValue"));
											personalDream.setDaty(obj.getString("daty"));
											personalDream.setExpectedValue(obj.getString("expectedValue"));
											personalDream.setState(obj.getString("state"));
											personalDream.setSynopsis(obj.getString("synopsis"));
											personalDream.setPicture(obj.getString("picture"));
											personalDream.setSupportNum(obj.getString("support"));
											list.add(personalDream);
										}
										// strTotal here is the request's offset: "0" goes to
										// updateList, anything else to loadMoreList, e.g. a
										// pull-up sent with "10" uses loadMoreList.
										if (strTotal.equals("0")) {
											adapter.updateList(list);
										} else {
											adapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										// The next pull-up asks for the page that did not come.
										if (!strTotal.equals("0") && PersonalDreamActivity.this.strTotal.equals(strTotal)) {
											// Rolls back only for a follow-up page whose offset
											// the field still holds: a failed "20" leaves "10", so
											// the next pull-up sends "20" again. If a later pull
											// or tab click changed the field, it is left alone.
											PersonalDreamActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
										}
										Toast.makeText(PersonalDreamActivity.this, strMsg, Toast.LENGTH_SHORT).show();
										lvRefresh.onRefreshComplete();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {// 状态不为200时
								Toast.makeText(PersonalDreamActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// The list is left as it was; the pull indicator stops and a failed page is
							// asked for again by the next pull-up.
							if (!strTotal.equals("0") && PersonalDreamActivity.this.strTotal.equals(strTotal)) {
								PersonalDreamActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
							}
							Toast.makeText(PersonalDreamActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case restyles all three buttons, restarts the loading animation, resets the
		// offset to "0" and hides the list behind the loading layout before requesting, so the old
		// tab's rows stay hidden until the new response.
		switch (v.getId()) {
		case R.id.tv_new:
			tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
			tvFinish.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
			tvHot.setTextColor(getResources().getColor(R.color.com_white));
			tvNew.setBackgroundResource(R.drawable.tv_circle_on);
			tvNew.setTextColor(getResources().getColor(R.color.com_theme));
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			// Tab to state mapping: tv_new "1", tv_hot "2", tv_finish "3", sent as "state". The
			// offset goes back to "0", so the tab's first page replaces the list.
			strState = "1";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
			break;
		case R.id.tv_hot:
			tvNew.setBackgroundResource(R.drawable.tv_circle_nm);
			tvNew.setTextColor(getResources().getColor(R.color.com_white));
			tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
			tvFinish.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_on);
			tvHot.setTextColor(getResources().getColor(R.color.com_theme));
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			strState = "2";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
			break;
		case R.id.tv_finish:
			tvNew.setBackgroundResource(R.drawable.tv_circle_nm);
			tvNew.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
			tvHot.setTextColor(getResources().getColor(R.color.com_white));
			tvFinish.setBackgroundResource(R.drawable.tv_circle_on);
			tvFinish.setTextColor(getResources().getColor(R.color.com_theme));
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			strState = "3";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal, strType, strState);
			break;
		case R.id.llyt_left:
			finish();
			break;
		}
	}
}
