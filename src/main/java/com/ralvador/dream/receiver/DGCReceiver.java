/*
 * Writes the broadcast's "msg" extra to the error log and does nothing else.
 */
package com.ralvador.dream.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接收"android.intent.action.MY_BROADCAST"广播（AttentionActivity注册），记下其中的"msg"
 */
public class DGCReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra is concatenated as the text "null".
		Log.e("rr", "msg---------------" + intent.getStringExtra("msg"));
	}
}
