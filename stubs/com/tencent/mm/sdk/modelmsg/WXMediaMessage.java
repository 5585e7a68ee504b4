/*
 * Stand-in for the WeChat OpenSDK (another program, not here): the card a share sends (title,
 * description, thumbnail bytes and the shared object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public String title = null;
	public String description = null;
	public byte[] thumbData = null;
	public IMediaObject mediaObject = null;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
