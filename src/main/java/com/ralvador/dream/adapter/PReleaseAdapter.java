/*
 * Shows the dreams a user has published, with title, HTML content, release time, supporter and
 * like counts, days left and the first picture. A tap on a row opens PersonalDreamDetailActivity
 * with the dream's id. The rows are a private copy of the caller's list, paged by loadMoreList and
 * reset by updateList.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.bean.Dream;

import java.util.ArrayList;
import java.util.List;

/**
 * 他发布的：用户发布的梦想（标题、内容、发布时间、支持人数、点赞数、剩余天数、图片），点击进入梦想详情
 */
public class PReleaseAdapter extends BaseAdapter {

	private Context context = null;
	private List<Dream> list = null;
	private LayoutInflater inflater = null;

	/**
	 * list must not be null, because it is copied into a new ArrayList.
	 */
	public PReleaseAdapter(Context context, List<Dream> list) {
		this.context = context;
		this.list = new ArrayList<Dream>(list);
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_p_release, null);
		}
		// final so the listener set below captures this dream and not the list position.
		final Dream dream = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(dream.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(Html.fromHtml(dream.getContent()));
		((TextView) convertView.findViewById(R.id.tv_release_time)).setText(dream.getReleaseTiem());
		((TextView) convertView.findViewById(R.id.tv_support)).setText(dream.getSupport() + "人支持");
		((TextView) convertView.findViewById(R.id.tv_praise_count)).setText(dream.getPraise() + "人点赞");
		((TextView) convertView.findViewById(R.id.tv_daty)).setText("剩余时间" + dream.getDaty() + "天");
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
		// Only the first picture is used; with none, the view is removed from the layout with
		// GONE. The list of pictures must not be null.
		if (dream.getListImgs().size() == 0) {
			ivImg.setVisibility(View.GONE);
		} else {
			// A recycled row whose picture was hidden must be shown again before it gets a new
			// picture.
			ivImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(dream.getListImgs().get(0), ivImg);
		}
		// The listener is set on the whole row on every bind. Reusing the old listener would open
		// the dream the recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalDreamDetailActivity.class);
				intent.putExtra("id", dream.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Appends a page after the existing rows.
	 */
	public void loadMoreList(List<Dream> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the held copy, so the caller's list is never changed.
	 */
	public void updateList(List<Dream> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
