/*
 * Shows the details of one personal dream. A POST to the "details" endpoint fetches the record,
 * onSuccess builds a PersonalDream from the first element of data.details, and showContent fills
 * the carousel, amount rows, progress bar and texts. The loading panel is shown until a reply
 * arrives, then either the content panel or the refresh panel, and tapping refresh repeats the
 * request. ImageHandler advances the carousel and shares vpCycle and handler with the activity,
 * while the page listener moves the dots and tells the handler the current page. Support, comment
 * and share read the loaded personalDream, and share sends a web page to WeChat.
 */
package com.ralvador.dream.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.ralvador.dream.bean.PersonalDream;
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

/** 个人梦想详情界面
 * @ClassName: PersonalDreamDetailActivity
 */
public class PersonalDreamDetailActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Index into the array that getScreenSize returns: slot 0 holds the width and slot 1 the
	 * height.
	 */
	public static final int WIDTH = 0;
	public static final int HEIGHT = 1;
	/**
	 * 微信分享
	 */
	private IWXAPI api;
	
	/**
	 * 支持微信版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//553779201
	
	/**
	 * 获取网络接口
	 */
	private String strUrl = "details";
	
	/**
	 * 详情内容
	 */
	private FrameLayout flytContent = null;
	
	/**
	 * 正在加载
	 */
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	
	/**
	 * 网络提示
	 */
	private LinearLayout llytNetWork = null;
	private ImageView ivRefresh = null;
	
	/**
	 * Animation on the loading text. Every path that hides the loading panel, and onDestroy, calls
	 * stopJumping on it, and it is rebuilt whenever the loading panel is shown again.
	 */
	private JumpingBeans jumpingBeans = null;
	
	/**
	 * 返回，标题
	 */
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private AnimateFirstDisplayListener animateFirstListener;
	private ImageView ivPicture = null;
	private ProgressBar pbFirst;
	
	/**
	 * Id taken from the "id" intent extra. It is sent with every details request, including
	 * refresh and the reload after payment.
	 */
	private String strId = "";
	
	/**
	 * 轮播图
	 */
	private CycleViewPager vpCycle;
	private FrameLayout  flytAd;
	private CycleAdapter adapterCycle;
	private LinearLayout llytPoints;
	/**
	 * One dot view per carousel image, rebuilt by setPoint; onPageSelected indexes into it to
	 * light the current page.
	 */
	private ArrayList<ImageView> listIv;
	/**
	 * Images parsed from "imgList". This same list object is handed to personalDream, and share
	 * reads its first entry for the thumbnail, so it is cleared and refilled on each successful
	 * load rather than replaced.
	 */
	private List<Ad> ListAd = null;
	/**
	 * Created in initView before any request is made, because showContent and the page listener
	 * post messages to it.
	 */
	private ImageHandler handler;
	
	/**
	 * 显示内容
	 */
	private TextView tvCurrentValue = null;
	private TextView tvTargetValue = null;
	private TextView tvSupportNum = null;
	private TextView tvDeadLine = null;
	private TextView tvOfficialTitle = null;
	private TextView tvSynopsis = null;
	private TextView tvDetailTitle = null;
	private TextView tvDetailContent = null;
	/**
	 * Null until the first successful reply; the support, comment and share actions read it.
	 */
	private PersonalDream personalDream;
	private TextView tvProgress = null;
	
	/**
	 * 支持
	 */
	private String strUserId = "";
	private ImageView ivSupport = null;
	
	/**
	 * 金额
	 */
	private List<String> listAllots = null;
	private LinearLayout llytMoneyDetail = null;
	
	/**
	 * 评论
	 */
	private ImageView ivComment = null;
	
	/**
	 * 弹出层
	 */
	private Dialog dialog = null;
	
	/**
	 * 分享
	 */
	private ImageView ivShare = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_dream_detail);
		initView();
		// initView runs first because initEvent attaches listeners to the views it looks up;
		// initView has already started the request.
		initEvent();
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
					// Dragging posts KEEP_SILENT. The handler drops any pending MSG_UPDATE_IMAGE
					// before its switch, so the automatic advance pauses while the finger is down.
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
					// When scrolling stops, the next automatic advance is scheduled MSG_DELAY
					// (5000 ms) later.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				}
			}
			@Override
			public void onPageSelected(int position) {
				// Page events that arrive before content has loaded find both lists empty and do
				// nothing.
				if(ListAd.size() > 0 && listIv.size() > 0){
					// Passes the landed position in arg1 so the handler continues auto-advancing
					// from the page the user chose.
					handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
					// 设置圆点指示图标
					for(int i = 0 ; i < ListAd.size() ; i ++){
						listIv.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					// Pager positions are offset by one from the dots: position 0 lights the last
					// dot, position listIv.size()+1 lights the first, and any other position p
					// lights dot p-1. With 3 images, position 2 lights the second dot and position
					// 4 lights the first.
					if(position == 0){
						listIv.get(listIv.size() - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					} else if (position == listIv.size() + 1) {
						listIv.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						listIv.get(position - 1).setBackgroundResource(R.drawable.page_indicator_focused);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		});
		
		ivSupport.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		ivShare.setOnClickListener(this);
	}

	/**
	 * 初始化View事件
	 */
	private void initView() {
		strId = getIntent().getStringExtra("id");
		
		/**
		 * 获取userId
		 */
		strUserId = getSharedPreferences("User", MODE_PRIVATE).getString("userId", "");
		
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		
		// Registers with the WeChat SDK; share and the timeline version check both go through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		
		/**
		 * 轮播图
		 */
		vpCycle = (CycleViewPager) findViewById(R.id.cViewPager);
		llytPoints = (LinearLayout) findViewById(R.id.llyt_points);
		flytAd = (FrameLayout) findViewById(R.id.flyt_top_ad);
		int width = UintTools.getScreenWidth(this);
        // The frame is twice as wide as it is tall: a 1080 px wide screen gives a 1080x540
        // carousel.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width/2);//根据屏幕宽度设置轮播图高度
        flytAd.setLayoutParams(lp);
        listIv = new ArrayList<ImageView>(); 
        ListAd = new ArrayList<Ad>(); 
        listAllots = new ArrayList<String>();
        // The handler holds the activity only weakly, so delayed carousel messages do not keep a
        // finished activity alive.
        handler = new ImageHandler(new WeakReference<PersonalDreamDetailActivity>(PersonalDreamDetailActivity.this));
		
		/**
		 * 正在加载
		 */
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		
		/**
		 * 网络提示
		 */
		llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		
		/**
		 * 详情内容
		 */
		flytContent = (FrameLayout) findViewById(R.id.flyt_content);
		
		/**
		 * 返回，标题
		 */
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		/**
		 * 显示内容
		 */
		tvCurrentValue = (TextView) findViewById(R.id.tv_current_value);
		tvTargetValue = (TextView) findViewById(R.id.tv_target_value);
		tvSupportNum = (TextView) findViewById(R.id.tv_support_num);
		tvDeadLine = (TextView) findViewById(R.id.tv_deadline);
		
		tvSynopsis = (TextView) findViewById(R.id.tv_synopsis);
		tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
		tvDetailContent = (TextView) findViewById(R.id.tv_detail_content);
		tvOfficialTitle = (TextView) findViewById(R.id.tv_official_title);
		
		/**
		 * 金额
		 */
		llytMoneyDetail = (LinearLayout) findViewById(R.id.llyt_money_detail);
		
		/**
		 * 支持
		 */
		ivSupport = (ImageView) findViewById(R.id.iv_support);
		
		/**
		 * 评论
		 */
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		
		/**
		 * 分享
		 */
		ivShare = (ImageView) findViewById(R.id.iv_share);
		
		ivPicture = (ImageView) findViewById(R.id.iv_img);
		pbFirst = (ProgressBar) findViewById(R.id.pb_1st);
		tvProgress = (TextView)findViewById(R.id.tv_progress);
		
		/**
		 * 设置跳动文字
		 */
		jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
		/**
		 * 设置跳动
		 */
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		
		// Start state: only the loading panel is visible until the reply chooses between the
		// content panel and the refresh panel.
		llytLoading.setVisibility(View.VISIBLE);
		flytContent.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		
		tvTitle.setText(getResources().getString(R.string.detail));
		
		// Options for the avatar image. They cache in memory and on disk, keep the decoded size
		// (ImageScaleType.NONE), and use RGB_565, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub_1028)
		.showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)  
		.build();
		
		// The request is started while the screen is still being set up; its result arrives later
		// in the response handler.
		getByAsyncHttpClientPost(strId, strUserId);
	}
	
	/**
	 * 显示内容
	 * @param PersonalDream
	 */
	private void showContent(PersonalDream personalDream){
		//添加轮播图
		adapterCycle = new CycleAdapter(this, personalDream.getImgs());
		// The adapter gets the image list that the reply parsed.
		vpCycle.setAdapter(adapterCycle);
		
		// One dot per image, with the first one lit to match the starting page.
		setPoint(personalDream.getImgs().size());
		// Starts auto-play: the first advance happens 5000 ms after the content appears.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
		
		//设置内容
		tvCurrentValue.setText(personalDream.getCurrentValue());
		tvTargetValue.setText(personalDream.getExpectedValue());
		tvSupportNum.setText(personalDream.getSupportNum());
		tvDeadLine.setText(personalDream.getDaty());
		
		tvOfficialTitle.setText(personalDream.getUsername());
		tvDetailTitle.setText(personalDream.getTitle());
		
		// The server content is HTML and is rendered as styled text.
		tvDetailContent.setText(Html.fromHtml(personalDream.getContent()));
		// Integer percentage with truncating division: current "30" and expected "200" give
		// 30*100/200 = 15. Both strings must parse as integers, or NumberFormatException is
		// thrown.
		pbFirst.setProgress(Integer.parseInt(personalDream.getCurrentValue()) * 100 / Integer.parseInt(personalDream.getExpectedValue()));
		
		DecimalFormat df =new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Completeness is a fraction. 0.125 becomes 12.5 and shows as "12.5%"; "#.##" keeps at
        // most two decimals and drops trailing zeros, so 0.5 shows as "50%".
        double d = Double.valueOf(personalDream.getCompleteness()) * 100;
        tvProgress.setText(df.format(d) + "%");
		
		// animateFirstListener fades the avatar in the first time its URI loads.
		imageLoader.displayImage(personalDream.getUserimg(), ivPicture, options, animateFirstListener);
		
		//金额设置
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// An 8 dp bottom margin between amount rows; this one lp object is shared by all rows.
		lp.setMargins(0, 0, 0, UintTools.dip2px(this, 8));
		// Cleared first so that a reload does not stack rows on top of those from the earlier
		// reply.
		llytMoneyDetail.removeAllViews();
		for(int i = 0 ; i < personalDream.getAllots().size(); i ++){
			final TextView t = new TextView(this);
			t.setLayoutParams(lp);
			// Each comma becomes a colon followed by two spaces, so "10,Thanks" shows as "10:
			// Thanks".
			t.setText(personalDream.getAllots().get(i).toString().replace(",", ":"+"  "));
			t.setTextColor(getResources().getColor(R.color.com_black_gray));
			t.setTextSize(14f);
			t.setBackgroundResource(R.drawable.select_money_nm);
			t.setPadding(UintTools.dip2px(this, 8), UintTools.dip2px(this, 8), UintTools.dip2px(this, 8), UintTools.dip2px(this, 8));
			llytMoneyDetail.addView(t);
		}
	}
	
	/**
	 * 设置小圆点
	 * @param lenght
	 */
	private void setPoint(int lenght){
		// Both the list and the container are emptied so the dots match the new image count. With
		// length 0 no dots are made, and onPageSelected then does nothing.
		listIv.clear();
		llytPoints.removeAllViews();
		ImageView iv;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10 px left gap; setMargins takes pixels, not dp.
		lp.setMargins(10, 0, 0, 0);
		for (int i = 0; i < lenght; i++) {
			iv = new ImageView(this);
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
	
	/**
	 * 异步的http通信Post请求
	 * @param String strId
	 * @param String strUserId
	 */
	private void getByAsyncHttpClientPost(String strId, String strUserId) {
		try {
			// Request body: the id, a fixed type "2", the userid, and lat/lng fixed at "0", sent
			// as JSON text.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("type", "2");
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", "0");
			jsonObject.put("lng", "0");
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only HTTP 200 is parsed. Any other status that reaches onSuccess shows the
					// refresh panel and a toast naming the code.
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// Both "state" and "msg" are required. If either is missing,
							// JSONException is thrown before any panel changes, and the catch
							// shows the refresh panel.
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							// The loading view is hidden and the content shown before the state is
							// checked. An "error" state, or a JSONException below, then shows the
							// refresh view instead.
							llytLoading.setVisibility(View.GONE);
							flytContent.setVisibility(View.VISIBLE);
							llytNetWork.setVisibility(View.GONE);
							jumpingBeans.stopJumping();
							if (strState.equals("success")){
								// Only the first element of "details" is used. All listed keys
								// must be present; any missing key throws JSONException and
								// the refresh view is shown.
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("details");
								// Clearing before refilling keeps a retry or a post-payment reload
								// from appending to the previous reply's images and amounts.
								ListAd.clear();
								listAllots.clear();
								personalDream = null;
								// opt(0) reads the first record without throwing on a bad index.
								final JSONObject obj = (JSONObject) array.opt(0);
								personalDream = new PersonalDream();
								personalDream.setId(obj.getString("id"));
								personalDream.setTitle(obj.getString("title"));
								personalDream.setCurrentValue(obj.getString("currentValue"));
								personalDream.setDaty(obj.getString("releaseTime"));
								personalDream.setExpectedValue(obj.getString("expectedValue"));
								personalDream.setContent(obj.getString("content"));
								personalDream.setUsername(obj.getString("username"));
								personalDream.setUserimg(obj.getString("userimg"));
								personalDream.setUserid(obj.getString("userid"));
								personalDream.setCompleteness(obj.getString("completeness"));
								personalDream.setDefaultAmount(obj.getString("defaultAmount"));
								personalDream.setSupportNum(obj.getString("support"));
								personalDream.setShareUrl(obj.getString("shareUrl"));
								personalDream.setIsSupport(obj.getString("isSupport"));
								
								JSONArray jsonArray = obj.getJSONArray("imgList");
								for (int i = 0 ; i < jsonArray.length() ; i ++){
									Ad ad = new Ad();
									// Each imgList entry is stored in its string form as an Ad
									// picture.
									ad.setPicture(jsonArray.get(i).toString());
									ListAd.add(ad);
								}
								personalDream.setImgs(ListAd);
								
								JSONArray objJSONArray = obj.getJSONArray("allot");
								for (int i = 0 ; i < objJSONArray.length() ; i ++){
									listAllots.add(objJSONArray.getString(i));
								}
								personalDream.setAllots(listAllots);
								
								// Reached only after every field above has been read without a
								// JSONException.
								showContent(personalDream);
							} else if (strState.equals("error")){
									flytContent.setVisibility(View.GONE);
									llytNetWork.setVisibility(View.VISIBLE);
									Toast.makeText(PersonalDreamDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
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
						Toast.makeText(PersonalDreamDetailActivity.this, "statusCode" + statusCode,	Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Request failures land here: a toast asks the user to check the network, and
					// the refresh panel replaces the loading panel.
					Toast.makeText(PersonalDreamDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
					llytLoading.setVisibility(View.GONE);
					flytContent.setVisibility(View.GONE);
					llytNetWork.setVisibility(View.VISIBLE);
					jumpingBeans.stopJumping();
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building the body are only printed, and the loading panel
			// stays as it is.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the back button, the refresh button, the three action buttons and
		// the three share rows of the dialog, told apart by view id.
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		case R.id.iv_refresh:
			// The loading animation is rebuilt because every result path stopped the previous one.
			jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
			/**
			 * 设置跳动
			 */
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
			
			llytLoading.setVisibility(View.VISIBLE);
			flytContent.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			
			getByAsyncHttpClientPost(strId, strUserId);
			break;
		case R.id.iv_support:
			/**
			 * 0:尚未支持，可以支持
			 */
			if (personalDream.getIsSupport().equals("0")){
				Intent pay = new Intent(this, PayActivity.class);
				pay.putExtra("id", personalDream.getId());
				pay.putExtra("type","2");
				pay.putExtra("name",personalDream.getTitle());
				pay.putExtra("defaultAmount", "1");
				// onActivityResult uses request code 1 to reload the details after payment.
				startActivityForResult(pay, 1);
			} else {
				Toast.makeText(PersonalDreamDetailActivity.this, "您已支持过了哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_comment:
			Intent comment = new Intent(this, CommentActivity.class);
			comment.putExtra("id", personalDream.getId());
			comment.putExtra("type","2");
			startActivity(comment);
			break;
		case R.id.iv_share:
			showPopupWindow();
			break;
		case R.id.llyt_weixin:
			// Sends to a single chat (WXSceneSession).
			share(personalDream, SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.llyt_pyq:
			/**
			 * 当前版本是否支持微信朋友圈
			 */
	        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
	        	share(personalDream, SendMessageToWX.Req.WXSceneTimeline);
			} else {
				Toast.makeText(PersonalDreamDetailActivity.this, "当前版本不支持朋友圈分享", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llyt_weixin_attention:
			// Sends to the WeChat favorites scene.
			share(personalDream, SendMessageToWX.Req.WXSceneFavorite);
			break;
		default:
			break;
		}
	}
	
	/** 显示分享弹出层
	 */
	private void showPopupWindow(){
      // A new dialog is built on every tap. The field keeps the latest one so that share can
      // dismiss it.
      dialog = new Dialog(this, R.style.popupDialog);
        final Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams windowParams = new android.view.WindowManager.LayoutParams();
        int[] size = getScreenSize(PersonalDreamDetailActivity.this);
        windowParams.x = 0;
        // The window's y offset is the screen height in pixels from getScreenSize, for example
        // 1920 on a 1080x1920 display.
        windowParams.y = size[HEIGHT];
        window.setAttributes(windowParams);

        //点击其他地方则关闭
        dialog.setCanceledOnTouchOutside(true);
        
        //填充
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_share, null,
                false);
            //微信好友
        final View vWeixin = view.findViewById(R.id.llyt_weixin);
            //朋友圈
        final View vPyq = view.findViewById(R.id.llyt_pyq);
            //微信关注
        final View vWeixinAttention = view.findViewById(R.id.llyt_weixin_attention);
        
        // The share rows route to this activity's onClick, which dispatches on their ids.
        vWeixin.setOnClickListener(this);
        vPyq.setOnClickListener(this);
        vWeixinAttention.setOnClickListener(this);
        
        dialog.setContentView(view);
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied after setContentView: the dialog spans the full width and wraps the height of
        // the share rows.
        dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
        dialog.show();
    }
	
	/** 分享
	 * @param PersonalDream personalDream
	 * @param int scene
	 */
	private void share(PersonalDream personalDream, final int scene){
		// Closes the share dialog before handing off to WeChat.
		if (dialog != null){
			dialog.dismiss();
		}
		//分享url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = personalDream.getShareUrl();
		//分享对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = personalDream.getTitle();
		// The description is the raw content string, including its HTML.
		msg.description = personalDream.getContent();
		// The thumbnail comes from the image loader's disk cache for the first carousel image. With
		// no image, or if the file cannot be decoded, bmp is null and the message is sent without a
		// thumbnail.
		Bitmap bmp = ListAd.isEmpty() ? null : BitmapFactory.decodeFile(imageLoader.getDiskCache().get(ListAd.get(0).getPicture()).getPath());
		if (bmp != null){
			// Scaled to an 80x80 thumbnail; the full bitmap is recycled right away because only
			// the thumbnail is kept. The PNG quality value has no effect because PNG is lossless.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
			bmp.recycle();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			msg.thumbData = baos.toByteArray();
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// "appdata" followed by the current time in milliseconds, so separate requests get
		// different transaction ids.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// A null type returns only the millisecond string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/** 获取屏幕的宽与高
	 * @return int[] array 屏幕的宽与高
	 */
	private int[] getScreenSize(Context context){
		int[] deviceSize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Metrics of the default display in pixels; a 1080x1920 screen returns {1080, 1920}.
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
		// Stops the loading animation. Pending carousel messages find a null weak reference once
		// the activity is gone.
		jumpingBeans.stopJumping();
	}
	
	/**
	 * 内部类
	 * 轮播图
	 */
	private static class ImageHandler extends Handler {
		
		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE  = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT   = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT  = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
		 * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
		 */
		protected static final int MSG_PAGE_CHANGED  = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 5000;

		// 使用弱引用避免Handler泄露,这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<PersonalDreamDetailActivity> weakReference;
		/**
		 * Tracks the pager position. It starts at 1, which onPageSelected maps to the first dot,
		 * and each MSG_UPDATE_IMAGE moves it forward by one.
		 */
		private int currentItem = 1;// 当前页面
		
		protected ImageHandler(WeakReference<PersonalDreamDetailActivity> wk) {
			weakReference = wk;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PersonalDreamDetailActivity activity = weakReference.get();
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
					// Moves to the next page, e.g. from 2 to 3. No follow-up advance is queued
					// here; the page listener's MSG_PAGE_CHANGED queues it once the page is
					// selected.
					currentItem++;
					activity.vpCycle.setCurrentItem(currentItem);
					break;
				case MSG_KEEP_SILENT:
					// No work of its own: the removal above the switch is what pauses the
					// carousel.
					break;
				case MSG_BREAK_SILENT:
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					break;
				case MSG_PAGE_CHANGED:
					// arg1 is the selected position, so a manual swipe resets the counter before
					// the next advance is queued.
					currentItem = msg.arg1;
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					break;
				default:
					break;
			}
		}
	}
	

	/**
	 * Fades an image in the first time its URI finishes loading; later loads of the same URI
	 * appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance in the process and a URI
		 * fades only once per process, even across new activities. Entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap gets no animation and is not recorded, so a later successful load of
			// that URI can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade-in.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 1, including a cancel, fetches the details again so that the
		// support count and isSupport reflect the payment; resultCode is not checked.
		if (requestCode == 1){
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
