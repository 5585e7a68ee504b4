/*
 * Feeds a popup list from a map whose keys are row positions written as strings, and paints one
 * chosen row with a pressed background. getView inflates popup_btn_item only when no recycled row
 * is given, and keeps that row's TextView in a ViewHolder set as the row's tag. Text and
 * background are set again on every call, so a recycled row never keeps the previous row's look.
 * setPressPostion only stores the index, and the highlight appears the next time rows are drawn.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;

import java.util.Map;

public class PopupBtnAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Keys must run from "0" to size-1, because getCount is the map size and rows look up
	 * String.valueOf(position). If a key is missing, getItem returns null for that row.
	 */
	private Map<String, String> mapItem;
	private int pressBg;
	private int normalBg;
	private LayoutInflater layoutInflater;
	/**
	 * -1 matches no position, so no row is pressed until setPressPostion is called.
	 */
	private int selection = -1;
	private ViewHolder viewHolder;

	static class ViewHolder {
		TextView item;

		public TextView getItem() {
			return item;
		}

		public void setItem(TextView item) {
			this.item = item;
		}
	}

	public PopupBtnAdapter(Context context, Map<String, String> _mapItem, int _normalBg, int _pressBg) {
		this.context = context;
		this.mapItem = _mapItem;
		this.normalBg = _normalBg;
		this.pressBg = _pressBg;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mapItem.size();
	}

	@Override
	public Object getItem(int position) {
		// For example, position 2 reads the value stored under the key "2".
		return mapItem.get(String.valueOf(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.popup_btn_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) convertView.findViewById(R.id.txt_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item.setText(mapItem.get(String.valueOf(position)));

		if (selection == position) {
			viewHolder.item.setBackgroundResource(pressBg);
		} else {
			viewHolder.item.setBackgroundResource(normalBg);
		}

		return convertView;
	}
	public void setPressPostion(int position) {
		selection = position;
	}

}
