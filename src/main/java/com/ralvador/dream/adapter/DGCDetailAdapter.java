/*
 * Shows a post followed by its replies. Each Discuss entry's getItemType picks a layout: 0 for the
 * post header, 1 for a comment, 2 for a plain message line. The header always binds list.get(0),
 * with its avatar, a grid of images through GridImgsAdapter, name, time, distance and text.
 * Tapping a comment row opens ReplyCommentActivity with the commenter and the post id strId.
 * Avatars load through the universal image loader, and each URI fades in only on its first
 * display.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.ReplyCommentActivity;
import com.ralvador.dream.bean.Discuss;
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

public class DGCDetailAdapter extends BaseAdapter {

	private Context context = null;
	private List<Discuss> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Set at the start of every getView to the current row's item type. Both switches read it, so
	 * it only holds meaning during a single getView call.
	 */
	private int style = 0;
	/**
	 * Post id passed to every reply screen.
	 */
	private String strId = "";

	public DGCDetailAdapter(Context context, List<Discuss> list, String strId) {
		this.context = context;
		this.strId = strId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A non-empty list is kept by reference and a null or empty one becomes a new ArrayList,
		// so the two list methods below change the caller's list in place.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Discuss>();
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();

		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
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
	public int getItemViewType(int position) {

		// Item types come from the data, and Android requires them to be 0, 1 or 2 to stay below
		// getViewTypeCount.
		return list.get(position).getItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three item types handled in getView.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		style = list.get(position).getItemType();

		if (convertView == null) {
			holder = new ViewHolder();

			// Any other item type leaves convertView null, and getView then returns null for that
			// row.
			switch (style) {
			case 0:
				convertView = inflater.inflate(R.layout.adapter_dgc_detail_1st,
						null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.personalName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.personalImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				holder.distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.noScrollGv = (NoScrollGv) convertView
						.findViewById(R.id.no_scroll_gv);

				convertView.setTag(holder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.adapter_dgc_detail_2nd,
						null);
				holder.releaseTime = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_user_content);
				holder.othersImg = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				holder.othersName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.item = (LinearLayout) convertView
						.findViewById(R.id.llyt_item);

				convertView.setTag(holder);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.adapter_msg, null);
				holder.msg = (TextView) convertView.findViewById(R.id.tv_msg);

				convertView.setTag(holder);
				break;

			default:
				break;
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (style) {
		case 0:
			// The header row always shows the first entry
			imageLoader.displayImage(list.get(0).getUserImg(),
					holder.personalImg, options, animateFirstListener);

			// A new GridImgsAdapter is built each time the header is bound, so the grid always
			// matches entry 0's current image list.
			List<String> listImgs = list.get(0).getImgs();
			GridImgsAdapter adapter = new GridImgsAdapter(context, listImgs);
			holder.noScrollGv.setAdapter(adapter);
			holder.personalName.setText(list.get(0).getUserName());
			holder.time.setText(list.get(0).getReleaseTime());

			holder.distance.setText(list.get(0).getDistance());

			holder.content.setText(list.get(0).getContent());
			break;
		case 1:
			imageLoader.displayImage(list.get(position).getCommentHead(),
					holder.othersImg, options, animateFirstListener);
			holder.releaseTime.setText(list.get(position).getReleaseTime());
			holder.othersName.setText(list.get(position).getCommentName());
			// A type "2" comment is shown as a reply, with "回复@" and the entry's userName before
			// its content; any other type shows the content alone.
			if (list.get(position).getType().equals("2")) {
				holder.comment.setText("回复@" + list.get(position).getUserName()
						+ ": " + list.get(position).getContent());
			} else {
				holder.comment.setText(list.get(position).getContent());
			}

			// The listener is set again on every bind because row views are reused;
			// list.get(position) is read when the tap happens.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent comment = new Intent(context,
							ReplyCommentActivity.class);
					comment.putExtra("userName", list.get(position)
							.getCommentName());
					comment.putExtra("userId", list.get(position)
							.getCommentId());
					// Every reply opened from this list carries the same post id, whichever
					// comment was tapped.
					comment.putExtra("id", strId);
					context.startActivity(comment);
				}
			});
			break;
		case 2:
			holder.msg.setText(list.get(position).getContent());
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Appends to the list in place, for paging.
	 */
	public void loadMoreList(List<Discuss> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the same list object, so entry 0 of the new data becomes the header.
	 */
	public void updateList(List<Discuss> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView personalImg;
		private TextView personalName;
		private TextView time;
		private TextView distance;
		private TextView content;
		private NoScrollGv noScrollGv;

		private TextView releaseTime;
		private TextView comment;
		private ImageView othersImg;
		private TextView othersName;
		private LinearLayout item;
		private TextView msg;

	}

	/**
	 * Has its own static displayedImages, separate from the one in AttentionAdapter, so a URI that
	 * already faded in there fades in again here the first time.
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
