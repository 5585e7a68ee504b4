/*
 * Stand-in for the WeChat OpenSDK (another program, not here): the share request and its
 * scenes (chat, Moments, favourites).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	/** A request to share a message into a scene. */
	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public static final int WXSceneFavorite = 2;

		public String transaction = null;
		public WXMediaMessage message = null;
		public int scene = WXSceneSession;
	}
}
