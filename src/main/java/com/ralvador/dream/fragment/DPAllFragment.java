/*
 * Shows dream entries requested with the stored user ID, one at a time in a card. initView binds
 * views, builds the image-loading setup and starts the first POST. The response handler parses the
 * reply into the list field and passes it to checkData, which reveals the card, shows the first
 * entry and installs a click listener. That listener steps through the remaining entries and
 * requests a new page when they run out. The index i is the cursor shared by checkData and the
 * listener, and showContent fills the card and hands the entry's image URLs to the grid adapter.
 */
package com.ralvador.dream.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.DWAdapter;
import com.ralvador.dream.bean.DreamWell;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.NoScrollGv;
import com.ralvador.dream.widget.Rotate3d;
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPAllFragment extends Fragment {

	private View view = null;
	/**
	 * View that receives dwAdapter and shows the current entry's image URLs.
	 */
	private NoScrollGv noSv = null;
	private DWAdapter dwAdapter = null;
	/* 接口地址 */
	private String strUrl = "findUserDream";
	private SharedPreferences sp = null;
	/* 用户ID */
	private String strUserId = "";
	/* 纬度 */
	private String strLat = "11.11111";
	/* 经度 */
	private String strLng = "22.11111";
	/* 检索数目 */
	private String strCount = "10";
	/**
	 * Sent as "total" in the request body. Like the other request fields it is set only here, so
	 * every request, including the one from the click listener, carries the same values.
	 */
	private String strTotal = "0";
	/**
	 * Holds the latest page. Each response refills this same object, and the click listener from
	 * checkData reads it, so clearing it also changes what the listener walks.
	 */
	private List<DreamWell> list = null;

	private TextView tvUserName = null;
	private TextView tvReleaseTime = null;
	private TextView tvDistance = null;
	private TextView tvTitle = null;
	private TextView tvSynopsis = null;
	private TextView tvExpectedValue = null;
	private TextView tvDaty = null;
	/**
	 * Card holding the current entry, hidden until a non-empty page arrives.
	 */
	private LinearLayout llytContent = null;
	/**
	 * Index of the next entry of list to show. checkData and the click listener both advance it,
	 * and it is reset to 0 before a refetch and when its page arrives.
	 */
	private int i = 0;

	private YoYo.YoYoString rope ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wishing_well, null);
		initView();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private TextView tvPraiseCount = null;
	private ImageView ivUserImg = null;

	/**
	 * The request is started only on the last line, and its callbacks run later. That ordering
	 * ensures imageLoader, options and animateFirstListener, which showContent uses, are already
	 * set when the first entry is shown.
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
		// Hidden until checkData has an entry, so an empty or failed first load leaves the card
		// blank.
		llytContent.setVisibility(View.INVISIBLE);

		tvPraiseCount = (TextView) view.findViewById(R.id.tv_praise_count);
		ivUserImg = (ImageView) view.findViewById(R.id.iv_user_img);

		// 重复使用的3个变量
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028) // URI为空时显示的图片
				.showImageOnFail(R.drawable.ic_error_1028) // 加载失败时显示的图片
				.cacheInMemory(true) // 是否在内存中加载缓存
				.cacheOnDisk(true) // 是否在本地加载缓存
				.imageScaleType(ImageScaleType.NONE) // 以什么样的比例进行图像的伸缩
				.bitmapConfig(Bitmap.Config.RGB_565) // 质量，处理图片时设置的加载的最大色彩
				.delayBeforeLoading(100) // 延迟多长时间才开始下载
				.build();

		
		animateFirstListener = new AnimateFirstDisplayListener();

		// If no user ID was stored in the private "User" preferences, the empty string is used and
		// sent as userid.
		sp = getActivity().getSharedPreferences("User",
				android.content.Context.MODE_PRIVATE);
		strUserId = sp.getString("userId", "");

		list = new ArrayList<DreamWell>();
		
		// The adapter starts with no data; showContent gives it each entry's image list through
		// updateList.
		dwAdapter = new DWAdapter(getActivity(), null);
		noSv.setAdapter(dwAdapter);
		getByAsyncHttpClientPost(strUserId, strLat, strLng, strCount, strTotal);
	}

	/**
	 * Copies one entry into the card and wraps the expected value and remaining days in fixed
	 * labels. The avatar loads asynchronously, and animateFirstListener fades it in the first time
	 * its URI appears.
	 */
	private void showContent(DreamWell dreamWell) {

		tvUserName.setText(dreamWell.getUserName());
		tvReleaseTime.setText(dreamWell.getReleaseTime());
		tvDistance.setText(dreamWell.getDistance());
		tvTitle.setText(dreamWell.getTitle());
		tvSynopsis.setText(dreamWell.getSynopsis());
		tvExpectedValue.setText("目标金额：" + dreamWell.getExpectedValue() + "元");
		tvDaty.setText("剩余时间：" + dreamWell.getDaty() + "天");
		tvPraiseCount.setText(dreamWell.getPraiseCount());
		imageLoader.displayImage(dreamWell.getUserImg(), ivUserImg, options,
				animateFirstListener);

		dwAdapter.updateList(dreamWell.getListImgs());

	}

	/**
	 * Receives the list field itself, so the listener keeps the object that later responses
	 * refill. Example with 3 entries: this call shows entry 0 and sets i to 1. Taps then show
	 * entries 1 and 2, leaving i at 3. The next tap finds 3 not below 3, so it resets i and
	 * refetches, and the new page starts here again at its first entry.
	 */
	private void checkData(final List<DreamWell> list) {

		// 没有数据时不显示内容
		if (list.isEmpty()) {
			// An empty page returns before any listener is set. A listener from an earlier page
			// stays, and with i at 0 and size 0 a tap just refetches.
			return;
		}
		llytContent.setVisibility(View.VISIBLE);
		// Every shown entry, including a page's first, enters with a one-second bounce.
		rope = YoYo.with(Techniques.BounceIn).duration(1000).playOn(llytContent);
		
		// Each page starts at its first entry, even if a tap moved i while the request was pending.
		i = 0;
		showContent(list.get(i));
		i++;
		// 点击显示下一条，全部显示后重新请求数据
		llytContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (i < list.size()) {
					rope = YoYo.with(Techniques.BounceIn).duration(1000).playOn(llytContent);
					showContent(list.get(i));
					i++;
				} else {
					// The list keeps the old page until the reply comes, so taps made in between
					// replay it from entry 0.
					i = 0;
					getByAsyncHttpClientPost(strUserId, strLat, strLng,
							strCount, strTotal);
				}
			}
		});
		Log.e("", "");
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            not used
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = llytContent.getWidth() / 2.0f;
		// The pivot is the card's centre, so the flip turns about its middle.
		final float centerY = llytContent.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				2000.0f, true);
		// A half-second first turn that accelerates. fillAfter holds the view at the end angle
		// until the second turn starts.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// DisplayNextView posts SwapViews when this half ends, so the two turns run back to back.
		rotation.setAnimationListener(new DisplayNextView());

		llytContent.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Always posts direction 1, which selects the -180 to 0 branch. Posting defers the
			// second turn to the view's message queue, after this callback has returned.
			llytContent.post(new SwapViews(1));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		/**
		 * 0 selects a turn from 180 to 0 degrees; any other value selects -180 to 0.
		 */
		private final int mdirection;

		public SwapViews(int direction) {
			mdirection = direction;
		}

		@Override
		public void run() {
			// The centre is read again at run time, so it matches the view's size at that moment.
			final float centerX = llytContent.getWidth() / 2.0f;
			final float centerY = llytContent.getHeight() / 2.0f;
			Rotate3d rotation = null;
			if (mdirection == 0) {
				rotation = new Rotate3d(180, 0, centerX, centerY, 2000.0f,
						false);
			} else {
				rotation = new Rotate3d(-180, 0, centerX, centerY, 2000.0f,
						false);
			}

			// Uses the same half-second duration as the first half but decelerates, so the flip
			// slows into its end.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			llytContent.startAnimation(rotation);
		}
	}

	// 网络请求获取数据
	private void getByAsyncHttpClientPost(String strUserId, String strLat,
			String strLng, String strCount, String strTotal) {

		try {
			// The body is a JSON object with keys userid, lat, lng, count and total, and every
			// value is a string.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("lat", strLat);
			jsonObject.put("lng", strLng);
			jsonObject.put("count", strCount);
			jsonObject.put("total", strTotal);

			// The StringEntity constructor declares UnsupportedEncodingException, which is caught
			// below. If it or a JSONException is thrown here, no request is sent.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());

			// The request is asynchronous: the handler's callbacks run after this method has
			// returned.
			RestClient.post(getActivity(), strUrl,
					stringEntity, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The fragment may have left its activity before the reply came.
							if (getActivity() == null) {
								return;
							}
							// A success status other than 200 is only reported as its code in a
							// toast.
							if (statusCode == 200) {
								// Decoded with the platform default charset.
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// Both state and msg are required; a missing key throws and is
									// only printed by the catch below.
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");

									// States other than "success" and "error" are ignored without
									// any feedback.
									if (strState.equals("success")) {
										JSONObject jsonObjectData = jsonObject
												.getJSONObject("data");

										JSONArray dataArray = jsonObjectData
												.getJSONArray("dream");
										// Cleared before parsing. If an item lacks a key, the
										// JSONException leaves the list partly filled and
										// checkData is not called. Any listener from the previous
										// page then walks this partial list.
										list.clear();
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject jsonObjectitem = (JSONObject) dataArray
													.opt(i);
											DreamWell dreamWell = new DreamWell();

											dreamWell.setId(jsonObjectitem
													.getString("id"));
											dreamWell.setTitle(jsonObjectitem
													.getString("title"));
											dreamWell
													.setCurrentValue(jsonObjectitem
															.getString("currentValue"));
											dreamWell.setDaty(jsonObjectitem
													.getString("daty"));
											dreamWell
													.setExpectedValue(jsonObjectitem
															.getString("expectedValue"));
											dreamWell
													.setSynopsis(jsonObjectitem
															.getString("synopsis"));
											dreamWell.setPicture(jsonObjectitem
													.getString("picture"));

											dreamWell.setUserId(jsonObjectitem
													.getString("userid"));
											dreamWell.setUserImg(jsonObjectitem
													.getString("userimg"));
											dreamWell.setUserName(jsonObjectitem
													.getString("username"));
											dreamWell.setDistance(jsonObjectitem
													.getString("distance"));

											dreamWell
													.setReleaseTime(jsonObjectitem
															.getString("releaseTime"));
											dreamWell
													.setPraiseCount(jsonObjectitem
															.getString("praiseCount"));

											// Every item must have imgList; its strings become the
											// URLs the grid adapter shows.
											JSONArray jsonArray = jsonObjectitem
													.getJSONArray("imgList");
											List<String> listImgs = new ArrayList<String>();
											for (int j = 0; j < jsonArray
													.length(); j++) {
												listImgs.add(jsonArray
														.getString(j));
											}

											dreamWell.setListImgs(listImgs);
											list.add(dreamWell);

										}

										checkData(list);

									} else if (strState.equals("error")) {
										// The server's msg is shown unchanged.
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
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Same guard as in onSuccess, because a toast needs a live activity.
							if (getActivity() == null) {
								return;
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

	/**
	 * Built once in initView and shared by every showContent call.
	 */
	private DisplayImageOptions options = null;
	/** 获取ImageLoader的实例 **/
	private ImageLoader imageLoader = null;

	/**
	 * Fades an image in only on its first successful load for each URI. The URI list is static and
	 * synchronized, so it is shared by every instance and lasts as long as the class stays loaded.
	 * Later loads of the same URI, such as from cache, appear without a fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load passes a null bitmap and leaves the URI unrecorded, so a later
			// successful load still fades in.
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

	private ImageLoadingListener animateFirstListener;


}
