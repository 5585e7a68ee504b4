/*
 * Shows another user's profile. It reads the viewer's id and message timestamps from the "User"
 * preferences, takes the target id from the Intent, and posts them to getUserInfo; on success it
 * fills the header and a three-tab pager of that user's activity. Until the reply arrives a
 * loading panel with jumping text is shown and the content is hidden. The loaded user, kept in a
 * field, gates the direct-message button, and the follow button is only wired when the reply says
 * the viewer does not follow yet. Confirming follow posts to addConcerned and updates the button
 * in place when the server returns result 1.
 */
package com.ralvador.dream.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.TabAdapter;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.fragment.PAttentionFragment;
import com.ralvador.dream.fragment.PGrabFragment;
import com.ralvador.dream.fragment.PReleaseFragment;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 * 
 */
public class PersonalActivity extends FragmentActivity implements
		View.OnClickListener {
	private LinearLayout llytLeft = null;

	//网络地址
	private String strUrl = "getUserInfo";
	private ImageView ivUserImg = null;
	private TextView tvIntroduction = null;
	private TextView tvUserName = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	//请求所需要的参数
	private String strUserId = "";
	/**
	 * Viewer's avatar and name from preferences, forwarded to ChatActivity so the chat screen can
	 * show both sides.
	 */
	private String strUserImg = "";
	private String strUserName = "";
	/**
	 * Id of the profile being viewed, from the "otherId" Intent extra; it is sent both as "others"
	 * when loading and as "concerned" when following.
	 */
	private String strOthers = "";
	/**
	 * Always sent as "0" in the profile request; nothing in this class changes it.
	 */
	private String strTime = "0";

	private LinearLayout llytContent = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	private PagerSlidingTabStrip vpTab = null;
	private ViewPager vpContent = null;
	private List<Fragment> listFragment = null;
	private ImageView ivAttention = null;
	private TextView tvAttention = null;

	private LinearLayout llytDirectMessage = null;

	/**
	 * Stays null until a successful getUserInfo reply, so the direct-message branch in onClick
	 * does nothing before the profile has loaded.
	 */
	private AppUsers user = null;

	private LinearLayout llytAttention = null;
	private String strAttentionUrl = "addConcerned";
	/**
	 * Last-seen message times read from preferences (default "0") and passed through unchanged in
	 * the profile request.
	 */
	private String strSystemMessageTime = "";
	private String strMengkeMessageTime = "";
	private String strUserMessageTime = "";

	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initView();
		// Only the back and direct-message views get listeners here; the follow view is wired
		// later in showContent, depending on the server's isConcern value.
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		llytDirectMessage.setOnClickListener(this);
	}

	/**
	 * 实例化所有的组件
	 */
	private void initView() {
		// Read before the request is built, because initView ends by sending this id to the
		// server.
		strOthers = getIntent().getStringExtra("otherId");
		vpTab = (PagerSlidingTabStrip) findViewById(R.id.vp_tab);
		vpContent = (ViewPager) findViewById(R.id.vp_content);
		llytContent = (LinearLayout) findViewById(R.id.llyt_content);
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);

		llytDirectMessage = (LinearLayout) findViewById(R.id.llyt_direct_message);

		// Content stays hidden until onSuccess gets a 200 reply whose state field parses;
		// otherwise the loading panel remains on screen.
		llytLoading.setVisibility(View.VISIBLE);
		llytContent.setVisibility(View.GONE);
		
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		ivUserImg = (ImageView) findViewById(R.id.iv_user_img);
		tvIntroduction = (TextView) findViewById(R.id.tv_introduction);
		tvUserName = (TextView) findViewById(R.id.tv_name);
		tvAttention = (TextView) findViewById(R.id.tv_attention);
		ivAttention = (ImageView) findViewById(R.id.iv_attention);
		llytAttention = (LinearLayout) findViewById(R.id.llyt_attention);

		imageLoader = ImageLoader.getInstance();
		// Created before any image is requested; showContent passes it to displayImage.
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();

		SharedPreferences sp = getSharedPreferences("User",
				Context.MODE_APPEND);
		// "0" is the fallback user id when no login was stored, and is what the request then
		// sends.
		strUserId = sp.getString("userId", "0");
		strUserImg = sp.getString("userImg", "");
		strUserName = sp.getString("name", "");
		
		strSystemMessageTime = sp.getString("systemMessageTime", "0");
		strMengkeMessageTime = sp.getString("mengkeMessageTime", "0");
		strUserMessageTime = sp.getString("userMessageTime", "0");
		
        // The field ends up holding the instance from the second build, and that instance is the
        // one the callbacks and onDestroy stop.
        jumpingBeans = JumpingBeans.with(tvLoading)
    			.makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
    			.setIsWave(false).setLoopDuration(1000).build();
        jumpingBeans = JumpingBeans.with(tvLoading)
    			.appendJumpingDots().build();
		// The request is fired at the end of view setup, so every view the callbacks touch has
		// already been found.
		getByAsyncHttpClientPost(strUserId, strOthers, strTime, 
				strSystemMessageTime, strMengkeMessageTime, strUserMessageTime);
	}

	/**
	 * 重写OnClick方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_direct_message:
			// Messaging is offered only once the profile is loaded and only for someone other than
			// the viewer; comparing ids prevents a chat with oneself.
			if(user != null && !(user.getUserid().equals(strUserId))){
				//与对方私信
				Intent intent = new Intent(PersonalActivity.this, ChatActivity.class);
				intent.putExtra("userId",user.getUserid());
				intent.putExtra("chatName",user.getName());
				intent.putExtra("chatImg", user.getUserimg());
				intent.putExtra("userName", strUserName);
				intent.putExtra("userImg", strUserImg);
				startActivity(intent);
			}
			break;
		/*
		 * 返回的点击事件
		 */
		case R.id.llyt_left:
			finish();
			break;
			
		// Clicks arrive here only when showContent set this listener, i.e. when isConcern was "0".
		case R.id.llyt_attention:
			//关注对方
			showDialog();
			break;
		default:
			break;
		}
	}

	private void showContent(AppUsers user){
		listFragment = new ArrayList<Fragment>();
		// Each tab fragment gets the same user id, so all three lists load data for the profile
		// owner.
		listFragment.add(new PAttentionFragment(this, user.getUserid()));
		listFragment.add(new PReleaseFragment(this, user.getUserid()));
		listFragment.add(new PGrabFragment(this, user.getUserid()));

		// The title array is matched by position to listFragment, so both must keep three entries
		// in the same order.
		vpContent.setAdapter(new TabAdapter(getSupportFragmentManager(),
				listFragment, new String[] { "他参与的", "他发布的", "他抢拍的" }));

		// Keeps one page on each side of the current tab alive, so switching to a neighbouring tab
		// does not rebuild its fragment.
		vpContent.setOffscreenPageLimit(1);
		vpTab.setViewPager(vpContent);

		imageLoader.displayImage(user.getUserimg(), ivUserImg, options,
				animateFirstListener);
		tvIntroduction.setText(user.getIntroduction());
		tvUserName.setText(user.getName());

		// Any value other than "0" counts as already following; clearing the listener then stops a
		// second follow request.
		if(user.getIsConcern().equals("0")){
			//未关注
			tvAttention.setText("未关注");
			ivAttention.setBackgroundResource(R.drawable.ic_add_attention_on);
			llytAttention.setOnClickListener(this);
		}else{
			//已关注
			tvAttention.setText("已关注");
			ivAttention.setBackgroundResource(R.drawable.ic_already_attention_on);
			llytAttention.setOnClickListener(null);
		}
	}
	
	/**
	 * requestWithParams Asynchronous request with parameters
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strOthers, String strTime, 
			String strSystemMessageTime, String strMengkeMessageTime, String strUserMessageTime) {
		try {
			// 给服务器传递的json数据
			JSONObject jsonObject = new JSONObject();
			// Field names in this JSON body must match what the getUserInfo endpoint expects.
			jsonObject.put("userid", strUserId);
			
			jsonObject.put("others", strOthers);
			jsonObject.put("time", strTime);
			
			jsonObject.put("systemMessageTime", strSystemMessageTime);
			jsonObject.put("mengkeMessageTime", strMengkeMessageTime);
			jsonObject.put("userMessageTime", strUserMessageTime);
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// The handler's callbacks run after this method returns; a failure while building the
			// body is only printed and leaves the loading panel showing.
			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// If "state" or "msg" is missing, the JSONException skips the
									// visibility change below and the loading panel stays up.
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject.getString("msg");
									
									// The content is revealed before state is checked, so an
									// "error" reply shows the empty layout plus a toast.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									llytContent.setVisibility(View.VISIBLE);
									
									// Only "success" fills the profile; any state other than
									// "success" or "error" changes nothing further.
									if(strState.equals("success")){
										JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("user");
										user = new AppUsers();
										user.setUserid(obj.getString("userid"));
										user.setUserimg(obj.getString("userimg"));
										user.setName(obj.getString("name"));
										user.setIntroduction(obj.getString("introduction"));
										user.setIsConcern(obj.getString("isConcern"));
										
										showContent(user);
									}else if(strState.equals("error")){
										Toast.makeText(PersonalActivity.this, strMsg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// A non-200 reply only shows the code in a toast; the loading
								// panel and animation keep running.
								Toast.makeText(PersonalActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(PersonalActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
							// On network failure the animation stops but the loading panel stays
							// visible and no retry is made.
							jumpingBeans.stopJumping();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fades an image in only the first time its URI is displayed, so an image coming back from the
	 * cache later shows without animation.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance for the life of the process; the list
		 * only grows, and contains is a linear scan.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of an avatar URL fades in over 500 ms and records the
				// URL; displaying the same URL again skips the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Assigned in initView before showContent can use it.
	 */
	private AnimateFirstDisplayListener animateFirstListener;


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the jumping text when the screen goes away.
		jumpingBeans.stopJumping();
	}

	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(PersonalActivity.this)
				.setTitle("是否关注他？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getByAsyncHttpClientPost(strUserId, strOthers);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Not cancelable, so the user must choose yes or no; only yes sends the follow request.
		dialog.setCancelable(false);
		dialog.show();
	}

	
	
	/**
	 * requestWithParams Asynchronous request with parameters
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strConcerned) {
		Log.e("rr", "strUserId--------------"+strUserId);
		Log.e("rr", "strConcerned--------------"+strConcerned);
		try {
			// 给服务器传递的json数据
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			
			// The viewed user's id (strOthers) is sent as the person to follow.
			jsonObject.put("concerned", strConcerned);
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strAttentionUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject.getString("msg");
									
									if(strState.equals("success")){
										JSONObject obj = jsonObject.getJSONObject("data");
										String strResult = obj.getString("result");
										
										// Only result "1" counts as a successful follow; any other
										// value shows the failure toast and leaves the button
										// clickable.
										if(strResult.equals("1")){
											Toast.makeText(PersonalActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
											
											tvAttention.setText("已关注");
											ivAttention.setBackgroundResource(R.drawable.ic_already_attention_on);
											// Mirrors the already-following state from showContent
											// so a second tap cannot send another follow request.
											llytAttention.setOnClickListener(null);
										}else{
											Toast.makeText(PersonalActivity.this, "关注失败了", Toast.LENGTH_SHORT).show();
										}
									}else if(strState.equals("error")){
										Toast.makeText(PersonalActivity.this, strMsg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(PersonalActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On network failure the button is left as it was, so the user can try
							// again.
							Toast.makeText(PersonalActivity.this,
									"网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
