/*
 * Shows the users the current user follows and lets them open a followed user's page or confirm an
 * unfollow. The stored user id is POSTed as JSON to "findConcerned", and the returned data.list
 * fills a pull-to-refresh list. A loading panel shows until the first response arrives. The
 * unfollow dialog POSTs to "deleteConcerned" and then reloads the same list through the
 * one-argument overload. The back button returns the adapter's refresh flag with result code 1. A
 * DGCReceiver is registered when the screen is built and unregistered in onDestroy.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.AttentionAdapter;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.receiver.DGCReceiver;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class AttentionActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	// 下拉刷新
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private AttentionAdapter adapter = null;
	private List<AppUsers> list = null;
	/**
	 * Endpoint name passed to RestClient.post for loading the followed list; strUrlCancel below is
	 * the unfollow endpoint.
	 */
	private String strUrl = "findConcerned";
	// 正在加载
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	/**
	 * Read from the "User" preferences in initView, defaulting to "0" when no id is stored, and
	 * reused by every pull-down reload.
	 */
	private String strUserId = "";

	/**
	 * The same instance registered in refreshData must be the one unregistered in onDestroy.
	 */
	private DGCReceiver receiver;
	private SharedPreferences sharedPreferences;

	private String strUrlCancel = "deleteConcerned";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initView();
		initEvent();
	}

	/**
	 * Runs after initView because it attaches listeners to views that initView looks up.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);

		// 设置可以刷新
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads the whole list. The response handler clears the list before
				// refilling it, so rows are not duplicated.
				getByAsyncHttpClientPost(strUserId);
			}

			// Pulling up does nothing, so the list has no paging.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

		});

		LvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent personal = new Intent(AttentionActivity.this,
						PersonalActivity.class);
				// The refreshable ListView counts the pull-to-refresh header as row 0, so position
				// is shifted down by one to index the adapter's rows.
				personal.putExtra("otherId", ((AppUsers) adapter.getItem(position - 1)).getUserid());
				startActivity(personal);
			}

		});
	}

	private void initView() {

		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// 正在加载
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);

		// The list stays hidden until the first response is parsed or fails; the loading panel
		// shows until then.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);

		// 文字动画
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		// This dots animation is the instance kept in jumpingBeans, so it is the one the response
		// handlers stop.
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
				.build();

		tvTitle.setText(getResources().getString(R.string.official_events));
		// The adapter and the item-click listener sit on this inner ListView, so click positions
		// include the header row.
		LvActual = lvRefresh.getRefreshableView();
		list = new ArrayList<AppUsers>();

		adapter = new AttentionAdapter(this, list);
		LvActual.setAdapter(adapter);
		strUserId = getSharedPreferences("User", Context.MODE_PRIVATE
		).getString("userId", "0");

		// Registers the broadcast receiver before the first load starts.
		refreshData();

		// The first load is asynchronous; the list fills later in onSuccess.
		getByAsyncHttpClientPost(strUserId);
	}

	/**
	 * The "是" button sends the unfollow request for strConcerned, and "否" only closes the dialog.
	 */
	private void showStyleDialog(final String strConcerned) {
		// 通过AlertDialog.Builder这个内部类来实例化dialog
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("是否取消关注？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strUserId = sharedPreferences.getString("userId", "0");
						getByAsyncHttpClientPost(strUserId, strConcerned);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Post 请求
	 */
	private void getByAsyncHttpClientPost(final String strUserId, String strConcerned) {

		// Unfollow request with body {"userid":..., "concerned":...}. A "success" state with
		// data.result "1" shows success and any other result shows failure, and both then reload
		// the list. An "error" state shows the server's msg, and a non-200 code shows the status.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("concerned", strConcerned);
			// The JSON text becomes the request body; the checked encoding exception is caught at
			// the end.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(AttentionActivity.this, strUrlCancel,
					stringEntity, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							if (statusCode == 200) {

								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");
									if (strState.equals("success")) {
										JSONObject dataObj = jsonObject
												.getJSONObject("data");
										String strResult = dataObj
												.getString("result");
										if (strResult.equals("1")) {
											Toast.makeText(
													AttentionActivity.this,
													"操作成功", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(
													AttentionActivity.this,
													"操作失败", Toast.LENGTH_SHORT)
													.show();
										}
										// Reloads after every "success" response, even when result
										// is not "1", so the list matches the server.
										getByAsyncHttpClientPost(strUserId);
									} else if (strState.equals("error")) {
										Toast.makeText(AttentionActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(AttentionActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							Toast.makeText(AttentionActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Post 请求
	 */
	private void getByAsyncHttpClientPost(String strUserId) {

		// Builds {"userid": strUserId}, posts it to strUrl, and rebuilds the list from data.list.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(AttentionActivity.this, strUrl,
					stringEntity, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							if (statusCode == 200) {

								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");

									// The panels switch before the state check, so an "error"
									// state also reveals the list, together with a toast.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);

									if (strState.equals("success")) {
										JSONObject dataObj = jsonObject
												.getJSONObject("data");
										JSONArray listAary = dataObj
												.getJSONArray("list");
										// Clears the shared list so a reload replaces the rows
										// instead of adding to them.
										list.clear();
										for (int i = 0; i < listAary.length(); i++) {
											// The cast assumes every element of data.list is a
											// JSON object.
											JSONObject listObj = (JSONObject) listAary
													.opt(i);
											AppUsers appUsers = new AppUsers();
											appUsers.setUserid(listObj
													.getString("id"));
											appUsers.setUserid(listObj
													.getString("userid"));
											appUsers.setUserimg(listObj
													.getString("userimg"));
											appUsers.setName(listObj
													.getString("username"));

											list.add(appUsers);
										}
										// The adapter was built on this same list object and gets
										// it back to redraw.
										adapter.updateList(list);

										// Ends the pull-down indicator once the new rows are in
										// place.
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										Toast.makeText(AttentionActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
										lvRefresh.onRefreshComplete();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Status codes other than 200 are shown raw; for example, 404
								// shows the text "statusCode404".
								Toast.makeText(AttentionActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							Toast.makeText(AttentionActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
							// Shows the list and ends the pull-down indicator so the list can be
							// pulled again after a failure.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the back area is handled. It reuses the launching intent, adds the adapter's refresh
	 * flag as "refresh", and finishes with result code 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llyt_left:
				Intent intent = getIntent();
				Log.e("rr", "isRefresh---------------" + adapter.getIsRefresh
						());
				intent.putExtra("refresh", adapter.getIsRefresh());
				setResult(1, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Registers the receiver for the action "android.intent.action.MY_BROADCAST"; onDestroy
	 * balances this registration.
	 */
	private void refreshData() {
		//实例化过滤器并设置要过滤的广播
		receiver = new DGCReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MY_BROADCAST");
		this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * The View parameter gives this method the signature of a layout onClick handler. It sends the
	 * action the receiver filters on, with a "msg" extra, and then closes the screen.
	 */
	public void send(View view){
		//发送广播
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("msg", "hello receiver.");
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy; without this, Android reports a leaked receiver for
		// the destroyed activity.
		unregisterReceiver(receiver);
	}

}
