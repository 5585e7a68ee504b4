/*
 * Shows the official crowdfunding home page: a looping ad carousel, two pinned dream cards and a
 * list of the remaining dreams, all filled from one POST to the channelList endpoint. onCreateView
 * binds the views and starts that request in initView, then wires listeners in initEvent; the
 * asynchronous reply fills ListAd and listDream and hands them to showContent. A static
 * ImageHandler drives the carousel: every message cancels any pending auto-advance, and only
 * page-changed and resume messages schedule the next one, so dragging pauses the rotation. The
 * loading, content and refresh panels are toggled so that exactly one is visible after each
 * change.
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
import com.ralvador.dream.activity.OfficialEventsActivity;
import com.ralvador.dream.activity.OfficialEventsDetailActivity;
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

/**
 * 官方众筹页面
 *
 */
public class OfficialFragment extends Fragment implements View.OnClickListener {
	private View view = null;
	private ScrollView svHomePage;
	// 轮播广告图片
	private FrameLayout flytAd = null;
	/**
	 * Endpoint name handed to RestClient.post; the request body is built in
	 * getByAsyncHttpClientPost.
	 */
	private String strUrl = "channelList";
	private CycleViewPager vpCycle = null;
	private CycleAdapter adapterCycle = null;
	private LinearLayout llytPoints = null;
	/**
	 * Indicator dots, rebuilt by setPoint with one view per entry of ListAd, so the page listener
	 * can index both lists with the same i.
	 */
	private List<ImageView> listIv = null;
	private ImageHandler handler = null;
	/**
	 * Filled from the guanggao array of a successful reply and passed to CycleAdapter by
	 * showContent.
	 */
	private List<Ad> ListAd = null;
	/**
	 * Every dream of a successful reply, in server order; entries 0 and 1 feed the two pinned
	 * cards and onClick reads their ids.
	 */
	private List<Dream> listDream = null;
	/**
	 * Dreams from index 2 onward; this same list instance is the DreamAdapter's data, so
	 * showContent refills it in place.
	 */
	private List<Dream> listNewDream = null;
	// 图片加载设置
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	private ImageLoadingListener animateFirstListener;
	// 数据加载设置
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	/**
	 * Animation on the loading text, stopped by both response callbacks and by onDestroy.
	 */
	private JumpingBeans jumpingBeans = null;
	// 图片
	private ImageView ivImgFirst = null;
	// 标题
	private TextView tvNameFirst = null;
	private TextView tvMoneyFirst = null;
	private ProgressBar pbFirst = null;

	private ImageView ivImgSecond = null;
	// 标题
	private TextView tvNameSecond = null;
	private TextView tvMoneySecond = null;
	private ProgressBar pbSecond = null;

	// 内容
	private NoScrollLv lvContent = null;
	private DreamAdapter dreamAdapter = null;
	// 屏幕宽度
	private int width = 0;

	// 更多
	private LinearLayout llytMore = null;

	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;
	/**
	 * User id read from the User preferences in initView, defaulting to "0", and sent again on
	 * refresh.
	 */
	private String strUserId = "";

	/**
	 * 当Fragment被加载的时候就会调用(non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_offical, null);
		Log.e("rr", "onCreateView--------------off");
		// initView already starts the request; the reply is delivered asynchronously, so the
		// listeners wired next are in place before it is handled.
		initView();
		initEvent();
		return view;
	}

	/**
	 * 当Activity中的onCreate方法执行后调用(non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 不常用，隐藏状态改变时调用
	 */
	public void onHiddenChanged(boolean hidden) {
		// Only logs the new hidden state; nothing is reloaded.
		Log.e("rr", "HomePageFragment--------------" + hidden);
	}

