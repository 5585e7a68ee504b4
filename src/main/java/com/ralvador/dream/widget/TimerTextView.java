package com.ralvador.dream.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown to a draw, shown as MM:SS:hh (minutes, seconds, hundredths). setTimes gives the time
 * left, setHandler whom to tell, beginRun starts it. It ticks on the main thread every hundredth
 * of a second; at zero it shows 00:00:00 and sends the handler, once, a Message with what 1, obj
 * the id and arg1 the position.
 */
public class TimerTextView extends TextView {

	private static final int TICK = 10;

	private Handler tickHandler = new Handler(Looper.getMainLooper());
	private Handler handler = null;
	private String id = null;
	private int position = 0;
	private long remaining = 0;// 剩余时间，毫秒
	private long endTime = 0;
	private boolean running = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.uptimeMillis();
			if (left <= 0) {
				finish();
			} else {
				show(left);
				tickHandler.postDelayed(this, TICK);
			}
		}
	};

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param times {minutes, seconds, hundredths} left; zero or negative parts mean it is over
	 */
	public void setTimes(long[] times) {
		remaining = (times[0] * 60 + times[1]) * 1000 + times[2] * 10;
	}

	public void setHandler(Handler handler, String id) {
		setHandler(handler, id, 0);
	}

	/**
	 * @param position sent back as arg1, e.g. the list row of the item
	 */
	public void setHandler(Handler handler, String id, int position) {
		this.handler = handler;
		this.id = id;
		this.position = position;
	}

	/**
	 * Starts the countdown from the time given to setTimes, replacing a running one.
	 */
	public void beginRun() {
		stopRun();
		if (remaining <= 0) {
			finish();
			return;
		}
		running = true;
		endTime = SystemClock.uptimeMillis() + remaining;
		show(remaining);
		tickHandler.postDelayed(tick, TICK);
	}

	/**
	 * Stops the countdown without telling the handler. Does nothing when it isn't running.
	 */
	public void stopRun() {
		if (running) {
			running = false;
			tickHandler.removeCallbacks(tick);
		}
	}

	private void finish() {
		running = false;
		setText("00:00:00");
		handler.sendMessage(Message.obtain(handler, 1, position, 0, id));
	}

	private void show(long millis) {
		long hundredths = millis / 10;
		setText(String.format("%02d:%02d:%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100));
	}
}
