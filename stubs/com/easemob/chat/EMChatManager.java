/*
 * Stand-in for the Easemob chat SDK (a sign-in and chat service that can't be had here). Login
 * always succeeds and is remembered in the app's preferences, so the next start counts as logged
 * in; logout forgets it. Conversations are kept in memory: a sent message is added to the
 * conversation with its receiver at once.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance = null;
	private SharedPreferences sp = null;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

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

	/** The conversation with the given user, made empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Calls back on the calling thread. */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		getConversation(message.getTo()).addMessage(message);
		callBack.onSuccess();
	}
}
