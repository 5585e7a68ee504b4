/*
 * Lists one user's published posts in a pull-to-refresh list, loaded from the userPublication
 * endpoint in pages of ten. Loading starts lazily. setUserVisibleHint sends the first request the
 * first time the page is visible after its views exist. onActivityCreated replays the current
 * hint, so a visible signal that came early is not lost. Pull-down and pull-up share the strTotal
 * offset with that first load, and all go through getByAsyncHttpClientPost. Its handler hides the
 * loading view and shows the list on failures and on replies whose state and msg parse.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.PReleaseAdapter;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PReleaseFragment extends Fragment {
	private Context context = null;
	private View view = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private PReleaseAdapter adapter = null;
	private List<Dream> list = null;
	/**
	 * Endpoint path handed to RestClient.post.
	 */
	private String strUrl = "userPublication";
	private String strCount = "10";
	/**
	 * Paging offset as a string; "0" means replace and any other value means append.
	 */
	private String strTotal = "0";
	private String strId = "";
	private List<String> listImgs = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	/**
	 * Cleared by the first visible-hint load, so later hints don't reload.
	 */
	private boolean isFirst = true;
	/**
	 * The framework restores the fragment through this constructor; onActivityCreated then takes
	 * the context and the user id up again.
	 */
	public PReleaseFragment() {
	}

	/**
	 * The id is stored both in the field and in the arguments bundle, for recreation.
	 */
	public PReleaseFragment(Context context, String strId) {
		this.context = context;
		this.strId = strId;
		Bundle arguments = new Bundle();
		arguments.putString("strId", strId);
		setArguments(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_attention, null);
		return view;                    
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null context means the no-argument constructor was used, so the activity and the
		// bundled id are taken instead.
		if (context == null) {
			context = getActivity();
			strId = getArguments().getString("strId");
		}
		initView();
		initEvent();
		// A hint that came before the views were built is acted on now.
		setUserVisibleHint(getUserVisibleHint());
	}

	private void initEvent()
	{
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				strTotal = "0";
				getByAsyncHttpClientPost(strId, strCount, strTotal);
			}
			//加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Each pull-up steps the offset by the page size: "0" becomes "10", then "20".
				strTotal = String.valueOf(Integer.valueOf(strTotal)+10);               
				getByAsyncHttpClientPost( strId, strCount, strTotal);
			}
		});
	} 

	private void initView()
	{
		lvRefresh = (PullToRefreshListView)view.findViewById(R.id.lv_refresh); 
		llytLoading = (LinearLayout)view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView)view.findViewById(R.id.tv_loading);
		list = new ArrayList<Dream>();
		listImgs = new ArrayList<String>();
		LvActual = lvRefresh.getRefreshableView();          	
		// The adapter gets the context field, so this needs onActivityCreated to have filled it.
		adapter = new PReleaseAdapter(context, list);    	             	 
		LvActual.setAdapter(adapter);
	}

	/**
	 * 以post方式读取网络数据---用户发布
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strCount, String strTotal)
	{	
		Log.e("rr", "strUserId--------------------" + strUserId);		
		Log.e("str", "strTotal---" + strTotal);
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);	
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);

			StringEntity stringEntity = new StringEntity(jsonObject
					.toString());
			// The body is a JSON object with userid, count and total, all as strings.
			RestClient.post(context, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						String str = new String(responseBody);

						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");

							// This runs before the state check, so an "error" reply also reveals
							// the list.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							if (strState.equals("success")) {
								// Posts are read from data.userPublication.
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("userPublication");
								// Cleared before the empty check, so an empty page leaves the list
								// empty without calling the adapter.
								list.clear();
								// An empty page ends paging with a toast; the offset field keeps
								// its advanced value.
								if(array.length() == 0)
								{
									Toast.makeText(context, "已显示全部", Toast.LENGTH_SHORT).show();
									lvRefresh.onRefreshComplete();
								}
								else
								{
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = (JSONObject) array.opt(i);
										Dream dream = new Dream();                              
										dream.setId(obj.getString("id"));  //实体类Id
										dream.setTitle(obj.getString("title"));
										dream.setContent(obj.getString("content"));
										dream.setReleaseTiem(obj.getString("releaseTime"));
										dream.setSupport(obj.getString("support"));
										dream.setPraise(obj.getString("praise"));
										dream.setDaty(obj.getString("daty"));

										// Each post carries an imgList array of strings. A missing
										// key throws and stops parsing for the whole reply.
										JSONArray jsonArray = obj.getJSONArray("imgList");
										// A new list is built for each post and shadows the
										// listImgs field.
										ArrayList<String> listImgs = new ArrayList<String>();
										for(int j = 0; j < jsonArray.length(); j++)
										{
											listImgs.add(jsonArray.getString(j));
										}

										dream.setListImgs(listImgs);
										list.add(dream);
									}
									// Call onRefreshComplete when the list has been refreshed.
									if(strTotal.equals("0"))
									{
										adapter.updateList(list);
									}
									else
									{
										adapter.loadMoreList(list);
									}
									lvRefresh.onRefreshComplete();
								}
							} else if (strState.equals("error")) {
								Toast.makeText(context, strMsg,
										Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A status other than 200 shows its code and, like a failure, the list, so
						// that a pull can retry.
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();
						lvRefresh.setVisibility(View.VISIBLE);
						Toast.makeText(context, "statusCode" + statusCode, Toast.LENGTH_SHORT) 
						.show();
						lvRefresh.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {					
					// The list is shown in place of the loading view, so that a pull can retry.
					llytLoading.setVisibility(View.GONE);
					jumpingBeans.stopJumping();
					lvRefresh.setVisibility(View.VISIBLE);
					Toast.makeText(context, "网络连接失败，请检测网络！",Toast.LENGTH_SHORT).show();
					lvRefresh.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			// Reached if building the JSON body or entity throws; no request is sent.
			e.printStackTrace();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("rr", "isVisibleToUser--------------" + isVisibleToUser);
		// 首次可见时才加载数据; a hint that comes before the views are built waits for
		// onActivityCreated.
		if(isVisibleToUser&&isFirst&&tvLoading!=null)
		{
			// Cleared before the request, so a repeated hint cannot send a second first load.
			isFirst = false;
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false)
					.setLoopDuration(1000) 
					.build();
			// This build replaces the first in the field and is the one the handlers stop.
			jumpingBeans = JumpingBeans.with(tvLoading)
					.appendJumpingDots()
					.build();

			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);	
			// Uses the offset now in the field, which is "0" unless a pull came first.
			getByAsyncHttpClientPost(strId, strCount, strTotal);
		}
	}
}
