/*
 * Shows a first-run guide of full-screen pictures in a pager, one page per drawable. The start
 * button shows only while the last page is selected. Tapping it hands the update extras this
 * screen received on to the login screen and closes the guide.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.dream.R;

/**
 * First-run guide: a few pages to swipe through. The button on the last page leads on to the
 * login screen as the splash would ("login" "1"), with the update extras passed through.
 */
public class NavigationActivity extends Activity implements View.OnClickListener {

	private ViewPager vpGuide = null;
	private TextView tvStart = null;
	/**
	 * Holds one pager page per drawable; the last index, 2 for these three, decides when the start
	 * button appears.
	 */
	private int[] guides = { R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		initView();
		initEvent();
	}

	private void initView() {
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		tvStart = (TextView) findViewById(R.id.tv_start);
		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guides.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new ImageView added to the container. The view itself is returned
				// as the page key, which is why isViewFromObject compares by identity and
				// destroyItem removes it directly.
				ImageView iv = new ImageView(NavigationActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(guides[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void initEvent() {
		tvStart.setOnClickListener(this);
		vpGuide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Visible only on the last page and gone on any other. Before the first page
				// change it keeps whatever visibility the layout gives it.
				tvStart.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			Intent intent = getIntent();
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("login", "1");
			// Defaults to 1 when no update code was passed in; the string extras are copied as
			// they are, null included.
			login.putExtra("updateCode", intent.getIntExtra("updateCode", 1));
			login.putExtra("update", intent.getStringExtra("update"));
			login.putExtra("updateMsg", intent.getStringExtra("updateMsg"));
			login.putExtra("updateName", intent.getStringExtra("updateName"));
			startActivity(login);
			// Finishing takes the guide off the back stack, so back from the login screen does not
			// return here.
			finish();
			break;
		default:
			break;
		}
	}
}
