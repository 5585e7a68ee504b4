/*
 * Shows each participation record with the user's avatar, name, participation count and time. The
 * constructor copies the list it is given. loadMoreList appends one page to that copy, and
 * updateList replaces its contents, so the caller can reuse its own list between requests.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;
import com.ralvador.dream.bean.Indiana;

import java.util.ArrayList;
import java.util.List;

/**
 * 夺宝详情：所有参与记录
 */
public class IndianaDetailRecordAdapter extends BaseAdapter {

	private List<Indiana> list = null;
	private LayoutInflater inflater = null;

	/**
	 * list must not be null, because the ArrayList copy constructor throws NullPointerException on
	 * null.
	 */
	public IndianaDetailRecordAdapter(Context context, List<Indiana> list) {
		// The caller empties and refills its list for every page, so the rows are kept apart.
		this.list = new ArrayList<Indiana>(list);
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
			convertView = inflater.inflate(R.layout.adapter_indiana_detail_record, null);
		}
		Indiana indiana = list.get(position);
		// No display options are passed, so the ImageLoader's configured defaults apply to the
		// avatar.
		ImageLoader.getInstance().displayImage(indiana.getUserimg(), (ImageView) convertView.findViewById(R.id.iv_img));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(indiana.getUsername());
		((TextView) convertView.findViewById(R.id.tv_number)).setText("参与了" + indiana.getNumber() + "人次");
		((TextView) convertView.findViewById(R.id.tv_time)).setText(indiana.getCreateDate());
		return convertView;
	}

	/**
	 * Appends the next page after the rows already shown; the rows of earlier pages are kept.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows, as on a refresh or a first page.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
