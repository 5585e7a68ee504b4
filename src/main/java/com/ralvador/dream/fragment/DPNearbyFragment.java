/*
 * Shows nearby dreams one card at a time, fetched from the server using the device's location.
 * initView sets up the widgets, the image loader, the stored user id and the location client, then
 * initEvent registers the location listener; the first fix sends the first POST. A successful
 * reply refills the shared list queue, and checkData shows the head of the queue and removes it.
 * Each later left swipe or next tap shows the following dream, or asks for another batch once the
 * queue is empty. strTouchId, strTouchName, strTouchDreamId and isSupport describe the card on
 * screen and are read by the profile, like and pay clicks. A dream returned by the release screen
 * is put at the front and shown at once.
 */
package com.ralvador.dream.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvador.dream.R;
import com.ralvador.dream.activity.PayActivity;
import com.ralvador.dream.activity.PersonalActivity;
import com.ralvador.dream.activity.ReleaseDPActivity;
import com.ralvador.dream.adapter.DWAdapter;
import com.ralvador.dream.bean.DreamWell;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.NoScrollGv;
import com.ralvador.dream.widget.Rotate3d;
import com.ralvador.dream.widget.StyleDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近梦井的碎片
 */
public class DPNearbyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; initView finds every widget through it, so onCreateView must
	 * set it before onActivityCreated runs.
	 */
	private View view = null;
	private NoScrollGv noSv = null;
	/** 适配Gridview */
	private DWAdapter dwAdapter = null;

	/** 请求url 后面拼接方法 */
	private String strUrl = "findUserDream";

	/** 存储用户的账号信息 */
	private SharedPreferences sp = null;
	/**
	 * Read once in initView from the User preferences; empty when no id is stored, and sent as
	 * userid in every request.
	 */
	private String strUserId = "";
	/** 经纬度信息 */
	private String strLat = "0";
	private String strLng = "0";
	/**
	 * Batch size sent as count with every request.
	 */
	private String strCount = "10";
	/**
	 * Sent as total; it grows by 10 each time the queue runs dry, e.g. 0, then 10, then 20, and a
	 * failed request takes the 10 back.
	 */
	private String strTotal = "0";

	/**
	 * Queue of dreams not yet shown: every display path shows index 0 and then removes it, so the
	 * card on screen is never in the list.
	 */
	private List<DreamWell> list = null;
	private TextView tvUserName = null;
	private TextView tvReleaseTime = null;
	private TextView tvDistance = null;
	private TextView tvTitle = null;
	private TextView tvSynopsis = null;
	private TextView tvExpectedValue = null;
	private TextView tvDaty = null;

	private LinearLayout llytContent = null;
	private int i = 0;
	private ImageView ivReleaseDp = null;
	/**
	 * Loading dialog, created only when a further batch is fetched; the first load after the
	 * location fix shows none.
	 */
	private Dialog dialog = null;
	/** 显示动画效果 */
	private YoYo.YoYoString rope = null;

	/** 百度地图 */
	private LocationClient mLocClient;
	/** 百度地图 */
	private LocationClientOption locationClientOption;

	private TextView tvPraiseCount = null;
	private ImageView ivUserImg = null;

	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;
	private ImageLoader imageLoader = null;

	private ImageView ivNext = null;
	private ImageView ivSupport = null;
	/** 记录当前梦想的用户id及标题 */
	private String strTouchId = "";
	/**
	 * With strTouchId, set each time a dream is shown and read by the profile and pay clicks.
	 */
	private String strTouchName = "";
	private String strTouchDreamId = "";
	private LinearLayout llytSupport = null;
	/**
	 * Scratch field reused by the reply parser for each dream; the list keeps the objects
	 * themselves.
	 */
	private DreamWell dreamWell = null;
	/**
	 * True once like was pressed for the card on screen; reset whenever another dream is shown, so
	 * each card takes one like.
	 */
	private boolean isSupport = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied.
		view = inflater.inflate(R.layout.fragment_wishing_well, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it creates mLocClient and finds the widgets that initEvent
		// attaches listeners to.
		initView();
		initEvent();
	}

	/**
	 * 按钮及监听器
	 */
	private void initEvent() {
		ivReleaseDp.setOnClickListener(this);
		// The client was already started in initView; this callback drives the first data load.
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// A null location throws here; lat and lng then keep their earlier values,
				// initially "0", and the request below still goes out.
				try {
					strLat = String.valueOf(bdLocation.getLatitude());
					strLng = String.valueOf(bdLocation.getLongitude());
				} catch (Exception e) {
					Toast.makeText(getActivity(), "获取不到您的位置信息，请稍后再试",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Stopping after the first fix keeps later fixes from sending more requests that
				// would clear and refill the queue.
				mLocClient.stop();

				// 经纬度成功后调用接口获取梦想数据
				getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount,
						strTotal);
			}
		});
		// 下一步
		ivNext.setOnClickListener(this);
		ivUserImg.setOnClickListener(this);
		llytSupport.setOnClickListener(this);
		ivSupport.setOnClickListener(this);

	}

	/**
	 * 按钮及布局
	 */
	private void initView() {
		tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		tvReleaseTime = (TextView) view.findViewById(R.id.tv_release_time);
		tvDistance = (TextView) view.findViewById(R.id.tv_distance);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvSynopsis = (TextView) view.findViewById(R.id.tv_synopsis);
		tvExpectedValue = (TextView) view.findViewById(R.id.tv_expected_value);
		tvDaty = (TextView) view.findViewById(R.id.tv_daty);
		noSv = (NoScrollGv) view.findViewById(R.id.no_sv);
		llytContent = (LinearLayout) view.findViewById(R.id.llyt_content);
		// Kept hidden until checkData has a dream to show.
		llytContent.setVisibility(View.INVISIBLE);
		tvPraiseCount = (TextView) view.findViewById(R.id.tv_praise_count);
		ivReleaseDp = (ImageView) view.findViewById(R.id.iv_release_dp);
		ivUserImg = (ImageView) view.findViewById(R.id.iv_user_img);
		ivNext = (ImageView) view.findViewById(R.id.iv_next);
		ivSupport = (ImageView) view.findViewById(R.id.iv_support);
		llytSupport = (LinearLayout) view.findViewById(R.id.llyt_support);
		/* imageLoader加载图片 */
		imageLoader = ImageLoader.getInstance();
		/* 载入的图片缓存 */
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();

		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		strUserId = sp.getString("userId", "");

		list = new ArrayList<DreamWell>();
		// Created with no images; showContent swaps in each dream's picture list through
		// updateList.
		dwAdapter = new DWAdapter(getActivity(), null);
		noSv.setAdapter(dwAdapter);

		// 定位
		locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);// 打开gps
		locationClientOption.setCoorType("bd09ll"); // 设置坐标类型
		locationClientOption.setScanSpan(1);
		mLocClient = new LocationClient(getActivity(), locationClientOption);
		mLocClient.start();
	}

	/**
	 * 展示梦想数据的内容
	 * 
	 * @param dreamWell
	 */
	private void showContent(DreamWell dreamWell) {
		// Only the dream id is recorded here; callers set strTouchId and strTouchName themselves
		// before calling.
		strTouchDreamId = dreamWell.getId();
		tvUserName.setText(dreamWell.getUserName());
		tvReleaseTime.setText(dreamWell.getReleaseTime());
		tvDistance.setText(dreamWell.getDistance());
		tvTitle.setText(dreamWell.getTitle());
		tvSynopsis.setText(dreamWell.getSynopsis());
		tvExpectedValue.setText("目标金额：" + dreamWell.getExpectedValue() + "元");
		tvDaty.setText("剩余时间：" + dreamWell.getDaty() + "天");
		// The like handler later parses this text back as an integer.
		tvPraiseCount.setText(dreamWell.getPraiseCount());
		imageLoader.displayImage(dreamWell.getUserImg(), ivUserImg, options,
				animateFirstListener);
		dwAdapter.updateList(dreamWell.getListImgs());
	}

	/**
	 * 检测数据 根据数据判断
	 * 
	 * @param list
	 */
	private void checkData(final List<DreamWell> list) {
		Log.e("rr", "list---------------" + list.size());
		// 显示动画效果
		llytContent.setVisibility(View.VISIBLE);
		// Each newly shown card bounces in over 1000 ms.
		rope = YoYo.with(Techniques.BounceIn).duration(1000).playOn(llytContent);
		isSupport = false;
		// Index 0 is read without a check; every caller passes a list holding at least one dream.
		strTouchId = list.get(0).getUserId();
		strTouchName = list.get(0).getTitle();
		showContent(list.get(0));
		// list is the same object as the field, so this removal changes the queue itself.
		list.remove(0);
		// Replaced on every call; the listener captures the list passed in, which in every caller
		// is the field.
		llytContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 当手指按下的时候  
                    downX = (int) event.getX();  
                    Log.i("event.getX()", " downX " + downX);
					// Consuming ACTION_DOWN is what makes this view receive the matching
					// ACTION_UP.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 当手指离开的时候  
                    upX = (int) event.getX();
                    Log.i("event.getX()", " upX " + downX);
					// 当向左滑动的距离大于100时 显示下一张
					if (downX - upX > 100) {
						// Reached only on a left swipe: down at 400 and up at 250 gives 150, above
						// 100; a right swipe gives a negative difference and does nothing.
						if (list.size() == 0) {
							// 当前数据已显示完，加载下一页
							dialog = StyleDialog
									.createLoadingDialog(getActivity(), "加载中...");
							dialog.show();
							// Advances the total before fetching, e.g. "10" becomes "20".
							strTotal = String.valueOf(Integer
									.valueOf(strTotal) + 10);
							getByAsyncHttpClientPost(strUserId, strLat, strLng,
									strCount, strTotal);
						} else {
							for (int i = 0; i < list.size(); i++) {
								Log.e("rr",
										"list---------" + list.get(i).getId().toString());
							}
							rope = YoYo.with(Techniques.BounceIn).duration(1000)
									.playOn(llytContent);
							isSupport = false;
							strTouchId = list.get(0).getUserId();
							strTouchName = list.get(0).getTitle();
							showContent(list.get(0));
							list.remove(0);
						}
					}
					// Every UP is consumed, short swipes included; other actions return false.
					return true;
				}
				return false;
			}
		});

		Log.e("", "");
	}

	// This view listener applies the rotation to the views.
	private void applyRotation(int position, float start, float end) {

		// Pivot is the card's centre in pixels, read at call time, so the card must already be
		// laid out.
		final float centerX = llytContent.getWidth() / 2.0f;
		final float centerY = llytContent.getHeight() / 2.0f;
		// First half of a flip from start to end degrees with depth 2000 and the last flag true;
		// SwapViews passes false for the second half.
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				2.0f * 1000, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this half ends, DisplayNextView posts SwapViews to turn the card back to 0 degrees.
		rotation.setAnimationListener(new DisplayNextView());

		llytContent.startAnimation(rotation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same steps as a left swipe in checkData's touch listener; a change to one belongs in the
		// other too.
		case R.id.iv_next:// 换一帖
				if (list.size() == 0) {
					// 当前数据已显示完，加载下一页
					dialog = StyleDialog.createLoadingDialog(getActivity(),
							"加载中...");
					dialog.show();
					strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
					getByAsyncHttpClientPost(strUserId, strLat, strLng,
							strCount, strTotal);
				} else {
					for (int i = 0; i < list.size(); i++) {
						Log.e("rr", "list---------" + list.get(i).getId().toString());
					}
					rope = YoYo.with(Techniques.BounceIn).duration(1000)
							.playOn(llytContent);
					isSupport = false;
					strTouchId = list.get(0).getUserId();
					strTouchName = list.get(0).getTitle();
					showContent(list.get(0));
					list.remove(0);
				}
			break;
		case R.id.iv_release_dp:// 发布梦想
			Intent intent = new Intent(getActivity(), ReleaseDPActivity.class);
			intent.putExtra("release", "0");
			// Started through the activity, so request code 1 reaches the activity's
			// onActivityResult, and this fragment's onActivityResult runs only if that result is
			// passed on to it.
			getActivity().startActivityForResult(intent, 1);
			break;
		case R.id.iv_user_img:// 用户头像
			// 跳转用户详情页面
			Intent intentPerson = new Intent(getActivity(),PersonalActivity.class);
			// Empty before any dream has been shown.
			intentPerson.putExtra("otherId", strTouchId);
			startActivity(intentPerson);
			break;
		case R.id.iv_support:// 赞
			// Local only: no request is sent, and the count rises at most once per card, e.g. 12
			// becomes 13.
			if (!isSupport) {
				isSupport = true;
				// Throws NumberFormatException if the praise text is not a plain integer.
				int num = Integer.parseInt(tvPraiseCount.getText().toString()) + 1;
				tvPraiseCount.setText(String.valueOf(num));
			}
			break;
		case R.id.llyt_support:// 支持按钮
			// Hands the dream on screen to the payment screen with type "2" and a default amount
			// of "1".
			Intent intentPay = new Intent(getActivity(), PayActivity.class);
			intentPay.putExtra("id", strTouchDreamId);
			intentPay.putExtra("type", "2");
			intentPay.putExtra("name", strTouchName);
			intentPay.putExtra("defaultAmount", "1");
			startActivity(intentPay);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("rr", "DPNearbyFragment------------------requestCode---"
				+ requestCode);
		Log.e("rr", "DPNearbyFragment------------------resultCode---"
				+ resultCode);
		// Only request 1 with result 1 is handled; any other pair is ignored.
		if (requestCode == 1) {// 处理发布帖子跳转带进来的数据
			switch (resultCode) {
			case 1:// 发布帖子成功
				// 获取数据，更新列表
				DreamWell dreamWell = new DreamWell();
				dreamWell.setId(data.getStringExtra("id"));
				dreamWell.setUserId(data.getStringExtra("userid"));
				dreamWell.setUserImg(data.getStringExtra("userimg"));
				dreamWell.setTitle(data.getStringExtra("title"));
				dreamWell.setSynopsis(data.getStringExtra("content"));
				dreamWell.setExpectedValue(data.getStringExtra("expectedValue"));
				dreamWell.setReleaseTime(data.getStringExtra("releaseTime"));
				dreamWell.setPraiseCount(data.getStringExtra("praiseCount"));
				dreamWell.setUserName(data.getStringExtra("username"));
				dreamWell.setDaty(data.getStringExtra("daty"));
				// A new dream has no distance from the server, so 0 is shown.
				dreamWell.setDistance("0");
				dreamWell.setListImgs(data.getStringArrayListExtra("imgs"));
				// Put at the front and shown at once; checkData removes it again, and the rest of
				// the queue keeps its order.
				list.add(0, dreamWell);
				checkData(list);
				break;
			}
		}

	}

	/**
	 * 发送异步请求
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strLat,
			String strLng, String strCount, String strTotal) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", strLat);
			jsonObject.put("lng", strLng);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);

			// The JSON text becomes the request body; strUrl holds only the method name given to
			// RestClient.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());
			RestClient.post(getActivity(), strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody) {
							// The fragment may have left its activity before the reply came.
							if (getActivity() == null) {
								return;
							}
							// A non-200 code only shows a toast; the queue and total stay as they
							// were.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject
											.getString("msg");
									if (strState.equals("success")) {
										JSONObject dataObj = jsonObject
												.getJSONObject("data");
										JSONArray arr = dataObj
												.getJSONArray("dream");
										// The previous batch is dropped before parsing, so an
										// empty reply leaves the queue empty and the card on
										// screen unchanged.
										list.clear();
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										// An empty batch keeps strTotal at the value just sent, so
										// the next fetch adds another 10.
										if (arr.length() == 0) {
											Toast.makeText(
													getActivity(),
													"已显示全部",
													Toast.LENGTH_SHORT)
													.show();
										} else {
											// A missing key throws JSONException and stops
											// parsing: dreams added before it stay queued, but
											// checkData is not reached.
											for (int i = 0; i < arr.length(); i++) {
												// The cast assumes every element of the array is an
												// object.
												JSONObject obj = (JSONObject) arr
														.opt(i);
												dreamWell = new DreamWell();
												dreamWell.setId(obj
														.getString("id"));
												dreamWell.setTitle(obj
														.getString("title"));
												dreamWell.setCurrentValue(obj
														.getString("currentValue"));
												dreamWell.setDaty(obj
														.getString("daty"));
												dreamWell.setExpectedValue(obj
														.getString("expectedValue"));
												dreamWell.setSynopsis(obj
														.getString("synopsis"));
												dreamWell.setPicture(obj
														.getString("picture"));
												dreamWell.setUserId(obj
														.getString("userid"));
												dreamWell.setUserImg(obj
														.getString("userimg"));
												dreamWell.setUserName(obj
														.getString("username"));
												dreamWell.setDistance(obj
														.getString("distance"));
												dreamWell.setReleaseTime(obj
														.getString("releaseTime"));
												dreamWell.setPraiseCount(obj
														.getString("praiseCount"));
												// 解析图片
												JSONArray arr_img = obj
														.getJSONArray("imgList");
												// Image URLs in reply order, later shown by the grid
												// adapter.
												List<String> listImgs = new ArrayList<String>();
												for (int j = 0; j < arr_img
														.length(); j++) {
													listImgs.add(arr_img
															.getString(j));
												}
												dreamWell
														.setListImgs(listImgs);
												DPNearbyFragment.this.list
														.add(dreamWell);
											}
											for (int i = 0; i < list.size(); i++) {
												Log.e("rr",
														"list---------"
																+ list.get(i)
																		.getId().toString());
											}
											// Shows the first dream of the new batch.
											checkData(list);
										}
									} else if (strState.equals("error")) {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										// The next swipe or tap asks for the page that did not come.
										if (!strTotal.equals("0")) {
											// strTotal here is the parameter, the value this
											// request sent: a failed request for 20 sets the field
											// to 10.
											DPNearbyFragment.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
										}
										Toast.makeText(getActivity(), strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(),
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody, Throwable error) {
							// Same detachment check as onSuccess, since the toast needs
							// getActivity.
							if (getActivity() == null) {
								return;
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Rolls back like the error branch, never below 0.
							if (!strTotal.equals("0")) {
								DPNearbyFragment.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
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
	public void onDestroy() {
		super.onDestroy();
		// 停止接收定位数据
		mLocClient.stop();
	}

	/** UIl相关 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so shared by every instance for the life of the process: a URI that faded in
		 * once later shows without fading, even in a new fragment.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed loads give null and are not recorded, so such an image still fades in when a
			// later load succeeds.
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

	private final class DisplayNextView implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting runs the second half after this callback returns, on the UI thread.
			llytContent.post(new SwapViews(1));
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		/**
		 * 0 turns back from 180 degrees, any other value from -180; DisplayNextView always passes
		 * 1.
		 */
		private final int mdirection;

		public SwapViews(int direction) {
			mdirection = direction;
		}

		public void run() {
			final float centerX = llytContent.getWidth() / 2.0f;
			final float centerY = llytContent.getHeight() / 2.0f;
			Rotate3d rotation;

			if (mdirection == 0) {
				rotation = new Rotate3d(180, 0, centerX, centerY, 2.0f * 1000,
						false);
			} else {
				rotation = new Rotate3d(-180, 0, centerX, centerY,
						2.0f * 1000, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			llytContent.startAnimation(rotation);
		}
	}

	/** 用来判断手指滑动的距离 */
	private int downX;
	/**
	 * downX and upX are touch x positions in pixels within llytContent, set by checkData's touch
	 * listener.
	 */
	private int upX;
}
