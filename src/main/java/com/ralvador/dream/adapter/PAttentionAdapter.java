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
 * 他参与的：用户支持过的梦想（标题、内容、已筹金额、支持人数、图片），点击进入梦想详情
 */
public class PAttentionAdapter extends BaseAdapter {

	/**
	 * Shows the dreams a user has supported, with title, HTML content, amount raised, supporter
	 * count and the first picture. A tap on a row opens PersonalDreamDetailActivity with the
	 * dream's id. The rows are a private copy of the caller's list; pages are appended or all rows
	 * replaced.
	 */
	private Context context = null;
	private List<Dream> list = null;
	private LayoutInflater inflater = null;

	public PAttentionAdapter(Context context, List<Dream> list) {
		this.context = context;
		// A null list throws here, because of the copy.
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
			convertView = inflater.inflate(R.layout.adapter_p_attention, null);
		}
		// Declared final so the click listener below opens this row's dream even after the view is
		// recycled and bound again.
		final Dream dream = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(dream.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(Html.fromHtml(dream.getContent()));
		((TextView) convertView.findViewById(R.id.tv_current_value)).setText("已筹¥" + dream.getCurrentValue());
		((TextView) convertView.findViewById(R.id.tv_support)).setText(dream.getSupport() + "人支持");
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
		// Only the first picture is shown. With none, the view is set to GONE, so the text takes
		// its space. getListImgs must not return null.
		if (dream.getListImgs().size() == 0) {
			ivImg.setVisibility(View.GONE);
		} else {
			// A recycled row may have had its picture hidden, so it is made visible again here.
			ivImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(dream.getListImgs().get(0), ivImg);
		}
		// The listener is replaced on every bind, so the row always opens the dream it currently
		// shows.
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
	 * Appends another page of dreams.
	 */
	public void loadMoreList(List<Dream> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows with the given dreams.
	 */
	public void updateList(List<Dream> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
