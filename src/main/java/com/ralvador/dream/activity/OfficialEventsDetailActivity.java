/*
 * Shows one crowdfunding project's details: it posts the project id and user id to the "details"
 * endpoint, parses the first detail entry into an OfficialEvents, and fills the views, an image
 * carousel and a progress bar. Three panels switch with the request's outcome: loading with
 * jumping dots, content, or a refresh panel whose button repeats the request. ImageHandler drives
 * the carousel's auto-scroll from delayed messages, which the pager's page-change callbacks
 * reschedule. The support, comment and share buttons read the parsed events, either opening other
 * activities or sending a web page to WeChat through the IWXAPI.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
 * 官方项目详情
 */
public class OfficialEventsDetailActivity extends Activity implements View.OnClickListener{
	//url
	private String strUrl = "details";
	//SDCard Path
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	//加载成功
	private FrameLayout flytContent = null;
	//加载刷新
	private LinearLayout llytLoading = null;
	//加载刷新
	private TextView tvLoading = null;
	//网络加载
	private LinearLayout llytNetWork = null;
	//刷新
	private ImageView ivRefresh = null;
	//跳动文字
	private JumpingBeans jumpingBeans = null;
	//返回
	private LinearLayout llytLeft = null;
	//标题
	private TextView tvTitle = null;
	//适配器
	private CycleAdapter adapterCycle;
	//页面滚动
	private CycleViewPager vpCycle;
	//点的容器
	private LinearLayout llytPoints;
	//顶部容器
	private FrameLayout flytAd;
	//定时滚动
	private ImageHandler handler;
	//存放点
	private ArrayList<ImageView> listIv;
	//存放图片
	private List<Ad> ListAd = null;
	//需要加载显示的View
	private DisplayImageOptions options = null;
	/**
	 * Shared by every displayImage call so that each image URI fades in only the first time it
	 * finishes loading.
	 */
	private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Process-wide ImageLoader singleton; share() also reads its disk cache to find the first
	 * carousel image for the thumbnail.
	 */
	private ImageLoader imageLoader = null;
	//详情图片
	private ImageView ivPicture = null;
	//id
	private String strId = "";
	//筹集金额
	private TextView tvCurrentValue = null;
	//目标金额
	private TextView tvTargetValue = null;
	//支持人数
	private TextView tvSupportNum = null;
	//项目截止期
	private TextView tvDeadLine = null;
	//发起单位名称
	private TextView tvOfficialTitle = null;
	//项目介绍
	private TextView tvSynopsis = null;
	//投资理由
	private TextView tvDetailTitle = null;
	//投资详情
	private TextView tvDetailContent = null;
	//投资须知
	private TextView tvOfficialInstructions = null;
	//userId
	private String strUserId = "";
	//ProgressBar
	private ProgressBar pbFirst = null;
	//进度
	private TextView tvProgress = null;
	//Support
	private ImageView ivSupport = null;
	//评论
	private ImageView ivComment = null;
	//分享
	private ImageView ivShare = null;
	//dialog
	private Dialog dialog = null;
	//实体类
	private OfficialEvents events;
	/** 微信分享  */
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	// 微信分享的文本
	private String text = "share";
	// 记录当前是否支持分享到朋友圈
	private boolean isTimelineCb = false;
	// 当前手机支持分享到朋友圈功能的微信最低版本信息
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	//宽度
	public static final int WIDTH = 0;
	//高度
	public static final int HEIGHT = 1;

