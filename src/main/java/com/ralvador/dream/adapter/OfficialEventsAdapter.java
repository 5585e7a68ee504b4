/*
 * Binds OfficialEvents items to rows with a picture, title, synopsis and participation count, and
 * opens OfficialEventsDetailActivity with the item's id when a row is tapped. The picture size is
 * fixed once in the constructor, at a third of the screen width with a 3:2 aspect, and applied
 * only when a row is first inflated. Images load through the shared ImageLoader singleton with a
 * fade-in on first display. loadMoreList and updateList change the held list and redraw.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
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

import com.ralvador.dream.R;
import com.ralvador.dream.activity.OfficialEventsDetailActivity;
import com.ralvador.dream.bean.OfficialEvents;
import com.ralvador.dream.util.UintTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 官方活动列表
 */
public class OfficialEventsAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Holds the caller's own list when it is non-empty; a null or empty input gets a private
	 * ArrayList, which later appends and clears then change.
	 */
	private List<OfficialEvents> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener;
	private int height = 0;
	private int width = 0;
	/**
	 * Picture size shared by every row, built once so each inflated row reuses the same params.
	 */
	private LinearLayout.LayoutParams lpPicture = null;

	static class ViewHolder {
		private ImageView picture;// 活动图片
		private TextView title;// 活动标题
		private TextView synopsis;// 活动简介
		private TextView supportNum;// 参与人数
		private LinearLayout item;// 条目
	}

	public OfficialEventsAdapter(Context context, List<OfficialEvents> list) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<OfficialEvents>();
		} else {
			this.list = list;
		}
		// The stub drawable shows while loading and the error drawable for an empty URI or a
		// failure. Bitmaps are cached in memory and on disk, unscaled, in RGB_565, after a 100 ms
		// delay.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		height = UintTools.getScreenHeight(context)
				- UintTools.dip2px(context, 80);
		// Integer division by 3 of the screen width; subtracting dip2px of 0 leaves the width
		// unchanged.
		width = (UintTools.getScreenWidth(context) - UintTools.dip2px(context,
				0)) / 3;
		// The height is the width divided by 1.5, truncated: a 1080 px screen gives a 360 x 240
		// picture, and a 720 px screen gives 240 x 160.
		lpPicture =  new LinearLayout.LayoutParams(width, (int)(width/1.5));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.e("rr", "position-------------------" + position);
		ViewHolder holder = null;
		// Inflating and holder lookup happen only for a fresh row; recycled rows bring their
		// holder back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_official_events,
					null);
			holder = new ViewHolder();

			holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
			// Set only on a fresh row, because recycled rows already carry these params.
			holder.picture.setLayoutParams(lpPicture);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.synopsis = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.supportNum = (TextView) convertView
					.findViewById(R.id.tv_support_num);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared ImageLoader singleton loads the picture with this adapter's options and its
		// fade-in listener.
		ImageLoader.getInstance().displayImage(list.get(position).getPicture(), holder.picture, options, animateFirstListener);
		// getSynopsis must be non-null, since toString is called on it.
		holder.synopsis.setText(list.get(position).getSynopsis().toString());
		holder.title.setText(list.get(position).getTitle());
		// The support count is wrapped in a fixed "N people have joined" label, so 12 shows as
		// that label around 12.
		holder.supportNum.setText("已有"+list.get(position).getSupport() + "人参与");

		// Replaced on each bind so a recycled row opens its current item; the id is read from the
		// list at click time.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context,OfficialEventsDetailActivity.class);
				detail.putExtra("id", list.get(position).getId());
				context.startActivity(detail);
			}
		});
		
		return convertView;
	}

	/**
	 * Appends a page and redraws; the argument must be non-null.
	 */
	public void loadMoreList(List<OfficialEvents> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Clears and refills the held list in place, then redraws.
	 */
	public void updateList(List<OfficialEvents> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the static list of
	 * seen URIs is shared by all instances of this adapter, so repeats skip the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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
}
