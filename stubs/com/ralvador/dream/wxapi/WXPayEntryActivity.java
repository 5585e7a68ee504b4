/*
 * Stand-in for the Ping++ payment screen (a billing service that can't be had here), which the
 * app opens by this class name with the charge under "com.pingplusplus.android.PaymentActivity.CHARGE".
 * It never takes money: it finishes at once with RESULT_OK and "pay_result" = "fail", whatever
 * it is given. Only test code can hand the caller another result (through Robolectric).
 */
package com.ralvador.dream.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXPayEntryActivity", "no payment service here; answering \"fail\"");
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		setResult(RESULT_OK, result);
		finish();
	}
}
