/*
 * Shows one inbox's messages, each with its text and time, through a view holder so each inflated
 * row looks up its views once. A non-empty list is kept by reference. updateList clears and
 * refills the held list, so it also changes the caller's list in that case.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one inbox: each message's text and when it came.
 */
public class SystemMsgAdapter extends BaseAdapter {

	private List<Message> list = null;
	private LayoutInflater inflater = null;

	public SystemMsgAdapter(Context context, List<Message> list) {
		// A non-empty list is kept by reference, a null or empty one replaced by a fresh list.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Message>();
		}
		// The inflater is obtained from the system service. This works the same as
		// LayoutInflater.from.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The holder is created with the view and stored in its tag, then read back from the tag
		// when a view is recycled.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_system_msg, null);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.releaseTime = (TextView) convertView.findViewById(R.id.tv_release_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(list.get(position).getContent());
		holder.releaseTime.setText(list.get(position).getReleaseTime());
		return convertView;
	}

	/**
	 * data must not be the held list: clear would empty it before it is copied. A null data throws
	 * in addAll.
	 */
	public void updateList(List<Message> data) {
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Holds the two text views of one inflated row.
	 */
	static class ViewHolder {
		private TextView content;
		private TextView releaseTime;
	}
}