	/**
	 * initView must run before initEvent, because initEvent attaches listeners to views that
	 * initView looks up; the request initView starts only answers later, through its callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_events_detail);
		initView();
		initEvent();
	}

	/**
	 * @Description: initEvent
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The carousel pads the real pages with one extra page at each end, so pager
				// positions run from 0 to size+1 and are mapped back onto dots. With 3 images,
				// position 0 lights dot 2, position 4 lights dot 0, and position 2 lights dot 1.
				if (ListAd.size() > 0 && listIv.size() > 0) {
					// Records the new position in the handler so that the next automatic step
					// continues from where a swipe left off; this message also schedules that
					// step.
					handler.sendMessage(Message.obtain(handler,
							ImageHandler.MSG_PAGE_CHANGED, position, 0));
					for (int i = 0; i < ListAd.size(); i++) {
						listIv.get(i).setBackgroundResource(
								R.drawable.page_indicator_unfocused);
					}
					if (position == 0) {
						listIv.get(listIv.size() - 1).setBackgroundResource(
								R.drawable.page_indicator_focused);
					} else if(position == listIv.size() + 1){
						listIv.get(0).setBackgroundResource(
								R.drawable.page_indicator_focused);
					}else {
						listIv.get(position - 1).setBackgroundResource(
								R.drawable.page_indicator_focused);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging sends a message that does nothing itself, but handleMessage first
				// removes any queued update, which pauses the auto-scroll; going idle queues an
				// update again after MSG_DELAY (5 s).
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					handler.sendEmptyMessageDelayed(
							ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				default:
					break;
				}
			}
		});
		ivSupport.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		ivShare.setOnClickListener(this);
	}

	/**
	 * @Description: initView
	 */
	private void initView() {
		// The project id arrives as the "id" extra; the user id comes from the "User" preferences
		// and is "" when none is stored.
		strId = getIntent().getStringExtra("id");
		strUserId = getSharedPreferences("User", Context.MODE_PRIVATE).getString("userId","");
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// 将该app注册到微信中
		api.registerApp("YOUR_WEIXIN_APP_ID");
		vpCycle = (CycleViewPager) findViewById(R.id.cViewPager);
		llytPoints = (LinearLayout) findViewById(R.id.llyt_points);
		flytAd = (FrameLayout) findViewById(R.id.flyt_top_ad);
		// The carousel area is as wide as the screen and half as tall, e.g. 1080 px wide gives 540
		// px tall.
		int width = UintTools.getScreenWidth(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width / 2);
		flytAd.setLayoutParams(lp);
		listIv = new ArrayList<ImageView>();
		ListAd = new ArrayList<Ad>();
		handler = new ImageHandler(new WeakReference<OfficialEventsDetailActivity>(this));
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
		ivPicture = (ImageView) findViewById(R.id.iv_img);
		pbFirst = (ProgressBar) findViewById(R.id.pb_1st);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		//创建跳跃文字
		jumpingBeans = JumpingBeans.with(tvLoading)
				.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false)
				.setLoopDuration(1000)
				.build();
		// The field keeps the appended-dots animation; every response path and onDestroy call
		// stopJumping on it.
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
				.build();
		// Start in the loading state; the request callback later switches to content or to the
		// refresh panel.
		llytLoading.setVisibility(View.VISIBLE);
		flytContent.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.detail));
		// Stub image while loading, error image for an empty URI or a failed load, and both memory
		// and disk caching; the disk cache is also where share() looks up its thumbnail.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub_1028)
		.showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)
		.build();
		// Starts the first load; the same call is repeated by the refresh button and after
		// returning from PayActivity.
		getByAsyncHttpClientPost(strId,strUserId);
	}

	/**
	 * @Description: 显示
	 * @param events
	 */
	private void showContent(OfficialEvents events) {
		// The adapter and the dots both come from the image list, so the dot count equals the
		// number of real pages.
		adapterCycle = new CycleAdapter(this,events.getImgs());
		vpCycle.setAdapter(adapterCycle);
		setPoint(events.getImgs().size());
		// Starts auto-scrolling MSG_DELAY after the content appears.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,ImageHandler.MSG_DELAY);
		tvCurrentValue.setText(events.getCurrentValue());
		tvTargetValue.setText(events.getExpectedValue());
		tvSupportNum.setText(events.getSupport());
		tvDeadLine.setText(events.getDaty());
		tvOfficialTitle.setText(events.getMerchantName());
		// Activity title, content and explanation are rendered through Html.fromHtml, so markup in
		// the server text shows formatted; the other fields are set as plain strings.
		tvSynopsis.setText(Html.fromHtml(events.getActivityTitle()));
		tvDetailTitle.setText(events.getTitle());
		tvDetailContent.setText(Html.fromHtml(events.getContent()));
		tvOfficialInstructions.setText(Html.fromHtml(events.getExplain()));
		// Integer percentage of raised over target, truncated: current 250 and expected 1000 give
		// 25.
		pbFirst.setProgress(Integer.parseInt(events.getCurrentValue())*100/Integer.parseInt(events.getExpectedValue()));
		// "#.##" keeps at most two decimals and drops trailing zeros: completeness "0.4567" shows
		// "45.67%", "0.5" shows "50%".
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		double d = Double.valueOf(events.getCompleteness()) * 100;
		tvProgress.setText(df.format(d)+"%");
		imageLoader.displayImage(events.getMerchantImg(), ivPicture,options,animateFirstListener);
	}

	/**
	 * @Description: setPoint
	 * @param lenght
	 */
	private void setPoint(int lenght) {
		// Clearing both the list and the container first lets a reload rebuild the dots without
		// keeping the old ones.
		listIv.clear();
		llytPoints.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);
		for (int i = 0; i < lenght; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(lp);
			// The first dot starts focused, matching the handler's starting page 1, which
			// onPageSelected maps to dot 0.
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
	 * AsyncHttpClient(post)  
	 * @param strId 项目id 
	 * @param strUserId 用户id 
	 */
	private void getByAsyncHttpClientPost(String strId,String strUserId) {
		try {
			// Request body: the project id, type "1" (the same type passed to PayActivity and
			// CommentActivity), the user id, and lat/lng fixed at "0".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("type", "1");
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", "0");
			jsonObject.put("lng", "0");
			// The StringEntity constructor and the JSON puts can throw checked exceptions; the
			// outer catch only logs them, leaving the loading panel as it was.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this,strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A non-200 code that still reaches onSuccess is treated like a failure and
					// shows the status code in a toast.
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject= new JSONObject(str);
							// If state or msg is missing, or the details entry can't be read, the
							// JSON exception shows the refresh panel.
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							llytLoading.setVisibility(View.GONE);
							flytContent.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							// Any state other than "success" and "error" still shows the content
							// panel, unfilled. "error" shows the server message and the refresh
							// panel instead.
							if (strState.equals("success")) {
								// Only the first element of data.details is read; every listed
								// field must be present, or getString throws and the refresh panel
								// is shown.
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("details");
								// ListAd is the same list handed to events and to the adapter, so
								// it is emptied before new images are added.
								ListAd.clear();
								events = null;
								JSONObject obj = (JSONObject) array.opt(0);
								events = new OfficialEvents();
								events.setId(obj.getString("id"));
								events.setTitle(obj.getString("title"));
								events.setCurrentValue(obj.getString("currentValue"));
								events.setDaty(obj.getString("releaseTime"));
								events.setExpectedValue(obj.getString("expectedValue"));
								events.setContent(obj.getString("content"));
								events.setExplain(obj.getString("explain"));
								events.setActivityTitle(obj.getString("activityTitle"));
								events.setMerchantName(obj.getString("merchantName"));
								events.setMerchantImg(obj.getString("merchantImg"));
								events.setCompleteness(obj.getString("completeness"));
								events.setDefaultAmount(obj.getString("defaultAmount"));
								events.setShareUrl(obj.getString("shareUrl"));
								events.setIsSupport(obj.getString("isSupport"));
								events.setSupport(obj.getString("support"));
								JSONArray jsonArray = obj.getJSONArray("imgList");
								// Each imgList entry is taken as a picture string via toString and
								// wrapped in an Ad for the carousel.
								for (int i = 0; i < jsonArray.length(); i++) {
									Ad ad = new Ad();
									ad.setPicture(jsonArray.get(i).toString());
									ListAd.add(ad);
								}
								events.setImgs(ListAd);
								showContent(events);
							} else if (strState.equals("error")) {
								flytContent.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								Toast.makeText(OfficialEventsDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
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
						Toast.makeText(OfficialEventsDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Toast.makeText(OfficialEventsDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					llytLoading.setVisibility(View.GONE);
					flytContent.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					jumpingBeans.stopJumping();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			this.finish();
			break;
		case R.id.iv_support:
			// isSupport "0" means the user has not yet supported the project: PayActivity opens
			// with request code 1, and any other value only shows a toast.
			Log.e("rr", "support-----------------" + events.getIsSupport());
			if (events.getIsSupport().equals("0")) {
				Intent pay = new Intent(this,PayActivity.class);
				pay.putExtra("id", events.getId());
				pay.putExtra("type", "1");
				pay.putExtra("name", events.getTitle());
				pay.putExtra("defaultAmount", events.getDefaultAmount());
				// onActivityResult reloads the details for request code 1 whatever the result
				// code, so the support count and isSupport flag are read again.
				startActivityForResult(pay, 1);
			} else {
				Toast.makeText(OfficialEventsDetailActivity.this, "您已参与过了哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_comment:
			// CommentActivity receives the same id and type "1" used for the details request.
			Intent comment = new Intent(this,CommentActivity.class);
			comment.putExtra("id", events.getId());
			comment.putExtra("type", "1");
			startActivity(comment);
			break;
		case R.id.iv_share:
			showPopupWindow();
			break;
			/** 微信分享  */
		case R.id.llyt_weixin:
			share(events,SendMessageToWX.Req.WXSceneSession);
			break;
			/** 分享到朋友圈  */
		case R.id.llyt_pyq:
			// Timeline sharing needs the installed client to report an API level of at least
			// TIMELINE_SUPPORTED_VERSION; otherwise only a toast is shown.
			if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
				share(events,SendMessageToWX.Req.WXSceneTimeline);
			} else {
				Toast.makeText(OfficialEventsDetailActivity.this, "当前版本不支持朋友圈分享", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.llyt_weixin_attention:
			share(events,SendMessageToWX.Req.WXSceneFavorite);
			break;
		// Refresh restores the loading panel and its jumping text, then sends the same request
		// again.
		case R.id.iv_refresh:
			//创建跳跃文字
			jumpingBeans = JumpingBeans.with(tvLoading)
					.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false)
					.setLoopDuration(1000)
					.build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
					.build();
			llytLoading.setVisibility(View.VISIBLE);
			flytContent.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			getByAsyncHttpClientPost(strId,strUserId);
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: showPopupWindow
	 */
	private void showPopupWindow() {
		// A new dialog is built on each share tap; the field keeps the latest one so that share()
		// can dismiss it.
		dialog = new Dialog(this,R.style.popupDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// Gets the screen size as a [width, height] array, read here through the HEIGHT index.
		int[] size = getScreenSize(OfficialEventsDetailActivity.this);
		windowParams.x = 0;
		// Sets the window's y offset to the full screen height, with x at 0.
		windowParams.y = size[HEIGHT];
		window.setAttributes(windowParams);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater mLI = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View holder = mLI.inflate(R.layout.dialog_share, null,false);
		View weixin = holder.findViewById(R.id.llyt_weixin);
		View pyq = holder.findViewById(R.id.llyt_pyq);
		View weixinAttention = holder.findViewById(R.id.llyt_weixin_attention);
		weixin.setOnClickListener(this);
		pyq.setOnClickListener(this);
		weixinAttention.setOnClickListener(this);
		dialog.setContentView(holder);
		// The sheet spans the screen width and is as tall as its content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * 分享网页到微信
	 */
	private void share(OfficialEvents events,int scene) {
		// The dialog is closed before the request is sent, so it is gone when control returns from
		// WeChat.
		if (dialog != null) {
			dialog.dismiss();
		}
		// 初始化一个WXWebpageObject对象，填写分享的网页地址
		WXWebpageObject obj = new WXWebpageObject();
		obj.webpageUrl = events.getShareUrl();
		// 初始化一个WXMediaMessage对象，用上面创建的对象填充
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = events.getTitle();
		// The project content string is sent as the share description unchanged, without the
		// Html.fromHtml rendering used on screen.
		msg.description = events.getContent();
		msg.mediaObject = obj;
		// 用缓存的第一张图片生成缩略图，没有图片时不带缩略图
		Bitmap bmp = ListAd.isEmpty() ? null : BitmapFactory.decodeFile(imageLoader.getDiskCache().get(ListAd.get(0).getPicture()).getPath());
		if(bmp!=null){
			// The thumbnail is scaled to 80×80 and PNG-encoded at quality 100 into thumbData; the
			// full-size bitmap is recycled once the scaled copy exists.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80,
					true);
			bmp.recycle();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			msg.thumbData = baos.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string identifies this request, e.g. "appdata" followed by the current
		// millisecond count.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		req.scene = scene;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/** 
	* 构造一个用于请求的唯一标识
	* @param type 分享类型，文字、图片、网页...
	* @return 
	*/
	private String buildTransaction(final String type) {
		// With a null type the transaction is just the millisecond count; otherwise the type is
		// prefixed.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 获取屏幕大小
	 * @param context
	 * @return
	 */
	private int[] getScreenSize(Context context) {
		// Index WIDTH holds the width and index HEIGHT holds the height, both in pixels from the
		// default display's metrics.
		int[] deviceSize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		deviceSize[WIDTH] = w;
		deviceSize[HEIGHT] = h;
		return deviceSize;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Halts the dots animation so that it does not keep running on a destroyed activity.
		jumpingBeans.stopJumping();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1, from the PayActivity launch, triggers a reload.
		if (requestCode == 1) {
			switch (requestCode) {
			case 1:
				getByAsyncHttpClientPost(strId,strUserId);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Static, and holding the activity only weakly, so delayed carousel messages left in the queue
	 * do not keep a finished activity alive.
	 */
	private static class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
		 * 例如当前如果在第一页，本来准备播放的是第二页，而这时用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔，延时5s
		protected static final long MSG_DELAY = 5000;

		//使用弱引用避面Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<OfficialEventsDetailActivity> weakReference;
		/**
		 * Starts at 1, the first real page in the padded pager; MSG_PAGE_CHANGED overwrites it
		 * with the position the pager reports.
		 */
		private int currentItem = 1;

		protected ImageHandler(WeakReference<OfficialEventsDetailActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OfficialEventsDetailActivity activity = weakReference.get();
			if (activity == null) {
				//Activity已经回收，无需再处理UI了
				return;
			}
			//检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Advances one page; when the pager reports the selection, onPageSelected sends
				// MSG_PAGE_CHANGED, which queues the next step, keeping the loop running every
				// MSG_DELAY.
				currentItem++;
				activity.vpCycle.setCurrentItem(currentItem);
				break;
			case MSG_KEEP_SILENT:
				//只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				// Resumes the carousel by queueing the next update after MSG_DELAY.
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				//记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				//准备下次播放
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			default:
				break;
			}
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all instances and remembers URIs for the
		 * life of the process; entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap, as when a load fails, skips the fade; otherwise the image fades in
			// over 500 ms only on its first completion.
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

}
