/*
 * Shows the signed-in user's profile card and a menu of shortcut screens, loading the profile with
 * a JSON POST to the getUserInfo endpoint through RestClient and mirroring the reply into the
 * "User" SharedPreferences. On creation, initView reads the stored userId and message timestamps,
 * looks up the views, shows the loading area and sends the request; initEvent then sends every
 * tappable view to the single onClick switch. Each reply switches the screen between the loading,
 * content and retry areas, and a successful reply fills the views through initData. When
 * onActivityResult is invoked, it re-reads the timestamps and then clears the card on logout,
 * reloads after login, or reloads when a child screen returns refresh "1".
 */
package com.ralvador.dream.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.AddressActivity;
import com.ralvador.dream.activity.AttentionActivity;
import com.ralvador.dream.activity.GradRecordActivity;
import com.ralvador.dream.activity.LoginActivity;
import com.ralvador.dream.activity.MessageActivity;
import com.ralvador.dream.activity.MyReleaseDreamActivity;
import com.ralvador.dream.activity.MySupportDreamActivity;
import com.ralvador.dream.activity.SetActivity;
import com.ralvador.dream.activity.TicketActivity;
import com.ralvador.dream.activity.UserInfoActivity;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one switch on view id in onClick handles every view
 * registered in initEvent.
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds the profile most recently parsed by the success callback; clearData does not reset it,
	 * so after a logout it keeps the previous user's values.
	 */
	private AppUsers user;

	// 主界面
	private View view = null;

	// 界面控件定义

	// 用户头像
	private ImageView ivUserImg = null;

	// 性别
	private ImageView ivSex = null;

	// loading内容
	private TextView tvLoading = null;

	// 用户名
	private TextView tvUserName = null;

	// 用户简介
	private TextView tvSynopsis = null;

	// 关注数
	private TextView tvAttention = null;

	// 我的兑换券数
	private TextView tvMyTicket = null;

	// 我的积分数
	private TextView tvMyIntegral = null;

	// 点击登录
	private LinearLayout llytLogin = null;

	// 背景区域
	private LinearLayout llytTop = null;

	// 个人信息区域
	private LinearLayout llytUserInfo = null;

	// 内容区域
	private LinearLayout llytContent = null;

	// loading区域
	private LinearLayout llytLoading = null;

	// 我发布的梦想
	private LinearLayout llytMyRelease = null;

	// 我支持的梦想
	private LinearLayout llytMySupport = null;

	// 我的抢梦记录
	private LinearLayout llytGrad = null;

	// 地址信息
	private LinearLayout llytAddress = null;

	// 我的关注
	private LinearLayout llytAttention = null;

	// 我的抵用券
	private LinearLayout llytMyTickets = null;

	// 我的积分
	private LinearLayout llytMyIntegral = null;

	// 消息
	private LinearLayout llytMessage = null;

	// 设置
	private LinearLayout llytSetting = null;

	// 跳转区域
	private LinearLayout llytItem = null;

	/**
	 * Loading dialog created by refreshData and by the refresh branches of onActivityResult; the
	 * callbacks dismiss it only when it is non-null and showing, so loads started without a dialog
	 * pass through unaffected.
	 */
	private Dialog dialog = null;

	// URL
	private String strUrl = "getUserInfo";
	// 用户Id
	private String strUserId = "";
	private String strOthers = "0";
	// 获取的时间戳
	private String strTime = "0";

	// 图片加载器
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	// 等待状态动画
	private JumpingBeans jumpingBeans = null;

	// 界面宽度
	private int width = 0;

	// 消息时间戳
	private String strSystemMessageTime = "0";
	/**
	 * Each of these defaults to "0" when its preference key is missing, and is refreshed from
	 * SharedPreferences in initView, onHiddenChanged and onActivityResult before being sent.
	 */
	private String strMengkeMessageTime = "0";
	private String strUserMessageTime = "0";

	// 缓存文件
	private SharedPreferences sp = null;

	// 消息图标
	private ImageView ivMsg = null;

	// 抵用券图标
	private ImageView ivlotteryTicket = null;

	// 网络刷新
	// 刷新区域
	private LinearLayout llytNetWork = null;

	// 刷新按钮
	private ImageView ivRefresh = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent ignores the root's layout params; the view is kept in a
		// field because initView finds every child through it.
		view = inflater.inflate(R.layout.fragment_personal_center, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run before initEvent, because initEvent registers listeners on the views
		// that initView looks up; both need getActivity() for the screen width and the
		// preferences.
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.e("rr", "PersonalCenterFragment--------------" + hidden);
		if (hidden == false) {
			// This runs only when the fragment becomes visible again. The timestamps are re-read
			// so the request sends the latest stored values, but strUserId is not re-read here and
			// keeps its last value ("0" after a logout).
			strTime = sp.getString("time", "0");
			strSystemMessageTime = sp.getString("systemMessageTime", "0");
			strMengkeMessageTime = sp.getString("mengkeMessageTime", "0");
			strUserMessageTime = sp.getString("userMessageTime", "0");
			// This reload neither shows a dialog nor switches to the loading area, so the current
			// content stays on screen until the reply updates it.
			getByAsyncHttpClientPost(strUserId, "0", strTime,
					strSystemMessageTime, strMengkeMessageTime,
					strUserMessageTime);
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("CommitPrefEdits")
	private void initView() {
		// 布局控件初始化
		width = UintTools.getScreenWidth(getActivity());
		llytTop = (LinearLayout) view.findViewById(R.id.llyt_top);
		// The header takes the full screen width and two thirds of it as height; the integer
		// division happens first, so a width of 1080 gives 360 × 2 = 720, and 1000 gives 333 × 2 =
		// 666.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (width / 3) * 2);
		llytTop.setLayoutParams(layoutParams);
		llytLogin = (LinearLayout) view.findViewById(R.id.llyt_login);
		llytUserInfo = (LinearLayout) view.findViewById(R.id.llyt_user_info);
		llytItem = (LinearLayout) view.findViewById(R.id.llyt_item);
		llytMyRelease = (LinearLayout) view.findViewById(R.id.llyt_my_release);
		llytMySupport = (LinearLayout) view.findViewById(R.id.llyt_my_support);
		llytGrad = (LinearLayout) view.findViewById(R.id.llyt_grab);
		llytAddress = (LinearLayout) view.findViewById(R.id.llyt_address);
		llytAttention = (LinearLayout) view.findViewById(R.id.llyt_attention);
		llytMyTickets = (LinearLayout) view.findViewById(R.id.llyt_tickets);
		llytMyIntegral = (LinearLayout) view.findViewById(R.id.llyt_my_integral);
		llytMessage = (LinearLayout) view.findViewById(R.id.llyt_message);
		llytSetting = (LinearLayout) view.findViewById(R.id.llyt_setting);
		ivMsg = (ImageView) view.findViewById(R.id.iv_msg);
		ivlotteryTicket = (ImageView) view.findViewById(R.id.iv_lottery_ticket);

		// 缓存文件获取
		sp = getActivity().getSharedPreferences("User", Context.MODE_APPEND);
		// A missing userId reads as "0", which the check below treats as signed out, showing the
		// login prompt in place of the profile block.
		strUserId = sp.getString("userId", "0");
		strTime = sp.getString("time", "0");
		strSystemMessageTime = sp.getString("systemMessageTime", "0");
		strMengkeMessageTime = sp.getString("mengkeMessageTime", "0");
		strUserMessageTime = sp.getString("userMessageTime", "0");
		Log.e("rr", "strUserId----------------" + strUserId);
		if (strUserId.equals("0")) {
			llytUserInfo.setVisibility(View.GONE);
			llytLogin.setVisibility(View.VISIBLE);
		} else {
			llytUserInfo.setVisibility(View.VISIBLE);
			llytLogin.setVisibility(View.GONE);
		}

		// 图片加载器实例化
		imageLoader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, decoded without scaling in RGB_565 (no alpha,
		// two bytes per pixel), and start loading after a 100 ms delay; placeholders cover empty
		// and failed URIs.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();

		// 用户头像
		ivUserImg = (ImageView) view.findViewById(R.id.iv_user_img);
		// 用户名
		tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		// 性别
		ivSex = (ImageView) view.findViewById(R.id.iv_sex);
		// 个人简介
		tvSynopsis = (TextView) view.findViewById(R.id.tv_synopsis);
		// 关注数
		tvAttention = (TextView) view.findViewById(R.id.tv_attention_count);
		// 我的抵用券
		tvMyTicket = (TextView) view.findViewById(R.id.tv_my_lottery_ticket);
		// 我的积分
		tvMyIntegral = (TextView) view.findViewById(R.id.tv_my_integral);

		// loading区域
		llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
		// loading内容
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		// 内容区域
		llytContent = (LinearLayout) view.findViewById(R.id.llyt_content);
		// 刷新区域
		llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
		// 刷新按钮
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);

		// loading动画
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(0,
						tvLoading.getText().toString().indexOf('加'))
				.setIsWave(false).setLoopDuration(1000).build();
		jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
		// Before the request, the loading area is the only one of the three areas shown; each
		// callback later swaps it for content or for the retry area.
		llytLoading.setVisibility(View.VISIBLE);
		llytContent.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);
		// 获取个人信息
		getByAsyncHttpClientPost(strUserId, "0", strTime, strSystemMessageTime,
				strMengkeMessageTime, strUserMessageTime);
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		// A view added to the layout needs both a listener here and a case in onClick, or taps on
		// it do nothing.
		llytLogin.setOnClickListener(this);
		ivUserImg.setOnClickListener(this);
		llytMyRelease.setOnClickListener(this);
		llytMySupport.setOnClickListener(this);
		llytGrad.setOnClickListener(this);
		llytAddress.setOnClickListener(this);
		llytAttention.setOnClickListener(this);
		llytMyTickets.setOnClickListener(this);
		llytMyIntegral.setOnClickListener(this);
		llytMessage.setOnClickListener(this);
		llytSetting.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Screens whose results matter are started through the host activity with a request code
		// (13 profile, 11 following, 10 login and settings, 12 messages, 14 tickets); the others
		// use plain startActivity and never lead to a reload here.
		switch (v.getId()) {
		// 编辑个人信息
		case R.id.iv_user_img:
			Intent userInfo = new Intent(getActivity(),
					UserInfoActivity.class);
			getActivity().startActivityForResult(userInfo, 13);
			break;

		// 关注
		case R.id.llyt_attention:
			Intent attention = new Intent(getActivity(),
					AttentionActivity.class);
			getActivity().startActivityForResult(attention, 11);
			break;

		// 我的抢梦记录
		case R.id.llyt_grab:
			Intent grad = new Intent(getActivity(),
					GradRecordActivity.class);
			startActivity(grad);
			break;

		// 地址
		case R.id.llyt_address:
			Intent address = new Intent(getActivity(),
					AddressActivity.class);
			startActivity(address);
			break;

		// 登录
		case R.id.llyt_login:
			Intent login = new Intent(getActivity(),
					LoginActivity.class);
			login.putExtra("login", "0");
			getActivity().startActivityForResult(login, 10);
			break;

		// 我发布的梦想
		case R.id.llyt_my_release:
			Intent release = new Intent(getActivity(),
					MyReleaseDreamActivity.class);
			getActivity().startActivity(release);
			break;

		// 我支持的梦想
		case R.id.llyt_my_support:
			Intent support = new Intent(getActivity(),
					MySupportDreamActivity.class);
			getActivity().startActivity(support);
			break;

		// 我的消息
		case R.id.llyt_message:
			Intent message = new Intent(getActivity(),
					MessageActivity.class);
			// user is assigned only when a load succeeds; before that (signed out) no message
			// counts as new.
			message.putExtra("systemMessage", user == null ? "0" : user.getSystemMessage());
			message.putExtra("mengkeMessage", user == null ? "0" : user.getMengkeMessage());
			message.putExtra("userMessage", user == null ? "0" : user.getUserMessage());
			getActivity().startActivityForResult(message, 12);
			break;

		// 我的抵用券
		case R.id.llyt_tickets:
			Intent tickets = new Intent(getActivity(),
					TicketActivity.class);
			getActivity().startActivityForResult(tickets, 14);
			break;

		// 设置
		case R.id.llyt_setting:
			Intent setting = new Intent(getActivity(),
					SetActivity.class);
			// Settings shares request code 10 with login, so in onActivityResult a result code 1
			// from either one is handled as a logout and 2 as a login.
			getActivity().startActivityForResult(setting, 10);
			break;

		case R.id.iv_refresh:
			// Retry from the network area: the loading sequence from initView is repeated, and the
			// same request is resent with the current field values.
			jumpingBeans = JumpingBeans
					.with(tvLoading)
					.makeTextJump(0,
							tvLoading.getText().toString().indexOf('加'))
					.setIsWave(false).setLoopDuration(1000).build();
			jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
					.build();
			llytLoading.setVisibility(View.VISIBLE);
			llytContent.setVisibility(View.GONE);
			llytNetWork.setVisibility(View.GONE);
			// 获取个人信息
			getByAsyncHttpClientPost(strUserId, "0", strTime,
					strSystemMessageTime, strMengkeMessageTime,
					strUserMessageTime);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 * @param user
	 */
	@SuppressLint("CommitPrefEdits")
	private void initData(AppUsers user) {
		// Runs only for a success reply; it switches from the login prompt to the profile block,
		// fills the views, then writes the profile into the "User" preferences, where later loads
		// read userId.
		llytUserInfo.setVisibility(View.VISIBLE);
		llytLogin.setVisibility(View.GONE);

		// 显示用户头像
		imageLoader.displayImage(user.getUserimg(), ivUserImg, options);
		// 显示用户姓名
		tvUserName.setText(user.getName());
		// 显示用户简介
		tvSynopsis.setText(user.getIntroduction());
		// 显示用户关注数
		tvAttention.setText(user.getUserconcern());
		// 显示我的抵用券
		tvMyTicket.setText(user.getCouponCount());
		// 显示我的积分
		tvMyIntegral.setText(user.getUserintegeral());
		Log.e("rr", "sex-----------------" + user.getSex());
		// 设置性别图标
		if (user.getSex().equals("男")) {
			ivSex.setBackgroundResource(R.drawable.ic_boy);
		} else {
			ivSex.setBackgroundResource(R.drawable.ic_girl);
		}
		// The message icon is highlighted if any of the three flags is exactly "1"; any other
		// value counts as no new message.
		if (user.getSystemMessage().equals("1")
				|| user.getUserMessage().equals("1")
				|| user.getMengkeMessage().equals("1")) {
			ivMsg.setBackgroundResource(R.drawable.ic_my_message_on);
		} else {
			ivMsg.setBackgroundResource(R.drawable.ic_my_message_nm);
		}

		// The ticket icon is highlighted only when isCoupon is exactly "1".
		if (user.getIsCoupon().equals("1")) {
			ivlotteryTicket
					.setBackgroundResource(R.drawable.ic_my_lottery_ticket_on);
		} else {
			ivlotteryTicket
					.setBackgroundResource(R.drawable.ic_my_lottery_ticket);
		}

		// Opens the same "User" file that sp reads, so the values committed below are seen by the
		// next getString calls on sp.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 用户Id
		editor.putString("userId", user.getUserid());
		// 用户头像
		editor.putString("userImg", user.getUserimg());
		// 用户注册时间
		editor.putString("createDate", user.getCreateDate());
		// 用户积分
		editor.putString("userIntegral", user.getUserintegeral());
		// 用户简介
		editor.putString("introduction", user.getIntroduction());
		// 用户关注
		editor.putString("userconcern", user.getUserconcern());
		// 用户姓名
		editor.putString("name", user.getName());
		// 用户电话
		editor.putString("phone", user.getPhone());
		// 用户性别
		editor.putString("sex", user.getSex());
		// 用户生日
		editor.putString("birthday", user.getBirthday());
		// 用户爱好
		editor.putString("hobbies", user.getHobby());
		// 用户地址
		editor.putString("address", user.getAddress());
		// 用户抵用券数量
		editor.putString("couponCount", user.getCouponCount());
		// 抵用券状态
		editor.putString("isCoupon", user.getIsCoupon());
		// 用户系统消息
		editor.putString("systemMessage", user.getSystemMessage());
		// 用户梦客消息
		editor.putString("mengkeMessage", user.getMengkeMessage());
		// 用户关注消息
		editor.putString("userMessage", user.getUserMessage());
		// commit() writes synchronously, so the stored profile is in place before this method
		// returns.
		editor.commit();
	}

	/**
	 * 清除数据
	 */
	private void clearData() {
		// The views are reset and strUserId goes back to "0", so later reloads ask for nobody.
		strUserId = "0";
		llytUserInfo.setVisibility(View.GONE);
		llytLogin.setVisibility(View.VISIBLE);

		// 显示用户头像
		imageLoader.displayImage("", ivUserImg, options);
		// 显示用户姓名
		tvUserName.setText("");
		// 显示用户简介
		tvSynopsis.setText("");
		// 显示用户关注数
		tvAttention.setText("");
		// 显示我的抵用券
		tvMyTicket.setText("");
		// 显示我的积分
		tvMyIntegral.setText("");
	}

	/**
	 * 登录成功，刷新界面
	 */
	private void refreshData() {
		// The dialog shown here is dismissed by the success callback once its reply parses, or on
		// a network failure.
		// refreshData re-reads userId and time itself, but takes the message timestamps from
		// onActivityResult.
		dialog = StyleDialog.createLoadingDialog(getActivity(), "加载中...");
		dialog.show();

		// 获取用户id
		SharedPreferences sp = getActivity().getSharedPreferences("User",
				Context.MODE_APPEND);
		strUserId = sp.getString("userId", "0");
		strTime = sp.getString("time", "0");
		// The toast appears as soon as the login result is handled, whatever the outcome of the
		// reload that follows.
		Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
		getByAsyncHttpClientPost(strUserId, "0", strTime, strSystemMessageTime,
				strMengkeMessageTime, strUserMessageTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the dots animation built last; the callbacks also stop it when a reply arrives.
		jumpingBeans.stopJumping();
	}

	/**
	 * 获取个人信息
	 * @param strUserId
	 * @param strOthers
	 * @param strTime
	 * @param strSystemMessageTime
	 * @param strMengkeMessageTime
	 * @param strUserMessageTime
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strOthers,
			String strTime, String strSystemMessageTime,
			String strMengkeMessageTime, String strUserMessageTime) {
		// The parameters shadow the fields with the same names, so each caller decides which
		// values are sent; every call in the fragment passes the current fields and "0" for
		// others.
		Log.e("rr", "strTime-------------------" + strTime);
		Log.e("rr", "strSystemMessageTime-------------------"
				+ strSystemMessageTime);
		Log.e("rr", "strMengkeMessageTime-------------------"
				+ strMengkeMessageTime);
		Log.e("rr", "strUserMessageTime-------------------"
				+ strUserMessageTime);
		try {
			// The request body is one JSON object with six string members, under the keys the
			// server reads.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("others", strOthers);
			jsonObject.put("time", strTime);
			jsonObject.put("systemMessageTime", strSystemMessageTime);
			jsonObject.put("mengkeMessageTime", strMengkeMessageTime);
			jsonObject.put("userMessageTime", strUserMessageTime);
			// The StringEntity constructor declares UnsupportedEncodingException; if it or put
			// throws, the outer catches only log it, no callback runs, and the loading area or
			// dialog stays as it was.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A reply can arrive after the fragment is detached; getActivity() is
							// then null, and the callback returns without touching views or
							// showing toasts.
							if (getActivity() == null) {
								return;
							}
							// Only status 200 is parsed; any other code reaching onSuccess shows
							// the retry area and a toast with the code.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// state and msg are read before anything else, so a reply
									// lacking either throws into the JSONException catch, which
									// leaves the loading area and any dialog as they were.
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject.getString("msg");
									// For any reply with both keys, loading ends and content is
									// shown before the state is checked; the error branch then
									// swaps content for the retry area.
									llytLoading.setVisibility(View.GONE);
									jumpingBeans.stopJumping();
									llytContent.setVisibility(View.VISIBLE);
									llytNetWork.setVisibility(View.GONE);
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									// A state other than success or error leaves the content
									// visible with no update and no toast.
									if (strState.equals("success")) {
										JSONObject data = jsonObject
												.getJSONObject("data");
										JSONObject obj = data
												.getJSONObject("user");
										// If a user field is missing, getString throws after user
										// has already been replaced; initData is then skipped and
										// the views keep their previous values.
										user = new AppUsers();
										user.setUserid(obj.getString("userid"));
										user.setUserimg(obj.getString("userimg"));
										user.setCreateDate(obj
												.getString("createDate"));
										user.setIntroduction(obj
												.getString("introduction"));
										user.setName(obj.getString("name"));
										user.setPhone(obj.getString("phone"));
										user.setSex(obj.getString("sex"));
										user.setBirthday(obj
												.getString("birthday"));
										user.setHobby(obj.getString("hobbies"));
										user.setAddress(obj
												.getString("address"));
										user.setUserintegeral(obj
												.getString("userintegral"));
										user.setUserconcern(obj
												.getString("userconcern"));
										user.setCouponCount(obj
												.getString("couponCount"));
										user.setIsCoupon(obj
												.getString("isCoupon"));
										user.setSystemMessage(obj
												.getString("systemMessage"));
										user.setMengkeMessage(obj
												.getString("mengkeMessage"));
										user.setUserMessage(obj
												.getString("userMessage"));

										// 加载用户信息到界面上
										initData(user);

									} else if (strState.equals("error")) {
										llytLoading.setVisibility(View.GONE);
										jumpingBeans.stopJumping();
										llytContent.setVisibility(View.GONE);
										llytNetWork.setVisibility(View.VISIBLE);
										Toast.makeText(getActivity(), strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								llytLoading.setVisibility(View.GONE);
								jumpingBeans.stopJumping();
								llytContent.setVisibility(View.GONE);
								llytNetWork.setVisibility(View.VISIBLE);
								Toast.makeText(getActivity(),
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (getActivity() == null) {
								return;
							}
							// On failure the loading area is replaced by the retry area and the
							// loading dialog, if one is showing, is dismissed.
							llytLoading.setVisibility(View.GONE);
							// stopJumping runs here as on success, so the dots stop whichever way
							// the request ends.
							jumpingBeans.stopJumping();
							llytContent.setVisibility(View.GONE);
							llytNetWork.setVisibility(View.VISIBLE);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(getActivity(), "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("rr", "PersonalCenterFragment-------------requestCode--"
				+ requestCode);
		Log.e("rr", "PersonalCenterFragment-------------resultCode--"
				+ resultCode);
		// The timestamps are re-read for every result before any branch, so the reloads below send
		// the latest stored values; strUserId changes only inside refreshData.
		strTime = sp.getString("time", "0");
		strSystemMessageTime = sp.getString("systemMessageTime", "0");
		strMengkeMessageTime = sp.getString("mengkeMessageTime", "0");
		strUserMessageTime = sp.getString("userMessageTime", "0");
		// For code 10, result 1 signs out through clearData, 2 reloads as a fresh login through
		// refreshData, and any other result does nothing.
		if (requestCode == 10) {
			switch (resultCode) {
			// 点击注销
			case 1:
				clearData();
				break;

			// 点击登录
			case 2:
				refreshData();
				break;

			default:
				break;
			}
		} else if (requestCode == 11) {
			switch (resultCode) {
			// 关注
			case 1:
				// Requires data to carry a "refresh" extra; only "1" shows a loading dialog and
				// reloads, and codes 12 and 13 follow the same pattern.
				if (data.getStringExtra("refresh").equals("1")) {
					dialog = StyleDialog.createLoadingDialog(
							getActivity(), "加载中...");
					dialog.show();
					getByAsyncHttpClientPost(strUserId, "0", strTime,
							strSystemMessageTime, strMengkeMessageTime,
							strUserMessageTime);
				}
				break;

			default:
				break;
			}
		} else if (requestCode == 12) {
			switch (resultCode) {
			// 消息
			case 1:
				if (data.getStringExtra("refresh").equals("1")) {
					dialog = StyleDialog.createLoadingDialog(
							getActivity(), "加载中...");
					dialog.show();
					getByAsyncHttpClientPost(strUserId, "0", strTime,
							strSystemMessageTime, strMengkeMessageTime,
							strUserMessageTime);
				}
				break;

			default:
				break;
			}
		} else if (requestCode == 13) {
			switch (resultCode) {
			// 编辑个人信息
			case 1:
				if (data.getStringExtra("refresh").equals("1")) {
					dialog = StyleDialog.createLoadingDialog(
							getActivity(), "加载中...");
					dialog.show();
					getByAsyncHttpClientPost(strUserId, "0", strTime,
							strSystemMessageTime, strMengkeMessageTime,
							strUserMessageTime);
				}
				break;

			default:
				break;
			}
		}
	}
}
