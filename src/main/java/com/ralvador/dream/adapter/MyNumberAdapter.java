/*
 * Lists the user's numbers, one per row, and colours a number differently when its record is
 * marked as winning. The rows are a private copy of the caller's list, and updateList replaces
 * them.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Indiana;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的夺宝号码：中奖号码标红
 */
public class MyNumberAdapter extends BaseAdapter {

	private List<Indiana> list = null;
	private LayoutInflater inflater = null;

	public MyNumberAdapter(Context context, List<Indiana> list) {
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
			convertView = inflater.inflate(R.layout.adapter_my_number, null);
		}
		// The winning flag is compared with the string "1"; any other value, including an empty
		// one, counts as not winning. A null flag throws, because equals is called on it.
		TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
		tvNumber.setText(list.get(position).getMyNumber());
		// 中奖号码
		if (list.get(position).getIsWinning().equals("1")) {
			tvNumber.setTextColor(0xffe60006);
		} else {
			// Both branches set a colour because a recycled row keeps the colour of the number it
			// showed before.
			tvNumber.setTextColor(0xff333333);
		}
		return convertView;
	}

	/**
	 * Only list is read; the rows are replaced by its contents.
	 */
	public void updateList(List<Indiana> list, String name) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
