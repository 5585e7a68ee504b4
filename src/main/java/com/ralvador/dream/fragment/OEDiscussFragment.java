/*
 * Shows a pageable list of comments for one item, fetched by a JSON POST. Loading starts when the
 * page is visible and its view exists: setUserVisibleHint shows the animated loading text and
 * requests the first page, and onActivityCreated repeats that check once initView and initEvent
 * have built the list. Pull-down asks for offset 0 again and pull-up moves the offset 10 further.
 * Each response is parsed into the shared Discuss list and handed to the adapter, which replaces
 * its rows for offset 0 and adds rows otherwise.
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

public class OEDiscussFragment extends Fragment {

	private Context									context	= null;
	private View										view	= null;

	private PullToRefreshListView		lvRefresh				= null;
	private ListView							LvActual				= null;
	private DiscussAdapter					adapter				= null;
	private List<Discuss>							list					= null;

	private String										strUrl				= "detailsComment";
	private String										strCount			= "10";								// 一次获取多少条数据
	private String										strTotal			= "0";								// 当前获取总数
	private String										strId					= "";
	private LinearLayout					llytLoading		= null;
	private TextView								tvLoading			= null;
	private JumpingBeans										jumpingBeans	= null;

	public OEDiscussFragment() {
		super();
	}

	/**
	 * The id is also put into the arguments so the empty-constructor path in onActivityCreated can
	 * read it back.
	 */
	public OEDiscussFragment(Context context,String strId) {
		super();
		this.context = context;
		this.strId=strId;
		Bundle args = new Bundle();
		args.putString("id", strId);
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_oe_discuss, null);
		return view;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (context == null) {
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

	private void initEvent() {
		lvRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新，默认初始化数据（刷新）
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to "0" makes the response handler take the updateList branch
						// instead of loadMoreList.
						strTotal = "0";
						getByAsyncHttpClientPost(strCount, strTotal,strId);
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offset grows by 10 each pull, for example "0" to "10" to "20"; it is
						// kept as a String and parsed back to an int each time.
						strTotal = String.valueOf(Integer
								.valueOf(strTotal) + 10);
						getByAsyncHttpClientPost(strCount, strTotal,strId);
					}
				});
	}

	private void initView() {
		lvRefresh = (PullToRefreshListView) view
				.findViewById(R.id.lv_refresh);// 获得PullToRefreshListView
		llytLoading = (LinearLayout) view
				.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		// This same list instance is given to the adapter below, and each successful response
		// clears and refills it.
		list = new ArrayList<Discuss>();// 存放listview的数据
		LvActual = lvRefresh.getRefreshableView();// 获取内部listview实例
		adapter = new DiscussAdapter(context, list);
		LvActual.setAdapter(adapter);
	}

	/**
	 * AsyncHttpClient(post)请求服务器获取数据
	 * 
	 * @param strCount
	 * @param strTotal
	 * @param strId
	 */
	private void getByAsyncHttpClientPost(String strCount, String strTotal,
			String strId)

	{
		Log.e("str", "strTotal---" + strTotal);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			jsonObject.put("type", "1");
			// StringEntity can throw UnsupportedEncodingException and put can throw JSONException;
			// both land in the catches at the end of this method.
			StringEntity entity = new StringEntity(jsonObject.toString());
			RestClient.post(context, strUrl, entity,
					new AsyncHttpResponseHandler() {

						// The library calls onSuccess for any 2xx reply, so a 2xx code other than
						// 200 only shows the code in a toast.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								// Decoded with the platform default charset.
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// If state or msg is missing, getString throws before the
									// loading view is hidden, and control goes to the catch below
									// without ending the refresh.
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject
											.getString("msg");
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									lvRefresh.setVisibility(View.VISIBLE);
									if (strState.equals("success")) {
										JSONArray jsonArray = jsonObject
												.getJSONObject("data")
												.getJSONArray("comment");
										list.clear();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = (JSONObject) jsonArray
													.opt(i);
											Discuss discuss=new Discuss();
											discuss.setCommentId(jsonObject2.getString("commentId"));
											// The comment text is read from the title key.
											discuss.setContent(jsonObject2.getString("title"));
											discuss.setId(jsonObject2.getString("id"));
											discuss.setMoney(jsonObject2.getString("money"));
											discuss.setCommentName(jsonObject2.getString("commentName"));
											discuss.setReleaseTime(jsonObject2.getString("releaseTime"));
											discuss.setCommentHead(jsonObject2.getString("commentHead"));
											list.add(discuss);
										}
										// strTotal here is the method parameter captured by this
										// handler, so the branch follows the offset this request
										// was sent with, not any later value of the field.
										if (strTotal.equals("0")) {
											adapter.updateList(list);
										} else {
											adapter.loadMoreList(list);
										}
										lvRefresh.onRefreshComplete();
									} else if (strState.equals("error")) {
										Toast.makeText(context, strMsg,
												Toast.LENGTH_SHORT).show();
										lvRefresh.onRefreshComplete();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(context, "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
							// On failure the loading view keeps whatever visibility it had; only
							// the pull indicator is reset.
							lvRefresh.onRefreshComplete();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A request for the first page is sent each time the page becomes visible once its view
		// exists.
		Boolean isVisible = getUserVisibleHint();
		// getView() is null until onCreateView has run, so a hint arriving earlier does nothing
		// here.
		if (isVisible && getView() != null) {
			// Animates the characters of the loading text from index 0 up to the first '加',
			// without a wave, on a 1000 ms loop.
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(
							0,
							tvLoading.getText().toString()
									.indexOf('加')).setIsWave(false)
					.setLoopDuration(1000).build();
			// The field keeps this second instance, with dots appended to the text, and that is
			// the one the response handler stops.
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
					.build();
			llytLoading.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
			// Each time the page becomes visible, the list reloads from offset 0.
			strTotal = "0";
			getByAsyncHttpClientPost(strCount, strTotal,strId);
		}
	}

}
