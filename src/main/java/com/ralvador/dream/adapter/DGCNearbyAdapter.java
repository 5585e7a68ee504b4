/*
 * Feeds a ListView of nearby posts, drawing each post with one of seven row layouts chosen by its
 * item type, which also sets how many pictures the row shows, from zero to six. getView inflates
 * or reuses a row and binds its text, avatar and pictures through the shared ImageLoader. It also
 * wires taps to the picture viewer, the author's profile and the post detail screen. Tapping the
 * follow area of a post not yet followed opens a confirm dialog; confirming marks the post, stores
 * the author id in strConcerned and posts a follow request, and a successful reply redraws the
 * list. loadMoreList appends to the backing list and updateList replaces it, and both then call
 * notifyDataSetChanged.
 */
package com.ralvador.dream.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.DGDetailActivity;
import com.ralvador.dream.activity.PersonalActivity;
import com.ralvador.dream.activity.PictureActivity;
import com.ralvador.dream.application.MainApplication;
import com.ralvador.dream.bean.DreamGuestCircle;
import com.ralvador.dream.http.RestClient;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DGCNearbyAdapter extends BaseAdapter {
	/**
	 * Compared with each row's author id in getView and again in the follow tap handler. Rows by
	 * this user hide the follow area and never open the follow dialog. It stays empty when no
	 * userId is stored.
	 */
	private String strShareUserId = "";
	private Context context = null;
	/**
	 * Backing rows for every adapter method; never null once the constructor has run.
	 */
	private List<DreamGuestCircle> list = null;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams layoutParams;
	private LayoutInflater inflater = null;
	/**
	 * strConcerned holds the author id last confirmed in showDialog and is cleared by updateList.
	 * strUserId is refreshed from preferences on each follow tap. strUrl is the request path
	 * handed to RestClient.post.
	 */
	private String strConcerned = "", strUserId = "", strUrl = "addConcerned";
	private int width = 0;
	private DisplayImageOptions options = null;
	private DisplayImageOptions optionsImgs = null;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader = null;
	/**
	 * Reassigned to the current row's item type at the start of each getView call, so its value
	 * only means something within that call.
	 */
	private int style = 0;
	/**
	 * One list reused by every picture tap. Each handler clears it and refills it with the tapped
	 * post's picture URLs before passing it to PictureActivity.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
	private SharedPreferences sp = null;

	/**
	 * Builds both image option sets, the fade listener and the loader reference before any getView
	 * call, since getView uses all of them on every row.
	 */
	public DGCNearbyAdapter(Context context, List<DreamGuestCircle> list) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null or empty argument is replaced by a new list, so getCount never sees null and the
		// caller's list is not touched. A non-empty argument is kept by reference, so later
		// loadMoreList and updateList calls change the caller's own list in place.
		if (null != list && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<DreamGuestCircle>();
		}
		// Avatar options: a stub while loading, an error image for an empty URI or a failed load,
		// and caching in memory and on disk. There is no scaling, and RGB_565 stores two bytes per
		// pixel instead of the four of ARGB_8888. Each load starts after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		// Same settings as options. getView passes this set for post pictures and options for
		// avatars, so changing one set leaves the other kind of image as it is.
		optionsImgs = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		// A single listener instance serves every displayImage call in this adapter. Its record of
		// shown URIs is static, so it is also shared with any other instance of this adapter.
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		// The signed-in user id is read only once, here. A later change of
		// user is not seen by the own-post check in getView.
		sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		strShareUserId = sp.getString("userId", "");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the post object itself; a position outside 0 to getCount() - 1 throws
		// IndexOutOfBoundsException from the list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes whenever rows are inserted before
		// it or the list is replaced by updateList.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The item type picks both the row layout and the picture count. ListView hands back
		// recycled views only between rows of the same type, so every type must lie in 0 to 6 to
		// match getViewTypeCount.
		return list.get(position).getItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Seven layouts: type 0 has no pictures and types 1 to 6 have exactly that many picture
		// views.
		return 7;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Read before the inflate switch because the layout depends on it. A recycled convertView
		// came from a row of the same type, so its holder already has the picture fields this type
		// needs.
		style = list.get(position).getItemType();
		// A new view inflates the layout for its type and keeps its child views in a ViewHolder
		// tag, so later reuses skip findViewById. A type outside 0 to 6 matches no case and leaves
		// convertView null.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (style) {
			// Type 0 has no picture views, so the picture fields of its holder stay null and the
			// picture switch below skips this type.
			case 0:
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby1st,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			case 2:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby2nd,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.picture2nd = (ImageView) convertView
						.findViewById(R.id.iv_pic2nd);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			case 3:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby3rd,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.picture2nd = (ImageView) convertView
						.findViewById(R.id.iv_pic2nd);
				viewHolder.picture3rd = (ImageView) convertView
						.findViewById(R.id.iv_pic3rd);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);

				break;
			case 4:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby4th,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.picture2nd = (ImageView) convertView
						.findViewById(R.id.iv_pic2nd);
				viewHolder.picture3rd = (ImageView) convertView
						.findViewById(R.id.iv_pic3rd);
				viewHolder.picture4th = (ImageView) convertView
						.findViewById(R.id.iv_pic4th);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			case 5:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby5th,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.picture2nd = (ImageView) convertView
						.findViewById(R.id.iv_pic2nd);
				viewHolder.picture3rd = (ImageView) convertView
						.findViewById(R.id.iv_pic3rd);
				viewHolder.picture4th = (ImageView) convertView
						.findViewById(R.id.iv_pic4th);
				viewHolder.picture5th = (ImageView) convertView
						.findViewById(R.id.iv_pic5th);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			case 6:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby6th,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_release_time);
				viewHolder.note = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.picture1st = (ImageView) convertView
						.findViewById(R.id.iv_pic1st);
				viewHolder.picture2nd = (ImageView) convertView
						.findViewById(R.id.iv_pic2nd);
				viewHolder.picture3rd = (ImageView) convertView
						.findViewById(R.id.iv_pic3rd);
				viewHolder.picture4th = (ImageView) convertView
						.findViewById(R.id.iv_pic4th);
				viewHolder.picture5th = (ImageView) convertView
						.findViewById(R.id.iv_pic5th);
				viewHolder.picture6th = (ImageView) convertView
						.findViewById(R.id.iv_pic6th);
				viewHolder.browseCount = (TextView) convertView
						.findViewById(R.id.tv_browse_count);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				viewHolder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				viewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				viewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);
				viewHolder.llytAttention = (LinearLayout) convertView
						.findViewById(R.id.llyt_attention);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			// Reused view: the holder stored when it was inflated already has the fields for this
			// type.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Pictures for types 1 to 6, where picture view i shows getImgs().get(i). getImgs must
		// hold at least as many URLs as the type number, or get throws IndexOutOfBoundsException.
		switch (style) {
		case 1:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			// Tapping a picture opens PictureActivity with the post's picture URLs under "imgs"
			// and the tapped picture's index under "item".
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			break;
		case 2:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1),
					viewHolder.picture2nd, optionsImgs,
					animateFirstListener);
			// Every picture of a row sends the same URL list, and only the "item" index differs.
			// For example, the second picture of a type 2 row sends two URLs and item 1.
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			viewHolder.picture2nd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 1);
					context.startActivity(intent);
				}
			});
			break;
		case 3:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1),
					viewHolder.picture2nd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2),
					viewHolder.picture3rd, optionsImgs,
					animateFirstListener);
			// Each handler rebuilds the list when it is tapped, so it reads the post's URLs at
			// that moment, not the ones present when the row was bound.
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			viewHolder.picture2nd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 1);
					context.startActivity(intent);
				}
			});
			viewHolder.picture3rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 2);
					context.startActivity(intent);
				}
			});
			break;
		// Type 4 repeats the pattern with four pictures; for example, tapping the fourth sends
		// four URLs with item 3.
		case 4:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1),
					viewHolder.picture2nd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2),
					viewHolder.picture3rd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3),
					viewHolder.picture4th, optionsImgs,
					animateFirstListener);
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			viewHolder.picture2nd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 1);
					context.startActivity(intent);
				}
			});
			viewHolder.picture3rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 2);
					context.startActivity(intent);
				}
			});
			viewHolder.picture4th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 3);
					context.startActivity(intent);
				}
			});
			break;
		// Type 5 needs five URLs. Tapping any of its pictures replaces whatever the shared imgs
		// list held from an earlier tap.
		case 5:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1),
					viewHolder.picture2nd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2),
					viewHolder.picture3rd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3),
					viewHolder.picture4th, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(4),
					viewHolder.picture5th, optionsImgs,
					animateFirstListener);
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			viewHolder.picture2nd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 1);
					context.startActivity(intent);
				}
			});
			viewHolder.picture3rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 2);
					context.startActivity(intent);
				}
			});
			viewHolder.picture4th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 3);
					context.startActivity(intent);
				}
			});
			viewHolder.picture5th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 4);
					context.startActivity(intent);
				}
			});
			break;
		// Type 6 binds the most pictures and needs getImgs().size() of at least 6.
		case 6:
			imageLoader.displayImage(list.get(position).getImgs().get(0),
					viewHolder.picture1st, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1),
					viewHolder.picture2nd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2),
					viewHolder.picture3rd, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3),
					viewHolder.picture4th, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(4),
					viewHolder.picture5th, optionsImgs,
					animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(5),
					viewHolder.picture6th, optionsImgs,
					animateFirstListener);
			viewHolder.picture1st.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 0);
					context.startActivity(intent);
				}
			});
			viewHolder.picture2nd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 1);
					context.startActivity(intent);
				}
			});
			viewHolder.picture3rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 2);
					context.startActivity(intent);
				}
			});
			viewHolder.picture4th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 3);
					context.startActivity(intent);
				}
			});
			viewHolder.picture5th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 4);
					context.startActivity(intent);
				}
			});
			viewHolder.picture6th.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					imgs.add(list.get(position).getImgs().get(1));
					imgs.add(list.get(position).getImgs().get(2));
					imgs.add(list.get(position).getImgs().get(3));
					imgs.add(list.get(position).getImgs().get(4));
					imgs.add(list.get(position).getImgs().get(5));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("item", 5);
					context.startActivity(intent);
				}
			});
			break;

		// Type 0, and any value that matched no layout above, binds no pictures.
		default:
			break;
		}

		// The avatar is loaded with the avatar options rather than the picture options, so its
		// stub and error images follow that set.
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options,
				animateFirstListener);

		viewHolder.personalName.setText(list.get(position).getUserName());
		viewHolder.time.setText(list.get(position).getReleaseTime());
		viewHolder.note.setText(list.get(position).getContent());
		viewHolder.distance.setText(list.get(position).getDistance());
		viewHolder.browseCount.setText(list.get(position).getBrowseCount());
		viewHolder.commentCount.setText(list.get(position).getCommentCount());
		// Every branch below sets both the icon and the label, because a recycled row would
		// otherwise keep the follow state of the post it showed before.
		viewHolder.attention.setVisibility(View.VISIBLE);
		Log.e("rr", "concern-------------------"
				+ list.get(position).getIsConcern());
		// Follow state is resolved in order. A server isConcern of "1" wins; otherwise the row
		// shows followed when its author is the one followed this session or its local isFlag is
		// "1". getIsConcern, and in the else branch getUserid and getIsFlag, must not return null
		// because equals is called on them.
		if (list.get(position).getIsConcern().equals("1")) {
			viewHolder.attention
					.setBackgroundResource(R.drawable.ic_already_attention);
			viewHolder.tvAttention
			.setText("已关注");
		} else {
			viewHolder.attention
					.setBackgroundResource(R.drawable.ic_add_attention);
			viewHolder.tvAttention
			.setText("加关注");
			// The user just followed in this session counts as followed
			if (list.get(position).getUserid().equals(strConcerned)) {
				viewHolder.attention
						.setBackgroundResource(R.drawable.ic_already_attention);
				list.get(position).setIsFlag("1");
				viewHolder.tvAttention
				.setText("已关注");
			}
			// isFlag is set locally by showDialog, before any server reply, or by the block above.
			// A row with isFlag "1" shows followed on its next redraw whatever the follow request
			// returns.
			if (list.get(position).getIsFlag().equals("1")) {
				viewHolder.attention
						.setBackgroundResource(R.drawable.ic_already_attention);
				viewHolder.tvAttention
				.setText("已关注");
			}
		}
		// The follow area is hidden for the user's own posts and shown for all others. This runs
		// on every bind, because a recycled view may carry either visibility from its last row.
		if (list.get(position).getUserid().equals(strShareUserId)) {
			viewHolder.llytAttention.setVisibility(View.GONE);
		} else {
			viewHolder.llytAttention.setVisibility(View.VISIBLE);
		}
		// The three conditions are checked again at tap time, so a row that is followed, flagged
		// or owned by the user opens no dialog.
		viewHolder.llytAttention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!list.get(position).getIsConcern().equals("1")
						&& !list.get(position).getIsFlag().equals("1")
						&& !list.get(position).getUserid()
								.equals(strShareUserId)) {
					// The user id is read again here, so the request carries the id stored at tap
					// time. The own-post check still uses the id read in the constructor. The
					// local sp hides the field of the same name.
					SharedPreferences sp = context.getSharedPreferences("User",
							Context.MODE_PRIVATE);
					strUserId = sp.getString("userId", "");
					showDialog(strUserId, position, list);
				}
			}
		});
		// The avatar opens the author's profile and passes the author id as "otherId".
		viewHolder.personalImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent personal = new Intent(context, PersonalActivity.class);
				personal.putExtra("otherId", list.get(position).getUserid());
				context.startActivity(personal);
			}
		});
		// Tapping anywhere else on the row opens the post detail with the post's fields as extras.
		// The pictures travel under "imgs" as the list getImgs returns; the browse and comment
		// counts are not sent.
		viewHolder.item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context, DGDetailActivity.class);
				detail.putExtra("id", list.get(position).getId());
				detail.putExtra("userId", list.get(position).getUserid());
				detail.putExtra("userImg", list.get(position).getUserimg());
				detail.putExtra("releaseTime", list.get(position)
						.getReleaseTime());
				detail.putExtra("content", list.get(position).getContent());
				detail.putExtra("userName", list.get(position).getUserName());
				detail.putExtra("distance", list.get(position).getDistance());
				detail.putStringArrayListExtra("imgs", list.get(position)
						.getImgs());
				context.startActivity(detail);
			}
		});
		return convertView;
	}

	/**
	 * Builds or reuses a type 0 row and binds only the avatar; it sets no text, follow state or
	 * handlers. Its holder fills time, note, the counts, distance, avatar and follow icon, and
	 * leaves personalName, tvAttention, item and llytAttention null.
	 */
	private View getStyleView(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Same as the type 0 builder for the one-picture layout, adding the first picture. Here the
	 * pictures load with the avatar options, and no tap handlers are attached.
	 */
	private View getStyleView1st(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby1st, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Two-picture variant. The variants for three to six pictures repeat it with one more picture
	 * view each, and a post bound by the variant for n pictures needs at least n URLs in getImgs.
	 */
	private View getStyleView2nd(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby2nd, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.picture2nd = (ImageView) convertView
					.findViewById(R.id.iv_pic2nd);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1),
				viewHolder.picture2nd, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Three-picture variant; its holder fills picture1st to picture3rd and loads URLs 0 to 2.
	 */
	private View getStyleView3rd(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby3rd, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.picture2nd = (ImageView) convertView
					.findViewById(R.id.iv_pic2nd);
			viewHolder.picture3rd = (ImageView) convertView
					.findViewById(R.id.iv_pic3rd);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1),
				viewHolder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2),
				viewHolder.picture3rd, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Four-picture variant; it loads URLs 0 to 3 into picture1st to picture4th.
	 */
	private View getStyleView4th(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby4th, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.picture2nd = (ImageView) convertView
					.findViewById(R.id.iv_pic2nd);
			viewHolder.picture3rd = (ImageView) convertView
					.findViewById(R.id.iv_pic3rd);
			viewHolder.picture4th = (ImageView) convertView
					.findViewById(R.id.iv_pic4th);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1),
				viewHolder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2),
				viewHolder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3),
				viewHolder.picture4th, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Five-picture variant; it loads URLs 0 to 4, and picture6th stays null in its holder.
	 */
	private View getStyleView5th(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby5th, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.picture2nd = (ImageView) convertView
					.findViewById(R.id.iv_pic2nd);
			viewHolder.picture3rd = (ImageView) convertView
					.findViewById(R.id.iv_pic3rd);
			viewHolder.picture4th = (ImageView) convertView
					.findViewById(R.id.iv_pic4th);
			viewHolder.picture5th = (ImageView) convertView
					.findViewById(R.id.iv_pic5th);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1),
				viewHolder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2),
				viewHolder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3),
				viewHolder.picture4th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(4),
				viewHolder.picture5th, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Six-picture variant, filling every picture field of the holder and loading URLs 0 to 5.
	 */
	private View getStyleView6th(int position, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_dgc_nearby6th, null);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.picture1st = (ImageView) convertView
					.findViewById(R.id.iv_pic1st);
			viewHolder.picture2nd = (ImageView) convertView
					.findViewById(R.id.iv_pic2nd);
			viewHolder.picture3rd = (ImageView) convertView
					.findViewById(R.id.iv_pic3rd);
			viewHolder.picture4th = (ImageView) convertView
					.findViewById(R.id.iv_pic4th);
			viewHolder.picture5th = (ImageView) convertView
					.findViewById(R.id.iv_pic5th);
			viewHolder.picture6th = (ImageView) convertView
					.findViewById(R.id.iv_pic6th);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.tv_browse_count);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.personalImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.attention = (ImageView) convertView
					.findViewById(R.id.iv_attention);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(),
				viewHolder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0),
				viewHolder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1),
				viewHolder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2),
				viewHolder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3),
				viewHolder.picture4th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(4),
				viewHolder.picture5th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(5),
				viewHolder.picture6th, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Appends a page of rows after the current ones and redraws. The argument must not be null,
	 * since addAll(null) throws NullPointerException. When the constructor kept the caller's list,
	 * the caller sees the appended rows too.
	 */
	public void loadMoreList(List<DreamGuestCircle> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every row and forgets the author followed this session, so follow state comes again
	 * from each post's isConcern and isFlag. Passing the adapter's own backing list would leave it
	 * empty, because clear runs before addAll reads the argument.
	 */
	public void updateList(List<DreamGuestCircle> list) {
		strConcerned = "";
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views so reused rows skip findViewById. Which fields are filled depends
	 * on the layout inflated; picture fields beyond the row's type stay null.
	 */
	static class ViewHolder {
		private TextView time, note, distance, browseCount, commentCount,
				personalName, tvAttention;
		private ImageView picture1st, picture2nd, picture3rd, picture4th,
				picture5th, picture6th, personalImg, attention;
		private LinearLayout item, llytAttention;
	}

	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so shown URIs are remembered for the whole process across all rows and
		 * instances. Entries are only ever added, and contains scans the list linearly. The
		 * synchronized wrapper serializes each single call, but the contains-then-add pair below
		 * is two separate calls, not one atomic step.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap gives nothing to animate, and its URI is not recorded, so a later
			// successful load of it still fades in. The cast holds because every displayImage call
			// in this adapter passes an ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms. A URI seen before is shown at once, so scrolling back to
					// a row does not replay the fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Sends a JSON body with "userid" set to the follower and "concerned" set to the followed
	 * author to the strUrl path, then reports the outcome in toasts. The parameters hide the
	 * fields of the same names.
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strConcerned) {
		Log.e("rr", "strUserId--------------" + strUserId);
		Log.e("rr", "strConcerned--------------" + strConcerned);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("concerned", strConcerned);
			// The StringEntity constructor declares UnsupportedEncodingException and
			// JSONObject.put declares JSONException. Both are caught at the bottom and only
			// printed, and in either case no request is sent.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());
			RestClient.post(context,
					strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							// AsyncHttpResponseHandler calls onSuccess only for codes below 300.
							// Any such code other than 200 is shown as a toast with the code and
							// not parsed.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									// The body must carry both "state" and "msg". getString throws
									// JSONException when either is missing, even on success, and
									// that is caught and printed with no toast.
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");
									// On state "success", data.result "1" means the follow was
									// stored. notifyDataSetChanged then redraws, so every row by
									// the same author picks up strConcerned. Any other result
									// shows the failure toast.
									if (strState.equals("success")) {
										JSONObject jsonData = jsonObject
												.getJSONObject("data");
										String result = jsonData
												.getString("result");
										if (result.equals("1")) {
											Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
													.show();
											notifyDataSetChanged();
										} else {
											Toast.makeText(context, "关注失败了", Toast.LENGTH_SHORT)
													.show();
										}
									} else if (strState.equals("error")) {
										// On state "error" the server's msg is shown as is. A
										// state other than "success" or "error" shows nothing.
										Toast.makeText(context, strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										"statusCode" + statusCode, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Covers both transport errors and codes of 300 and above. The row
							// keeps the isFlag "1" that showDialog set before the request.
							Toast.makeText(context, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before following. The dialog cannot be closed with Back or an outside
	 * tap, so one of its two buttons must be pressed.
	 */
	private void showDialog(final String strUserId, final int position,
			final List<DreamGuestCircle> list) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("是否关注他？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes sets the app-wide refresh flag and marks the row locally before
						// sending. It also stores the author id so getView shows the author's
						// other rows as followed.
						MainApplication.isRefresh = true;
						list.get(position).setIsFlag("1");
						strConcerned = list.get(position).getUserid();
						// The request runs asynchronously; this handler returns at once and the
						// toasts come later from the response handler.
						getByAsyncHttpClientPost(strUserId, strConcerned);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No only closes the dialog and changes no row or field.
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
