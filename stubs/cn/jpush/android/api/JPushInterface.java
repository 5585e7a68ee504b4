/*
 * Stand-in for the JPush push service (a service that can't be had here): its statistics hooks
 * do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
