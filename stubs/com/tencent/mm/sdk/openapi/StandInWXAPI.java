/*
 * Stand-in for the WeChat OpenSDK (another program, not here). It accepts every request, keeps
 * the last one in lastRequest and logs it; it says it supports Moments (API level 0x21020001).
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class StandInWXAPI implements IWXAPI {

	/** The API level Moments sharing needs, which this stand-in reports. */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/** The last request sent through any instance, or null. */
	public static SendMessageToWX.Req lastRequest = null;

	public boolean registerApp(String appId) {
		return true;
	}

	public int getWXAppSupportAPI() {
		return TIMELINE_SUPPORTED_VERSION;
	}

	/** Records the request and answers true. */
	public boolean sendReq(SendMessageToWX.Req req) {
		lastRequest = req;
		Log.i("WXAPI", "share to scene " + req.scene + ": "
				+ (req.message == null ? "" : req.message.title));
		return true;
	}
}
