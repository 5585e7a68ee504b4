/*
 * Shows each shared order with the user name, item name, time, text and a horizontal row of its
 * pictures. The picture row is rebuilt on every bind, because views are recycled and each record
 * has a different number of pictures. The rows are a private copy of the caller's list; pages are
 * appended or all rows replaced.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.util.UintTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒单列表：晒单人、商品、时间、内容和图片
 */
public class IndianaFlauntAdapter extends BaseAdapter {

	/**
	 * Needed to create ImageViews and convert dp to pixels while binding.
	 */
	private Context context = null;
	private List<Indiana> list = null;
	private LayoutInflater inflater = null;

	public IndianaFlauntAdapter(Context context, List<Indiana> list) {
		this.context = context;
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
			convertView = inflater.inflate(R.layout.adapter_indiana_flaunt, null);
		}
		Indiana indiana = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(indiana.getUsername());
		((TextView) convertView.findViewById(R.id.tv_title)).setText(indiana.getName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(indiana.getCreateDate());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(indiana.getContent());
		// 晒单图片（没有图片时 imgs 为 null）
		LinearLayout llytImgs = (LinearLayout) convertView.findViewById(R.id.llyt_imgs);
		// A recycled row still holds the image views of the record it showed before. Without this
		// call, pictures would pile up across binds.
		llytImgs.removeAllViews();
		// When there are no pictures, the row is left empty and only the text is shown.
		if (indiana.getImgs() != null) {
			for (Ad ad : indiana.getImgs()) {
				// Each picture is an 80 by 80 dp square with a 5 dp gap on its right. Three
				// pictures take 3 × 80 + 3 × 5 = 255 dp.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UintTools.dip2px(context, 80), UintTools.dip2px(context, 80));
				lp.setMargins(0, 0, UintTools.dip2px(context, 5), 0);
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lp);
				// CENTER_CROP fills the square and crops whatever does not fit.
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				llytImgs.addView(iv);
				// The view is added before the load starts, so it keeps its place in the row
				// whatever order the loads finish in.
				ImageLoader.getInstance().displayImage(ad.getPicture(), iv);
			}
		}
		return convertView;
	}

	/**
	 * Appends a further page to the rows already shown.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every row with the given records.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
