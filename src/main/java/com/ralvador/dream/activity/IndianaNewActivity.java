/*
 * Shows a paged grid of the newest draw results, fetched from the "newestMore" endpoint. onCreate
 * runs initView, which builds the views, binds an empty adapter and sends the first request, and
 * then initEvent, which wires the back button, retry, pull-to-refresh and item taps. Every request
 * goes through getByAsyncHttpClientPost, whose callbacks switch between the loading panel, the
 * grid and the network-error panel. The field strTotal holds the paging offset: pull-down resets
 * it to "0", pull-up adds 10, and an "error" reply takes 10 back.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.IndianaNewAdapter;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndianaNewActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;

	/**
	 * Endpoint name handed to RestClient.post on every request from this screen.
	 */
	private String strUrl = "newestMore";
	private TextView tvTitle = null;

	private LinearLayout llytNetWork = null;// 网络不可用的页面的总布局
	private ImageView ivRefresh = null;// 刷新按钮
	private LinearLayout llytLoading = null;// 加载中页面的总布局
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	private PullToRefreshGridView gvRefresh = null;// 下拉刷新控件
	private GridView gvActual = null;// 具体的网格
	private IndianaNewAdapter indianaNewAdapter = null;// 适配器
	private List<Indiana> list = null;// 数据源

	/**
	 * Sent as "count" in every request; nothing in this class changes it.
	 */
	private String strCount = "10";// 默认一页中记录的数量,不需要设置
	/**
	 * Sent as "total"; a request made with "0" replaces the grid contents, and any other value
	 * appends to them.
	 */
	private String strTotal = "0";// 已有的记录数,默认为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_indiana_new);

		initView();
		initEvent();
	}

	/**
	 * Runs after initView, because it dereferences the views that initView looks up.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		gvRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					// Pull-down restarts at offset "0", so the reply replaces what the grid shows.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 下拉刷新
						strTotal = "0";
						getByAsyncHttpClientPost(strCount, strTotal);
					}

					// Pull-up moves the offset forward by one page, for example "0" to "10", then
					// "10" to "20".
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 上拉加载更多
						strTotal = String.valueOf(Integer.valueOf(strTotal)
								+ 10);
						getByAsyncHttpClientPost(strCount, strTotal);
					}
				});

		ivRefresh.setOnClickListener(this);

		gvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item at the tapped position supplies the value that
				// IndianaDetailActivity receives as the "id" extra.
				Intent detail = new Intent(IndianaNewActivity.this,
						IndianaDetailActivity.class);
				detail.putExtra("id", ((Indiana) indianaNewAdapter.getItem(position)).getId());// 将ID带过去
				startActivity(detail);
			}
		});
	}

	/**
	 * Starts in the loading state, with the loading panel visible and the grid and network panel
	 * hidden, until a response arrives. The adapter is bound to list, the same list that the
	 * response handler clears and refills.
	 */
	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("最新揭晓");
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);

		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		gvRefresh = (PullToRefreshGridView) findViewById(R.id.gv_refresh);
		gvActual = gvRefresh.getRefreshableView();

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
		gvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		list = new ArrayList<>();
		indianaNewAdapter = new IndianaNewAdapter(this, list);
		gvActual.setAdapter(indianaNewAdapter);
		// The first page is requested while strTotal is still "0".
		getByAsyncHttpClientPost(strCount, strTotal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		// Retry from the network-error panel returns to the loading state and re-sends the current
		// strTotal, so the page that failed is requested again.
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
			gvRefresh.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount, strTotal);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts {"count", "total"} as a JSON body. Inside the callbacks, strTotal names this
	 * parameter, the offset the request was sent with, rather than the field; only the error
	 * branch writes the field, through IndianaNewActivity.this.
	 */
	private void getByAsyncHttpClientPost(String strCount, String strTotal) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());

			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A success callback with any status other than 200 takes the else
							// branch and shows the network panel.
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
									// have been read; if the body is not such JSON, the
									// JSONException skips this and the loading state stays on
									// screen.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									gvRefresh.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);

									if (strState.equals("success")) {
										JSONArray array = jsonObject
												.getJSONObject("data")
												.getJSONArray("newestList");
										// list is refilled with this page's items only; the
										// adapter then gets it through updateList when the offset
										// is "0" and through loadMoreList otherwise.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array
													.opt(i);
											Indiana indiana = new Indiana();
											indiana.setId(obj.getString("id"));
											indiana.setPicture(obj
													.getString("picture"));
											indiana.setName(obj
													.getString("name"));
											indiana.setState(obj
													.getString("state"));
											indiana.setUsername(obj
													.getString("username"));
											indiana.setWinningNumber(obj
													.getString("winningNumber"));
											indiana.setLotteryTime(obj
													.getString("lotteryTime"));
											indiana.setNumber(obj
													.getString("number"));

											list.add(indiana);
										}

										if (strTotal.equals("0")) {
											indianaNewAdapter.updateList(list);
										} else {
											indianaNewAdapter.loadMoreList(list);
										}
										gvRefresh.onRefreshComplete();// 停止刷新数据
									} else if (strState.equals("error")) {
										// The failed page's offset is taken back, so the next
										// pull-up asks for it again.
										if (!strTotal.equals("0")) {
											// For example, a failed page at "20" sets the field
											// back to "10", and the next pull-up requests "20"
											// again.
											IndianaNewActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
										}
										gvRefresh.onRefreshComplete();// 停止刷新数据
										Toast.makeText(IndianaNewActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								llytLoading.setVisibility(View.GONE);
								jumpingBeans.stopJumping();
								gvRefresh.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								Toast.makeText(IndianaNewActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A transport failure leaves the strTotal field unchanged, so the
							// retry button re-sends the same offset.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							gvRefresh.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);
							Toast.makeText(IndianaNewActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

							gvRefresh.onRefreshComplete();// 停止刷新数据
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation currently held in jumpingBeans when the activity is destroyed.
		jumpingBeans.stopJumping();
	}
}
