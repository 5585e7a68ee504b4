/*
 * Resets a password in two checks. The phone gets an SMS code through SMSSDK; on submit, the code
 * is checked by the service and, if accepted, the new password is posted with the phone.
 * checkPhone and checkPwd store strPhone and strPwd in fields as a side effect. The SMS event
 * handler later reads those fields to make the post, so the checks must run before each submit.
 * The handler is registered in initView and unregistered in onDestroy.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of the password reset: the phone is checked by an SMS code as in RegisterActivity,
 * the new password twice as in RegisterSecondaryPageActivity, then {"phone","password"} is posted
 * to "updatePassword".
 */
public class UpdatePasswordActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private EditText edtPhone = null;
	private EditText edtVerificationCode = null;
	private TextView tvVerificationCode = null;
	private EditText edtPwd = null;
	private EditText edtPwdOk = null;
	private TextView tvSubmit = null;

	private String strUrl = "updatePassword";
	private String strPhone = "";
	private String strPwd = "";
	private EventHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvVerificationCode.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	private void initView() {
		// The SDK is set up before the handler is registered and before any code request.
		SMSSDK.initSDK(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtVerificationCode = (EditText) findViewById(R.id.edt_verification_code);
		tvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		edtPwdOk = (EditText) findViewById(R.id.edt_pwd_ok);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvTitle.setText(getResources().getString(R.string.reset_password));

		handler = new EventHandler() {
			// Results of both SMS requests arrive here, possibly off the main thread, so all
			// handling, toasts and the post included, is moved to the UI thread.
			public void afterEvent(final int event, final int result, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A completed code request only shows a toast; other results of that event
						// match neither branch and show nothing.
						if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE) {
							Toast.makeText(UpdatePasswordActivity.this, "验证码获取中...", Toast.LENGTH_LONG).show();
						} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							if (result == SMSSDK.RESULT_COMPLETE) {
								// Posts the phone and password saved by the checks made when
								// submit was tapped.
								getByAsyncHttpClientPost(strPhone, strPwd);
							} else {
								Toast.makeText(UpdatePasswordActivity.this, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		case R.id.tv_verification_code:
			if (checkPhone()) {
				// "86" is the country code passed with the number; the third argument is null.
				SMSSDK.getVerificationCode("86", strPhone, null);
			}
			break;
		case R.id.tv_submit:
			// Short-circuit: the password is checked only once the phone passes, so at most one
			// error toast shows at a time.
			if (checkPhone() && checkPwd()) {
				// The code is passed as typed; whether it matches is decided by the SMS service,
				// whose answer reaches the handler above.
				SMSSDK.submitVerificationCode("86", strPhone, edtVerificationCode.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK from calling back into this finished activity.
		SMSSDK.unregisterEventHandler(handler);
	}

	private boolean checkPhone() {
		// Trimmed and kept in the field that the get-code request and the final post use.
		strPhone = edtPhone.getText().toString().trim();
		if (strPhone.equals("")) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!strPhone.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private boolean checkPwd() {
		// Not trimmed, so spaces count toward the length, as the pattern below allows space.
		strPwd = edtPwd.getText().toString();
		if (strPwd.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!strPwd.matches("^[A-Za-z0-9 !_@#$%^&*.~]{6,16}$")) {
			Toast.makeText(this, "密码格式为6-16位字母数字及常用符号组成", Toast.LENGTH_SHORT).show();
		} else if (!strPwd.equals(edtPwdOk.getText().toString())) {
			Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private void getByAsyncHttpClientPost(String strPhone, String strPwd) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", strPhone);
			jsonObject.put("password", strPwd);
			// The JSON text is sent as the request body, encoded as UTF-8.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Any status other than 200 reaching onSuccess is shown as a toast with its
					// code.
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("rr", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							Toast.makeText(UpdatePasswordActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							// The server's msg is shown either way. The screen closes only when
							// state is "success" and data.result is "1"; a missing key throws and
							// leaves it open.
							if (strState.equals("success") && jsonObject.getJSONObject("data").getString("result").equals("1")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(UpdatePasswordActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Any failure to reach or get an answer from the server ends here with a
					// toast.
					Toast.makeText(UpdatePasswordActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
