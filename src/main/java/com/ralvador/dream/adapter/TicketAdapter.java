/*
 * Shows tickets with the event's picture, the title and a state label, using a view holder per
 * inflated row. The list given to the constructor or to updateList is kept by reference, without a
 * null check. Taps are not handled here.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;
import com.ralvador.dream.bean.Ticket;

import java.util.List;

/**
 * Rows of my tickets: the event's picture and title and the ticket's state (未刮开 while
 * unscratched, then 未中奖 or 已中奖). TicketActivity opens a row itself.
 */
public class TicketAdapter extends BaseAdapter {

	private List<Ticket> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;

	public TicketAdapter(Context context, List<Ticket> list) {
		// A null list is stored as is, and getCount then throws.
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Unlike the other image adapters, this one sets no loading stub, no scale type and no
		// bitmap format, only error drawables and caching.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Ticket getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_ticket, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ticket ticket = list.get(position);
		ImageLoader.getInstance().displayImage(ticket.getPicture(), holder.picture, options);
		holder.title.setText(ticket.getTitle());
		// The operate flag is checked first, so the winning flag is read only for tickets that
		// have been scratched. For example, operate "1" and winning "0" gives 未中奖, and operate "1"
		// with any other winning value gives 已中奖. A null flag throws.
		if (ticket.getIsOperate().equals("0")) {
			holder.state.setText("未刮开");
		} else if (ticket.getIsWinning().equals("0")) {
			holder.state.setText("未中奖");
		} else {
			holder.state.setText("已中奖");
		}
		return convertView;
	}

	/**
	 * Swaps in the new list by reference rather than copying it.
	 */
	public void updateList(List<Ticket> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Holds the picture, title and state views of one inflated row.
	 */
	static class ViewHolder {
		private ImageView picture;
		private TextView title;
		private TextView state;
	}
}
