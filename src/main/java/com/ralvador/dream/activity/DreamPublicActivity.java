/*
 * Shows a pull-to-refresh list of public dreams that it loads from the server one page at a time.
 * Each request is a JSON POST that carries a page size, an offset (`total`), a type and a state
 * filter. Pulling down resets the offset to "0" and pulling up moves it forward by 10. The three
 * filter tabs change the state and reload from the start. A page at offset "0" is handed to the
 * adapter through `updateList` and any later page through `loadMoreList`. When a request fails or
 * the server answers "error", the offset is rolled back so the same page is asked for again.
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
import com.ralvador.dream.adapter.DreamPublicAdapter;
import com.ralvador.dream.bean.DreamPublic;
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

/**
 * 公众梦想
 */
public class DreamPublicActivity extends Activity implements View.OnClickListener{
	/**
	 * Wrapper view that holds the actual `ListView` and the pull indicators; shown only after the
	 * first response has been parsed.
	 */
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private DreamPublicAdapter adapter = null;
	/**
	 * The list instance passed to the adapter constructor; each successful response clears it and
	 * refills it with just that page's items.
	 */
	private List<DreamPublic> list = null;
	
	//请求网址、请求数目
	private String strUrl = "channelMore",strCount = "10",strTotal = "0";
	
	//标题
	private LinearLayout llytLeft = null,llytRight = null;
	/**
	 * Title text, set once from `R.string.dream_public`.
	 */
	private TextView tvTitle = null;
		
	//加载
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	/**
	 * Holds only the most recently built dots animation, which is the one the response handler
	 * stops.
	 */
	private JumpingBeans jumpingBeans = null;
		
	//最新、最热、即将完成
	private TextView tvNew = null,tvHot = null,tvFinish = null;
	
