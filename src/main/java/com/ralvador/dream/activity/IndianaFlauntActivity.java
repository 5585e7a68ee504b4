/*
 * Lists show-off posts for the item whose id arrives in the launching intent, using a
 * pull-to-refresh list, a jumping-dots loading panel and a retry panel. initView builds the views,
 * starts with only the loading panel visible, and posts the id, page size and total to the
 * findShaiDan endpoint. The reply handler parses each post and its image strings into Indiana and
 * Ad beans, hands them to IndianaFlauntAdapter and switches the panels. The list shows on a parsed
 * reply, and the retry panel shows on a non-200 code or a network failure. Tapping the retry icon
 * shows the loading panel and posts the same request again.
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
import com.ralvador.dream.adapter.IndianaFlauntAdapter;
import com.ralvador.dream.bean.Ad;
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

/**
 * 夺宝晒单
 */

public class IndianaFlauntActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private String strUrl = "findShaiDan";
	private TextView tvTitle = null;
	/**
	 * onSuccess and onFailure toggle these two panels together with lvRefresh, so that one of the
	 * three is on screen.
	 */
	private LinearLayout llytNetWork  = null,llytLoading = null;
	private ImageView ivRefresh = null;
	private JumpingBeans jumpingBeans = null;
	private TextView tvLoading = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView lvActual = null;
	private IndianaFlauntAdapter indianaFlauntAdapter = null;
	private List<Indiana> list = null;
	private  List<Ad> listAd = null;
	/**
	 * Sent as the count and total keys. total stays "0" in this class, which sends each reply down
	 * the updateList path below.
	 */
	private String strCount = "10";
	private String strTotal = "0";
	private String strId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indiana_flaunt);

		initView();
		initEvent();
	}

	/**
	 * 绑定监听事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// If the intent carries no id this is null, and JSONObject.put with a null value drops the
		// key, so the request would carry no id.
		strId = getIntent().getStringExtra("id");
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("晒单列表");

		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytNetWork  = (LinearLayout) findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		lvActual = lvRefresh.getRefreshableView();
		jumpingBeans =JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加') )
				.setIsWave(false)
				.setLoopDuration(1000)
				.build();
		jumpingBeans =JumpingBeans.with(tvLoading)
				.appendJumpingDots()
				.build();
		// Start state: only the loading panel shows until the first reply arrives.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);


		list = new ArrayList<Indiana>();
		listAd = new ArrayList<Ad>();
		// The adapter starts from the empty list. The reply handler later gives it the parsed
		// posts through updateList or loadMoreList.
		indianaFlauntAdapter = new IndianaFlauntAdapter(this, list);
		lvActual.setAdapter(indianaFlauntAdapter);
		getByAsyncHttpClientPost(strId,strCount,strTotal);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		case R.id.iv_refresh:
			// The retry panel asks again for the page that failed.
			llytLoading.setVisibility(View.VISIBLE);
			llytNetWork.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strId,strCount,strTotal);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getByAsyncHttpClientPost(String strId,String strCount,String strTotal) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("rr", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// If state or msg is missing, the JSONException is thrown
									// before the panels below are switched, so the loading panel
									// stays on screen.
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject
											.getString("msg");

									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);
									if (strState.equals("success")) {
									    JSONObject jsonData= jsonObject.getJSONObject("data");
									    JSONArray jsonArray= jsonData.getJSONArray("list");
										// The list is cleared first so it holds only the posts of
										// this reply. For example, a reply with 3 entries leaves 3
										// items, however many the last reply had.
										list.clear();
										for (int i = 0;i<jsonArray.length(); i++){
											JSONObject object = (JSONObject) jsonArray.opt(i);
											// Each entry must carry id, username, name, content,
											// lotteryTime and imgList. One missing key throws, and
											// the adapter update and onRefreshComplete are skipped
											// for the whole reply. lotteryTime is stored as the
											// create date.
											Indiana indiana = new Indiana();
											indiana.setId(object.getString("id"));
											indiana.setUsername(object.getString("username"));
											indiana.setName(object.getString("name"));
											indiana.setContent(object.getString("content"));
											indiana.setCreateDate(object.getString("lotteryTime"));
											JSONArray imgArray = object.getJSONArray("imgList");
											// each entry keeps its own image list
											listAd = new ArrayList<Ad>();
											// Each string in imgList becomes one Ad whose picture
											// is that string, so two strings give two Ads for this
											// entry.
											for (int j = 0;j<imgArray.length(); j++){
												Ad ad = new Ad();
												ad.setPicture(imgArray.getString(j));
												listAd.add(ad);
												indiana.setImgs(listAd);
											}
											list.add(indiana);
										}

										// This tests the total parameter, not the field. "0"
										// replaces the adapter's contents through updateList, and
										// any other value goes to loadMoreList.
										if(strTotal.equals("0")){
											indianaFlauntAdapter.updateList(list);
										}else {
											indianaFlauntAdapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										// On an error state the message is shown in a toast and
										// onRefreshComplete is not called.
										Toast.makeText(
												IndianaFlauntActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A 2xx code other than 200 is handled like a failed load: the
								// retry panel replaces the list.
								llytLoading.setVisibility(View.GONE);
								jumpingBeans.stopJumping();
								lvRefresh.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								lvRefresh.onRefreshComplete();
								Toast.makeText(IndianaFlauntActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);
							Toast.makeText(IndianaFlauntActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
							// Ends any pull-to-refresh in progress so the list header leaves its
							// refreshing state even though no data came back.
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			// Catches failures while building the body, such as from JSONObject.put or the
			// StringEntity constructor. No request goes out and the panels keep their current
			// state.
			e.printStackTrace();
		}
	}
}
