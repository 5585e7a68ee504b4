package com.ralvador.dream.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the app's layouts: the astuetz PagerSlidingTabStrip under the app's own name.
 * setViewPager builds one tab per page from the adapter's page titles.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
