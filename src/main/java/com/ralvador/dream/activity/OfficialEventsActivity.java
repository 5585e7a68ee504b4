/*
 * Shows a pull-to-refresh list of official events that are fetched page by page over HTTP, with
 * three tabs that each select a state filter. Every load goes through getByAsyncHttpClientPost,
 * which posts count, total, type and state as JSON and rebuilds the adapter's data from the
 * "data.list" array in the reply. The fields strTotal and strState are shared paging state:
 * pull-down, tab clicks and popup picks reset strTotal to "0", and pull-up advances it by 10. A
 * failed or error page-load moves strTotal back, so the offset stays in step with what was
 * actually loaded.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.OfficialEventsAdapter;
import com.ralvador.dream.adapter.PopupBtnAdapter;
import com.ralvador.dream.bean.OfficialEvents;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.PopupButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 官方活动更多
 * 		
 */
public class OfficialEventsActivity extends Activity implements View.OnClickListener {
	
	private PullToRefreshListView lvRefresh = null; // 下拉刷新控件
	private ListView LvActual = null; // 内容
	private OfficialEventsAdapter adapter = null; // 数据适配器
	private List<OfficialEvents> list = null; // 记录集
	/**
	 * Endpoint name handed to RestClient.post.
	 */
	private String strUrl = "channelMore";
	/**
	 * Page size sent as "count". The pull-up step of 10 and the rollback of 10 are written
	 * separately and must match this value.
	 */
	private String strCount = "10";
	/**
	 * Offset sent as "total". "0" means a fresh first page; onSuccess uses it to choose between
	 * updateList and loadMoreList.
	 */
	private String strTotal = "0";
	
	private LinearLayout llytLeft = null; // 返回
	private LinearLayout llytRight = null; // 切换按钮
	private TextView tvTitle = null; // 标题
	
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null; // 加载文本
	private JumpingBeans jumpingBeans = null;
	
	private List<String> listItem = null; // 记录集
	private PopupBtnAdapter typeAdapter = null; // 菜单适配器
	private PopupButton popupBtnType = null; // 菜单按钮
	private Map<String, String> mapItem = null;
	private LayoutInflater inflater = null; // 布局填充器
	private int screenHeight = 0; // 当前屏幕的高度
	
	private String strState = "1"; // 1：最新，2：热门，3：结束
	/**
	 * Sent as "type". No shown code changes it from "1".
	 */
	private String strType = "1";
	
