/*
 * Shows the user's in-progress grab records in a pull-to-refresh list, fetched ten at a time as
 * JSON by POST to the grabRecord path with type "1". initView prepares the views, the adapter and
 * the stored user id but sends nothing. The first request goes out when setUserVisibleHint first
 * reports the tab as visible, and isFirst keeps later visibility changes from sending it again.
 * Pull-down resets the offset, pull-up advances it by ten, and the retry icon resends the current
 * offset. Each reply switches between the loading, list and network-error panels and either
 * replaces or appends the adapter's rows.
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

/**
 * 一元购买正在进行
 */
public class RecordNowFragment extends Fragment {

	private View view = null;
	private PullToRefreshListView lvRefresh;
	private ListView LvActual;
	private LinearLayout llytLoading = null;
	private TextView tvLoading;
	private JumpingBeans jumpingBeans = null;
	private IndianaGradRecordAdapter adapter = null;
	private List<Indiana> list = null;
	/**
	 * Relative path for RestClient.post; type, page size and offset are sent alongside it as
	 * strings in the JSON body.
	 */
	private String strUrl = "grabRecord";
	/**
	 * Rows per request; pull-up advances the offset by the same 10.
	 */
	private String strCount = "10";
	/**
	 * Offset of the first record wanted, as a decimal string; "0" tells the reply handler to
	 * replace rows rather than append.
	 */
	private String strTotal = "0";
	private String strType = "1";
	private List<String> listImgs = null;
	private SharedPreferences sp = null;
	private String strUserId = "";
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh;
	/**
	 * Cleared on the first visible hint, so the automatic first-page load runs at most once per
	 * fragment instance.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with no parent; the fragment manager attaches it, and initView looks up
		// children through this field.
		view = inflater.inflate(R.layout.fragment_record, null);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because initEvent attaches listeners to the views it finds.
		initView();
		initEvent();
	}

	/**
	 * 各种点击事件
	 */
	private void initEvent() {
		lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to "0" so the reply replaces what the list shows.
				strTotal = "0";
				getByAsyncHttpClientPost(strUserId, strType, strCount, strTotal);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// One page forward: "10" becomes "20", parsed from and stored back into the string
				// field before it is sent.
				strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
				getByAsyncHttpClientPost(strUserId, strType, strCount, strTotal);
			}
		});

		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every reply path stops the animation, so it is built again here: the characters
				// from index 0 up to the first '加' jump, then dots are appended and the field
				// keeps that last build.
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

				// Uses the offset last stored, so the retry asks for the same position again.
				getByAsyncHttpClientPost(strUserId, strType, strCount, strTotal);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		lvRefresh = (PullToRefreshListView) view.findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);

		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);

		// Loading panel shown until the first reply arrives, which here happens only after the tab
		// becomes visible.
		llytLoading.setVisibility(View.VISIBLE);
		lvRefresh.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false)
				.setLoopDuration(1000)
				.build();
		jumpingBeans = JumpingBeans.with(tvLoading)
				.appendJumpingDots()
				.build();

		// The adapter receives this list, which each successful reply empties and refills before
		// calling updateList or loadMoreList.
		list = new ArrayList<Indiana>();
		adapter = new IndianaGradRecordAdapter(getActivity(), list);
		LvActual.setAdapter(adapter);

		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		// A missing "userId" key gives "", which is then sent as the userid. Unlike an eager
		// screen, no request is made here.
		strUserId = sp.getString("userId", "");
	}

	/**
	 * 通过post访问获得中奖记录
	 *
	 * @param strUserId 用户id
	 * @param strType   中奖记录的类型， 1 表示 正在进行， 2表示已结束   3表示全部
	 * @param strCount  一次截取的条数
	 * @param strTotal  查询的起始条目数
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strType,
										  String strCount, final String strTotal) {

		Log.e("str", "strTotal---" + strTotal);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("type", strType);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);
			// Building the JSON object or the StringEntity can throw; that is caught at the end of
			// the method, and then nothing is sent.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// The handler captures the final parameter strTotal, so it sees the offset of this
			// request even if a later pull changes the field.
			RestClient.post(getActivity(), strUrl, stringEntity, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// A reply that comes after the fragment has left its activity is dropped.
					if (getActivity() == null) {
						return;
					}
					if (statusCode == 200) {
						// Decoded with the platform's default charset.
						String str = new String(responseBody);
						Log.e("str", "str--" + str);

						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							// A missing "state" or "msg" throws JSONException, which the catch
							// below only logs.
							String strMsg = jsonObject.getString("msg");

							// Reaching this point shows the list panel for both the "success" and
							// the "error" state.
							llytLoading.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							;
							lvRefresh.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);

							if (strState.equals("success")) {
								JSONObject jsonObject2 = jsonObject.getJSONObject("data");
								JSONArray jsonArray = jsonObject2.getJSONArray("grabRecord");
								// Emptied so this list holds only the newly received page.
								list.clear();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = (JSONObject) jsonArray.opt(i);
									Indiana indiana = new Indiana();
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

								// "0" marks a first page, so the rows are replaced; any other
								// offset appends. For example, a reply to "20" goes to
								// loadMoreList.
								if (strTotal.equals("0")) {
									adapter.updateList(list);
								} else {
									adapter.loadMoreList(list);
								}

								// Puts the pull-to-refresh header back to idle.
								lvRefresh.onRefreshComplete();

							} else if (strState.equals("error")) {
								Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
								lvRefresh.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// A non-200 status shows the retry panel and the code in a toast, like a
						// failed connection.
						llytLoading.setVisibility(View.GONE);
						jumpingBeans.stopJumping();
						lvRefresh.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
						lvRefresh.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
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


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// For example, when the pager first shows this tab, isVisibleToUser is true and isFirst is
		// true, so isFirst becomes false and offset "0" is requested; later show or hide calls
		// skip this block and leave refreshing to the pull gestures and the retry icon.
		if (isVisibleToUser&&isFirst) {
			isFirst = false;
			getByAsyncHttpClientPost(strUserId, strType, strCount, strTotal);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running at destruction.
		jumpingBeans.stopJumping();
	}
}
