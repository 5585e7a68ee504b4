/*
 * Loads the signed-in user's grab records from the "grabRecord" endpoint, a page at a time, into a
 * pull-to-refresh list. onActivityCreated binds the views and then attaches listeners, while the
 * first request waits until setUserVisibleHint first reports the fragment visible. Pull-down
 * restarts at offset "0", pull-up moves the offset forward by 10, and the retry icon resends the
 * current offset. Every request goes through getByAsyncHttpClientPost, whose handler switches
 * between the loading, list and network-error panels. It also either replaces the adapter's rows
 * or appends to them, chosen by the offset that request was sent with.
 */
package com.ralvador.dream.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.IndianaGradRecordAdapter;
import com.ralvador.dream.bean.Indiana;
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

public class RecordWinningFragment extends Fragment {

	private View view=null;
	private PullToRefreshListView lvRefresh=null;
	private ListView LvActual = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans=null;
	private IndianaGradRecordAdapter adapter = null;
	private List<Indiana> list = null;
	/**
	 * Relative endpoint name passed to RestClient.post.
	 */
	private String strUrl="grabRecord";
	/**
	 * Page size sent as "count"; the pull-up step of 10 is written separately, so both must change
	 * together.
	 */
	private String strCount="10";
	/**
	 * Offset sent as "total", kept as a decimal string; "0" marks the first page and makes the
	 * reply replace the list rather than append.
	 */
	private String strTotal="0";
	private String strType = "2";
	private List<String> listImgs=null;
	private SharedPreferences sp=null;
	private String strUserId="";
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;
	/**
	 * Lets only the first visible call of setUserVisibleHint start a load.
	 */
	private boolean isFirst=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_record, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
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
				// A pull-down always reloads from the first page, so its reply goes through
				// adapter.updateList.
				strTotal = "0";
				getByAsyncHttpClientPost(strUserId, strType,strCount, strTotal);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: "0" becomes "10", then "20"; the new value is also what the reply
				// checks against "0" to pick appending.
				strTotal = String.valueOf(Integer.valueOf(strTotal)+10);
				getByAsyncHttpClientPost(strUserId, strType,strCount, strTotal);
			}
		});

		ivRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the loading animation before the retry; the field ends up holding the
				// dots animation from the second build, and that is what the handler stops.
				jumpingBeans = JumpingBeans.with(tvLoading)
						.makeTextJump(0,
								tvLoading.getText().toString().indexOf('加'))
						.setIsWave(false).setLoopDuration(1000).build();
				jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
				llytLoading.setVisibility(View.VISIBLE);
				lvRefresh.setVisibility(View.GONE);
				llytNetWork.setVisibility(View.GONE);
				// Resends with the offset as it stands, so a retry after a failed pull-up asks for
				// that same page again.
				getByAsyncHttpClientPost(strUserId, strType,strCount, strTotal);
			}
		});
	}

	private void initView() 
	{
		lvRefresh=(PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		// Starts with only the loading panel showing; the list and the retry panel stay hidden
		// until a reply arrives.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		// The first build makes the loading text jump from index 0 up to the first '加' character,
		// with no wave and a 1000 ms loop.
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		list=new ArrayList<Indiana>();
		adapter=new IndianaGradRecordAdapter(getActivity(), list);
		LvActual.setAdapter(adapter);
		// Reads the stored user id from the private "User" preferences; when none is stored, the
		// request sends an empty "userid".
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		strUserId = sp.getString("userId", "");
	}
	
	/**
	 * The parameters are final so the anonymous handler can read them. Its strTotal shadows the
	 * field, so a reply is judged by the offset it was sent with, not by the field's value when it
	 * arrives.
	 */
	private void getByAsyncHttpClientPost(final String strUserId,final String strType,
			final String strCount,final String strTotal) 
	{
		Log.e("str", "strTotal---" + strTotal);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("type", strType);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// The post is asynchronous; the handler methods run later, outside the try block
			// around this call.
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) 
						{
							// A reply that comes after the fragment has left its activity is dropped.
							if (getActivity() == null)
							{
								return;
							}
							// Only status 200 is parsed; any other status in onSuccess is treated
							// like a network failure.
							if (statusCode == 200) 
							{
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// If "state" or "msg" is missing, the JSONException jumps to
									// the catch before the panels change, so the loading view
									// stays up.
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject.getString("msg");
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);
									if (strState.equals("success")) 
									{
										JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grabRecord");
										// The same list the adapter was built with is cleared and
										// refilled on every successful reply, then handed to the
										// adapter.
										list.clear();
										// 判断返回的数据
										for (int i = 0; i < array.length(); i++)
										{
											JSONObject obj = (JSONObject) array.opt(i);
											Indiana indiana = new Indiana();
											// Every key is read with getString, so one missing key
											// ends the parse for the whole page, and the adapter
											// is not updated.
											indiana.setId(obj.getString("id"));
											indiana.setPicture(obj.getString("picture"));
											indiana.setUserid(obj.getString("userid"));
											indiana.setUsername(obj.getString("username"));
											indiana.setState(obj.getString("state"));
											indiana.setName(obj.getString("name"));
											indiana.setCurrentPrice(obj.getString("currentPrice"));
											indiana.setAllPrice(obj.getString("price"));
											indiana.setWinningNumber(obj.getString("winningNumber"));
											indiana.setLotteryTime(obj.getString("lotteryTime"));
											indiana.setNumber(obj.getString("number"));
											indiana.setParticipantId(obj.getString("participantId"));
											list.add(indiana);
										}
										// Example: a pull-up sent with "10" lands here and calls
										// loadMoreList; a pull-down or the first load sends "0"
										// and calls updateList.
										if (strTotal.equals("0"))
										{
											adapter.updateList(list);
										} else
										{
											adapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
										lvRefresh.onRefreshComplete();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Shows the retry panel instead of the list and puts the status
								// code in a toast.
								llytLoading.setVisibility(View.GONE);
								jumpingBeans.stopJumping();
								lvRefresh.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								Toast.makeText(getActivity(), "statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) 
						{
							if (getActivity() == null)
							{
								return;
							}
							// Network failures also show the retry panel, so the icon bound in
							// initEvent can resend the request.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(), "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser&&isFirst)
		{
			isFirst = false;
			getByAsyncHttpClientPost(strUserId, strType,strCount, strTotal);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// jumpingBeans is set in initView, so this relies on onActivityCreated having run.
		jumpingBeans.stopJumping();
	}
}
