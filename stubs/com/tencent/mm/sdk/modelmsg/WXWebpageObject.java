/*
 * Stand-in for the WeChat OpenSDK (another program, not here): the web page a share points to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl = null;
}
