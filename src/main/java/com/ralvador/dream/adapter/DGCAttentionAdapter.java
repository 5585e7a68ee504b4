/*
 * Feeds a list widget with DreamGuestCircle posts, drawing each row in one of seven layouts picked
 * by the item's type number, where type n reads the first n picture URLs of the post. getView
 * inflates a row or reuses a recycled one, keeps its widgets in a ViewHolder, then loads pictures
 * through the shared ImageLoader and binds text and click handlers that open a picture viewer, a
 * personal page or a detail page. updateList and loadMoreList replace or extend the backing list,
 * and both call notifyDataSetChanged so the widget redraws. A confirm dialog marks a post's author
 * as followed and posts a JSON request through RestClient, reporting the outcome in a toast.
 * Images fade in only the first time their URI finishes loading, tracked by a listener that
 * remembers each URI it has animated.
 */
package com.ralvador.dream.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Holds the post list, the inflater, two image option sets and a few pieces of state shared
 * between getView, the click listeners and the follow request.
 */
public class DGCAttentionAdapter extends BaseAdapter {

	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Used to inflate rows, start activities, show toasts and build the confirm dialog, so it must
	 * stay valid for as long as the adapter is attached.
	 */
	private Context context = null;
	/**
	 * Never null after the constructor. When a non-empty list is passed in, the adapter keeps that
	 * same object, so updateList and loadMoreList also change the caller's list.
	 */
	private List<DreamGuestCircle> list = null;
	private LayoutInflater inflater = null;
	/**
	 * Id of the user to follow, set when the dialog is confirmed and reset to empty by updateList.
	 */
	private String strConcerned = "";
	private String strUserId = "";
	/**
	 * Relative endpoint handed to RestClient.post for the follow request.
	 */
	private String strUrl = "addConcerned";
	private int width = 0;
	/**
	 * Options for avatars; the getStyleView helpers also use it for post pictures.
	 */
	private DisplayImageOptions options = null;
	/**
	 * Options for post pictures in getView. It is built with the same settings as options, so
	 * editing one builder changes only the images it is passed to.
	 */
	private DisplayImageOptions optionsImgs = null;
	private ImageLoader imageLoader = null;
	/**
	 * Item type of the row being bound. It is a field rather than a local, so it is only
	 * meaningful during one getView call, which overwrites it first; the click listeners never
	 * read it.
	 */
	private int style = 0;
	/**
	 * One list reused by every picture click: each listener clears it and refills it with its
	 * post's URLs just before building the Intent, so it never holds URLs from two posts at once.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();

	public DGCAttentionAdapter(Context context, List<DreamGuestCircle> list) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null or empty argument is swapped for a fresh list owned by the adapter, so getCount
		// returns 0 and later addAll and clear calls have a list to work on.
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<DreamGuestCircle>();
		} else {
			this.list = list;
		}
		
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory.
		// ImageScaleType.NONE decodes at full size, and each load waits 100 ms before starting.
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
		
		optionsImgs = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub_1028)
		.showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)
		.build();
		
		// Built once and passed to every displayImage call below, so all rows share one record of
		// images that have already faded in.
		animateFirstListener = new AnimateFirstDisplayListener();
		
		// The library's singleton; it must have been initialised with a configuration before the
		// first displayImage call in getView.
		imageLoader = ImageLoader.getInstance();
		
	}

	@Override
	public int getCount() {
		// Returns 0 for an empty list, so the widget asks for no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever items are added or removed before a
		// row.
		return position;
	}

	// 共7种item类型，按item的style区分，否则复用时会出现错乱现象。
	@Override
	public int getItemViewType(int position) {
		// Android needs this value to lie between 0 and getViewTypeCount() - 1. That is what lets
		// getView assume a recycled view already has the layout for this type.
		return list.get(position).getItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one more than the largest type any item can report; a post with type 7 or
		// above would fall outside the recycler's pools.
		return 7;
	}
	
	
	/**
	 * Works in two passes: the first switch builds or fetches the ViewHolder for the row's layout,
	 * the second loads that layout's pictures and attaches gallery clicks, and the shared tail
	 * binds avatar, text and the avatar and row clicks.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before the null check because both switches branch on it.
		style = list.get(position).getItemType();
		ViewHolder holder;
		// A fresh row needs its layout inflated and its widgets looked up once. A recycled row
		// carries its holder as a tag and, thanks to getItemViewType, already matches this type.
		if(convertView == null){
			holder = new ViewHolder();
			// Each case inflates with a null parent, so the root's layout attributes from XML are
			// not applied against the list. Only the picture fields a layout has get set; the
			// others stay null in that holder.
			switch (style) {
			case 0:
				// 0动态，无图片
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby, null);
				// Type 0 has no picture slots, so picture1st to picture6th remain null and the
				// second switch must not touch them.
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 1:
				// 1动态1张图片
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby1st, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 2:
				// 2动态2张图片
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby2nd, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 3:
				// 3动态3张图片
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby3rd, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
				holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 4:
				// 4动态4张图片
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby4th, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
				holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
				holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 5:
				// 5动态5张图片
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby5th, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
				holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
				holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
				holder.picture5th = (ImageView) convertView.findViewById(R.id.iv_pic5th);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			case 6:
				// 6动态6张图片
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dgc_nearby6th, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
				holder.note = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
				holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
				holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
				holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
				holder.picture5th = (ImageView) convertView.findViewById(R.id.iv_pic5th);
				holder.picture6th = (ImageView) convertView.findViewById(R.id.iv_pic6th);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
				holder.personalName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
				holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
				convertView.setTag(holder);
				break;
			// A type outside 0 to 6 inflates nothing, so convertView and the holder fields stay
			// null; the binding below requires the type to be inside that range.
			default:
				break;
			}
		} else {
			// The tag was set when the view was first inflated for the same type, so the cast
			// returns a holder whose fields fit this layout.
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Type 0 falls to default and binds no pictures. For type n, indexes 0 to n-1 of getImgs()
		// must exist, or get() throws IndexOutOfBoundsException.
		switch (style) {
		case 1:
			// 1动态1张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			// A new listener is attached on every bind, replacing the one left on a recycled view,
			// so a click always refers to this row's captured position.
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener reads the list again at click time, so it sends whatever post
					// sits at that position when the tap happens.
					imgs.clear();
					imgs.add(list.get(position).getImgs().get(0));
					Intent intent = new Intent(context, PictureActivity.class);
					intent.putStringArrayListExtra("imgs", imgs);
					// "item" is the index of the tapped picture, which the viewer can open on.
					// Tapping the second picture of a type-2 post sends two URLs with item 1.
					intent.putExtra("item", 0);
					context.startActivity(intent);
					
				}
			});
			break;
		case 2:
			// 2动态2张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, optionsImgs, animateFirstListener);
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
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
			// Same URL list as the first picture; only the starting index differs.
			holder.picture2nd.setOnClickListener(new View.OnClickListener() {
				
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
			// 3动态3张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, optionsImgs, animateFirstListener);
			// Each of the three listeners sends all three URLs, with the start index 0, 1 or 2
			// matching the image tapped.
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture2nd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture3rd.setOnClickListener(new View.OnClickListener() {
				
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
		case 4:
			// 4动态4张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, optionsImgs, animateFirstListener);
			// For a four-picture post, tapping the third image sends four URLs and item 2.
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture2nd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture3rd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture4th.setOnClickListener(new View.OnClickListener() {
				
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
		case 5:
			// 5动态5张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(4), holder.picture5th, optionsImgs, animateFirstListener);
			// Five listeners, each sending all five URLs, with start indexes 0 to 4 in slot order.
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture2nd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture3rd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture4th.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture5th.setOnClickListener(new View.OnClickListener() {
				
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
		case 6:
			// 6动态6张图片
			imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(4), holder.picture5th, optionsImgs, animateFirstListener);
			imageLoader.displayImage(list.get(position).getImgs().get(5), holder.picture6th, optionsImgs, animateFirstListener);
			// Six listeners, each sending all six URLs, with start indexes 0 to 5 in slot order,
			// so the viewer can page through the whole post.
			holder.picture1st.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture2nd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture3rd.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture4th.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture5th.setOnClickListener(new View.OnClickListener() {
				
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
			holder.picture6th.setOnClickListener(new View.OnClickListener() {
				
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
		default:
			break;
		}
		// Runs for every type, so every layout must contain iv_user_img along with the other views
		// used below; otherwise the holder field is null here.
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		// These views come from every layout, so the text is refreshed on each bind and nothing
		// from a recycled row's previous post remains.
		holder.personalName.setText(list.get(position).getUserName());
		holder.time.setText(list.get(position).getReleaseTime());
		holder.note.setText(list.get(position).getContent());
		holder.distance.setText(list.get(position).getDistance());
		holder.browseCount.setText(list.get(position).getBrowseCount());
		holder.commentCount.setText(list.get(position).getCommentCount());
		// Each row gets the visible "already following" icon, whatever the item's follow flag
		// says, because nothing here reads that flag.
		holder.attention.setVisibility(View.VISIBLE);
		holder.attention.setBackgroundResource(R.drawable.ic_already_attention);
		// Opens the author's personal page; the author's id travels as the "otherId" extra.
		holder.personalImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent personal = new Intent(context, PersonalActivity.class);
				personal.putExtra("otherId", list.get(position).getUserid());
				context.startActivity(personal);
				
			}
		});
		// The whole row opens the detail page. The post's fields, read at click time, go along as
		// extras, so the detail screen can render without another fetch.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context, DGDetailActivity.class);
				detail.putExtra("id", list.get(position).getId());
				detail.putExtra("userId", list.get(position).getUserid());
				detail.putExtra("userImg", list.get(position).getUserimg());
				detail.putExtra("releaseTime", list.get(position).getReleaseTime());
				detail.putExtra("content", list.get(position).getContent());
				detail.putExtra("userName", list.get(position).getUserName());
				detail.putExtra("distance", list.get(position).getDistance());
				// getImgs() is passed straight to putStringArrayListExtra, so it must be an
				// ArrayList<String>; a type-0 post sends whatever list it holds.
				detail.putStringArrayListExtra("imgs", list.get(position).getImgs());
				context.startActivity(detail);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Builds or reuses a no-picture row like getView case 0, but finds fewer views and binds only
	 * the avatar, leaving text and clicks untouched.
	 */
	private View getStyleView(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Only the avatar is loaded; the text views looked up above are not filled here.
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * One-picture variant: the layout and lookups match getView case 1, and the picture loads with
	 * the avatar options rather than optionsImgs.
	 */
	private View getStyleView1st(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby1st, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		// Needs at least one entry in getImgs(), or get(0) throws.
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Two-picture variant; it loads URLs 0 and 1 and attaches no click listeners.
	 */
	private View getStyleView2nd(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby2nd, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Three-picture variant; it loads URLs 0 to 2 into the three slots.
	 */
	private View getStyleView3rd(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby3rd, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
			holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Four-picture variant; the post must carry at least four URLs.
	 */
	private View getStyleView4th(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby4th, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
			holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
			holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Five-picture variant; the post must carry at least five URLs.
	 */
	private View getStyleView5th(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby5th, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
			holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
			holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
			holder.picture5th = (ImageView) convertView.findViewById(R.id.iv_pic5th);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(4), holder.picture5th, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Six-picture variant, filling every picture slot the holder has.
	 */
	private View getStyleView6th(int position, View convertView){
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dgc_nearby6th, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picture1st = (ImageView) convertView.findViewById(R.id.iv_pic1st);
			holder.picture2nd = (ImageView) convertView.findViewById(R.id.iv_pic2nd);
			holder.picture3rd = (ImageView) convertView.findViewById(R.id.iv_pic3rd);
			holder.picture4th = (ImageView) convertView.findViewById(R.id.iv_pic4th);
			holder.picture5th = (ImageView) convertView.findViewById(R.id.iv_pic5th);
			holder.picture6th = (ImageView) convertView.findViewById(R.id.iv_pic6th);
			holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.personalImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).getUserimg(), holder.personalImg, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(0), holder.picture1st, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(1), holder.picture2nd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(2), holder.picture3rd, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(3), holder.picture4th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(4), holder.picture5th, options, animateFirstListener);
		imageLoader.displayImage(list.get(position).getImgs().get(5), holder.picture6th, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Appends a page of items without checking for duplicates; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void loadMoreList(List<DreamGuestCircle> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clearing first means passing the adapter's own list object would empty it before addAll,
	 * leaving no rows, so callers must pass a different list.
	 */
	public void updateList(List<DreamGuestCircle> list) {
		// Drops the last followed id, so a value left over from the previous data set is not
		// carried into the new one.
		strConcerned = "";
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Sends {"userid": ..., "concerned": ...} as a raw string body. Both values are put as given,
	 * so a null id is stored as null under its key.
	 */
	private void getByAsyncHttpClientPost(String strUserId, String strConcerned){
		Log.e("rr", "strUserId--------------" + strUserId);
		Log.e("rr", "strConcerned--------------" + strConcerned);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("concerned", strConcerned);
			// StringEntity's constructor declares UnsupportedEncodingException, which is why it is
			// caught below along with JSONException.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			// The handler's callbacks run later; this method returns at once and does not report
			// the result to its caller.
			RestClient.post(context, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							// Any other status still counts as success to the HTTP library and
							// ends in the toast showing the code.
							if (statusCode == 200) {
								// Decoded with the platform default charset.
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									// getString throws JSONException if "state" or "msg" is
									// missing, so a reply without "msg" skips every toast and only
									// prints the trace.
									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");
									// Only "success" and "error" are handled; any other state
									// shows nothing.
									if (strState.equals("success")) {
										JSONObject jObject = jsonObject.getJSONObject("data");
										String strResult = jObject.getString("result");
										// A result other than "1", such as "0", shows the failure
										// toast and leaves the list untouched.
										if(strResult.equals("1")){
											Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
											.show();
											// Redraws the rows, though getView sets the same
											// follow icon on each of them whatever the response.
											notifyDataSetChanged();
										} else {
											Toast.makeText(context, "关注失败了", Toast.LENGTH_SHORT)
											.show();
										}

									} else if (strState.equals("error")) {
										Toast.makeText(context, strMsg, Toast.LENGTH_SHORT)
												.show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// 错误代码statusCode
								Toast.makeText(context,
										"statusCode" + statusCode, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Covers transport failures and the error statuses the library routes
							// here; the error itself is not shown or logged.
							Toast.makeText(context, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Asks before following a post's author; the list parameter shadows the field, so the dialog
	 * works on the list the caller passes.
	 */
	private void showDialog(final String strUserId, final int position, final List<DreamGuestCircle> list) {
		            
		 AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("是否关注他？").setPositiveButton("是", new DialogInterface.OnClickListener() {    
		               
		    @Override
		    public void onClick(DialogInterface dialog, int which) {  
		    	// The flag is set before the request is sent and stays "1" even when the server
		    	// refuses or the network fails.
		    	list.get(position).setIsFlag("1");
		    	// The id to follow comes from the post's author, stored in the field so updateList
		    	// can clear it later.
		    	strConcerned = list.get(position).getUserid();
		    	getByAsyncHttpClientPost(strUserId, strConcerned);
		    }    
		               
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {    
		                 
		    @Override    
		    public void onClick(DialogInterface dialog, int which) {  
		    	dialog.dismiss();
		    }    
		               
		}).create();    
		             
		// With cancel disabled, back presses and outside taps do not close it; only the two
		// buttons do.
		alertDialog.setCancelable(false); 
		alertDialog.show();    
		          
	} 
	
	/**
	 * Declared here but set in the constructor before any displayImage call, so getView never
	 * passes null.
	 */
	private ImageLoadingListener animateFirstListener ;

	/**
	 * Static, so it holds no reference to the adapter or its context while loads are in flight.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized: shared by every instance, safe to touch from the loader's
		 * threads, and never trimmed, so it grows by one entry per distinct URI shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing decoded, so there is nothing to animate and the URI is
			// not recorded.
			if (loadedImage != null) {
				// The cast holds because every displayImage call in this adapter targets an
				// ImageView.
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so the cost grows with the number of URIs seen;
				// a URI shown again, for example from cache after scrolling back, appears without
				// the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the new bitmap in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Caches each row's widget references so rebinding avoids findViewById; which fields are
	 * non-null depends on the layout the row was inflated with.
	 */
	static class ViewHolder {
		/**
		 * Release time text, set from getReleaseTime on every bind.
		 */
		private TextView time;
		private TextView note;
		// 记录View引用以增加画廊点击事件
		private  ImageView picture1st;
		/**
		 * Picture slots two to six are filled only for posts whose type reaches that slot, so a
		 * type-2 holder has picture3rd to picture6th null.
		 */
		private  ImageView picture2nd;
		private  ImageView picture3rd;
		private  ImageView picture4th;
		private  ImageView picture5th;
		private  ImageView picture6th;

		/**
		 * Counters written as text; their values come straight from the post's getters.
		 */
		private  TextView browseCount;
		private  TextView commentCount;

		// 动态发布用户信息
		private  TextView distance;

		/**
		 * Clicking the avatar opens the author's personal page; attention is the follow icon
		 * forced visible on each bind.
		 */
		private  ImageView personalImg;
		private  TextView personalName;
		private  ImageView attention;
		private  TextView tvAttention;
		// item引用以增加item点击事件
		private  LinearLayout item;
	}

}
