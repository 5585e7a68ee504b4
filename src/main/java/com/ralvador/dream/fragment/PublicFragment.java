/*
 * Shows the public-interest tab: an ad carousel with indicator dots, two pinned projects with
 * progress bars and a list of the rest. initView finds the views and calls load, which shows the
 * loading panel and posts the request. A successful reply parses ads and projects into ListAd and
 * listDream and passes them to showContent; a failed one goes to showNetWork and its retry panel.
 * The carousel here does not advance on its own, and its page listener only moves the lit dot.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.DreamPublicActivity;
import com.ralvador.dream.activity.DreamPublicDetailActivity;
import com.ralvador.dream.adapter.CycleAdapter;
import com.ralvador.dream.adapter.DreamAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.CycleViewPager;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.NoScrollLv;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益项目: an ad carousel, two pinned public-interest projects and a list of the rest, all loaded
 * by one POST to "channelList" with type "3".
 */
public class PublicFragment extends Fragment implements View.OnClickListener {
	private ImageLoadingListener animateFirstListener;
	private View view = null;
	private ScrollView svHomePage;// 滚动视图容器
	private FrameLayout flytAd;// 广告位容器
	private String strUrl = "channelList";
	private CycleViewPager vpCycle;// 广告轮播位
	private CycleAdapter adapterCycle;
	private LinearLayout llytPoints;// 点容器
	private List<ImageView> listIv;// imageView列表
	private List<Ad> ListAd = null;// 广告数据源
	/**
	 * Projects from the last successful reply, in server order; slots 0 and 1 back the pinned
	 * cards and onClick.
	 */
	private List<Dream> listDream = null;// 置顶数据
	/**
	 * The adapter's data list, cleared and refilled in place on each load.
	 */
	private List<Dream> listNewDream = null;// 实际数据
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinearLayout llytLoading;// 加载中VIEW
	private TextView tvLoading;
	private JumpingBeans jumpingBeans;// 加载中文本动画
	// 置顶内容
	private ImageView ivImgFirst;// 置顶图片1ST
	private TextView tvNameFirst;// 置顶资金名字1ST
	private TextView tvMoneyFirst;// 置顶金额1ST
	private ProgressBar pbFirst;// 置顶百分比1ST
	private ImageView ivImgSecond;// 置顶图片2ND
	private TextView tvNameSecond;// 置顶资金名字2ND
	private TextView tvMoneySecond;// 置顶金额2ND
	private ProgressBar pbSecond;// 置顶百分比2ND
	private NoScrollLv lvContent;// 内容
	private DreamAdapter dreamAdapter;
	/**
	 * Screen width less 24 dp, in pixels, used for the pinned card size.
	 */
	private int width = 0;
	/**
	 * Cleared on the first visible report, so setUserVisibleHint sends only one extra request.
	 */
	private boolean isFirst = true;
	private LinearLayout llytMore;// 更多
	private LinearLayout llytNetWork;// 网络异常
	private ImageView ivRefresh;// 刷新
	/**
	 * Read in initView, with "0" when no id is stored, and sent as "userid".
	 */
	private String strUserId = "";// 用户ID

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_offical, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, because initEvent binds listeners to the views it finds.
		// initView also starts the first load.
		initView();
		initEvent();
	}

	/****
	 * show and gone
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only logs; hiding or showing the tab does not reload.
		Log.e("rr", "HomePageFragment--------------"+hidden);
	}

	private void initEvent() {
		vpCycle.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the dots follow the page: this tab keeps no auto-advance handler.
				if (ListAd.size() > 0 && listIv.size() > 0) {
					// Assumes one dot per ad, which showContent builds from the same list.
					for (int i = 0; i < ListAd.size(); i++) {
						listIv.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					// One wrap-around page at each end: page 0 lights the last dot, page size+1
					// the first.
					if (position == 0) {
						listIv.get(listIv.size() - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					} else if (position == listIv.size() + 1) {
						listIv.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						listIv.get(position - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					}
				}
			}
		});
		llytMore.setOnClickListener(this);
		ivImgFirst.setOnClickListener(this);
		ivImgSecond.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
	}

	private void initView() {
		width = UintTools.getScreenWidth(getActivity()) - UintTools.dip2px(getActivity(), 24);
		svHomePage = (ScrollView) view.findViewById(R.id.sv_home_page);
		vpCycle = (CycleViewPager) view.findViewById(R.id.cViewPager);
		llytPoints = (LinearLayout) view.findViewById(R.id.llyt_points);
		flytAd = (FrameLayout) view.findViewById(R.id.flyt_top_ad);
		ivImgFirst = (ImageView) view.findViewById(R.id.iv_img_1st);
		tvNameFirst = (TextView) view.findViewById(R.id.tv_name_1st);
		tvMoneyFirst = (TextView) view.findViewById(R.id.tv_money_1st);
		pbFirst = (ProgressBar) view.findViewById(R.id.pb_1st);
		ivImgSecond = (ImageView) view.findViewById(R.id.iv_img_2nd);
		tvNameSecond = (TextView) view.findViewById(R.id.tv_name_2nd);
		tvMoneySecond = (TextView) view.findViewById(R.id.tv_money_2nd);
		pbSecond = (ProgressBar) view.findViewById(R.id.pb_2nd);
		lvContent = (NoScrollLv) view.findViewById(R.id.lv_content);
		llytMore = (LinearLayout) view.findViewById(R.id.llyt_more);
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		ListAd = new ArrayList<Ad>();
		listIv = new ArrayList<ImageView>();
		listDream = new ArrayList<Dream>();
		listNewDream = new ArrayList<Dream>();
		dreamAdapter = new DreamAdapter(getActivity(), listNewDream);
		lvContent.setAdapter(dreamAdapter);
		lvContent.setFocusable(false);
		lvContent.setFocusableInTouchMode(false);
		// This local width shadows the field. The ad area spans the full screen at half that
		// height (a width of 1080 gives 540), while the field keeps the 24 dp inset.
		int width = UintTools.getScreenWidth(getActivity());
		flytAd.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
		imageLoader = ImageLoader.getInstance();
		// Empty or failed URIs show ic_error_1028, images are cached in memory and on disk as
		// RGB_565 without scaling, and each load waits 100 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();
		// Fades in on every completed load, cached ones included, since no URIs are recorded.
		animateFirstListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
			}
		};
		// Falls back to "0" when no user id is stored.
		strUserId = getActivity().getSharedPreferences("User", Context.MODE_APPEND).getString("userId", "0");
		load();
	}

	/** Shows only the loading panel, with its jumping dots, and asks for the channel. */
	private void load() {
		// A new animation is built on each call, so a refresh after a failure restarts the dots
		// that showNetWork stopped.
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		llytLoading.setVisibility(View.VISIBLE);
		llytNetWork.setVisibility(View.GONE);
		svHomePage.setVisibility(View.GONE);
		getByAsyncHttpClientPost(strUserId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img_1st:
		case R.id.iv_img_2nd:
			// A pinned card opens its project only when a load has put one there.
			if (listDream.size() < (v.getId() == R.id.iv_img_1st ? 1 : 2)) {
				break;
			}
			Intent detail = new Intent(getActivity(), DreamPublicDetailActivity.class);
			detail.putExtra("id", listDream.get(v.getId() == R.id.iv_img_1st ? 0 : 1).getId());
			startActivity(detail);
			break;
		case R.id.llyt_more:
			startActivity(new Intent(getActivity(), DreamPublicActivity.class));
			break;
		case R.id.iv_refresh:
			load();
			break;
		default:
			break;
		}
	}

	/** The first two projects fill the pinned slots and the rest go to the list. */
	private void showContent(List<Ad> list, List<Dream> listDream) {
		// A new adapter on each load rebuilds the carousel pages from the current ads.
		adapterCycle = new CycleAdapter(getActivity(), list);
		vpCycle.setAdapter(adapterCycle);
		// Old dots are removed so a reload does not append to them. Each ad gets one dot with a 10
		// px left margin, and the first dot starts lit.
		listIv.clear();
		llytPoints.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
			listIv.add(iv);
			llytPoints.addView(iv);
		}
		// Cards are half the inset width in a 2:1 shape: a width of 1008 px gives 504 x 252.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 2, width / 4);
		ivImgFirst.setLayoutParams(lp);
		ivImgSecond.setLayoutParams(lp);
		// A card with no project to show keeps its layout's look; the values may be decimal, and a
		// target of 0 gives a full (or empty) bar.
		if (listDream.size() > 0) {
			imageLoader.displayImage(listDream.get(0).getPicture(), ivImgFirst, options, animateFirstListener);
			tvNameFirst.setText(listDream.get(0).getTitle());
			tvMoneyFirst.setText("¥" + listDream.get(0).getExpectedValue());
			// For example, 30.5 raised of 61 gives 50. The cast truncates, so 99.9 percent shows
			// 99.
			pbFirst.setProgress((int) (Double.parseDouble(listDream.get(0).getCurrentValue()) * 100
					/ Double.parseDouble(listDream.get(0).getExpectedValue())));
		}
		if (listDream.size() > 1) {
			imageLoader.displayImage(listDream.get(1).getPicture(), ivImgSecond, options, animateFirstListener);
			tvNameSecond.setText(listDream.get(1).getTitle());
			tvMoneySecond.setText("¥" + listDream.get(1).getExpectedValue());
			pbSecond.setProgress((int) (Double.parseDouble(listDream.get(1).getCurrentValue()) * 100
					/ Double.parseDouble(listDream.get(1).getExpectedValue())));
		}
		// Projects from index 2 on: 5 projects put three in the list, and 2 or fewer leave it
		// empty.
		listNewDream.clear();
		for (int i = 2; i < listDream.size(); i++) {
			listNewDream.add(listDream.get(i));
		}
		dreamAdapter.updateList(listNewDream);
	}

	/** Loading failed: only the retry panel shows. */
	private void showNetWork() {
		// Stops the animation that load built; the refresh button calls load again to rebuild it.
		jumpingBeans.stopJumping();
		llytLoading.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.VISIBLE);
		svHomePage.setVisibility(View.GONE);
		Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
	}

	/********************************* 网络请求 ************************************/

	private void getByAsyncHttpClientPost(String strUserId) {
		// Body is {"type":"3","userid":<id>}.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "3");
			jsonObject.put("userid", strUserId);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The fragment may have left its activity before the reply came.
					if (getActivity() == null) {
						return;
					}
					// onSuccess can report any 2xx code; only 200 counts as a reply here.
					if (statusCode != 200) {
						showNetWork();
						return;
					}
					String str = new String(responseBody);
					Log.e("str", "str--" + str);
					try {
						JSONObject jsonObject = new JSONObject(str);
						// A reply missing state or msg throws before the panels change, so the
						// loading panel stays up.
						String strState = jsonObject.getString("state");
						String strMsg = jsonObject.getString("msg");
						jumpingBeans.stopJumping();
						llytLoading.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.GONE);
						svHomePage.setVisibility(View.VISIBLE);
						// The content panel becomes visible for any parsed state. Only "success"
						// replaces the data, and "error" shows msg over what was shown before.
						if (strState.equals("success")) {
							JSONObject object = jsonObject.getJSONObject("data");
							JSONArray arrayAd = object.getJSONArray("guanggao");
							// The lists are cleared only after a success reply. A row missing a
							// required key throws midway, which leaves the lists partly filled and
							// showContent uncalled.
							ListAd.clear();
							listDream.clear();
							for (int i = 0; i < arrayAd.length(); i++) {
								Ad ad = new Ad();
								// The string form of each guanggao entry becomes an ad picture.
								ad.setPicture(arrayAd.get(i).toString());
								ListAd.add(ad);
							}
							JSONArray arrayList = object.getJSONArray("list");
							for (int j = 0; j < arrayList.length(); j++) {
								JSONObject obj = (JSONObject) arrayList.opt(j);
								Dream dream = new Dream();
								dream.setId(obj.getString("id"));
								dream.setTitle(obj.getString("title"));
								dream.setExpectedValue(obj.getString("expectedValue"));
								dream.setCurrentValue(obj.getString("currentValue"));
								dream.setPicture(obj.getString("picture"));
								dream.setDaty(obj.getString("daty"));
								dream.setSynopsis(obj.getString("synopsis"));
								dream.setSupport(obj.getString("support"));
								dream.setState(obj.getString("state"));
								dream.setDefaultAmount(obj.getString("defaultAmount"));
								// Rows of type "3" show 捐助 and open DreamPublicDetailActivity.
								dream.setType("3");
								listDream.add(dream);
							}
							showContent(ListAd, listDream);
						} else if (strState.equals("error")) {
							Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A failure that arrives after the fragment has left its activity is dropped.
					if (getActivity() == null) {
						return;
					}
					showNetWork();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first time the tab becomes visible sends the request again.
		if (isVisibleToUser && isFirst) {
			isFirst = false;
			getByAsyncHttpClientPost(strUserId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops whichever dots animation load built last.
		jumpingBeans.stopJumping();
	}

}
