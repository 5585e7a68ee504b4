/*
 * Stand-in for the Easemob chat SDK (a sign-in and chat service that can't be had here). Login
 * always succeeds and is remembered in the app's preferences, so the next start counts as logged
 * in; logout forgets it.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static EMChatManager instance = null;
	private SharedPreferences sp = null;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Called once by the app's Application through DemoHXSDKHelper. */
	public void init(Context context) {
		sp = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
	}

	/** Calls back on the calling thread. */
	public void login(String username, String password, EMCallBack callBack) {
		sp.edit().putString("user", username).putString("nick", "").commit();
		callBack.onSuccess();
	}

	public void logout(EMCallBack callBack) {
		sp.edit().clear().commit();
		callBack.onSuccess();
	}

	public boolean updateCurrentUserNick(String nick) {
		return sp.edit().putString("nick", nick).commit();
	}

	public String getCurrentUser() {
		return sp.getString("user", "");
	}

	public void loadAllConversations() {
	}
}
