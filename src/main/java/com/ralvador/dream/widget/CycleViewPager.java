package com.ralvador.dream.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Endless carousel pager for a CycleAdapter: with n pictures the adapter has n+2 pages, 1..n the
 * real ones, 0 a copy of the last and n+1 a copy of the first. The pager starts on page 1, and once
 * it rests on page 0 or n+1 it jumps without animation to the real page n or 1. The listener set
 * with setOnPageChangeListener sees the raw positions 0..n+1, the jumps included.
 */
public class CycleViewPager extends ViewPager {

	// 滑动动画最长 600 毫秒
	private static final int MAX_SETTLE_DURATION = 600;

	private OnPageChangeListener listener = null;
	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * Moves from a wrap-around end page to the real page it copies, unless a finger holds the
	 * pager (then the idle state after it runs this again).
	 */
	private Runnable jump = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count < 3 || scrollState == SCROLL_STATE_DRAGGING) {
				return;
			}
			if (getCurrentItem() == 0) {
				setCurrentItem(count - 2, false);
			} else if (getCurrentItem() == count - 1) {
				setCurrentItem(1, false);
			}
		}
	};

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(position);
				}
				// Selected without scrolling: check at once. Selected at the start of a settling
				// scroll: check once it must be over, even if no idle state gets reported.
				removeCallbacks(jump);
				postDelayed(jump, scrollState == SCROLL_STATE_IDLE ? 0 : MAX_SETTLE_DURATION);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
				if (state == SCROLL_STATE_IDLE) {
					removeCallbacks(jump);
					post(jump);
				}
			}
		});
	}

	/**
	 * The listener gets every event of the pager; it does not replace the wrap-around logic.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the adapter and shows page 1, the first real page.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(1, false);
		}
	}
}
