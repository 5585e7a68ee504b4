/*
 * Fills grid cells with pictures given as URL strings. Each cell fills the grid's width, is 90 dp
 * tall, and shows a stub drawable while its picture loads and an error drawable when the URL is
 * empty or the load fails. The list passed to the constructor or to updateList is kept by
 * reference, and null becomes an empty list, so getCount returns zero instead of throwing.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvador.dream.R;
import com.ralvador.dream.util.UintTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the dream on the dream pool's card, as cells of its grid. Taps are left to the
 * card, which shows the next dream.
 */
public class DWAdapter extends BaseAdapter {

	/**
	 * Used only to turn the 90 dp cell height into pixels when a cell is first inflated.
	 */
	private Context context = null;
	private List<String> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;

	public DWAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<String>() : list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The pictures are cached in memory and on disk and are not scaled down. RGB_565 uses two
		// bytes per pixel and has no alpha. Each load starts after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
	}

	/** Shows these pictures in place of the previous ones. */
	public void updateList(List<String> list) {
		this.list = list == null ? new ArrayList<String>() : list;
		// The grid reads getCount and getView again only after this call, so without it the old
		// cells stay on screen.
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.adapter_grid_imgs, null);
			// The layout is inflated with no parent, so its root layout params are lost and are
			// set here. A recycled cell already has them, so they are set only once per cell.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					UintTools.dip2px(context, 90)));
		}
		// A recycled cell gets the picture for its new position, which replaces the one it showed
		// before.
		ImageLoader.getInstance().displayImage(list.get(position), (ImageView) convertView.findViewById(R.id.iv_img), options);
		return convertView;
	}
}
