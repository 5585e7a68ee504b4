/*
 * Binds Message items to list rows, each showing the title and an icon chosen by the row's
 * position and by whether the item's new flag is "0". The adapter reads from one list, which is
 * the caller's list when it is non-empty or a fresh empty ArrayList otherwise. loadMoreList and
 * updateList change that list in place and then call notifyDataSetChanged so the attached view
 * redraws.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class DGMessageAdapter extends BaseAdapter {

	private Context context = null;
	private List<Message> list = null;
	private LayoutInflater inflater = null;
	/**
	 * 构造方法<br>
	 * 参数：上下文，数据 <br>
	 * 作用：创建适配
	 * @param context
	 * @param list
	 */
	public DGMessageAdapter(Context context,List<Message> list){
		this.context = context;
		// A null or empty input is swapped for a private list, so later appends never reach a list
		// the caller passed in empty.
		if(list!=null&&list.size()!=0){
			this.list = list;
		}else{
			this.list = new ArrayList<Message>();
		}
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated, and its child views cached in a ViewHolder tag, only when no
		// recycled view is handed in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dg_message, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.title.setText(list.get(position).getTitle());
		// Positions 0 and 1 have their own icon pairs; every later position reads the new flag of
		// the item at index 2, so the list needs at least three items once this branch is reached.
		if(position==0){
			if(list.get(0).getIsNew().equals("0")){
				holder.img.setBackgroundResource(R.drawable.ic_sys_msg_nm);
			}else{
				holder.img.setBackgroundResource(R.drawable.ic_sys_msg_on);
			}
		}else if(position==1){
			if(list.get(1).getIsNew().equals("0")){
				holder.img.setBackgroundResource(R.drawable.ic_dgc_msg_nm);
			}else{
				holder.img.setBackgroundResource(R.drawable.ic_dgc_msg_on);
			}
		}else{
			if(list.get(2).getIsNew().equals("0")){
				holder.img.setBackgroundResource(R.drawable.ic_personal_msg_nm);
			}else{
				holder.img.setBackgroundResource(R.drawable.ic_personal_msg_on);
			}
		}
		
		return convertView;
	}
	/**
	 * 方法名：loadMoreList<br>
	 * 参数：更多列表数据<br>
	 * 作用：提示数据发生改变<br>
	 * @param list
	 */
	public void loadMoreList(List<Message> list) {
		// When the constructor kept the caller's non-empty list, appending here grows that same
		// list.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 方法名：updateList<br>
	 * 参数：更新的列表数据<br>
	 * 作用：提示数据发生改变<br>
	 * @param data
	 */
	public void updateList(List<Message> data) {
		// Copied before clearing, so the adapter's own list can be passed here too.
		data = new ArrayList<Message>(data);
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}
	static class ViewHolder {
		private ImageView img;
		private TextView title;
	}
}
