/*
 * Loads the numbers held for the "id" extra and shows them in a grid, with the "name" extra in the
 * header. initView builds the grid on an empty list and shows the loading panel with a
 * jumping-text animation. It then posts the request to the "duobaoNumber" endpoint at once. The
 * response callbacks swap the panels: a 200 reply hides the loader and shows the grid, while a
 * non-200 status or a transport failure shows the network panel instead. Each entry records a
 * number and whether it won.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.MyNumberAdapter;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNumberActivity extends Activity implements View.OnClickListener{
	private LinearLayout llytLeft = null;
	private String strUrl = "duobaoNumber";
	private TextView tvTitle = null;
	private LinearLayout llytNetWork = null;
    private ImageView ivRefresh = null;
    private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	private PullToRefreshGridView gvRefresh = null;
	private GridView gvActual = null;
	/**
	 * The adapter is built on this same list, which the success callback clears and refills before
	 * passing it to updateList.
	 */
	private List<Indiana> list = null;
	private MyNumberAdapter myNumberAdapter = null;
	/**
	 * strId is sent as participantId; strName is shown in tvName and also given to the adapter.
	 */
	private String strId = "";
	private String strName = "";
	private TextView tvName = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_number);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
	}

	private void initView() {
		Intent intent = getIntent();
		strId = intent.getStringExtra("id");
		strName = intent.getStringExtra("name");
		llytLeft = (LinearLayout)findViewById(R.id.llyt_left);
		llytLoading = (LinearLayout)findViewById(R.id.llyt_loading);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout)findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView)findViewById(R.id.iv_refresh);
		gvRefresh = (PullToRefreshGridView)findViewById(R.id.gv_content);
		gvActual = gvRefresh.getRefreshableView();
		tvTitle.setText("夺宝详情");
		
		list = new ArrayList<Indiana>();
		myNumberAdapter = new MyNumberAdapter(this, list);
		gvActual.setAdapter(myNumberAdapter);
		
		tvName = (TextView)findViewById(R.id.tv_name);
		tvName.setText(strName);
		
		// This first builder, which makes the text up to the first '加' jump, is replaced at once.
		// The field keeps the jumping-dots animation, and that is the one the callbacks stop.
		jumpingBeans = JumpingBeans.with(tvLoading)
		        .makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
		        .setIsWave(false)
		        .setLoopDuration(1000)  // ms
		        .build();
        jumpingBeans = JumpingBeans.with(tvLoading)
                .appendJumpingDots()
                .build();
        
        // Initial state: only the loader is visible until a callback runs.
        llytLoading.setVisibility(View.VISIBLE);
        gvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		
		// The request starts from initView, so it is sent once for each onCreate.
		getByAsyncHttpClientPost(strId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getByAsyncHttpClientPost(String strId) {
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("participantId", strId);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The loader is hidden and the grid shown as soon as state and msg parse,
					// before state is checked, so an "error" reply leaves the grid with its
					// current contents and shows the msg toast.
					if(statusCode == 200){
						String str = new String(responseBody);
						Log.e("rr", "str--"+str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							gvRefresh.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);
							if(strState.equals("success")){
								JSONObject obj = jsonObject.getJSONObject("data");
								JSONArray jsonArray = obj.getJSONArray("duobaoNumber");
								// Clearing first keeps a repeated load from appending duplicates;
								// a reply with an empty duobaoNumber array leaves an empty grid.
								list.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element is read as an object holding isWinning and
									// winningNumber strings.
									JSONObject object = (JSONObject)jsonArray.opt(i);
									Indiana indiana = new Indiana();
									indiana.setIsWinning(object.getString("isWinning"));
									indiana.setMyNumber(object.getString("winningNumber"));
									list.add(indiana);
								}
								myNumberAdapter.updateList(list,strName);
								// onRefreshComplete ends the pull-to-refresh indicator; on success
								// it runs only after the adapter has the new list.
								gvRefresh.onRefreshComplete();
							}else if(strState.equals("error")){
								Toast.makeText(MyNumberActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// A non-200 status reaching onSuccess is handled like a failure: the grid
						// is hidden and the network panel shown, with the code in the toast.
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();
						gvRefresh.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.VISIBLE);
						gvRefresh.onRefreshComplete();
						Toast.makeText(MyNumberActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					llytLoading.setVisibility(View.GONE);
					jumpingBeans.stopJumping();
					gvRefresh.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					gvRefresh.onRefreshComplete();
					Toast.makeText(MyNumberActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		}catch(Exception e){
			// Catches JSONException from building the body and encoding errors from StringEntity
			// alike; in either case no request is sent and the loader stays visible.
			e.printStackTrace();
		}
	}
}
