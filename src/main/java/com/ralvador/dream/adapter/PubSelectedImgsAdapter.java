/*
 * Shows thumbnails of local picture files from their paths, each with a delete mark. Tapping a
 * mark passes the view and that picture's path to the caller's callback; the adapter removes
 * nothing itself. The caller's list is kept by reference, so the caller edits it and then calls
 * notifyDataSetChanged.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;

import java.util.List;

/**
 * Thumbnails of the picked pictures, each with a delete mark that hands the picture's path to
 * the caller. The caller's own list is shown, so its removals show after notifyDataSetChanged.
 */
public class PubSelectedImgsAdapter extends BaseAdapter {

	/**
	 * Receives the tapped delete mark and the file path of the picture it belongs to.
	 */
	public interface OnItemClickClass {
		void OnItemClick(View v, String filepath);
	}

	private List<String> list = null;
	private LayoutInflater inflater = null;
	private OnItemClickClass onItemClickClass = null;

	public PubSelectedImgsAdapter(Context context, List<String> list, OnItemClickClass onItemClickClass) {
		// There is no null check, so a null list makes getCount throw.
		this.list = list;
		this.onItemClickClass = onItemClickClass;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pub_selected_imgs, null);
		}
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
		ImageLoader.getInstance().displayImage("file://" + list.get(position), ivImg);
		// Only the delete mark takes taps. Its listener reads the list at tap time, so it reports
		// the path now at this position.
		convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, list.get(position));
			}
		});
		return convertView;
	}
}
