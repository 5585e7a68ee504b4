/*
 * Shows each URL from "imgs" as a page of a pager, loaded through ImageLoader, with a
 * "current/total" counter kept in step by the page listener. The pager opens on the "item" index,
 * and a tap on any picture closes the screen.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;

import java.util.ArrayList;

/**
 * A post's pictures full screen, one page each, starting at the tapped one. Extras: "imgs" (the
 * picture URLs) and "item" (the 0-based index of the tapped picture). A tap on a picture closes
 * the screen.
 */
public class PictureActivity extends Activity {

	private ViewPager vpPicture = null;
	private TextView tvIndex = null;
	private ArrayList<String> imgs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because the window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		initView();
	}

	private void initView() {
		// Has to be non-null, because getCount and the counter read its size.
		imgs = getIntent().getStringArrayListExtra("imgs");
		vpPicture = (ViewPager) findViewById(R.id.vp_picture);
		tvIndex = (TextView) findViewById(R.id.tv_index);
		vpPicture.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PictureActivity.this);
				// The image loads asynchronously into the already-added view, so the page appears
				// at once and fills in later.
				ImageLoader.getInstance().displayImage(imgs.get(position), iv);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpPicture.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shown 1-based: position 0 of 4 pictures reads "1/4".
				tvIndex.setText((position + 1) + "/" + imgs.size());
			}
		});
		// A missing "item" extra opens the first picture.
		int item = getIntent().getIntExtra("item", 0);
		vpPicture.setCurrentItem(item);
		// Set here directly, because onPageSelected is not called when the requested page is
		// already the current one, as with item 0.
		tvIndex.setText((item + 1) + "/" + imgs.size());
	}
}
