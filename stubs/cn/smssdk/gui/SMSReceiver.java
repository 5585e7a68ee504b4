/*
 * Stand-in for the MobTech SMS verification SDK (a service that can't be had here): reads an
 * incoming text message and hands the first four-digit number in it to the listener.
 */
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver {

	private SMSSDK.VerifyCodeReadListener listener = null;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		for (SmsMessage message : messages) {
			Matcher matcher = Pattern.compile("\\b\\d{4}\\b").matcher(message.getMessageBody());
			if (matcher.find()) {
				listener.onReadVerifyCode(matcher.group());
				return;
			}
		}
	}
}