	//公众梦想状态    1.最新  2.最热   3.即将完成
	private String strState = "1",strType = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_events);
		initView();
        initEvent();
	}

	/**
	 * 添加监听事件
	 */
	private void initEvent(){
		llytLeft.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		
		//下拉刷新、加载更多事件
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A pull-down always asks for the first page again, so the adapter receives it
            	// through `updateList`.
            	strTotal = "0";
            	getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The offset is kept as a string and stepped by a fixed 10, not by `strCount`, so
            	// "0" becomes "10" and then "20".
            	strTotal = String.valueOf(Integer.valueOf(strTotal)+10);
            	getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
            }
        });
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		llytRight = (LinearLayout) findViewById(R.id.llyt_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytLoading.setVisibility(View.VISIBLE);
		// The list stays hidden behind the loading layout until a response with a state and
		// message arrives.
		lvRefresh.setVisibility(View.GONE);
		llytRight.setVisibility(View.INVISIBLE);
		
		tvNew = (TextView) findViewById(R.id.tv_new);
		tvHot = (TextView) findViewById(R.id.tv_hot);
		tvFinish = (TextView) findViewById(R.id.tv_finish);
		/**
		 * 使跳动圆点
		 */
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		// This second build replaces the reference from the first, so only the appended dots can
		// be stopped later.
		jumpingBeans = JumpingBeans.with(tvLoading)
				.appendJumpingDots()
				.build();
		
		tvTitle.setText(getResources().getString(R.string.dream_public));
		// The adapter is set on the inner `ListView` that the pull-to-refresh view wraps.
		LvActual = lvRefresh.getRefreshableView();
		list = new ArrayList<DreamPublic>();
		adapter = new DreamPublicAdapter(DreamPublicActivity.this,list);
		LvActual.setAdapter(adapter);
		
		tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
		tvFinish.setTextColor(getResources().getColor(R.color.com_white));
		tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
		tvHot.setTextColor(getResources().getColor(R.color.com_white));
		tvNew.setBackgroundResource(R.drawable.tv_circle_on);
		tvNew.setTextColor(getResources().getColor(R.color.com_theme));
		
		// The first load uses offset "0" with state "1", matching the tab highlighted just above.
		getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
	}
	
	/**
	 * 从网络请求数据
	 * @param count 请求数量
	 * @param total 已有数量    0刷新  x加载
	 * @param type	类型    3.公众梦想
	 * @param state	状态   1.最新  2.最热   3.即将完成
	 */
	private void getByAsyncHttpClientPost(String count,final String total, String type, String state){
		// The callbacks capture `total`, the offset this request was sent with, and compare it to
		// the live `strTotal` so that they roll back only a page nobody has moved past. For
		// example, a pull-up sends "20" and fails while `strTotal` is still "20", so it drops back
		// to "10" and the next pull-up sends "20" again. If a tab click has reset `strTotal` to
		// "0" in the meantime, nothing changes.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("count", count);
			jsonObject.put("total", total);
			jsonObject.put("type", type);
			jsonObject.put("state", state);

			StringEntity entity = null;

			entity = new StringEntity(jsonObject.toString());

			RestClient.post(DreamPublicActivity.this, strUrl, entity, new AsyncHttpResponseHandler() {  		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A non-200 status returns before the loading view is hidden or the refresh is
					// marked complete.
					if (statusCode != 200) {
						Toast.makeText(DreamPublicActivity.this , "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
						return;
					}

					// Decoded with the platform default charset.
					String str = new String(responseBody);
					Log.e("str", "str--"+str);
					try {
						JSONObject jsonObject = new JSONObject(str);
						// This local name shadows the filter field; here it holds the response's
						// "success" or "error" flag.
						String strState = jsonObject.getString("state");
						String strMsg = jsonObject.getString("msg");
						
						// Reached only after both "state" and "msg" parse; if either key is
						// missing, the `JSONException` leaves the loading view showing.
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();
						lvRefresh.setVisibility(View.VISIBLE);
						
						if (strState.equals("success")) {
							JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
							// The list is cleared before filling, so it holds only this page, and
							// the adapter is told below whether to replace or append.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject) array.opt(i);
								DreamPublic dreamPublic = new DreamPublic();
								dreamPublic.setId(obj.getString("id"));
								dreamPublic.setTitle(obj.getString("title"));
								dreamPublic.setCurrentValue(obj.getString("currentValue"));
								dreamPublic.setDaty(obj.getString("daty"));
								dreamPublic.setExpectedValue(obj.getString("expectedValue"));
								dreamPublic.setState(obj.getString("state"));
								dreamPublic.setSynopsis(obj.getString("synopsis"));
								dreamPublic.setPicture(obj.getString("picture"));
								// The server key "support" maps to the bean's support count.
								dreamPublic.setSupportNum(obj.getString("support"));
								list.add(dreamPublic);
							}
							// The offset sent with this request, not the current field, decides
							// between replacing and appending.
							if (total.equals("0")) {
								adapter.updateList(list);
							}else {
								adapter.loadMoreList(list);
							}
							// Ends the pull indicator whether the gesture was down or up.
							lvRefresh.onRefreshComplete();
						}else if (strState.equals("error")) {
							// The next pull-up asks for the page that did not come.
							if (!total.equals("0") && strTotal.equals(total)) {
								strTotal = String.valueOf(Integer.valueOf(total)-10);
							}
							Toast.makeText(DreamPublicActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							lvRefresh.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
					// Applies the same rollback as the "error" branch, so a lost pull-up page is
					// requested again on the next pull-up.
					if (!total.equals("0") && strTotal.equals(total)) {
						strTotal = String.valueOf(Integer.valueOf(total)-10);
					}
					Toast.makeText(DreamPublicActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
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
		// The three filter cases do the same work: mark the chosen tab, restart the dots, set
		// `strState`, reset the offset to "0", show the loading view and fetch.
		switch (v.getId()) {
		case R.id.tv_new:
			tvFinish.setBackgroundResource(R.drawable.tv_circle_nm);
			tvFinish.setTextColor(getResources().getColor(R.color.com_white));
			tvHot.setBackgroundResource(R.drawable.tv_circle_nm);
			tvHot.setTextColor(getResources().getColor(R.color.com_white));
			tvNew.setBackgroundResource(R.drawable.tv_circle_on);
			tvNew.setTextColor(getResources().getColor(R.color.com_theme));
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
			// The same two-step rebuild as in `initView`, so the field ends up with the dots
			// animation that the next response stops.
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			strState = "1";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			// A new filter starts again from offset "0".
			getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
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
			// State "2" selects the hottest dreams, per the field comment.
			strState = "2";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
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
			// State "3" selects dreams that are close to finished.
			strState = "3";
			strTotal = "0";
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strCount,strTotal,strType,strState);
			break;
		case R.id.llyt_left:
			// The left title button closes this screen.
			finish();
			break;

		default:
			break;
		}
	}
	
}