	private void initEvent() {
		// 广告轮播事件
		vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Guards against page events before the first successful load has created ads and
				// dots.
				if (ListAd.size() > 0 && listIv.size() > 0) {
					// Hands the new position to the handler, which stores it as currentItem and
					// schedules the next auto-advance.
					handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
					// 第一张和最后一张的小圆点处理
					for (int i = 0; i < ListAd.size(); i++) {
						listIv.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					// Pages 0 and size+1 are treated as wrap copies: with 3 ads and dots 0..2,
					// position 0 lights dot 2, position 4 lights dot 0, and position 2 lights dot
					// 1.
					if (position == 0) {
						listIv.get(listIv.size() - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					} else if (position == listIv.size() + 1) {
						listIv.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						listIv.get(position - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// viewPager空闲
				case 0:
					// Once the pager is idle again, auto-advance resumes after MSG_DELAY, 5000 ms.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				// 用户正在拖动viewPager
				case 1:
					// handleMessage cancels the pending MSG_UPDATE_IMAGE for any message, and this
					// one schedules nothing, so rotation stops while the user drags.
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
				}
			}
		});

		llytMore.setOnClickListener(this);

		// 第一个
		ivImgFirst.setOnClickListener(this);
		// 第二个
		ivImgSecond.setOnClickListener(this);
		// 刷新
		ivRefresh.setOnClickListener(this);
	}

	private void initView() {
		// 计算有padding和没有padding的宽度
		width = UintTools.getScreenWidth(getActivity()) - (UintTools.dip2px(getActivity(), 24));

		svHomePage = (ScrollView) view.findViewById(R.id.sv_home_page);
		// 轮播广告图片
		vpCycle = (CycleViewPager) view.findViewById(R.id.cViewPager);
		// 轮播广告下的点
		llytPoints = (LinearLayout) view.findViewById(R.id.llyt_points);
		// 轮播广告的容器
		flytAd = (FrameLayout) view.findViewById(R.id.flyt_top_ad);
		// 第一个图片
		ivImgFirst = (ImageView) view.findViewById(R.id.iv_img_1st);
		tvNameFirst = (TextView) view.findViewById(R.id.tv_name_1st);
		tvMoneyFirst = (TextView) view.findViewById(R.id.tv_money_1st);
		pbFirst = (ProgressBar) view.findViewById(R.id.pb_1st);
		// 第二个图片
		ivImgSecond = (ImageView) view.findViewById(R.id.iv_img_2nd);
		tvNameSecond = (TextView) view.findViewById(R.id.tv_name_2nd);
		tvMoneySecond = (TextView) view.findViewById(R.id.tv_money_2nd);
		pbSecond = (ProgressBar) view.findViewById(R.id.pb_2nd);
		// 内容列表
		lvContent = (NoScrollLv) view.findViewById(R.id.lv_content);

		// 更多
		llytMore = (LinearLayout) view.findViewById(R.id.llyt_more);
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);

		// 实例化轮播广告信息对象
		ListAd = new ArrayList<Ad>();
		listIv = new ArrayList<ImageView>();

		// 实例化内容列表
		listDream = new ArrayList<Dream>();
		listNewDream = new ArrayList<Dream>();
		// The adapter keeps listNewDream, which showContent later clears and refills.
		dreamAdapter = new DreamAdapter(getActivity(), listNewDream);
		lvContent.setAdapter(dreamAdapter);
		lvContent.setFocusable(false);
		lvContent.setFocusableInTouchMode(false);

		// Start with only the loading panel visible until the request settles.
		llytLoading.setVisibility(View.VISIBLE);
		svHomePage.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		// JumpingBeans设置
		jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		// The second build replaces the field's reference; this dots animation is the one the
		// callbacks and onDestroy stop.
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

		// 设置轮播图高度
		int width = UintTools.getScreenWidth(getActivity()) - (UintTools.dip2px(getActivity(), 0));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (width / 2));
		flytAd.setLayoutParams(lp);

		// 轮播
		handler = new ImageHandler(new WeakReference<OfficialFragment>(this));

