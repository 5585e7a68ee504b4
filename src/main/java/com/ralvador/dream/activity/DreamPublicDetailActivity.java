/*
 * Shows the details of one item fetched by id. On create it reads the id from the intent and the
 * user id from the "User" preferences, shows a loading view and posts a JSON body to the "details"
 * endpoint through RestClient. The response handler switches among three sibling views: loading,
 * content and refresh. On success it builds an OfficialEvents from the first details entry and
 * fills the carousel, the texts and the progress. ImageHandler advances the carousel every
 * MSG_DELAY milliseconds through messages that the page listener pauses and restarts. Clicks open
 * rules, comments or payment (whose result triggers a reload), or send a share request through
 * IWXAPI, reading the events field set by the last successful load.
 */
package com.ralvador.dream.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.CycleAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.OfficialEvents;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.CycleViewPager;
import com.ralvador.dream.widget.JumpingBeans;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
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
 * 官方活动详情界面
 */
public class DreamPublicDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 屏幕尺寸数组中宽度的下标 */
	public static final int WIDTH = 0;
	/** 屏幕尺寸数组中高度的下标 */
	public static final int HEIGHT = 1;

	/** WX-API 分享 */
	private IWXAPI api;
	/**
	 * Compared in onClick with api.getWXAppSupportAPI(); the timeline share is sent only when the
	 * reported value is at least this one, otherwise a toast is shown.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/** 轮播图ViewPager */
	private CycleViewPager vpCycle;
	/** 轮播图点 */
	private LinearLayout llytPoints;
	/** 轮播图容器 */
	private FrameLayout flytAd;

	/**
	 * Built in showContent over the image list of the loaded events and set on vpCycle.
	 */
	private CycleAdapter adapterCycle;
	/**
	 * Indicator dots, one per carousel image, rebuilt by setPoint on each successful load;
	 * onPageSelected highlights one of them by index.
	 */
	private ArrayList<ImageView> listIv;

	/**
	 * Created in initView before the first request, so showContent and the page listener can
	 * always post to it.
	 */
	private ImageHandler handler;

	private ProgressBar pbFirst;
	/**
	 * Shared loader instance; showContent uses it for the merchant image, and share reads its disk
	 * cache for the thumbnail.
	 */
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;

	/** 详情请求地址 */
	private String strUrl = "details";
	/** 主体界面 */
	private FrameLayout flytContent = null;
	/** 加载界面 */
	private LinearLayout llytLoading = null;
	/**
	 * Loading text animated by jumpingBeans; the index of its first '加' is the end of the jumping
	 * range.
	 */
	private TextView tvLoading = null;
	/** 网络连接不稳定界面 */
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;
	/**
	 * Rebuilt each time the loading view is shown, and stopped on every response path and in
	 * onDestroy.
	 */
	private JumpingBeans jumpingBeans = null;

	/**
	 * Back button in the title bar; onClick finishes the activity.
	 */
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;

	/**
	 * Display options for the merchant image set in showContent: stub while loading, error image
	 * for an empty URI or a failure, memory and disk caching, RGB_565 and no scaling.
	 */
	private DisplayImageOptions options = null;

	private ImageView ivPicture = null;

	/** 活动id */
	private String strId = "";

	/**
	 * One Ad per imgList URL; cleared and refilled on each successful response, then given to
	 * events.setImgs; share reads its first entry for the thumbnail.
	 */
	private List<Ad> ListAd = null;

	/** 当前值 */
	private TextView tvCurrentValue = null;
	/** 目标值 */
	private TextView tvTargetValue = null;
	/** 支持人 */
	private TextView tvSupportNum = null;
	/** 截至日期 */
	private TextView tvDeadLine = null;
	/** 官方标题 */
	private TextView tvOfficialTitle = null;
	/** 官方介绍信息 */
	private TextView tvSynopsis = null;
	/** 详情标题 */
	private TextView tvDetailTitle = null;
	/** 详情内容 */
	private TextView tvDetailContent = null;
	/** 官方说明 */
	private TextView tvOfficialInstructions = null;

	/** 用户id */
	private String strUserId = "";

	/**
	 * Shows completeness as a percentage with up to two decimals.
	 */
	private TextView tvProgress = null;

	/**
	 * Null until the first successful response, and replaced on each later one; the click handlers
	 * and share read it.
	 */
	private OfficialEvents events = null;

	/**
	 * Opens payment only while isSupport is "0".
	 */
	private ImageView ivSupport = null;
	private ImageView ivComment = null;

	/**
	 * The share dialog last created by showPopupWindow; share dismisses it before sending.
	 */
	private Dialog dialog = null;
	private ImageView ivShare = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initEvent, because initEvent sets listeners on the views that
		// initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dream_public_detail);
		initView();
		initEvent();

	}

	/**
	 * Sets this activity as the click listener for the title bar, refresh and action views, and
	 * sets the carousel's page listener that keeps the dots and the auto-advance in step.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);

		// 图片滑动事件
		vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Maps a pager position to a dot: 0 maps to the last dot, listIv.size()+1 to the
			// first, any other to position-1. With 3 dots, positions 0, 2 and 4 light dots 2, 1
			// and 0.
			@Override
			public void onPageSelected(int position) {
				// 设置图片滚动指示器背景
				if ((ListAd.size() > 0) && (listIv.size() > 0)) {

					// Tells the handler the new position, so the next auto-advance counts from it,
					// and schedules that advance.
					handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED,
							position, 0));
					// Clears every dot first, so only the one chosen below stays focused.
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
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			// Pauses the auto-advance while the user drags and restarts it when the pager settles.
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:// 手势滑动完毕启动handler开始自动轮播
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势开始拖动时handler停止自动轮播
					// handleMessage removes any pending MSG_UPDATE_IMAGE before it switches on the
					// message, so this message cancels the scheduled advance.
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
				}

			}
		});

		ivSupport.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		tvOfficialInstructions.setOnClickListener(this);

	}

	/**
	 * Looks up the views, sets the initial visibility and starts the first request; the user id
	 * defaults to "" when none is stored.
	 */
	private void initView() {

		Intent intent = getIntent();
		strId = intent.getStringExtra("id");
		SharedPreferences share = getSharedPreferences("User", MODE_PRIVATE);
		strUserId = share.getString("userId", "");

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// Creates and registers the IWXAPI used by share and by the timeline version check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		vpCycle = (CycleViewPager) findViewById(R.id.cViewPager);
		llytPoints = (LinearLayout) findViewById(R.id.llyt_points);
		flytAd = (FrameLayout) findViewById(R.id.flyt_top_ad);

		// The banner keeps a 2:1 ratio; a 1080 px wide screen gives a 540 px high banner.
		int width = UintTools.getScreenWidth(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				width, width / 2);
		flytAd.setLayoutParams(lp);

		listIv = new ArrayList<ImageView>();
		ListAd = new ArrayList<Ad>();

		// The weak reference lets the activity be collected while messages are still queued;
		// handleMessage returns early once it is cleared.
		handler = new ImageHandler(new WeakReference<DreamPublicDetailActivity>(this));

		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);

		llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		flytContent = (FrameLayout) findViewById(R.id.flyt_content);

		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvCurrentValue = (TextView) findViewById(R.id.tv_current_value);
		tvTargetValue = (TextView) findViewById(R.id.tv_target_value);
		tvSupportNum = (TextView) findViewById(R.id.tv_support_num);
		tvDeadLine = (TextView) findViewById(R.id.tv_deadline);
		tvSynopsis = (TextView) findViewById(R.id.tv_synopsis);
		tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
		tvDetailContent = (TextView) findViewById(R.id.tv_detail_content);
		tvOfficialInstructions = (TextView) findViewById(R.id.tv_official_instructions);
		tvOfficialTitle = (TextView) findViewById(R.id.tv_official_title);

		ivSupport = (ImageView) findViewById(R.id.iv_support);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		// 图片加载组件
		ivPicture = (ImageView) findViewById(R.id.iv_img);

		// 进度条
		pbFirst = (ProgressBar) findViewById(R.id.pb_1st);

		tvProgress = (TextView) findViewById(R.id.tv_progress);

		// 加载界面文字跳动及省略号
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

		// Exactly one of the loading, content and refresh views is visible at a time; the response
		// handlers swap them.
		llytLoading.setVisibility(View.VISIBLE);
		flytContent.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

		tvTitle.setText(getResources().getString(R.string.detail));

		// Options for the merchant image: a stub while loading, the error image for an empty URI
		// or a failure, caching in memory and on disk, no scaling, RGB_565 and a 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();

		// The first load starts from onCreate; the refresh button and the return from payment call
		// the same method.
		getByAsyncHttpClientPost(strId, strUserId);

	}

	/**
	 * Fills the content view from a parsed OfficialEvents; called only from the success branch,
	 * after ListAd is filled.
	 */
	private void showContent(OfficialEvents events) {

		// 图片轮播
		adapterCycle = new CycleAdapter(this, events.getImgs());
		vpCycle.setAdapter(adapterCycle);
		setPoint(events.getImgs().size());
		// Starts the auto-advance loop five seconds after the carousel is shown.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
		tvCurrentValue.setText(events.getCurrentValue());
		tvTargetValue.setText(events.getExpectedValue());
		tvSupportNum.setText(events.getSupport());
		tvDeadLine.setText(events.getDaty());
		tvOfficialTitle.setText(events.getMerchantName());
		tvSynopsis.setText(Html.fromHtml(events.getActivityTitle()));
		tvDetailTitle.setText(events.getTitle());
		tvDetailContent.setText(Html.fromHtml(events.getContent()));

		// Multiplies before dividing so that integer division still gives a whole percent: current
		// "37" of expected "200" gives 3700 / 200 = 18.
		pbFirst.setProgress(Integer.parseInt(events.getCurrentValue()) * 100
				/ Integer.parseInt(events.getExpectedValue()));

		// Completeness is a fraction: "0.1234" gives 12.34, shown as "12.34%", and "0.5" gives
		// "50%", because "#.##" drops trailing zeros.
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		double d = Double.valueOf(events.getCompleteness()) * 100;
		tvProgress.setText(df.format(d) + "%");

		imageLoader.displayImage(events.getMerchantImg(), ivPicture, options,
				animateFirstListener);

	}

	/*
	 * 获取点
	 */
	private void setPoint(int lenght) {
		// Clearing first keeps a reload from stacking a second set of dots.
		listIv.clear();
		llytPoints.removeAllViews();
		// 载入引导点的图片，默认为选中焦点
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);

		for (int i = 0; i < lenght; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(lp);

			// Starts with the first dot focused, which matches the handler's starting item of 1.
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			listIv.add(iv);
			llytPoints.addView(iv);
		}
	}

	/**
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so across all instances in the process a URI fades in only on its first
		 * completed load; the synchronized wrapper guards contains and add.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * Posts {id, type "3", userid, lat "0", lng "0"} and, on the callbacks, parses the response
	 * and swaps the views.
	 */
	private void getByAsyncHttpClientPost(String strId, String strUserId) {

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("type", "3");
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", "0");
			jsonObject.put("lng", "0");

			// The StringEntity constructor can throw; the outer catch then only prints the trace
			// and leaves the loading view showing.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only a 200 is parsed; any other success code shows the refresh view
							// and a toast with the code.
							if (statusCode == 200) {

								String str = new String(responseBody);
								Log.e("str", "str--" + str);

								JSONObject jsonObject;
								try {

									jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");

									// Any response that parses with state and msg switches to the
									// content view; state "error" then shows a toast and the
									// refresh view instead.
									llytLoading.setVisibility(View.GONE);
									flytContent.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);

									jumpingBeans.stopJumping();

									if (strState.equals("success")) {

										JSONObject object = jsonObject
												.getJSONObject("data");

										JSONArray array = object
												.getJSONArray("details");
										// Cleared before refilling so that a reload replaces the
										// images and does not append to them.
										ListAd.clear();

										events = null;

										// Only the first entry of the details array is read.
										JSONObject obj = (JSONObject) array
												.opt(0);

										events = new OfficialEvents();
										events.setId(obj.getString("id"));
										events.setTitle(obj
												.getString("title"));
										events.setCurrentValue(obj
												.getString("currentValue"));
										events.setDaty(obj
												.getString("releaseTime"));
										events.setExpectedValue(obj
												.getString("expectedValue"));
										events.setContent(obj
												.getString("content"));
										events.setExplain(obj
												.getString("explain"));
										events.setActivityTitle(obj
												.getString("recipient"));
										events.setMerchantName(obj
												.getString("actuator"));
										events.setMerchantImg(obj
												.getString("actuatorImg"));
										events.setCompleteness(obj
												.getString("completeness"));
										events.setShareUrl(obj
												.getString("shareUrl"));
										events.setIsSupport(obj
												.getString("isSupport"));
										events.setSupport(obj.getString("support"));

										JSONArray jsonArray = obj
												.getJSONArray("imgList");

										// Each imgList element is turned into a string and used as
										// a picture URL.
										for (int i = 0; i < jsonArray.length(); i++) {
											Ad ad = new Ad();
											ad.setPicture(jsonArray.get(i)
													.toString());
											ListAd.add(ad);
										}

										events.setImgs(ListAd);
										showContent(events);

									} else if (strState.equals("error")) {

										// State "error" hides the content just shown and toasts
										// the server's msg.
										flytContent.setVisibility(View.GONE);
										llytNetWork.setVisibility(View.VISIBLE);
										Toast.makeText(
												DreamPublicDetailActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();

									}

								} catch (JSONException e1) {
									// A missing state or msg, or a field missing from the details
									// entry, shows the refresh view.
									e1.printStackTrace();
									llytLoading.setVisibility(View.GONE);
									flytContent.setVisibility(View.GONE);
									llytNetWork.setVisibility(View.VISIBLE);
									jumpingBeans.stopJumping();
								}

							} else {

								llytLoading.setVisibility(View.GONE);
								flytContent.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);

								jumpingBeans.stopJumping();
								Toast.makeText(DreamPublicDetailActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();

							}

						}

						// Transport failure shows a fixed toast and the refresh view; the refresh
						// button retries.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(DreamPublicDetailActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

							llytLoading.setVisibility(View.GONE);
							flytContent.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);

							jumpingBeans.stopJumping();

						}
					});
		} catch (Exception e) {
			// Reached only for errors thrown while building the request, before any callback.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_official_instructions:
			intent = new Intent(DreamPublicDetailActivity.this,
					RulesActivity.class);
			intent.putExtra("type", "official");
			// The explain text is sent to RulesActivity as its content, with type "official".
			intent.putExtra("content", events.getExplain());
			startActivity(intent);
			break;
		case R.id.iv_comment:
			intent = new Intent(DreamPublicDetailActivity.this,
					CommentActivity.class);
			intent.putExtra("id", events.getId());
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
		case R.id.iv_support:
			// "0" means not yet supported, so payment opens; any other value shows the "already
			// supported" toast.
			if (events.getIsSupport().equals("0")) {
				intent = new Intent(DreamPublicDetailActivity.this,
						PayActivity.class);
				intent.putExtra("id", events.getId());
				intent.putExtra("type", "3");
				intent.putExtra("money", events.getExpectedValue());
				intent.putExtra("name", events.getTitle());
				// Request code 1 makes onActivityResult reload the details when payment returns.
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(DreamPublicDetailActivity.this, "您已助力过了哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_share:
			showPopupWindow();
			break;
		case R.id.llyt_left:
			finish();
			break;
		case R.id.llyt_weixin:
			share(events, SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.llyt_pyq:
			// Timeline sharing needs a WX app that reports at least TIMELINE_SUPPORTED_VERSION.
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				share(events, SendMessageToWX.Req.WXSceneTimeline);
			} else {
				Toast.makeText(DreamPublicDetailActivity.this,
						"当前版本不支持朋友圈分享", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llyt_weixin_attention:
			share(events, SendMessageToWX.Req.WXSceneFavorite);
			break;
		case R.id.iv_refresh:
			// Rebuilds the loading animation and view state the same way initView does, then sends
			// the request again.
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
					.build();

			llytLoading.setVisibility(View.VISIBLE);
			flytContent.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strId, strUserId);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a new share dialog on each call, with the y offset set to the full screen height, at
	 * full width and cancellable by an outside touch.
	 */
	private void showPopupWindow() {

		dialog = new Dialog(this, R.style.popupDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		int[] size = getScreenSize(this);
		wl.x = 0; // x小于0左移，大于0右移
		wl.y = size[HEIGHT]; // y小于0上移，大于0下移
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewHolder = inflater.inflate(R.layout.dialog_share, null, false);
		View vWeixin = viewHolder.findViewById(R.id.llyt_weixin);
		View vPyq = viewHolder.findViewById(R.id.llyt_pyq);
		View vWeixinAttention = viewHolder
				.findViewById(R.id.llyt_weixin_attention);

		// The dialog's three targets call this activity's onClick, which calls share with the
		// matching scene.
		vWeixin.setOnClickListener(this);
		vPyq.setOnClickListener(this);
		vWeixinAttention.setOnClickListener(this);

		dialog.setContentView(viewHolder);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Sends the item as a webpage message: shareUrl as link, title and content as text, and an
	 * optional 80×80 PNG thumbnail.
	 */
	private void share(OfficialEvents events, int scene) {

		// Closes the share dialog first, so it is gone when control passes to the WX app.
		if (dialog != null) {
			dialog.dismiss();
		}
		WXWebpageObject obj = new WXWebpageObject();
		obj.webpageUrl = events.getShareUrl();

		WXMediaMessage msg = new WXMediaMessage();
		msg.title = events.getTitle();
		msg.description = events.getContent();
		msg.mediaObject = obj;

		// The thumbnail comes from the image loader's disk cache entry for the first carousel
		// image; with no image the message is sent without one.
		Bitmap bmp = ListAd.isEmpty() ? null : BitmapFactory.decodeFile(imageLoader.getDiskCache()
				.get(ListAd.get(0).getPicture()).getPath());
		if (bmp != null) {
			// The full bitmap is recycled once the 80×80 copy exists; only the copy is compressed
			// into thumbData.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
			bmp.recycle();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			msg.thumbData = baos.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a tag of "appdata" followed by the current time in milliseconds.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		// The int goes straight into the scene; onClick passes one of the three constants listed
		// below.
		req.scene = scene;
		// SendMessageToWX.Req.WXSceneSession是分享到好友会话
		// SendMessageToWX.Req.WXSceneTimeline是分享到朋友圈
		// SendMessageToWX.Req.WXSceneFavorite是分享到微信收藏
		api.sendReq(req);

	}

	/**
	 * With a null type the tag is just the milliseconds value.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns the display size in pixels as {width, height}, indexed by WIDTH and HEIGHT.
	 */
	private int[] getScreenSize(Context context) {
		int[] deviceSize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		deviceSize[WIDTH] = w;
		deviceSize[HEIGHT] = h;
		return deviceSize;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation when the activity is torn down.
		jumpingBeans.stopJumping();
	}

	/**
	 * Runs the carousel on the main thread's queue: an update advances one page, and the page
	 * listener's page-changed message records the new position and schedules the next update,
	 * which closes the loop.
	 */
	private static class ImageHandler extends Handler {

		/** 更新图片 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/** 暂停轮播图切换 */
		protected static final int MSG_KEEP_SILENT = 2;
		/** 恢复轮播图切换 */
		protected static final int MSG_BREAK_SILENT = 3;
		/** 轮播图页面已切换 */
		protected static final int MSG_PAGE_CHANGED = 4;
		/** 自动切换图片的间隔 */
		protected static final long MSG_DELAY = 5000;

		private WeakReference<DreamPublicDetailActivity> weakReference;
		/**
		 * Starts at 1, the position whose dot is index 0 in onPageSelected.
		 */
		private int currentItem = 1;

		protected ImageHandler(
				WeakReference<DreamPublicDetailActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns without touching views once the activity has been collected.
			DreamPublicDetailActivity activity = weakReference.get();

			if (activity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// The page change fires onPageSelected, which sends MSG_PAGE_CHANGED and so
				// schedules the next step.
				currentItem++;
				activity.vpCycle.setCurrentItem(currentItem);

				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				// Resumes by scheduling the next advance after the usual delay.
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloads the details whatever the result code, so the support state and the values
		// reflect the payment.
		if (requestCode == 1) {
			switch (requestCode) {
			case 1:

				getByAsyncHttpClientPost(strId, strUserId);

				break;
			default:
				break;
			}
		}

	}
}
