package com.ralvador.dream.util;

import android.util.Log;

import java.security.MessageDigest;

/**
 * MD5 digest as text.
 */
public class MD5Util {

	/**
	 * Returns the MD5 of bytes as 32 lowercase hex characters.
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("rr", "MD5 unavailable: " + e);
			return "";
		}
	}
}
