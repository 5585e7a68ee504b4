/*
 * Stand-in for the WeChat OpenSDK (another program, not here): the API the app talks to WeChat
 * through. The implementation is StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
