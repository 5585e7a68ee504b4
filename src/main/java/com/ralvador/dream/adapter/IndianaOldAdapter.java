/*
 * Shows each past draw with the winner's avatar, the item name, the winner, the winning number,
 * the participation count and the draw time. The rows are a private copy of the caller's list.
 * loadMoreList appends a page and updateList replaces all rows.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.text.Html;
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
 * 往期揭晓：每期的获奖者、幸运号码、参与次数和揭晓时间
 */
public class IndianaOldAdapter extends BaseAdapter {

	private List<Indiana> list = null;
	private LayoutInflater inflater = null;

	/**
	 * A null list throws here, because it is copied into a new ArrayList.
	 */
	public IndianaOldAdapter(Context context, List<Indiana> list) {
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
			convertView = inflater.inflate(R.layout.adapter_indiana_old, null);
		}
		Indiana indiana = list.get(position);
		// Html.fromHtml turns the font tags in the two lines below into coloured spans, so only
		// the winner's name and the number are coloured and the labels keep the view's own colour.
		ImageLoader.getInstance().displayImage(indiana.getUserimg(), (ImageView) convertView.findViewById(R.id.iv_img));
		((TextView) convertView.findViewById(R.id.tv_title)).setText(indiana.getName());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(Html.fromHtml("获奖者：<font color=\"#b48bcd\">" + indiana.getUsername() + "</font>"));
		((TextView) convertView.findViewById(R.id.tv_number)).setText(Html.fromHtml("幸运号码：<font color=\"#e60006\">" + indiana.getWinningNumber() + "</font>"));
		((TextView) convertView.findViewById(R.id.tv_times)).setText("本期参与：" + indiana.getNumber() + "次");
		((TextView) convertView.findViewById(R.id.tv_lottery_time)).setText("揭晓时间：" + indiana.getLotteryTime());
		return convertView;
	}

	/**
	 * Appends a further page of past draws.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every row, as on a refresh.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
