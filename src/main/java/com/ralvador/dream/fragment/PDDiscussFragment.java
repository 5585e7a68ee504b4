/*
 * Shows the comments on a dream as a pull-to-refresh list, fetched ten at a time by a JSON POST to
 * detailsComment with the dream id, the offset and a fixed type of "2". The first page is
 * requested from setUserVisibleHint, and only once the page is visible and its view exists.
 * onActivityCreated replays the current hint after initView and initEvent, so a page that is
 * already visible still loads. Each time the page becomes visible, the offset resets to zero and
 * the loading panel returns until the response arrives. Pull-down reloads the first page; pull-up
 * requests the next ten and appends them.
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
import com.ralvador.dream.adapter.DiscussAdapter;
import com.ralvador.dream.bean.Discuss;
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

public class PDDiscussFragment extends Fragment
{
	private Context context = null;
	private View view = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private DiscussAdapter adapter = null;
	private List<Discuss> list = null;
	private String strUrl = "detailsComment";
	private String strCount = "10";
	/**
	 * Offset sent as total: "0" means a fresh load, and each pull-up adds 10.
	 */
	private String strTotal = "0";
	private String strId = "";

	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	public PDDiscussFragment()
	{
	}

	/**
	 * Stores the dream id in the arguments under id, for an instance rebuilt through the empty
	 * constructor.
	 */
	public PDDiscussFragment(Context context, String strId)
	{
		this.context = context;
		this.strId = strId;
		Bundle args = new Bundle();
		args.putString("id", strId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_pd_discuss, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (context == null)
		{
			// Restored by the system through the empty constructor: the id comes back from the
			// arguments.
			context = getActivity();
			strId = getArguments().getString("id");
		}
		initView();
		initEvent();
		// A page marked visible before its view existed loads now.
		setUserVisibleHint(getUserVisibleHint());
	}

	private void initEvent()
	{
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				strTotal = "0";
				getByAsyncHttpClientPost(strCount, strTotal, strId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// After two pull-ups the offset has gone from "0" to "10" to "20".
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strCount, strTotal, strId);
			}
		});
	}

	private void initView()
	{
		lvRefresh = (PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		list = new ArrayList<Discuss>();
		LvActual = lvRefresh.getRefreshableView();
		adapter = new DiscussAdapter(context, list);
		// No request is sent here; loading waits for setUserVisibleHint.
		LvActual.setAdapter(adapter);
	}

	private void getByAsyncHttpClientPost(String strCount, String strTotal, String strId)
	{
		Log.e("str", "strTotal---" + strTotal);
		// 初始化所需参数
		// 发送http请求获取数据
		try
		{
			// 定义请求参数JSONObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			jsonObject.put("type", "2");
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
							llytLoading.setVisibility(View.GONE);
							// jumpingBeans is only built in setUserVisibleHint, so this relies on
							// a visible load having run before any response arrives.
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							if (strState.equals("success"))
							{
								JSONObject jsonObjectData = jsonObject.getJSONObject("data");
								JSONArray jsonArrayItems = jsonObjectData.getJSONArray("comment");
								// The shared list is cleared and refilled with just this page
								// before the adapter sees it; an empty page is still passed on,
								// with no toast.
								list.clear();
								for (int i = 0; i < jsonArrayItems.length(); i++)
								{
									JSONObject jsonObjectItem = (JSONObject) jsonArrayItems.opt(i);
									Discuss discuss = new Discuss();
									discuss.setCommentId(jsonObjectItem.getString("commentId"));
									// The comment text is read from the item's title key.
									discuss.setContent(jsonObjectItem.getString("title"));
									discuss.setId(jsonObjectItem.getString("id"));
									discuss.setMoney(jsonObjectItem.getString("money"));
									discuss.setCommentName(jsonObjectItem.getString("commentName"));
									discuss.setReleaseTime(jsonObjectItem.getString("releaseTime"));
									discuss.setCommentHead(jsonObjectItem.getString("commentHead"));
									list.add(discuss);
								}
								// Offset "0" makes the adapter replace its rows; any other offset
								// appends this page.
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
						// A non-200 status shows its code in a toast and still ends the pull
						// indicator.
						lvRefresh.onRefreshComplete();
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
		catch (UnsupportedEncodingException e)
		{
			// Either failure happens while the body is being built, before anything is sent, so no
			// callback runs and the loading panel stays up.
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// super stores the hint, so getUserVisibleHint below reads back the value just passed.
		super.setUserVisibleHint(isVisibleToUser);
		Boolean isVisible = getUserVisibleHint();
		// load the comments each time the page becomes visible once its view exists
		if (isVisible && getView() != null)
		{
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false)
					.setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			// This reloads from the first page, which replaces the comments shown.
			strTotal = "0";
			getByAsyncHttpClientPost(strCount, strTotal, strId);
		}
	}
}
