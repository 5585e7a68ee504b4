/*
 * Stand-in for the Easemob chat SDK (a chat service that can't be had here): one text message.
 */
package com.easemob.chat;

public class EMMessage {

	private String from = "";
	private String to = "";
	private String text = "";
	private long msgTime = 0;

	/** A text message from the signed-in user to the given user. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.to = username;
		message.text = content;
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
