/*
 * Loads "findDreamCircle" entries into a pull-to-refresh list, a page at a time, posting the
 * stored user id, a fixed latitude and longitude of "0", a page size and an offset. initView sets
 * up the views and adapter and fires the first request itself; initEvent then attaches the pull
 * listeners. Pull-down resets the offset to "0" and pull-up adds 10. The reply handler either
 * replaces or appends the adapter's rows. On failure it moves the shared offset back a page, so
 * the next pull-up asks for the same page again.
 */
package com.ralvador.dream.fragment;

import android.content.SharedPreferences;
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
import com.ralvador.dream.adapter.DGCAttentionAdapter;
import com.ralvador.dream.bean.DreamGuestCircle;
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

public class SystemMsgFragment extends Fragment {

	private View view=null;
	private PullToRefreshListView lvRefresh=null;
	private ListView LvActual = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans=null;
	private DGCAttentionAdapter adapter = null;
	private List<DreamGuestCircle> list = null;
	/**
	 * Relative endpoint name passed to RestClient.post.
	 */
	private String strUrl="findDreamCircle";
	private String strCount="10";
	/**
	 * Offset sent as "total"; a reply to a request sent with "0" replaces the list, and any other
	 * value appends.
	 */
	private String strTotal="0";
	/**
	 * Latitude and longitude are never changed here, so every request sends "0" for both.
	 */
	private String strLat="0";
	private String strLng="0";
	private List<String> listImgs=null;
	private SharedPreferences sp=null;
	private String strUserId="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		view=inflater.inflate(R.layout.fragment_dgc_attention, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
	}

	private void initEvent() 
	{
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for the first page again.
				strTotal = "0";
				getByAsyncHttpClientPost(strUserId, strLat, strLng,
						strCount, strTotal);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: "10" becomes "20"; if that request fails, onFailure puts it back to
				// "10".
				strTotal = String.valueOf(Integer.valueOf(strTotal)+10);
				getByAsyncHttpClientPost(strUserId, strLat, strLng,
						strCount, strTotal);
			}
		});
	}

	private void initView() 
	{
		lvRefresh=(PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		list=new ArrayList<DreamGuestCircle>();
		adapter=new DGCAttentionAdapter(getActivity(), list);
		LvActual.setAdapter(adapter);
		// Without a stored "userId", the request is sent with an empty "userid".
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		strUserId = sp.getString("userId", "");
		// The first load fires here, once each time the view is created, from the first page.
		strTotal = "0";
		getByAsyncHttpClientPost(strUserId, strLat, strLng,
				strCount, strTotal);
	}
	
	/**
	 * Its strTotal parameter shadows the field, so the handler reads the offset this request was
	 * sent with; only onFailure writes the field, through SystemMsgFragment.this.
	 */
	private void getByAsyncHttpClientPost(final String strUserId,final String strLat,final String strLng,
			final String strCount,final String strTotal) 
	{
		Log.e("str", "strTotal---" + strTotal);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", strLat);
			jsonObject.put("lng", strLng);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A reply that comes after the fragment left its activity is dropped.
							if (getActivity() == null) {
								return;
							}
							// Only status 200 is parsed; other statuses go to the toast branch at
							// the end.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject
											.getString("msg");
									// The panels switch only after "state" and "msg" have both
									// been read; a JSONException before that point leaves the
									// loading view showing.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									if (strState.equals("success")) {
										JSONArray array = jsonObject.getJSONObject("data").getJSONArray("dream");
										// The adapter's own list is cleared and refilled for every
										// successful reply before it is handed back to the
										// adapter.
										list.clear();
										// 判断返回的数据
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array
													.opt(i);
											DreamGuestCircle dreamGuestCircle = new DreamGuestCircle();
											dreamGuestCircle.setId(obj.getString("id"));
											dreamGuestCircle.setBrowseCount(obj.getString("browseCount"));
											dreamGuestCircle.setCommentCount(obj.getString("commentCount"));
											dreamGuestCircle.setContent(obj.getString("content"));
											dreamGuestCircle.setDistance(obj.getString("distance"));
											dreamGuestCircle.setReleaseTime(obj.getString("releaseTime"));
											dreamGuestCircle.setUserid(obj.getString("userid"));
											dreamGuestCircle.setUserimg(obj.getString("userimg"));
											dreamGuestCircle.setUserName(obj.getString("username"));
											// "imgList" is required on every entry; if it is
											// missing, parsing of the whole page stops in the
											// catch below.
											JSONArray jsonArray = obj.getJSONArray("imgList");
											// A new list for each entry, so no two items share the
											// same image list.
											ArrayList<String> listImgs = new ArrayList<String>();
											for(int j = 0;j< jsonArray.length();j++){
												listImgs.add(jsonArray.getString(j));
											}
											dreamGuestCircle.setImgs(listImgs);
											// Item type is the number of image URLs, e.g. 3 URLs
											// gives 3, and an empty array gives 0.
											dreamGuestCircle
													.setItemType(jsonArray
															.length());
											list.add(dreamGuestCircle);
										}
										// Example: a pull-up sent with "10" appends through
										// loadMoreList; the first load and pull-downs send "0" and
										// replace the rows.
										if (strTotal.equals("0"))
										{
											adapter.updateList(list);
										} else 
										{
											adapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										Toast.makeText(getActivity(),
												strMsg,
												Toast.LENGTH_SHORT).show();
										lvRefresh.onRefreshComplete();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// A non-200 reply only shows the status code; the loading panel,
								// the list visibility and the pull indicator stay as they were.
								Toast.makeText(getActivity(),
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (getActivity() == null) {
								return;
							}
							// Shows the list and ends the pull indicator so a failed pull can be
							// retried, and steps the offset back to the page before the one that
							// failed, so the next pull-up asks for it again.
							Toast.makeText(getActivity(), "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							// Example: a failed request sent with "20" leaves the field at "10";
							// one sent with "0" stays at "0" because of Math.max.
							SystemMsgFragment.this.strTotal = String.valueOf(Math.max(0, Integer.valueOf(strTotal) - 10));
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only delegates; unlike a lazy first load, this fragment starts its request in initView
	 * whether it is visible or not.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// jumpingBeans is created in initView, so this needs onActivityCreated to have run.
		jumpingBeans.stopJumping();
	}
}
