/*
 * Stand-in for Easemob's demo helper around the chat SDK (a sign-in service that can't be had
 * here): it starts the chat stand-in and tells whether a chat login is remembered.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {

	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		EMChatManager.getInstance().init(context);
	}

	public boolean isLogined() {
		return !EMChatManager.getInstance().getCurrentUser().equals("");
	}

	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout(callBack);
	}
}
