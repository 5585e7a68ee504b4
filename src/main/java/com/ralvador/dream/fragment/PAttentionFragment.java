/*
 * Shows the dreams a user takes part in as a pull-to-refresh list, fetched ten at a time by a JSON
 * POST to the userPartake endpoint. onActivityCreated recovers the context and user id. initView
 * then builds the list and adapter, shows the loading panel and sends the first request, and
 * initEvent wires pulls to further requests. Pull-down resets the offset to zero and replaces the
 * rows; pull-up advances it by ten and appends. Each response is parsed in the callback into the
 * shared list field, which is then handed to the adapter.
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
import com.ralvador.dream.adapter.PAttentionAdapter;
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

public class PAttentionFragment extends Fragment
{
	private Context context = null;
	private View view = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private PAttentionAdapter adapter = null;
	/**
	 * Reused for each response: cleared and refilled with only the newest page before it reaches
	 * the adapter.
	 */
	private List<Dream> list = null;
	private String strUrl = "userPartake";
	private String strCount = "10";
	/**
	 * Offset sent as total, beside the page size of 10: "0" for the first page, then "10", "20" as
	 * the user pulls up.
	 */
	private String strTotal = "0";
	private String strId = "";
	// 梦想图片集合
	private List<String> listImgs = null;

	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	/**
	 * The framework restores the fragment through this constructor; onActivityCreated then takes
	 * the context and the user id up again.
	 */
	public PAttentionFragment()
	{
	}

	/**
	 * Keeps the user id in the arguments under strId, so an instance rebuilt through the empty
	 * constructor can read it back.
	 */
	public PAttentionFragment(Context context, String strId)
	{
		this.context = context;
		this.strId = strId;
		Bundle arguments = new Bundle();
		arguments.putString("strId", strId);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_personal_attention, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A null context means the empty constructor was used, so both values come from the
		// activity and the arguments.
		if (context == null)
		{
			context = getActivity();
			strId = getArguments().getString("strId");
		}
		// initView must run first, because initEvent registers its listener on the list view that
		// initView looks up.
		initView();
		initEvent();
	}

	private void initEvent()
	{
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				strTotal = "0";
				getByAsyncHttpClientPost(strId, strCount, strTotal);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Advances the offset by one page, e.g. "10" becomes "20".
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strId, strCount, strTotal);
			}
		});
	}

	private void initView()
	{
		lvRefresh = (PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		list = new ArrayList<Dream>();
		listImgs = new ArrayList<String>();
		LvActual = lvRefresh.getRefreshableView();
		adapter = new PAttentionAdapter(context, list);
		LvActual.setAdapter(adapter);
		
		jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false)
				.setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		
		// The list stays hidden behind the loading panel until a response arrives; the success
		// callback swaps them back.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		
		getByAsyncHttpClientPost(strId, strCount, strTotal);
	}

	private void getByAsyncHttpClientPost(String strUserId, String strCount, String strTotal)
	{

		Log.e("rr", "strUserId--------------------" + strUserId);
		Log.e("str", "strTotal---" + strTotal);
		// 初始化所需参数
		// 发送http请求获取数据
		try
		{
			// 定义请求参数JSONObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);

			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// Inside the handler, strTotal is this method's parameter, the offset sent with this
			// request, not the field, so a later pull cannot change which branch is taken below.
			RestClient.post(context, strUrl, stringEntity, new AsyncHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					if (statusCode == 200)
					{
						// 获取请求返回的JSON数据
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try
						{
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							// The loading panel is hidden once the body parses with both state and
							// msg, whatever the state is; a body missing either key throws first
							// and leaves the panel up.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							if (strState.equals("success"))
							{
								JSONObject jsonObjectData = jsonObject.getJSONObject("data");
								JSONArray jsonArrayItems = jsonObjectData.getJSONArray("userPartake");
								list.clear();
								// An empty page shows a toast and ends the pull indicator without
								// calling the adapter.
								if (jsonArrayItems.length() == 0)
								{
									Toast.makeText(context, "已显示全部", Toast.LENGTH_SHORT).show();
									lvRefresh.onRefreshComplete();
								}
								else
								{
									for (int i = 0; i < jsonArrayItems.length(); i++)
									{
										JSONObject jsonObjectItem = (JSONObject) jsonArrayItems.opt(i);
										Dream dream = new Dream();
										// A missing key in any item throws JSONException, which
										// abandons the rest of this page and skips the adapter
										// update.
										dream.setId(jsonObjectItem.getString("id"));
										dream.setTitle(jsonObjectItem.getString("title"));
										dream.setContent(jsonObjectItem.getString("content"));
										dream.setCurrentValue(jsonObjectItem.getString("currentValue"));
										dream.setSupport(jsonObjectItem.getString("support"));
										JSONArray jsonArrayImgList = jsonObjectItem.getJSONArray("imgList");
										ArrayList<String> listImgs = new ArrayList<String>();
										for (int j = 0; j < jsonArrayImgList.length(); j++)
										{
											listImgs.add(jsonArrayImgList.getString(j));
										}
										dream.setListImgs(listImgs);
										list.add(dream);
									}
									// Offset "0" means a fresh load, so the adapter replaces its
									// rows; any other offset appends this page.
									if (strTotal.equals("0"))
									{
										adapter.updateList(list);
									}
									else
									{
										adapter.loadMoreList(list);
									}
									lvRefresh.onRefreshComplete();
								}
							}
							else if (strState.equals("error"))
							{
								Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Toast.makeText(context, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					Toast.makeText(context, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					lvRefresh.onRefreshComplete();
				}
			});
		}
		catch (Exception e)
		{
			// Building the body can fail before anything is sent; then no callback runs and the
			// loading panel stays as it was.
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}
}
