/*
 * Lists category names in the left-hand column of the all-items screen, one Ad per row, showing
 * only its name. The adapter holds a copy of the caller's list, so the caller can refill its own
 * list and then hand it to updateList.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部商品：左侧商品分类
 */
public class IndianaHotTypeAdapter extends BaseAdapter {

	private List<Ad> list = null;
	private LayoutInflater inflater = null;

	/**
	 * list must not be null, because the copy constructor throws on null.
	 */
	public IndianaHotTypeAdapter(Context context, List<Ad> list) {
		// The caller refills its own list and hands it to updateList, so the rows are kept apart.
		this.list = new ArrayList<Ad>(list);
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
			// The views are looked up on every bind, since there is no view holder.
			convertView = inflater.inflate(R.layout.adapter_indiana_hot_type, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * Clearing first and then copying means the caller's list may be the same object it passed
	 * before, and no row is duplicated.
	 */
	public void updateList(List<Ad> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
