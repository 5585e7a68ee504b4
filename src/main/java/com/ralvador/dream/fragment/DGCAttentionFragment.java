/*
 * Shows the dream-circle posts of users the current user follows, in a pull-to-refresh list loaded
 * page by page from the server. onActivityCreated first runs initView, which shows the loading
 * panel, builds the empty list and adapter, reads the user id and starts location. It then runs
 * initEvent, which wires pull refresh, the retry button and the location listener. The first load
 * waits for a location fix, and every load posts the user id, latitude, longitude, page size and
 * offset as JSON to findDreamCircle. Each reply decides which panel shows (loading, the list, or
 * the network-retry panel) and whether new rows replace or extend the adapter's data.
 */
package com.ralvador.dream.fragment;

import android.content.Intent;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvador.dream.R;
import com.ralvador.dream.adapter.DGCAttentionAdapter;
import com.ralvador.dream.bean.DreamGuestCircle;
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

/**
 * 发现->梦想来宾圈
 */
public class DGCAttentionFragment extends Fragment {

	private View view = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;
	private DGCAttentionAdapter adapter = null;
	/**
	 * Holds only the rows parsed from the latest reply; it is cleared at the start of each
	 * successful parse and then handed to the adapter.
	 */
	private List<DreamGuestCircle> list = null;
	private String strUrl = "findDreamCircle";
	/**
	 * strCount is the page size and strTotal is the offset, both sent as strings. strTotal is "0"
	 * for a fresh load and grows by 10 with each pull-up.
	 */
	private String strCount = "10";
	private String strTotal = "0";
	/**
	 * These stay "0" until the first location fix, so any load sent before then carries 0,0.
	 */
	private String strLat = "0";
	private String strLng = "0";
	@SuppressWarnings("unused")
	private List<String> listImgs = null;
	private SharedPreferences sp = null;
	private String strUserId = "";
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;
	private LocationClient mLocClient;
	private LocationClientOption locationClientOption;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dgc_attention, null);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化View
		initView();
		initEvent();
	}

	/**
	 * 初始化事件方法
	 */
	private void initEvent() {
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at offset 0, so the reply replaces the adapter's rows instead
				// of appending to them.
				strTotal = "0";
				getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up moves the offset on by one page: "0" becomes "10", then "20". Each time
				// the string is parsed to a number and turned back into a string.
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
			}
		});

		// 重新刷新Event
		ivRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the loading animation, since every path that hides the loading panel
				// stops it. The text jumps from its start up to the first '加', and animated dots
				// are then appended.
				jumpingBeans = JumpingBeans.with(tvLoading)
						// make a TextView jump
						.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
						// set the jumping characters' indices you want
						.setIsWave(false).setLoopDuration(1000) // set the loop duration
						.build(); // build JumpingSpan
				jumpingBeans = JumpingBeans.with(tvLoading)
						// make a TextView jump
						.appendJumpingDots()
						.build(); // build JumpingSpan
				llytLoading.setVisibility(View.VISIBLE);
				lvRefresh.setVisibility(View.GONE);
				llytNetWork.setVisibility(View.GONE);
				// Retries with the current offset, so a page that failed on pull-up is requested
				// again rather than restarting at 0.
				getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
			}
		});

		// define location listener for initial request, and it only triggered
		// once
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				try {
					strLat = String.valueOf(bdLocation.getLatitude());
					strLng = String.valueOf(bdLocation.getLongitude());
				} catch (Exception e) {
					Toast.makeText(getActivity(), "获取不到您的位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				Log.e("rr", "1---------------" + strLat);
				Log.e("rr", "2---------------" + strLng);
				// Stopping after the first fix keeps later fixes from firing more loads. The load
				// below runs even when reading the location threw, and then sends the previous or
				// "0" coordinates.
				mLocClient.stop();
				getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
			}
		});
	}

	private void initView() {
		lvRefresh = (PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		jumpingBeans = JumpingBeans.with(tvLoading)
				// make a TextView jump
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				// set the jumping characters' indices you want
				.setIsWave(false).setLoopDuration(1000) // set the loop duration
				.build(); // build JumpingSpan
		jumpingBeans = JumpingBeans.with(tvLoading)
				// make a TextView jump
				.appendJumpingDots()
				.build(); // build JumpingSpan
		list = new ArrayList<DreamGuestCircle>();
		adapter = new DGCAttentionAdapter(getActivity(), list);
		LvActual.setAdapter(adapter);
		// 获取用户数据
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		strUserId = sp.getString("userId", "");
		// 获得经纬度
		locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);
		// The latitude and longitude later sent to the server are in this bd09ll coordinate type.
		locationClientOption.setCoorType("bd09ll");
		locationClientOption.setScanSpan(1);
		mLocClient = new LocationClient(getActivity(), locationClientOption);
		// The client starts here, but its listener is registered only in initEvent, which
		// onActivityCreated calls right after initView.
		mLocClient.start();
	}

	/**
	 * POST 异步请求
	 */
	private void getByAsyncHttpClientPost(final String strUserId, String strLat, String strLng, String strCount, final String strTotal) {

		// The parameters shadow the fields, so the callbacks below see the offset this request was
		// sent with, even if a later pull changes the field in the meantime.
		Log.e("str", "strTotal---" + strTotal);

		// 异步请求
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", strLat);
			jsonObject.put("lng", strLng);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			// Any error while building the body or starting the post is only printed by the outer
			// catch, and the screen stays as it was.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The screen may have been left before the reply came.
					if (getActivity() == null) {
						return;
					}
					if (statusCode == 200) {
						String str = new String(responseBody);

						Log.e("str", "str--" + str);

						try {
							JSONObject jsonObject = new JSONObject(str);
							// Both state and msg must be present. If either is missing, the
							// JSONException is only printed and the loading panel stays up.
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							lvRefresh.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);
							if (strState.equals("success")) {
								JSONObject jsonObjectData = jsonObject.getJSONObject("data");
								JSONArray jsonArray = jsonObjectData.getJSONArray("dream");
								list.clear();
								DreamGuestCircle dreamGuestCircle = null;
								ArrayList<String> listImgs = null;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectDreamParm = (JSONObject) jsonArray.opt(i);
									// This tab lists only the posters the user follows.
									if (!jsonObjectDreamParm.getString("isConcern").equals("1")) {
										continue;
									}
									dreamGuestCircle = new DreamGuestCircle();
									dreamGuestCircle.setId(jsonObjectDreamParm.getString("id"));
									dreamGuestCircle.setBrowseCount(jsonObjectDreamParm.getString("browseCount"));
									dreamGuestCircle.setCommentCount(jsonObjectDreamParm.getString("commentCount"));
									dreamGuestCircle.setContent(jsonObjectDreamParm.getString("content"));
									dreamGuestCircle.setDistance(jsonObjectDreamParm.getString("distance"));
									dreamGuestCircle.setReleaseTime(jsonObjectDreamParm.getString("releaseTime"));
									dreamGuestCircle.setUserid(jsonObjectDreamParm.getString("userid"));
									dreamGuestCircle.setUserimg(jsonObjectDreamParm.getString("userimg"));
									dreamGuestCircle.setUserName(jsonObjectDreamParm.getString("username"));
									JSONArray imgsArray = jsonObjectDreamParm.getJSONArray("imgList");
									listImgs = new ArrayList<String>();
									for (int j = 0; j < imgsArray.length(); j++) {
										listImgs.add(imgsArray.getString(j));
									}
									dreamGuestCircle.setImgs(listImgs);
									// The item type is the image count; for example, three entries
									// in imgList give 3.
									dreamGuestCircle.setItemType(imgsArray.length());
									list.add(dreamGuestCircle);
								}

								// Offset "0" means a fresh load and replaces the rows; any other
								// offset appends them.
								if (strTotal.equals("0")) {
									adapter.updateList(list);
								} else {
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
						// A reply other than 200 shows the retry panel and the status code in a
						// toast.
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();
						lvRefresh.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (getActivity() == null) {
						return;
					}
					llytLoading.setVisibility(View.GONE);
					jumpingBeans.stopJumping();
					lvRefresh.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					lvRefresh.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DGCFragment hands on result 2: reloads from offset 0, as a pull-down does.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		strTotal = "0";
		// Sends the last stored coordinates; no new location fix is requested.
		getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both were started in initView, so they are released here when the fragment is destroyed.
		jumpingBeans.stopJumping();
		mLocClient.stop();
	}

}
