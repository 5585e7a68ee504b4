/*
 * Fetches the stored user's dream entries from the "userPartake" endpoint in pages of ten and
 * shows them in a pull-to-refresh list. A jumping-text loading panel covers the list until the
 * first reply arrives. initView wires the views, adapter and user id, then sends the first
 * request; initEvent must run after it and attaches the back row and pull listeners. All requests
 * go through getByAsyncHttpClientPost, which posts userid, count and total as JSON, turns each
 * returned entry into a Dream and passes the page to the adapter. strTotal is the paging offset
 * shared by the pull handlers and the failure callback.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.MyReleaseDreamAdapter;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.http.RestClient;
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

public class MySupportDreamActivity extends Activity implements View.OnClickListener{

	/**
	 * Taken from the "User" preferences in initView, and is "0" when no userId has been stored.
	 */
	private String strUserId = "";
	/**
	 * Used as the request path for RestClient.post and again as the key of the array inside the
	 * reply's data object.
	 */
	private String strUrl = "userPartake";
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private List<Dream> list = null;
	private MyReleaseDreamAdapter adapter = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView lvActual = null;
	/**
	 * Page size sent as "count". The pull handlers and the failure callback move strTotal by a
	 * literal 10, which has to stay equal to it.
	 */
	private String strCount = "10";
	/**
	 * Offset of the latest requested page, stored as a decimal string so it can be put in the JSON
	 * directly; it goes through Integer.valueOf each time it changes.
	 */
	private String strTotal = "0";
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_dream);
		
		initView();
		initEvent();
	}
	
	/**
	 * Uses llytLeft and lvRefresh, so it only works after initView has assigned them.
	 */
	private void initEvent() {
		
		this.llytLeft.setOnClickListener(this);
		
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Pull-down resets to offset "0", which makes the reply replace the list instead
				// of extending it.
				strTotal = "0";
				
				getByAsyncHttpClientPost(strUserId, strCount, strTotal);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Moves forward one page before sending, e.g. "0" becomes "10".
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				
				getByAsyncHttpClientPost(strUserId, strCount, strTotal);
			}
			
		});
	}

	private void initView() {
		
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.my_support));
		lvRefresh=(PullToRefreshListView) findViewById(R.id.lv_refresh);
		lvActual=lvRefresh.getRefreshableView();
		
		//菊花转动效果
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		
		//设置中间加载部分闪动效果
		jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
		
		//设置尾部转动效果
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		
		
		SharedPreferences sp = this.getSharedPreferences("User", MODE_PRIVATE);
		strUserId = sp.getString("userId", "0");
		
		list = new ArrayList<Dream>();
    	
    	adapter = new MyReleaseDreamAdapter(this, list);
    	
    	lvActual.setAdapter(adapter);
    	
		// Requests the first page at offset "0". The loading panel stays visible until a reply is
		// parsed or the request fails.
		getByAsyncHttpClientPost(strUserId, strCount, strTotal);
	}
	
	
	/**
	 * The parameters hide the same-named fields, so the callbacks use the values sent with this
	 * request even if the fields change meanwhile.
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strCount, String strTotal){
		
		Log.e("rr", "strUserId----"+strUserId);
		Log.e("rr", "strCount----"+strCount);
		Log.e("rr", "strTotal----"+strTotal);
		
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			
			// The UnsupportedEncodingException handled at the end comes from this constructor.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					
					if(statusCode == 200){
						
						String str = new String(responseBody);
						Log.e("str", "str--"+ str);
						
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							
							// Done before looking at the state, so an "error" reply also uncovers
							// the list and stops the animation.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							
							if(strState.equals("success")){
								
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("userPartake");
					        	// Reused as a per-reply buffer: it holds only this page's entries
					        	// when handed to the adapter.
					        	list.clear();
					        	for (int i = 0; i < array.length(); i++) {
					        		JSONObject obj = (JSONObject) array.opt(i);
					        		
					        		Dream dream = new Dream();
					        		dream.setId(obj.getString("id"));
					        		dream.setTitle(obj.getString("title"));
					        		dream.setContent(obj.getString("content"));
					        		dream.setReleaseTiem(obj.getString("releaseTime"));
									dream.setSupport(obj.getString("support"));
									dream.setPraise(obj.getString("praise"));
									dream.setDaty(obj.getString("daty"));
									
									JSONArray jsonArray = obj.getJSONArray("imgList");
									ArrayList<String> listImgs = new ArrayList<String>();
									for(int j=0;j<jsonArray.length();j++){
										listImgs.add(jsonArray.getString(j));
									}
									dream.setListImgs(listImgs);
									
									list.add(dream);
								}
					        	
					        	// Checks the offset this request was sent with: "0" goes to
					        	// updateList, and anything else goes to loadMoreList.
					        	if(strTotal.equals("0")){
					        		adapter.updateList(list);
					        	}else{
					        		adapter.loadMoreList(list);
					        	}
					        	
					        	lvRefresh.onRefreshComplete();
								
							}else if(strState.equals("error")){
								
								Toast.makeText(MySupportDreamActivity.this, strMsg, Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else{
						// The toast carries only the numeric code, e.g. "statusCode500".
						Toast.makeText(MySupportDreamActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(MySupportDreamActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					// Shows the list so it can be pulled again, and steps the offset back to the page
					// before the one that failed, so the next pull-up asks for it again.
					llytLoading.setVisibility(View.GONE);
					jumpingBeans.stopJumping();
					lvRefresh.setVisibility(View.VISIBLE);
					// Example: failing at "30" sets the field to "20", so the next pull-up
					// requests "30" again; Math.max keeps a failure at "0" at "0".
					MySupportDreamActivity.this.strTotal = String.valueOf(Math.max(0, Integer.valueOf(strTotal) - 10));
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
		// Only the back row is registered here, and tapping it finishes the activity.
		switch (v.getId()) {
		case R.id.llyt_left:
			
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
	
}
