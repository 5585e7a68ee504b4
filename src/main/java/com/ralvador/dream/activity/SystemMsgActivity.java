/*
 * Lists messages of one type fetched from the server for the stored user, with a jumping-text
 * loading indicator shown until the first reply is parsed. initView reads the "type" extra and the
 * user id, binds the adapter to a shared list, and sends one request. On success the callback
 * refills that list and hands it to the adapter. The back button finishes the screen with a result
 * code derived from the type.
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
import com.ralvador.dream.adapter.SystemMsgAdapter;
import com.ralvador.dream.bean.Message;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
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

public class SystemMsgActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	/**
	 * Relative endpoint handed to RestClient.post.
	 */
	private String strUrl = "findNews";
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private SystemMsgAdapter adapter = null;
	/**
	 * The same list instance is given to the adapter and refilled by each successful response.
	 */
	private List<Message> list = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	private String strUserId = "";
	/**
	 * Sent as "time" in the request; nothing here changes it from "0".
	 */
	private String strTime = "0";
	private String strType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		initView();
		initEvent();
	}

	// 监听事件
	private void initEvent() {
		llytLeft.setOnClickListener(this);
	}

	private void initView() {
		// The "type" extra is both sent to the server and mapped to the result code in onClick.
		strType = getIntent().getStringExtra("type");
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.message));
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// The loading panel is shown and the list hidden until a reply is parsed and the two are
		// swapped.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

		list = new ArrayList<Message>();
		adapter = new SystemMsgAdapter(this, list);
		LvActual.setAdapter(adapter);
		// Falls back to "0" when no user id is stored.
		strUserId = getSharedPreferences("User", MODE_PRIVATE).getString("userId",
				"0");
		getByAsyncHttpClientPost(strUserId, strTime, strType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			// Type "1" gives result 1, type "3" gives result 2, and any other type gives result 3,
			// so the caller can tell which list was closed.
			if (strType.equals("1")) {
				setResult(1);
			} else if (strType.equals("3")) {
				setResult(2);
			} else {
				setResult(3);
			}
			finish();
			break;

		default:
			break;
		}
	}

	// 异步client的post请求
	private void getByAsyncHttpClientPost(String strUserId, String strTime,
			String strType) {

		Log.e("rr", "strTime------------------" + strTime);
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("time", strTime);
			jsonObject.put("type", strType);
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

									// The loading panel is hidden for any parsed reply, including
									// an "error" state, but not when parsing fails or the status
									// is not 200.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									
									if (strState.equals("success")) {
										JSONArray array = jsonObject.getJSONObject("data").getJSONArray("news");

										// Cleared first so that a repeated response replaces the
										// entries instead of appending to them.
										list.clear();
										for (int i = 0; i < array.length(); i++) {
											// Each entry needs "id", "content" and "releaseTime".
											// A missing key throws JSONException, which stops the
											// loop, leaves the list partly filled and skips the
											// adapter update.
											JSONObject obj = (JSONObject) array.opt(i);
											Message message = new Message();
											message.setId(obj.getString("id"));
											message.setContent(obj.getString("content"));
											message.setReleaseTime(obj.getString("releaseTime"));
											list.add(message);
										}

										adapter.updateList(list);
										lvRefresh.onRefreshComplete();

									} else if (strState.equals("error")) {
										Toast.makeText(SystemMsgActivity.this, strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							} else {
								Toast.makeText(SystemMsgActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(SystemMsgActivity.this,
									"网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
							// Ends the pull-to-refresh state. The loading panel stays visible
							// after a failure.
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