		// 初始化图片加载设置
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and decoded as RGB_565; an empty or failed URI
		// shows the error drawable.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		SharedPreferences loginSp = getActivity().getSharedPreferences("User", Context.MODE_APPEND);
		strUserId = loginSp.getString("userId", "0");
		// Kicks off the first load; the reply fills the lists and calls showContent.
		getByAsyncHttpClientPost(strUserId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img_1st:
			// A pinned card opens its dream only when a load has put one there.
			if (listDream.size() < 1) {
				break;
			}
			Intent detail = new Intent(getActivity(), OfficialEventsDetailActivity.class);
			detail.putExtra("id", listDream.get(0).getId());
			startActivity(detail);
			break;
		case R.id.iv_img_2nd:
			// The second card needs at least two dreams.
			if (listDream.size() < 2) {
				break;
			}
			Intent detail2nd = new Intent(getActivity(), OfficialEventsDetailActivity.class);
			detail2nd.putExtra("id", listDream.get(1).getId());
			startActivity(detail2nd);
			break;
		case R.id.llyt_more:
			Intent office = new Intent(getActivity(), OfficialEventsActivity.class);
			startActivity(office);
			break;
		case R.id.iv_refresh:
			// Refresh restarts the loading animation and panel, then repeats the same request with
			// the stored user id.
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			llytLoading.setVisibility(View.VISIBLE);
			llytNetWork.setVisibility(View.GONE);
			svHomePage.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strUserId);
			break;
		}
	}

	private void showContent(List<Ad> list, List<Dream> listDream) {
		adapterCycle = new CycleAdapter(getActivity(), list);
		vpCycle.setAdapter(adapterCycle);
		// One dot per ad, with the first focused.
		setPoint(list.size());
		// Starts the rotation; the first advance comes 5000 ms after the content appears.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);

		// 设置前两个图片的大小
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 2, width / 4);
		ivImgFirst.setLayoutParams(lp);
		ivImgSecond.setLayoutParams(lp);
		// 加载图片，设置第一个和第二个内容
		// A card with no dream to show keeps its layout's look.
		if (listDream.size() > 0) {
			imageLoader.displayImage(listDream.get(0).getPicture(), ivImgFirst, options, animateFirstListener);
			tvNameFirst.setText(listDream.get(0).getTitle());
			tvMoneyFirst.setText("¥" + listDream.get(0).getExpectedValue());
			// The progress is a truncated percentage: currentValue 350 of expectedValue 1000 gives
			// 35. The values may be decimal; an expectedValue of 0 gives a full bar (or an empty one
			// with nothing raised), as setProgress holds the value within 0..100.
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

		// 去除前两个，然后显示多余的数据
		listNewDream.clear();
		for (int i = 2; i < listDream.size(); i++) {
			listNewDream.add(listDream.get(i));
		}
		dreamAdapter.updateList(listNewDream);
	}

	private void setPoint(int lenght) {
		listIv.clear();
		llytPoints.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 10 px gap to the left of each dot.
		lp.setMargins(10, 0, 0, 0);
		for (int i = 0; i < lenght; i++) {
			ImageView iv = new ImageView(getActivity());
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

	// 图片轮播线程主线程Handler的内部类
	private static class ImageHandler extends Handler {
		/**
		 * MSG_UPDATE_IMAGE advances one page, MSG_KEEP_SILENT only cancels, MSG_BREAK_SILENT
		 * reschedules, and MSG_PAGE_CHANGED carries the selected position in arg1.
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 5000;

		// 使用弱引用避免Handler泄露
		private WeakReference<OfficialFragment> weakReference;
		/**
		 * Page the carousel is on, starting at 1; kept in step with user swipes through
		 * MSG_PAGE_CHANGED.
		 */
		private int currentItem = 1;

		protected ImageHandler(WeakReference<OfficialFragment> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OfficialFragment fragment = weakReference.get();
			if (fragment == null) {
				return;
			}
			// Every message first cancels a queued advance, so at most one advance is pending and
			// a message that reschedules restarts the full 5000 ms wait.
			if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			// Advancing sends no new message itself; the next step is queued when the page change
			// comes back through the page listener as MSG_PAGE_CHANGED.
			case MSG_UPDATE_IMAGE:
				currentItem++;
				fragment.vpCycle.setCurrentItem(currentItem);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			}
		}
	}

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener
		 * instance for the life of the process; each URI fades in for 500 ms only the first time
		 * it loads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 网络获取轮播广告和官方活动列表
	 */
	private void getByAsyncHttpClientPost(String strUserId) {
		JSONObject jsonObject;
		StringEntity stringEntity = null;
		try {
			// 设置参数
			jsonObject = new JSONObject();
			// The POST body is a JSON object with type "1" and the user id under userid.
			jsonObject.put("type", "1");
			jsonObject.put("userid", strUserId);
			stringEntity = new StringEntity(jsonObject.toString());

			RestClient.post(getActivity(), strUrl, stringEntity, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The fragment may have left its activity before the reply came.
					if (getActivity() == null) {
						return;
					}
					// Only status 200 is parsed; any other success code shows the refresh panel,
					// as a failure does.
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// 失败或者成功
							String strState = jsonObject.getString("state");
							// 返回的消息
							String strMsg = jsonObject.getString("msg");
							// The content panel is shown for both success and error states; on
							// error it keeps whatever it held, and only a toast gives the message.
							jumpingBeans.stopJumping();
							llytLoading.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.GONE);
							svHomePage.setVisibility(View.VISIBLE);

							if (strState.equals("success")) {
								JSONObject object = jsonObject.getJSONObject("data");
								// 获取轮播广告数据
								JSONArray arrayAd = object.getJSONArray("guanggao");
								for (int i = 0; i < arrayAd.length(); i++) {
									Ad ad = new Ad();
									ad.setPicture(arrayAd.get(i).toString());
									ListAd.add(ad);
								}
								// 获取数据列表
								JSONArray arrayList = object.getJSONArray("list");
								for (int i = 0; i < arrayList.length(); i++) {
									// Each list entry must carry every key read below; a missing
									// one throws JSONException and showContent is not reached.
									JSONObject obj = (JSONObject) arrayList.opt(i);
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
									// Type is set to "1", the same type sent in the request.
									dream.setType("1");
									listDream.add(dream);
								}
								showContent(ListAd, listDream);
							} else if (strState.equals("error")) {
								Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						jumpingBeans.stopJumping();
						llytLoading.setVisibility(View.GONE);
						llytNetWork.setVisibility(View.VISIBLE);
						svHomePage.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					}
				}

				// Transport errors and error status codes show the refresh panel, whose button
				// repeats the request.
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (getActivity() == null) {
						return;
					}
					jumpingBeans.stopJumping();
					llytLoading.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					svHomePage.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 关闭Fragment
	 */
	public void onDestroy() {
		// Stops the loading animation in case the fragment is destroyed before a reply arrives.
		super.onDestroy();
		// 关闭跳动文字效果
		jumpingBeans.stopJumping();
	}
}
