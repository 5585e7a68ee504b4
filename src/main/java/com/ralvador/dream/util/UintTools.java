package com.ralvador.dream.util;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Screen-size, unit and time helpers. All sizes are in pixels.
 */
public class UintTools {

	/**
	 * Converts dp to whole pixels using the display density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * Returns the screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns the screen height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Returns the milliseconds elapsed from a "yyyy-MM-dd HH:mm:ss" time until now. The result is
	 * negative for a time in the future and 0 when the text can't be parsed.
	 */
	public static long getInterval(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			return System.currentTimeMillis() - format.parse(time).getTime();
		} catch (Exception e) {
			Log.e("rr", "getInterval: cannot parse " + time);
			return 0;
		}
	}
}
