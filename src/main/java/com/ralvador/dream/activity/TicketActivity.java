/*
 * Shows the stored user's tickets fetched from the server and opens a detail screen for a tapped
 * ticket. When the detail screen returns result 1, the list is fetched again. Each successful load
 * also stamps the current time under "time" in the "User" preferences. initView must run before
 * initEvent, because the item listener is attached to the ListView that initView obtains.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.ralvador.dream.adapter.TicketAdapter;
import com.ralvador.dream.bean.Ticket;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private TicketAdapter adapter = null;
	private List<Ticket> list = null;
	/**
	 * Relative endpoint handed to RestClient.post.
	 */
	private String strUrl = "winningList";
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	private String strUserId = "";
	/**
	 * Sent as "time". Nothing here reassigns it, so the first request and every reload send "0".
	 */
	private String strTime = "0";
	private SharedPreferences sp = null;
	/**
	 * Built in initView and used to format the time stamp written after a successful load.
	 */
	private SimpleDateFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		initView();
		initEvent();

	}

	// 监听事件
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		LvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is shifted by one because the pull-to-refresh list counts its
				// header row as position 0, so the first ticket arrives as position 1.
				Ticket ticket = adapter.getItem(position - 1);
				Intent intent = new Intent(TicketActivity.this,
						TicketDetailActivity.class);
				intent.putExtra("id", ticket.getId());
				intent.putExtra("isWinning", ticket.getIsWinning());
				intent.putExtra("isOperate", ticket.getIsOperate());
				intent.putExtra("contentId", ticket.getContentId());
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initView() {
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		tvTitle.setText(getResources().getString(R.string.my_tickets));
		// Obtained before the adapter is attached and before initEvent registers the item listener
		// on it.
		LvActual = lvRefresh.getRefreshableView();
		list = new ArrayList<Ticket>();
		adapter = new TicketAdapter(this, list);
		LvActual.setAdapter(adapter);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// Falls back to "0" when no user id is stored.
		strUserId = sp.getString("userId", "0");
		getByAsyncHttpClientPost(strUserId, strTime);
	}

	// 异步client的post请求
	private void getByAsyncHttpClientPost(String strUserId, String strTime) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("time", strTime);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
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

									// The loading indicator is swapped for the list on any parsed
									// reply, even when the state is "error".
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);

									if (strState.equals("success")) {
										JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");

										// Cleared first so that a reload replaces the tickets
										// instead of duplicating them.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array
													.opt(i);
											Ticket ticket = new Ticket();
											ticket.setId(obj.getString("id"));
											// Every ticket field is required. A missing key throws
											// JSONException, which stops the loop before the time
											// stamp and the adapter update.
											ticket.setTitle(obj
													.getString("title"));
											ticket.setPicture(obj
													.getString("picture"));
											ticket.setIsOperate(obj.getString("isOperate"));
											ticket.setIsWinning(obj
													.getString("isWinning"));
											ticket.setContentId(obj.getString("contentId"));
											list.add(ticket);

										}
										// 改变sp里的time值
										SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
										// This point is reached only after every entry has parsed.
										// commit writes synchronously, and the stored value has
										// the form year-month-day hour:minute:second.
										SharedPreferences.Editor editor = sp.edit();
										Date curDate = new Date(System.currentTimeMillis());//获取当前时间
										editor.putString("time", formatter.format(curDate));
										editor.commit();

										adapter.updateList(list);
										// Ends the pull-to-refresh state after the adapter has the
										// new list.
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										Toast.makeText(TicketActivity.this, strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							} else {
								Toast.makeText(TicketActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(TicketActivity.this,
									"网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
							// Ends the refresh state after a network failure; the loading panel
							// stays visible.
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
		switch (v.getId()) {
		case R.id.llyt_left:
			// Finishes without setting a result.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求码来区别
		if (requestCode == 1) {
			// Only result 1 from the detail screen triggers a reload, with the same user id and
			// time; any other result leaves the list as it is.
			switch (resultCode) {
			case 1:
				getByAsyncHttpClientPost(strUserId, strTime);
				break;

			default:
				break;
			}
		}
	}

}
