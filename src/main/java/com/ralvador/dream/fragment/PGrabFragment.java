/*
 * Shows one user's grab records in a pull-to-refresh list, fetched a page at a time from the
 * grabRecord endpoint. onActivityCreated reads the user id from the arguments. initView binds the
 * views and sends the first request. initEvent wires pull-down, pull-up and the retry icon to that
 * same request method. All three paths share the offset field strTotal: pull-down resets it,
 * pull-up raises it by ten, and retry reuses it. The response handler switches between the loading
 * view, the list and the network-error view.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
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
import com.ralvador.dream.activity.PersonalActivity;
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

public class PGrabFragment extends Fragment {
	private Context context = null;
	/**
	 * User id sent as "userid" in every request; onActivityCreated sets it again from the
	 * arguments bundle.
	 */
	private String strId = "";
	private View view = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	private IndianaGradRecordAdapter adapter = null;
	private List<Indiana> list = null;
	/**
	 * Endpoint path handed to RestClient.post.
	 */
	private String strUrl = "grabRecord";
	/**
	 * Page size sent as "count"; the pull-up step of 10 matches it.
	 */
	private String strCount = "10";
	/**
	 * Paging offset kept as a string; "0" marks a fresh load that replaces the list.
	 */
	private String strTotal = "0";
	/**
	 * Sent as "type" on every request and never changed.
	 */
	private String strType = "3";
	private boolean isFirst = true;
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;

	/**
	 * The framework restores the fragment through this constructor; onActivityCreated then takes
	 * the user id up again.
	 */
	public PGrabFragment() {
	}

	/**
	 * The id also goes into the arguments bundle, so a fragment rebuilt through the no-argument
	 * constructor can still read it.
	 */
	public PGrabFragment(PersonalActivity context, String strId) {
		this.context = context;
		this.strId = strId;
		Bundle arguments = new Bundle();
		arguments.putString("strId", strId);
		setArguments(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_record, null);
		return view;                    
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The bundle is read instead of the field because a recreated fragment has only its
		// arguments.
		strId = getArguments().getString("strId");
		// initView must run first, because initEvent attaches listeners to the views it finds.
		initView();
		initEvent();
	}
	private void initEvent()
	{	
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				strTotal = "0";
				getByAsyncHttpClientPost(strId, strType, strCount, strTotal);
			}

			//加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The offset is parsed back and stepped each time: "0" becomes "10", then "20".
				strTotal = String.valueOf(Integer.valueOf(strTotal)+10);               
				getByAsyncHttpClientPost(strId, strType, strCount, strTotal);
			}
		});

		// 刷新网络
		ivRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpingBeans = JumpingBeans.with(tvLoading)
						.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
						.setIsWave(false)
						.setLoopDuration(1000) 
						.build();
				// This second build replaces the first in the field, and it is the instance the
				// response handlers stop.
				jumpingBeans = JumpingBeans.with(tvLoading)
						.appendJumpingDots()
						.build();
				llytLoading.setVisibility(View.VISIBLE);
				lvRefresh.setVisibility(View.GONE);
				llytNetWork.setVisibility(View.GONE);

				// Retry sends the current offset, so after a failed pull-up it asks for the same
				// page again.
				getByAsyncHttpClientPost(strId, strType, strCount, strTotal);
			}
		});
	}
	private void initView()
	{
		lvRefresh = (PullToRefreshListView)view.findViewById(R.id.lv_refresh); 
		// The adapter is set on the inner ListView that the pull-to-refresh wrapper exposes.
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout)view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView)view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout)view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView)view.findViewById(R.id.iv_refresh);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		// This list is given to the adapter and is also refilled by each successful reply.
		list = new ArrayList<Indiana>();
		adapter = new IndianaGradRecordAdapter(getActivity(), list);
		LvActual.setAdapter(adapter);

		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false)
				.setLoopDuration(1000) 
				.build();
		jumpingBeans = JumpingBeans.with(tvLoading)
				.appendJumpingDots()
				.build();
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		// The first load goes out with offset "0".
		getByAsyncHttpClientPost(strId, strType, strCount, strTotal);
	}

	/**
	 * 以post方式读取网络数据---夺宝记录
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strType, String strCount, String strTotal)
	{	 		
		Log.e("str", "strTotal---" + strTotal);
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);	
			jsonObject.put("type", strType);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);

			StringEntity stringEntity = new StringEntity(jsonObject
					.toString());
			// The activity is passed as context, and the JSON text is the request body.
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The screen may have been left before the reply came.
					if (getActivity() == null) {
						return;
					}
					// Any other status switches to the network-error view with its retry icon.
					if (statusCode == 200) {
						String str = new String(responseBody);

						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// getString throws if "state" or "msg" is missing; the catch below
							// then skips every view change.
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");

							// Views switch before the state check, so an "error" reply also
							// reveals the list.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);
							if (strState.equals("success")) {
								// Records are read from data.grabRecord.
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grabRecord");
								// Cleared first, so the list passed to the adapter holds only this
								// page.
								list.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									Indiana indiana = new Indiana();
									indiana.setId(obj.getString("id"));
									indiana.setPicture(obj.getString("picture"));
									indiana.setUserid(obj.getString("userid"));
									indiana.setUsername(obj.getString("username"));
									indiana.setState(obj.getString("state"));
									indiana.setName(obj.getString("name"));
									indiana.setCurrentPrice(obj.getString("currentPrice"));
									// The server key "price" is stored as the all-price field.
									indiana.setAllPrice(obj.getString("price"));
									indiana.setWinningNumber(obj.getString("winningNumber"));
									indiana.setLotteryTime(obj.getString("lotteryTime"));	
									indiana.setNumber(obj.getString("number"));  //获取参与次数
									indiana.setParticipantId(obj.getString("participantId"));
									list.add(indiana);
								}
								// Call onRefreshComplete when the list has been refreshed.
								if(strTotal.equals("0"))
								{
									// strTotal here is the parameter, the offset this request was
									// sent with. So "0" replaces the list and any other value
									// appends, whatever the field holds by now.
									adapter.updateList(list);
								}
								else
								{
									adapter.loadMoreList(list);
								}
								lvRefresh.onRefreshComplete();
							} else if (strState.equals("error")) {
								Toast.makeText(getActivity(), strMsg,
										Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();	
						lvRefresh.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.VISIBLE);
						// The toast shows the raw status code.
						Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT) 
						.show();
						lvRefresh.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {					
					if (getActivity() == null) {
						return;
					}
					// A failure ends like a non-200 reply: the list is hidden and the retry icon
					// is offered.
					llytLoading.setVisibility(View.GONE);
					jumpingBeans.stopJumping();			
					lvRefresh.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "网络连接失败，请检测网络！",Toast.LENGTH_SHORT).show();
					lvRefresh.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			// Reached if building the JSON body or entity throws; no request is sent and the views
			// stay as they were.
			e.printStackTrace();
		}
	}
}
