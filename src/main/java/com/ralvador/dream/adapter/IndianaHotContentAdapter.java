/*
 * Binds hot grab items to list rows showing the picture, name, total, remaining count and
 * progress, and opens PayGrabActivity for an item when its grab image is tapped. getView reuses
 * rows through ViewHolder and reads each value from the shared list by position; updateList and
 * loadMoreList change that list and redraw.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.PayGrabActivity;
import com.ralvador.dream.bean.Indiana;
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
 * 热门夺宝内容Adapter
 * 
 */
public class IndianaHotContentAdapter extends BaseAdapter {

	private Context context = null;
	private List<Indiana> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener;
	
	public IndianaHotContentAdapter(Context context, List<Indiana> list) {
		this.context = context;
		// A non-empty list is kept by reference, so later updateList and loadMoreList calls also
		// change the caller's list. A null or empty argument gets a fresh list the adapter owns.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Indiana>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Same settings as the record adapter: an error drawable for missing or failed images,
		// memory and disk caching, no scaling, RGB_565 and a 100 ms delay.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100).build();
		
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader =ImageLoader.getInstance();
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
		// The row's views are looked up only once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_indiana_hot_content, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.totalCount = (TextView) convertView
					.findViewById(R.id.tv_total_count);
			holder.remainingCount = (TextView) convertView
					.findViewById(R.id.tv_remaining_count);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_indiana);
			holder.imgIndiana = (ImageView) convertView
					.findViewById(R.id.iv_indiana);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(list.get(position).getPicture(), holder.img,
				options,animateFirstListener);
		
		holder.title.setText(list.get(position).getName());
		holder.totalCount.setText(Html.fromHtml("总需 <font color=\"#b48bcd\">"
				+ list.get(position).getAllPrice() + "</font>"));
		// The literal text "null" is written back into the item as "0", so the remaining count,
		// the progress and the pay click below can all parse a number. With a total of "200", the
		// row then shows 剩余 200 and zero progress.
		if (list.get(position).getCurrentPrice().equals("null")) {
			list.get(position).setCurrentPrice("0");
		}
		holder.remainingCount
				.setText(Html
						.fromHtml("剩余 <font color=\"#b48bcd\">"
								+ String.valueOf(Integer.valueOf(list.get(position)
										.getAllPrice())
										- Integer.valueOf(list.get(position)
												.getCurrentPrice()))
								+ "</font>"));
		// Truncating percentage: a current price of "50" out of "200" gives 50 * 100 / 200 = 25. A
		// total of "0" throws ArithmeticException.
		holder.progressBar.setProgress(Integer.parseInt(list.get(position)
				.getCurrentPrice())
				* 100
				/ Integer.parseInt(list.get(position).getAllPrice()));
		// The listener calls list.get(position) at click time and passes the id, title and total,
		// plus a freshly computed remaining count as a string. For a total of "200" and a current
		// price of "50", remaining is "150".
		holder.imgIndiana.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent pay = new Intent(context, PayGrabActivity.class);
				pay.putExtra("id", list.get(position).getId());
				pay.putExtra("title", list.get(position).getName());
				pay.putExtra("total", list.get(position).getAllPrice());
				pay.putExtra("remaining", String.valueOf(Integer.valueOf(list.get(position)
						.getAllPrice())
						- Integer.valueOf(list.get(position)
								.getCurrentPrice())));
				context.startActivity(pay);	
			}
		});
		return convertView;
	}

	/**
	 * Appends to the held list, possibly the caller's, and redraws.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Clears and refills the held list in place, so the instance chosen in the constructor stays
	 * in use.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView totalCount;
		private TextView remainingCount;
		private ProgressBar progressBar;
		private ImageView imgIndiana;
	}
	
	/**
	 * Animates a 500 ms fade only the first time each URI finishes loading. Shown URIs are tracked
	 * in a static list shared by all instances of this adapter for the life of the process,
	 * separate from the record adapter's list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
