/*
 * Shows personal dreams with a picture, title, synopsis and supporter count, using a view holder
 * so each inflated row looks up its views only once. A tap on the row's item layout opens
 * PersonalDreamDetailActivity with the dream's id. A non-empty list is kept by reference, so
 * loadMoreList and updateList also change the caller's list. A null or empty list is replaced by
 * the adapter's own list.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralvador.dream.R;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.bean.PersonalDream;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the personal dreams list: picture, title, synopsis and supporters; a row opens the
 * dream's detail.
 */
public class PersonalDreamAdapter extends BaseAdapter {

	private Context context = null;
	private List<PersonalDream> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;

	public PersonalDreamAdapter(Context context, List<PersonalDream> list) {
		this.context = context;
		// Only a non-empty list is shared. After an empty one is passed, later pages go only into
		// the adapter's own list.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<PersonalDream>();
		}
		inflater = LayoutInflater.from(context);
		// A stub drawable is shown while loading and an error drawable on an empty URL or a
		// failure. Pictures are cached in memory and on disk, are not scaled, use two bytes per
		// pixel, and each load waits 100 ms before it starts.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028).showImageOnFail(R.drawable.ic_error_1028)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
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
		// The holder stored in the view's tag keeps the found child views, so findViewById runs
		// only when a row is inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_dream, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.synopsis = (TextView) convertView.findViewById(R.id.tv_synopsis);
			holder.support = (TextView) convertView.findViewById(R.id.tv_support_num);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			convertView.setTag(holder);
		} else {
			// A recycled view always carries the holder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		PersonalDream dream = list.get(position);
		ImageLoader.getInstance().displayImage(dream.getPicture(), holder.picture, options);
		holder.title.setText(dream.getTitle());
		holder.synopsis.setText(dream.getSynopsis());
		holder.support.setText("已有" + dream.getSupportNum() + "人支持");
		// Taps are taken by the item layout, not the row view. The listener looks up the dream by
		// position when tapped, so it reads whatever the list holds at that index at that time.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context, PersonalDreamDetailActivity.class);
				detail.putExtra("id", list.get(position).getId());
				context.startActivity(detail);
			}
		});
		return convertView;
	}

	/**
	 * Appends another page to the held list.
	 */
	public void loadMoreList(List<PersonalDream> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * data must not be the held list itself: clear would empty it before addAll copies.
	 */
	public void updateList(List<PersonalDream> data) {
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Child views of one inflated row, found once and reused on every bind of that row.
	 */
	static class ViewHolder {
		private ImageView picture;
		private TextView title;
		private TextView synopsis;
		private TextView support;
		private LinearLayout item;
	}
}
