/*
 * Shows each string as one text cell of a grid. A non-empty list is kept by reference. A null or
 * empty list is replaced by the adapter's own list. updateList empties and refills whichever list
 * is held, so it also changes the caller's list when that list was kept.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the dream category grid, one name each; the screen handles the taps.
 */
public class GridItemAdapter extends BaseAdapter {

	private List<String> list = null;
	private LayoutInflater inflater = null;

	public GridItemAdapter(Context context, List<String> list) {
		// Only a non-empty list is shared with the caller. After an empty one is passed, later
		// updates do not reach the caller's list.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<String>();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root view is itself the TextView that the cell's text is written into.
			convertView = inflater.inflate(R.layout.adapter_grid_item, null);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}

	public void updateList(List<String> data) {
		// data must not be the held list: clear would empty it before addAll copies from it,
		// leaving the grid empty.
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}
}
