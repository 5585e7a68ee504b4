/*
 * Backs a list of comments on a project. It inflates adapter_comment rows, reusing them through a
 * ViewHolder tag. It fills each row from a Discuss: avatar through ImageLoader, name, time, an
 * amount line whose verb comes from the comment type, and the trimmed text. loadMoreList appends a
 * page and updateList replaces all rows, both on the adapter's own list.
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
import com.ralvador.dream.bean.Discuss;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a project's comments: each one a payment with the payer, the time, the amount (worded
 * by the project type: 1 参与, 2 支持, else 捐助) and the words left with it.
 */
public class CommentAdapter extends BaseAdapter {

	private List<Discuss> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;

	public CommentAdapter(Context context, List<Discuss> list) {
		// A non-empty list is kept by reference, so later appends and clears change the caller's
		// list too; null or empty gets a fresh list.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Discuss>();
		}
		inflater = LayoutInflater.from(context);
		// A missing or failed avatar shows the placeholder, and loaded avatars are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty_1028)
				.showImageOnFail(R.drawable.ic_empty_1028).cacheInMemory(true).cacheOnDisk(true).build();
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
		ViewHolder holder = null;
		// Views are looked up once per new row and kept in the tag, so reused rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_comment, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Discuss discuss = list.get(position);
		ImageLoader.getInstance().displayImage(discuss.getCommentHead(), holder.head, options);
		holder.name.setText(discuss.getCommentName());
		holder.date.setText(discuss.getReleaseTime());
		// Type "1" gives 参与 and "2" gives 支持; any other type keeps the default 捐助.
		String strWord = "捐助";
		if (discuss.getType().equals("1")) {
			strWord = "参与";
		} else if (discuss.getType().equals("2")) {
			strWord = "支持";
		}
		// For example type "2" with money 20 reads "支持了 ¥20".
		holder.money.setText(strWord + "了 ¥" + discuss.getMoney());
		holder.content.setText(discuss.getContent().trim());
		return convertView;
	}

	public void loadMoreList(List<Discuss> list) {
		// Appends the next page after the rows already shown.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void updateList(List<Discuss> data) {
		// Cleared before adding, so the rows become exactly data.
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView date;
		private TextView money;
		private TextView content;
	}
}