	private LinearLayout llytBottomTab = null;
	private TextView tvNew = null;
	private TextView tvHot = null;
	private TextView tvFinish = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_events);
		initView();
		initEvent();
	}
	/**
	 * Runs after initView, because every listener here relies on the views it looks up.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		
		// 下拉刷新
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				/* 下拉重新刷新 */
				strTotal = "0";
				// Resetting the offset first makes the reply replace the list rather than append
				// to it.
				getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			}
			
			// Pull-up raises the offset by one page before requesting, so "0" becomes "10" and
			// then "20". If that page fails, the response handlers take the 10 back off.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				/* 上拉加载更多 */
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			}
			
		});
		// The scroll listener only logs each state change and does not affect loading.
		lvRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Log.e("rr", "scrollState--------------" + scrollState);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Log.e("rr", "scrollState--------------" + scrollState);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Log.e("rr", "scrollState--------------" + scrollState);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
		});
	}
	
	/**
	 * Looks up views, starts the loading animation with the list hidden, selects the "new" tab,
	 * and sends the first request with state "1" and total "0".
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		llytRight = (LinearLayout) findViewById(R.id.llyt_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytRight.setVisibility(View.INVISIBLE);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		
		llytBottomTab = (LinearLayout) findViewById(R.id.llyt_bottom_tab);
		tvNew = (TextView) findViewById(R.id.tv_new);
		tvHot = (TextView) findViewById(R.id.tv_hot);
		tvFinish = (TextView) findViewById(R.id.tv_finish);
		
		// Animates the characters before the first '加' in the loading text. The next statement
		// reassigns the field, so only the dotted animation built there is stopped later.
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false)
				.setLoopDuration(1000)
				.build();
		jumpingBeans = JumpingBeans.with(tvLoading)
				.appendJumpingDots()
				.build();
		
		tvTitle.setText(getResources().getString(R.string.official_events));
		// The adapter goes on the inner ListView that PullToRefreshListView wraps, not on the
		// wrapper.
		LvActual = lvRefresh.getRefreshableView();
		// The adapter is given this same list, and onSuccess clears and refills it on every reply.
		list = new ArrayList<OfficialEvents>();
		adapter = new OfficialEventsAdapter(this, list);
		LvActual.setAdapter(adapter);
		
		// Start-up styling matches the tv_new branch of onClick and keeps the highlighted tab in
		// step with strState "1".
		tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
		tvFinish.setTextColor(getResources().getColor(R.color.com_white));
		tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
		tvHot.setTextColor(getResources().getColor(R.color.com_white));
		tvNew.setBackgroundResource(R.drawable.tv_circle_on);
		tvNew.setTextColor(getResources().getColor(R.color.com_theme));
		getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
	}
	
	/**
	 * 为按钮添加弹出菜单（添加列表项点击事件）
	 * @param mapItem 集合
	 * @param adapter 弹出菜单适配器
	 * @param btn 点击按钮
	 * @param mode 模式
	 */
	private void addPopupButton(final Map<String,String> mapItem, final PopupBtnAdapter adapter, final PopupButton btn, final int mode) {
		View view = inflater.inflate(R.layout.popup_btn_single, null);
		// The popup height is 60% of screenHeight; for example, 1920 gives (int)(1152.0) = 1152
		// pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (screenHeight * 0.6));
		LinearLayout llyt = (LinearLayout) view.findViewById(R.id.popup_btn_ll_single);
		llyt.setLayoutParams(lp);
		ListView lv = (ListView) view.findViewById(R.id.popup_btn_lv_single);
		// 设置通用的下拉列表适配器
		lv.setAdapter(adapter);
		btn.setPopupView(view);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the chosen row in the adapter and redraws it, then shows the matching
				// label from mapItem, whose keys are row positions as strings.
				adapter.setPressPostion(position);
				adapter.notifyDataSetChanged();
				btn.setText(mapItem.get(String.valueOf(position))); // 显示名称
				btn.hidePopup();
				
				// The row position itself becomes the state filter, so row 0 sends state "0". A
				// pick also resets paging to the first page.
				strState = String.valueOf(position);
				strTotal = "0";
				getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			}
			
		});
	}
	
	/**
	 * 获取更多活动数据
	 */
	private void getByAsyncHttpClientPost(String strCount, String strTotal, String strType, String strState) {
		// The parameters shadow the fields with the same names. Inside the handler, strTotal is
		// the offset this request was sent with, while OfficialEventsActivity.this.strTotal is the
		// current field.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			jsonObject.put("type", strType);
			jsonObject.put("state", strState);
			
			// The surrounding catch for UnsupportedEncodingException is there because this
			// StringEntity constructor declares it.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// A non-200 status only shows the code in a toast. It leaves the list and the
					// refresh indicator as they are.
					if (statusCode == 200) {
						JSONObject jsonObject = null;
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							// Any reply that parses with "state" and "msg" hides the loading view
							// and shows the list, whether the result is success or error.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							if (strState.equals("success")) {
								JSONObject jsonData = jsonObject.getJSONObject("data");
								// 解析列表
								JSONArray arrItems = jsonData.getJSONArray("list");
								// 解析列表之前先清空列表
								list.clear();
								// getString throws JSONException when a field is missing. That
								// jumps to the catch below, skipping the adapter update and
								// onRefreshComplete, with list holding only the items already
								// added.
								for (int i = 0; i < arrItems.length(); i++) {
									JSONObject obj = (JSONObject) arrItems.opt(i);
									OfficialEvents officialEvents = new OfficialEvents();
									officialEvents.setId(obj.getString("id"));
									officialEvents.setTitle(obj.getString("title"));
									officialEvents.setCurrentValue(obj.getString("currentValue"));
									officialEvents.setDaty(obj.getString("daty"));
									officialEvents.setExpectedValue(obj.getString("expectedValue"));
									officialEvents.setState(obj.getString("state"));
									officialEvents.setSynopsis(obj.getString("synopsis"));
									officialEvents.setPicture(obj.getString("picture"));
									officialEvents.setSupport(obj.getString("support"));
									list.add(officialEvents);
								}
								// This compares the request's own offset, not the field. A reply
								// to an older pull-up is still appended even if the user has since
								// pulled down.
								if (strTotal.equals("0")) {
									// 下拉
									adapter.updateList(list);
								} else {
									// 上拉
									adapter.loadMoreList(list);
								}
								// 结束下拉刷新
								lvRefresh.onRefreshComplete();
								
							} else if (strState.equals("error")) {
								// The next pull-up asks for the page that did not come.
								if (!strTotal.equals("0") && OfficialEventsActivity.this.strTotal.equals(strTotal)) {
									// This rolls back only when the field still equals this
									// request's offset. For example, if a request with offset "20"
									// fails, the field goes from "20" back to "10". If a tab click
									// has already reset the field to "0", or a later pull-up has
									// moved it, nothing changes.
									OfficialEventsActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
								}
								Toast.makeText(OfficialEventsActivity.this, strMsg, Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// The toast shows the status code directly after the word "statusCode".
						Toast.makeText(OfficialEventsActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Applies the same guarded rollback as the error branch, so that after a
					// network failure the next pull-up asks for the same offset again.
					if (!strTotal.equals("0") && OfficialEventsActivity.this.strTotal.equals(strTotal)) {
						OfficialEventsActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
					}
					Toast.makeText(OfficialEventsActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					lvRefresh.onRefreshComplete();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tab branch restyles all three tabs, rebuilds the loading animation, sets strState,
		// resets strTotal to "0", shows the loading view in place of the list, and requests the
		// first page.
		switch (v.getId()) {
		case R.id.tv_new:
			tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
			tvFinish.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
			tvHot.setTextColor(getResources().getColor(R.color.com_white));
			tvNew.setBackgroundResource(R.drawable.tv_circle_on);
			tvNew.setTextColor(getResources().getColor(R.color.com_theme));
			
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false)
					.setLoopDuration(1000)
					.build();
			jumpingBeans = JumpingBeans.with(tvLoading)
					.appendJumpingDots()
					.build();
			
			// "1", "2" and "3" are the state values tied to the new, hot and finish tabs.
			strState = "1";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			break;
		case R.id.tv_hot:
			tvNew.setBackgroundResource(R.drawable.tv_circle_nm);
			tvNew.setTextColor(getResources().getColor(R.color.com_white));
			tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
			tvFinish.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_on);
			tvHot.setTextColor(getResources().getColor(R.color.com_theme));
			
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false)
					.setLoopDuration(1000)
					.build();
			jumpingBeans = JumpingBeans.with(tvLoading)
					.appendJumpingDots()
					.build();
			
			strState = "2";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			break;
		case R.id.tv_finish:
			tvNew.setBackgroundResource(R.drawable.tv_circle_nm);
			tvNew.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
			tvHot.setTextColor(getResources().getColor(R.color.com_white));
			tvFinish.setBackgroundResource(R.drawable.tv_circle_on);
			tvFinish.setTextColor(getResources().getColor(R.color.com_theme));
			
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false)
					.setLoopDuration(1000)
					.build();
			jumpingBeans = JumpingBeans.with(tvLoading)
					.appendJumpingDots()
					.build();
			
			strState = "3";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal,strType,strState);
			break;
		// The left header area closes the screen.
		case R.id.llyt_left:
			finish();
			break;
		}
	}
	
}
