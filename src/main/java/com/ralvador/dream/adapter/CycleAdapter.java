package com.ralvador.dream.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.bean.Ad;

import java.util.List;

/**
 * Pictures of a CycleViewPager. n pictures give n+2 pages: page p in 1..n shows picture p-1,
 * page 0 repeats the last picture and page n+1 the first, so the pager can wrap around. No
 * pictures give no pages.
 */
public class CycleAdapter extends PagerAdapter {

	private Context context = null;
	private List<Ad> list = null;

	public CycleAdapter(Context context, List<Ad> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size() == 0 ? 0 : list.size() + 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int n = list.size();
		Ad ad = list.get((position - 1 + n) % n);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(ad.getPicture(), iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
