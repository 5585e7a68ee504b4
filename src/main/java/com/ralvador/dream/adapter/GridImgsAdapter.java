/*
 * Shows picture URLs as square grid cells in rows of three. Tapping a cell opens PictureActivity
 * with every picture and the index of the tapped one. The cell side is computed once in the
 * constructor and applied only to newly inflated cells. A null list becomes an empty list, and a
 * non-null one is kept by reference.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.PictureActivity;
import com.ralvador.dream.util.UintTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a dream or a post as square cells of a grid; a tap shows them full screen,
 * starting at the tapped one.
 */
public class GridImgsAdapter extends BaseAdapter {

	private Context context = null;
	private List<String> list = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	/**
	 * Cell width and height in pixels, shared by all cells.
	 */
	private int side = 0;

	public GridImgsAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<String>() : list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub_1028)
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		// Three columns fit into 272 dp less 8 dp of spacing. For example, if dip2px returns 544
		// and 16, side is (544 - 16) / 3 = 176 px. Integer division drops any remainder.
		side = (UintTools.dip2px(context, 272) - UintTools.dip2px(context, 8)) / 3;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_grid_imgs, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(side, side));
		}
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
		ImageLoader.getInstance().displayImage(list.get(position), ivImg, options);
		// The listener is set again on every bind, so a recycled cell opens its current position
		// and not the one it was first inflated for.
		ivImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PictureActivity.class);
				// The list is copied when the cell is tapped, so the viewer gets the pictures
				// shown at that moment. An ArrayList is required because putStringArrayListExtra
				// takes only that type.
				intent.putStringArrayListExtra("imgs", new ArrayList<String>(list));
				// Index of the picture the viewer starts at.
				intent.putExtra("item", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
