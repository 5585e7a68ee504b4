/*
 * Stand-in for the MobTech SMS verification SDK (a service that can't be had here): its log.
 */
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {

	private static final SMSLog instance = new SMSLog();

	public static SMSLog getInstance() {
		return instance;
	}

	public void w(Throwable t) {
		Log.w("SMSSDK", t);
	}
}
