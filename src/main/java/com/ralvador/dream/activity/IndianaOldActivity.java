/*
 * Shows a paged list of past draw results for one item, fetched from the "moveForward" endpoint.
 * initView reads the "id" extra, builds the views, binds an empty adapter and sends the first
 * request. initEvent wires only the back and retry buttons. getByAsyncHttpClientPost posts id,
 * count and total, and its callbacks switch between the loading panel, the list and the
 * network-error panel, filling the adapter from the reply's data.moveForward array.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.IndianaOldAdapter;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndianaOldActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;

	/**
	 * Endpoint name for RestClient.post; the reply's array is read under a key with the same
	 * spelling.
	 */
	private String strUrl = "moveForward";
	private TextView tvTitle = null;

	private LinearLayout llytNetWork = null;// 网络不可用的页面的总布局
	private ImageView ivRefresh = null;// 刷新按钮
	private LinearLayout llytLoading = null;// 加载中页面的总布局
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	private PullToRefreshListView lvRefresh = null;// 下拉刷新控件
	private ListView lvActual = null;// 具体的列表
	private IndianaOldAdapter indianaOldAdapter = null;
	private List<Indiana> list = null;

	private String strCount = "10";// 一页中应该含有的数据个数
	private String strTotal = "0";// 已有的数据个数
	/**
	 * Replaced in initView by the "id" extra. getStringExtra gives null when that extra is absent,
	 * and JSONObject.put with a null value leaves "id" out of the request.
	 */
	private String strId = "";// 从上个页面传入的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_indiana_old);

		initView();
		initEvent();
	}

	/**
	 * No pull listener is set, so strTotal keeps its initial "0" and every request asks for the
	 * first page.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
	}

	/**
	 * Starts in the loading state, with the list and network panel hidden, until the first
	 * response arrives.
	 */
	private void initView() {
		strId = getIntent().getStringExtra("id");

		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("往期揭晓");
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);

		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		lvActual = lvRefresh.getRefreshableView();

		// 加载等待界面中，出现点点点的效果
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(
						0,
						tvLoading.getText().toString()
								.indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();

		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		list = new ArrayList<>();
		indianaOldAdapter = new IndianaOldAdapter(this, list);
		lvActual.setAdapter(indianaOldAdapter);
		getByAsyncHttpClientPost(strId, strCount, strTotal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		// Retry returns to the loading state and re-sends the same id and offset.
		case R.id.iv_refresh:
			jumpingBeans = JumpingBeans
					.with(tvLoading)
					.makeTextJump(
							0,
							tvLoading.getText().toString()
									.indexOf('加'))
					.setIsWave(false).setLoopDuration(1000).build();

			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strId, strCount, strTotal);
			break;

		default:
			break;
		}
	}

	/**
	 * Because this class never changes strTotal, the parameter is "0" on every call, and a
	 * successful reply always goes through updateList.
	 */
	private void getByAsyncHttpClientPost(String strId, String strCount,
			String strTotal) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());

			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								// 连接成功后返回的数据的String类型对象
								String str = new String(responseBody);
								Log.e("rr", "str--" + str);

								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");

									// The loading panel is hidden only after "state" and "msg"
									// have been read; a JSONException leaves the loading state on
									// screen.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);

									if (strState.equals("success")) {
										JSONArray array = jsonObject
												.getJSONObject("data")
												.getJSONArray("moveForward");
										// The list is refilled from this reply only; these entries
										// carry "userimg" instead of the "picture" and "state"
										// fields used by the newest-results screen.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array
													.opt(i);
											Indiana indiana = new Indiana();
											indiana.setId(obj.getString("id"));
											indiana.setUsername(obj
													.getString("username"));
											indiana.setUserimg(obj
													.getString("userimg"));
											indiana.setName(obj
													.getString("name"));
											indiana.setWinningNumber(obj
													.getString("winningNumber"));
											indiana.setLotteryTime(obj
													.getString("lotteryTime"));
											indiana.setNumber(obj
													.getString("number"));

											list.add(indiana);
										}

										if (strTotal.equals("0")) {
											indianaOldAdapter.updateList(list);
										} else {
											indianaOldAdapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();// 停止刷新数据
									} else if (strState.equals("error")) {
										Toast.makeText(IndianaOldActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A success callback with a status other than 200 is shown the
								// same way as a network failure.
								llytLoading.setVisibility(View.GONE);
								jumpingBeans.stopJumping();
								lvRefresh.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								Toast.makeText(IndianaOldActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A transport failure hides the list and shows the network panel,
							// whose refresh button re-sends the request.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);
							Toast.makeText(IndianaOldActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

							lvRefresh.onRefreshComplete();// 停止刷新数据
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
