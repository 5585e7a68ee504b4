/*
 * Shows the personal-dream tab: an auto-advancing ad carousel with indicator dots, two pinned
 * dreams with progress bars, and a list of the remaining dreams. initView finds the views, shows
 * the loading panel and posts {"type":"2","userid":...} to "channelList". The reply handler parses
 * the ads and dreams into ListAd and listDream and hands them to showContent, which fills the
 * carousel, the pinned slots and the list. ImageHandler drives the carousel: onPageSelected
 * reports each page back to it, and it queues the next advance five seconds later. Only one of
 * three panels shows at a time: loading, retry or the scrolling content.
 */
package com.ralvador.dream.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralvador.dream.activity.PersonalDreamActivity;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.activity.ReleaseDPActivity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shared by both pinned images, so each picture URI fades in only on its first completed load.
	 */
	private ImageLoadingListener animateFirstListener;
	private View view = null;
	private ScrollView svHomePage;// 滚动视图容器
	private FrameLayout flytAd;// 广告位容器
	private String strUrl = "channelList";
	private CycleViewPager vpCycle;// 广告轮播位
	private CycleAdapter adapterCycle;
	private LinearLayout llytPoints;// 点容器
	private List<ImageView> listIv;// imageView列表
	/**
	 * Created in initView; the page listener from initEvent and showContent both send to it, so it
	 * must exist before either of them runs.
	 */
	private ImageHandler handler;
	private List<Ad> ListAd = null;// 广告数据源
	/**
	 * Holds every dream from the last successful reply, in server order; indexes 0 and 1 back the
	 * pinned slots, and onClick reads them by position.
	 */
	private List<Dream> listDream = null;// 置顶数据
	/**
	 * Holds the dreams from index 2 on. The same list object is the adapter's data, so it is
	 * cleared and refilled rather than replaced.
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
	 * Screen width less 24 dp, in pixels; showContent sizes the pinned images from it.
	 */
	private int width = 0;
	/**
	 * Cleared the first time the tab is reported visible, so setUserVisibleHint sends its extra
	 * request only once.
	 */
	private boolean isFirst = true;// 首次可见时才加载
	private LinearLayout llytMore;// 更多
	private LinearLayout llytNetWork;// 网络异常
	private ImageView ivRefresh;// 刷新
	/**
	 * Read from the "User" preferences in initView, with "0" when no id is stored, and sent as
	 * "userid" on every request.
	 */
	private String strUserId = "";// 用户ID
	private LinearLayout llytWrite;// 来圆梦


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView later looks up every child view from this root.
		view = inflater.inflate(R.layout.fragment_offical, null);
		// 只涉及加载布局,以及获得当前fragment相应的view 
		return view;
		
		
		
		
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// initView must run first, because it finds the views and creates the lists and the
		// handler that initEvent's listeners use. It also sends the first request.
		initView();
		initEvent();
	}
	
	/****
	 * show and gone
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only logs the hidden state; showing or hiding the tab reloads nothing.
		Log.e("rr", "HomePageFragment--------------"+hidden);
	}

	private void initEvent() {
		vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Nothing happens until a load has produced ads and dots. The pager has a
				// wrap-around page at each end: with 3 ads, pages 0..4 map page 0 to dot 2, page 4
				// to dot 0 and page 2 to dot 1.
				if (ListAd.size() > 0 && listIv.size() > 0) {
					// Reporting the page lets ImageHandler set currentItem to it and schedule the
					// next advance, whether the page came from a swipe or from an automatic step.
					handler.sendMessage(Message.obtain(handler,
							ImageHandler.MSG_PAGE_CHANGED, position, 0));
					// Relies on listIv having one dot per ad, since setPoint builds the dots from
					// the same list.
					for (int i = 0; i < ListAd.size(); i++) {
						listIv.get(i).setBackgroundResource(
								R.drawable.page_indicator_unfocused);
					}

					if (position == 0) {
						listIv.get(listIv.size() - 1).setBackgroundResource(
								R.drawable.page_indicator_focused);
					} else if (position == listIv.size() + 1) {
						listIv.get(0).setBackgroundResource(
								R.drawable.page_indicator_focused);
					} else {
						listIv.get(position - 1).setBackgroundResource(
								R.drawable.page_indicator_focused);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Idle (0) restarts the five-second countdown after a swipe. Dragging (1) sends a
				// message whose handling drops any queued advance, so the carousel does not jump
				// under the finger. Settling (2) changes nothing.
				switch (state) {
				case 0:// 什么都没做。
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				case 1:// 正在被拖
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;

				}
			}
		});

		llytMore.setOnClickListener(this);
		ivImgFirst.setOnClickListener(this);
		ivImgSecond.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		llytWrite.setOnClickListener(this);

	}

	private void initView() {
		// In pixels; for example, if 24 dp is 72 px on a 1080 px screen, width is 1008.
		width = UintTools.getScreenWidth(getActivity())
				- UintTools.dip2px(getActivity(), 24);

		svHomePage = (ScrollView) view.findViewById(R.id.sv_home_page);
		// 广告轮播位相关
		vpCycle = (CycleViewPager) view.findViewById(R.id.cViewPager);
		llytPoints = (LinearLayout) view.findViewById(R.id.llyt_points);
		// 广告位容器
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
		llytWrite = (LinearLayout) view.findViewById(R.id.llyt_write);
		// 加载动画相关
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		// 广告数据源初始化
		ListAd = new ArrayList<Ad>();
		// 图片点初始化
		listIv = new ArrayList<ImageView>();
		// 梦想
		listDream = new ArrayList<Dream>();
		listNewDream = new ArrayList<Dream>();
		dreamAdapter = new DreamAdapter(getActivity(), listNewDream);
		lvContent.setAdapter(dreamAdapter);
		lvContent.setFocusable(false);
		lvContent.setFocusableInTouchMode(false);

		// 基本显示设置
		llytLoading.setVisibility(ViewGroup.VISIBLE);
		svHomePage.setVisibility(ViewGroup.GONE);
		llytNetWork.setVisibility(ViewGroup.GONE);
		// 加载中文本动画设置
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		// The field keeps only this second animation, and that is the one the later stopJumping
		// calls end.
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		// 广告位尺寸设置
		int width = UintTools.getScreenWidth(getActivity())
				- UintTools.dip2px(getActivity(), 0);// 手机屏幕宽度
		// This local width shadows the field, so the field keeps its 24 dp inset. The ad area
		// takes this width and half of it as height, so a width of 1080 gives a height of 540.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				width / 2);
		flytAd.setLayoutParams(lp);
		// 图片轮播器初始化
		handler = new ImageHandler(new WeakReference<PersonalFragment>(this));
		imageLoader = ImageLoader.getInstance();
		// Empty or failed URIs show ic_error_1028. Images are cached in memory and on disk,
		// decoded as RGB_565 without scaling, and each load starts after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();

		SharedPreferences sp = getActivity().getSharedPreferences("User",
				Context.MODE_APPEND);
		strUserId = sp.getString("userId", "0");
		// Sent as soon as the views exist; setUserVisibleHint may send one more when the tab is
		// first visible.
		getByAsyncHttpClientPost(strUserId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img_1st:
			// Opens a dream only when a load has put one in the slot; the 2nd image needs two.
			if (listDream.size() < 1) {
				break;
			}
			Intent detail = new Intent(getActivity(),
					PersonalDreamDetailActivity.class);
			detail.putExtra("id", listDream.get(0).getId());
			startActivity(detail);
			break;
		case R.id.iv_img_2nd:
			if (listDream.size() < 2) {
				break;
			}
			Intent detail2nd = new Intent(getActivity(),
					PersonalDreamDetailActivity.class);
			detail2nd.putExtra("id", listDream.get(1).getId());
			startActivity(detail2nd);
			break;
		case R.id.llyt_more:
			Intent personal = new Intent(getActivity(),
					PersonalDreamActivity.class);
			
			startActivity(personal);
			// 跳转到更多页面
			break;
		case R.id.llyt_write:
			Intent write = new Intent(getActivity(), ReleaseDPActivity.class);
			startActivity(write);
			break;
		case R.id.iv_refresh:
			// Refresh on the retry panel rebuilds the loading animation and returns the screen to
			// its loading state before resending, the same sequence initView uses.
			jumpingBeans = JumpingBeans
					.with(tvLoading)
					.makeTextJump(0,
							tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
					.build();
			llytLoading.setVisibility(ViewGroup.VISIBLE);
			llytNetWork.setVisibility(ViewGroup.GONE);
			svHomePage.setVisibility(ViewGroup.GONE);
			getByAsyncHttpClientPost(strUserId);
			break;
		default:
			break;
		}
	}

	/**
	 * The first two dreams fill the pinned slots and the rest go to the list. expectedValue and
	 * currentValue must be number strings.
	 */
	private void showContent(List<Ad> list, List<Dream> listDream) {
		// A new adapter is made on each load, so the pager rebuilds its pages from the current ad
		// list.
		adapterCycle = new CycleAdapter(getActivity(), list);
		vpCycle.setAdapter(adapterCycle);
		// Rebuilds the dots to one per ad with the first one lit, which matches the page
		// listener's indexing.
		setPoint(list.size());
		// Starts the auto-advance. ImageHandler drops any advance still queued when it handles the
		// next message, so repeated loads do not stack up advances.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
				ImageHandler.MSG_DELAY);
		// Pinned images are half the inset width in a 2:1 shape: a width of 1008 px gives 504 x
		// 252.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 2,
				width / 4);
		ivImgFirst.setLayoutParams(lp);
		ivImgSecond.setLayoutParams(lp);

		// A pinned slot with no dream to show keeps its layout's look.
		if (listDream.size() > 0) {
			imageLoader.displayImage(listDream.get(0).getPicture(), ivImgFirst,
					options, animateFirstListener);
			tvNameFirst.setText(listDream.get(0).getTitle());
			tvMoneyFirst.setText("¥" + listDream.get(0).getExpectedValue());
			// Percent, truncated: current 250 of expected 1000 gives 25, and 999 of 1000 gives 99.
			// The amounts may be decimal; an expected 0 gives a full bar (an empty one with nothing
			// raised), as setProgress holds the value within 0..100.
			pbFirst.setProgress((int) (Double.parseDouble(listDream.get(0).getCurrentValue())
					* 100
					/ Double.parseDouble(listDream.get(0).getExpectedValue())));
		}
		if (listDream.size() > 1) {
			imageLoader.displayImage(listDream.get(1).getPicture(), ivImgSecond,
					options, animateFirstListener);
			tvNameSecond.setText(listDream.get(1).getTitle());
			tvMoneySecond.setText("¥" + listDream.get(1).getExpectedValue());
			pbSecond.setProgress((int) (Double.parseDouble(listDream.get(1)
					.getCurrentValue())
					* 100
					/ Double.parseDouble(listDream.get(1).getExpectedValue())));
		}
		// Only rows after the two pinned dreams go here: 5 dreams put indexes 2..4 in the list,
		// and 2 or fewer leave it empty.
		listNewDream.clear();
		for (int i = 2; i < listDream.size(); i++) {
			listNewDream.add(listDream.get(i));
		}
		dreamAdapter.updateList(listNewDream);

	}

	/**
	 * Clears the old dots first, so a reload does not append to them; each new dot gets a 10 px
	 * left margin.
	 */
	private void setPoint(int lenght) {
		listIv.clear();
		llytPoints.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);
		ImageView iv;
		for (int i = 0; i < lenght; i++) {
			iv = new ImageView(getActivity());
			iv.setLayoutParams(lp);
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			listIv.add(iv);
			llytPoints.addView(iv);
		}
	}

	/********************************* 网络请求 ************************************/

	private void getByAsyncHttpClientPost(String strUserId) {
		// The body is {"type":"2","userid":<id>}. The callbacks below run later, so this catch
		// covers only building and sending the request, not handling the reply.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "2");
			jsonObject.put("userid", strUserId);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The fragment may have left its activity before the reply came.
							if (getActivity() == null) {
								return;
							}
							// onSuccess can arrive with a 2xx code other than 200; those get the
							// same retry panel as a failure.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// state and msg are read before the panels change, so a reply
									// missing either one throws here and the loading panel stays
									// up.
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");
									jumpingBeans.stopJumping();
									llytLoading
											.setVisibility(ViewGroup.GONE);
									llytNetWork
											.setVisibility(ViewGroup.GONE);
									svHomePage
											.setVisibility(ViewGroup.VISIBLE);
									// The content panel becomes visible for any parsed state. Only
									// "success" replaces the data, and "error" shows msg over
									// whatever was shown before.
									if (strState.equals("success")) {
										JSONObject object = jsonObject
												.getJSONObject("data");
										JSONArray arrayAd = object
												.getJSONArray("guanggao");
										// The lists are cleared only after the reply parses as
										// success. If a later row lacks a key, the JSONException
										// leaves them partly filled and showContent is never
										// called.
										ListAd.clear();
										listDream.clear();
										// The string form of each guanggao entry becomes an ad's
										// picture.
										for (int i = 0; i < arrayAd.length(); i++) {
											Ad ad = new Ad();
											ad.setPicture(arrayAd.get(i)
													.toString());
											ListAd.add(ad);
										}
										JSONArray arrayList = object
												.getJSONArray("list");
										// Each listed key is required, because getString throws
										// when one is missing.
										for (int j = 0; j < arrayList.length(); j++) {
											JSONObject obj = (JSONObject) arrayList
													.opt(j);
											Dream dream = new Dream();
											dream.setId(obj.getString("id"));
											dream.setTitle(obj
													.getString("title"));
											dream.setExpectedValue(obj
													.getString("expectedValue"));
											dream.setCurrentValue(obj
													.getString("currentValue"));
											dream.setPicture(obj
													.getString("picture"));
											dream.setDaty(obj.getString("daty"));
											dream.setSynopsis(obj
													.getString("synopsis"));
											dream.setSupport(obj
													.getString("support"));
											dream.setState(obj
													.getString("state"));
											dream.setDefaultAmount(obj
													.getString("defaultAmount"));
											
											// Every row is tagged "2", the type this request asked
											// for.
											dream.setType("2");
											listDream.add(dream);
										}
										// Passes the lists the fields hold, so showContent's
										// parameters and the fields are the same objects.
										showContent(ListAd, listDream);
									} else if (strState.equals("error")) {
										Toast.makeText(getActivity(), strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}
							} else {
								jumpingBeans.stopJumping();
								llytLoading
										.setVisibility(ViewGroup.GONE);
								llytNetWork
										.setVisibility(ViewGroup.VISIBLE);
								svHomePage
										.setVisibility(ViewGroup.GONE);
								Toast.makeText(getActivity(), "网络连接失败，请检测网络！",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failure that arrives after the fragment has left its activity is
							// ignored; otherwise only the retry panel shows.
							if (getActivity() == null) {
								return;
							}
							jumpingBeans.stopJumping();
							llytLoading.setVisibility(ViewGroup.GONE);
							llytNetWork
									.setVisibility(ViewGroup.VISIBLE);
							svHomePage.setVisibility(ViewGroup.GONE);
							Toast.makeText(getActivity(), "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("rr", "per-------------------"+isVisibleToUser);
		// The first visible report sends a request on top of the one from initView. Later reports
		// send nothing, because isFirst stays false for the life of the fragment.
		if (isVisibleToUser&&isFirst) {
			isFirst = false;
			getByAsyncHttpClientPost(strUserId);
		}
	}

	
	/**
	 * 动画设置类
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so a URI shown once stays recorded across instances and fragments; the list only
		 * grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of each URI fades in over 500 ms; a later load of
				// the same URI appears without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	
	/**
	 * 轮播器功能
	 *
	 */
	private static class ImageHandler extends Handler {
		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;
		protected static final long MSG_DELAY = 5000;

		/**
		 * The carousel page to show next. It starts at 1, the first real page after wrap-around
		 * page 0, and MSG_PAGE_CHANGED resyncs it.
		 */
		private int currentItem = 1;
		private WeakReference<PersonalFragment> weakReference;

		protected ImageHandler(WeakReference<PersonalFragment> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PersonalFragment fragment = weakReference.get();
			if (fragment == null) {
				return;
			}
			// Every message first drops any queued advances, so at most one scheduled advance
			// survives. A drag's MSG_KEEP_SILENT therefore pauses the carousel until idle
			// reschedules it.
			if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// For example, on page 2 the advance shows page 3. onPageSelected then reports 3
				// back, which resyncs currentItem and queues the next advance.
				currentItem++;
				fragment.vpCycle.setCurrentItem(currentItem);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				fragment.handler.sendEmptyMessageDelayed(
						ImageHandler.MSG_UPDATE_IMAGE,
						ImageHandler.MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// arg1 carries the selected page from onPageSelected.
				currentItem = msg.arg1;
				fragment.handler.sendEmptyMessageDelayed(
						ImageHandler.MSG_UPDATE_IMAGE,
						ImageHandler.MSG_DELAY);
				break;
			}

		}
	}
	
	
	/****
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loading dots when the fragment is destroyed.
		jumpingBeans.stopJumping();
	}

}
