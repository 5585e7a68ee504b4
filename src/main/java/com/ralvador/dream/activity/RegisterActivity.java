/*
 * Registers a user by phone number in two steps, with SMS verification. checkRegister validates
 * the typed number and posts it to "userCheck"; only a data.result of "0" starts the 60-second
 * countdown and asks SMSSDK to text a code. submitRegister sends the typed code to SMSSDK, whose
 * EventHandler reports both steps back on the UI thread. A completed submit opens
 * RegisterSecondaryPageActivity with the phone number. An SMSReceiver fills the code field from an
 * incoming message, and onDestroy unregisters the handler and receiver that initView registered.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.gui.SMSReceiver;
import cn.smssdk.utils.SMSLog;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private static String APPKEY = "YOUR_APP_KEY";// 你的appkey
	private static String APPSECRET = "YOUR_APP_SECRET";// 你的appSecret
	/**
	 * Set to the current instance in initView; nothing in this class clears it.
	 */
	public static RegisterActivity registerActivity = null;
	private LinearLayout llytLeft = null;//返回键
	private TextView tvTitle = null;//注册
	private TextView tvSubmit = null;//提交按钮
	private TextView tvVerificationCode = null;//验证码
	private EditText edtPhone = null;//手机号码
	private EditText edtVerificationCode = null;//验证码
	private String strUrl = "userCheck";
	/**
	 * Stored by checkRegister and submitRegister before they call out, so the SMS callback passes
	 * the number from the latest click to the next screen.
	 */
	private String strPhone = "";//手机号码
	private BroadcastReceiver smsReceiver;// 广播接受者
	private EventHandler handler;// SMSSDK事件执行后的回调
	/**
	 * Seconds left on the resend countdown; handlerTime lowers it once a second, and checkRegister
	 * resets it to 60 only after it reaches 0.
	 */
	private int recLen = 60;//60秒计时时间
	private TextView tvTime = null;//60秒计时
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initEvent();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tvVerificationCode.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);// 初始化SDK
		  
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtVerificationCode = (EditText) findViewById(R.id.edt_verification_code);
		tvTime = (TextView) findViewById(R.id.tv_time);
		registerActivity = this;
		tvTitle.setText(getResources().getString(R.string.register));
		// The label shows 60 until the first tick.
		tvTime.setText("重新获取(" + recLen + ")");
		
		
		handler = new EventHandler() {// 回调
			// All handling is posted with runOnUiThread, so toasts and startActivity run on the UI
			// thread whatever thread SMSSDK calls from.
			public void afterEvent(final int event,final int result,final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {// 短信发送成功
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
								Toast.makeText(RegisterActivity.this, "验证码获取中...", Toast.LENGTH_LONG).show();
							}
						} else {// 短信发送失败
							// An interrupted code request ends silently. For other failures the
							// throwable's message is parsed as JSON, and a non-empty "detail" is
							// shown and ends handling, even for a failed submit.
							if ((event == SMSSDK.EVENT_GET_VERIFICATION_CODE)&& (data != null) && (data instanceof UserInterruptException)) {// 用户发送请求专用
								return;
							}							
							// If data is not a Throwable or its message is not JSON, the exception
							// is logged and handling falls through to the submit check below.
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;
								JSONObject object = new JSONObject(throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(RegisterActivity.this, des, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								SMSLog.getInstance().w(e);
							}
						}
						// Reached on success and on failures without a detail message: a completed
						// submit opens the second page with strPhone, and any other submit result
						// shows the wrong-code toast.
						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
							if (result == SMSSDK.RESULT_COMPLETE) {// 验证成功
								Intent intent = new Intent(RegisterActivity.this,RegisterSecondaryPageActivity.class);
								intent.putExtra("phone", strPhone);
								startActivity(intent);
								Toast.makeText(RegisterActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
							} else {// 验证失败
								((Throwable) data).printStackTrace();
								Toast.makeText(RegisterActivity.this, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
		SMSSDK.registerEventHandler(handler);
		// Fills the code field from an SMS the SDK recognizes, posting the update to the UI
		// thread.
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {// 短信自动读取监听
			public void onReadVerifyCode(final String verifyCode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						edtVerificationCode.setText(verifyCode);
					}
				});
			}
		});
		// Listens for the SMS_RECEIVED broadcast action.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId()){
		case R.id.llyt_left: 
			finish();
			break;
		case R.id.tv_verification_code: 
			checkRegister();
			break;
		case R.id.tv_submit: 
			submitRegister();
			break;
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Undoes both registrations made in initView: the SDK event handler and the SMS receiver.
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler);
		unregisterReceiver(smsReceiver);
	}
	
	// 网络连接
	private void getByAsyncHttpClientPost(String strPhone) {
		// Posts {"phone": number} to userCheck. Under state "success" only a data.result of "0"
		// starts the countdown and requests the SMS code; other results, and state "error", show
		// msg.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", strPhone);

			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			RestClient.post(this, strUrl, stringEntity,// 联网进行检测手机号码是否存在
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {// 状态为200时
						String str = new String(responseBody);
						Log.e("str","str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							
							if (strState.equals("success")) {
								JSONObject jsonObject2 = jsonObject.getJSONObject("data");
								String strReslut = jsonObject2.getString("result");
								if (strReslut.equals("0")) {
									// The first tick is posted one second ahead, and the get-code
									// button is hidden while the timer shows, so it cannot be
									// pressed during the countdown.
									Message message = handlerTime.obtainMessage(1);
									handlerTime.sendMessageDelayed(message, 1000);
									tvTime.setVisibility(View.VISIBLE);//显示60秒计时
									tvVerificationCode.setVisibility(View.GONE);//隐藏获取验证码
									// Requests a code for the trimmed number with zone "86"; the
									// outcome arrives in the EventHandler above.
									SMSSDK.getVerificationCode("86",strPhone.trim(),null);
								}else{
									Toast.makeText(RegisterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
								}
							}else if (strState.equals("error")) {
								Toast.makeText(RegisterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{// 状态不为200时
						Toast.makeText(RegisterActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(RegisterActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测手机号码是否注册过
	 */
	private void checkRegister() {
		strPhone = edtPhone.getText().toString();
		// Eleven characters: a 1, one character from the class, then nine digits. For example,
		// "13812345678" passes, while "12812345678" or a ten-digit number fails.
		String strRegExp = "^1[3|4|5|7|8][0-9]\\d{8}$";// 11位手机号码
		boolean isPhone = strPhone.matches(strRegExp);
		// The empty check comes first, so an empty field gets its own message rather than the
		// format one.
		if (strPhone.equals("")) {			
			Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if(!isPhone){
			Toast.makeText(RegisterActivity.this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
		}else{
			// Resets the countdown only once it has run out; the button that leads here is hidden
			// while it runs.
			if (recLen <= 0 ) {
				recLen = 60;
				tvTime.setText("重新获取(" + recLen + ")");
			}
			getByAsyncHttpClientPost(strPhone);
		}
	}
	
	/**
	 * 提交注册
	 */
	private void submitRegister() {
		strPhone = edtPhone.getText().toString();
		String strRegExp = "^1[3|4|5|7|8][0-9]\\d{8}$";// 11位手机号码
		boolean isPhone = strPhone.matches(strRegExp);
		if (strPhone.equals("")) {			
			Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if(!isPhone){
			Toast.makeText(RegisterActivity.this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
		}else{
			String verificationCode = edtVerificationCode.getText().toString();
			// Only the phone format is checked; the code goes to SMSSDK as typed, and its result
			// comes back through the EventHandler.
			SMSSDK.submitVerificationCode("86", strPhone.trim(), verificationCode);
		}
	}
	
	/**
	 * Countdown driven by message 1: each tick lowers recLen and relabels, e.g. 60 becomes 59 one
	 * second after the code request. Another tick is queued while recLen is above 0; at 0 the
	 * timer hides and the get-code button returns.
	 */
	final Handler handlerTime = new Handler() {    
        public void handleMessage(Message msg) {    
            switch (msg.what) {    
            case 1:    
                recLen--;
                tvTime.setText("重新获取(" + recLen + ")");    
                if (recLen > 0) {    
                    Message message = handlerTime.obtainMessage(1);    
                    handlerTime.sendMessageDelayed(message, 1000);  
                }else{
                	tvTime.setVisibility(View.GONE);//隐藏60秒计时
					tvVerificationCode.setVisibility(View.VISIBLE);//显示获取验证码
                }
            break;    
            }    
            super.handleMessage(msg);    
        }     
    }; 
}
