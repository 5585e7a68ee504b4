/*
 * Binds Dream items to rows showing support and praise counts, release time, HTML-rendered
 * content, days remaining, title and an image grid. The grid's column count and width follow the
 * number of images, using three layout parameter sets computed once in the constructor. Each bind
 * builds a fresh GridImgsAdapter for that item's images. Tapping a row opens
 * PersonalDreamDetailActivity with the item's id. loadMoreList and updateList change the held list
 * in place and trigger a redraw.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.NoScrollGv;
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
 * 我发布的梦想列表adapter
 */
public class MyReleaseDreamAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Holds the caller's own list when it is non-empty, so later appends and clears change that
	 * object; a null or empty input gets a private ArrayList.
	 */
	private List<Dream> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener;
	private int width = 0;
	/**
	 * Grid widths for one, two, and three or more images: a third, two thirds, and all of the grid
	 * base width (272 dp minus 8 dp).
	 */
	private ViewGroup.LayoutParams lp1st = null;
	private ViewGroup.LayoutParams lp2nd = null;
	private ViewGroup.LayoutParams lp3rd = null;

	static class ViewHolder {
		private TextView tvContent;// 梦想内容
		private TextView tvReleaseTime;// 发布时间
		private TextView tvTitle;// 梦想标题
		private TextView tvDaty;// 梦想倒计时
		private NoScrollGv gridView;// 梦想图片
		private TextView tvSupport;// 支持人数
		private TextView tvPraise;//点赞人数
		private LinearLayout item;//条目
	}

	public MyReleaseDreamAdapter(Context context, List<Dream> list) {
		this.context = context;
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<Dream>();
		} else {
			this.list = list;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The stub drawable shows while loading and the error drawable for an empty URI or a
		// failure. Bitmaps are cached in memory and on disk, decoded unscaled in RGB_565, after a
		// 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		width = UintTools.getScreenWidth(context) - UintTools.dip2px(context, 20);
		// If dip2px yields 544 for 272 and 16 for 8, the base is 528 px. lp1st is then 176 px,
		// lp2nd is 352 px (the third is truncated before doubling) and lp3rd is 528 px, with
		// heights wrapping content.
		lp1st = new LinearLayout.LayoutParams(
				(UintTools.dip2px(context, 272) - UintTools.dip2px(context, 8))/3, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams(
				(UintTools.dip2px(context, 272) - UintTools.dip2px(context, 8))/3*2, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3rd = new LinearLayout.LayoutParams(
				 UintTools.dip2px(context, 272) - UintTools.dip2px(context, 8), LinearLayout.LayoutParams.WRAP_CONTENT);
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

		ViewHolder holder = null;
		// A fresh row is inflated and its holder built only when no recycled view is offered;
		// otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_latest_dream, null);
			holder = new ViewHolder();
			holder.gridView = (NoScrollGv) convertView
					.findViewById(R.id.no_scroll_gv);
			holder.tvReleaseTime = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDaty = (TextView) convertView.findViewById(R.id.tv_daty);
			holder.tvSupport = (TextView) convertView
					.findViewById(R.id.tv_support);
			holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise_count);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvSupport.setText(list.get(position).getSupport());
		holder.tvReleaseTime.setText(list.get(position).getReleaseTiem());
		holder.tvPraise.setText(list.get(position).getPraise());
		// Html.fromHtml renders the content's markup as styled text rather than showing the tags.
		holder.tvContent.setText(Html.fromHtml(list.get(position).getContent()));
		// The days-remaining count is wrapped in a fixed remaining-time label, so daty 5 shows as
		// that label around 5.
		holder.tvDaty.setText("剩余时间" + list.get(position).getDaty() + "天");
		holder.tvTitle.setText(list.get(position).getTitle());

		Log.e("rr", "list.size-----------------" + list.get(position).getListImgs().size());
		// getListImgs must be non-null. No images hides the grid; one image gives one column at a
		// third of the width, two give two columns at two thirds, and three or more give three
		// columns at full width.
		if (list.get(position).getListImgs().size() == 0) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			 if(list.get(position).getListImgs().size() ==1){
				 holder.gridView.setNumColumns(1);
				 holder.gridView.setLayoutParams(lp1st);
			 }else if(list.get(position).getListImgs().size() ==2){
				 holder.gridView.setNumColumns(2);
				 holder.gridView.setLayoutParams(lp2nd);
			 }else{
				 holder.gridView.setNumColumns(3);
				 holder.gridView.setLayoutParams(lp3rd);
			 }
			 
			// A new grid adapter is built on every bind, because a recycled grid may still hold
			// another item's images.
			GridImgsAdapter adapter = new GridImgsAdapter(context, list.get(position).getListImgs());
			holder.gridView.setAdapter(adapter);
		}

		// The listener is replaced on each bind so a recycled row opens its current item. position
		// is read again at click time, so it refers to whatever the list holds at that position
		// then.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context,PersonalDreamDetailActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Appends a page and redraws; the argument must be non-null.
	 */
	public void loadMoreList(List<Dream> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Clears and refills the held list in place, then redraws.
	 */
	public void updateList(List<Dream> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the static list
	 * of seen URIs is shared by every instance of this adapter.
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
