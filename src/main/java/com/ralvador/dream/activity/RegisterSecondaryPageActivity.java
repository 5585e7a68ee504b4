/*
 * Second step of registration: it takes the phone number from the launching intent, collects a
 * nickname and a password typed twice, checks the password locally, then posts the three values as
 * JSON to the "userRegistration" endpoint through RestClient. Control runs from onClick to
 * checkRegister to getByAsyncHttpClientPost, and then to the response handler. On a confirmed
 * registration it stores the returned user id and image in the "User" preferences and closes both
 * this screen and the first registration screen.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondaryPageActivity extends Activity implements View.OnClickListener{
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;

	private EditText edtNickName = null;
	private EditText edtPwd = null;
	private EditText edtPwdOk = null;
	private TextView tvSubmit = null;

	private String strUrl = "userRegistration";
	/**
	 * Filled in by initView from the "phone" intent extra; it is null if the launching intent did
	 * not supply that extra.
	 */
	private String strPhone = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_secondary_page);

		// initView must run first, because initEvent sets listeners on view fields that stay null
		// until initView binds them.
		initView();
		initEvent();
	}

	/**
	 * 初始化控件的事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}


	/** 初始化控件 **/
	private void initView(){
		strPhone = getIntent().getStringExtra("phone");

		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		edtNickName = (EditText) findViewById(R.id.edt_nick_name);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		edtPwdOk = (EditText) findViewById(R.id.edt_pwd_ok);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);

		tvTitle.setText(getResources().getString(R.string.register));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;

		case R.id.tv_submit:
			checkRegister(strPhone);
			break;

		default:
			break;
		}

	}

	private void getByAsyncHttpClientPost(String strPhone, String strPwd, String strNickName) {
		try {
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("phone", strPhone);
			paramsJson.put("password", strPwd);
			paramsJson.put("name", strNickName);
			// The JSON text is encoded as UTF-8 so non-ASCII nicknames survive; an unsupported
			// charset lands in the UnsupportedEncodingException catch below.
			StringEntity  entity = new StringEntity(paramsJson.toString(),"utf-8");
			RestClient.post(RegisterSecondaryPageActivity.this, strUrl, entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only exactly 200 counts as a reply to parse; any other success code, such as
					// 201, just shows the raw status code.
					if (statusCode == 200) { //连接成功
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							JSONObject json = new JSONObject(str);
							// A missing "state" or "msg" key throws JSONException, which is only
							// printed, so the user sees no message in that case.
							String strState = json.getString("state");
							String strMsg = json.getString("msg");
							if(strState.equals("success")){
								JSONObject dataJson = json.getJSONObject("data");
								String strResult = dataJson.getString("result");
								// Only a result of "1" means the account was created; any other
								// value shows the server's msg text.
								if(strResult.equals("1")){
									JSONObject userJson = dataJson.getJSONObject("user");
									SharedPreferences share = getSharedPreferences("User",Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = share.edit();
									editor.putString("userId", userJson.getString("userid"));
									editor.putString("userImg", userJson.getString("userimg"));
									// commit writes synchronously, so the user id is saved before
									// both screens close.
									editor.commit();
									Toast.makeText(RegisterSecondaryPageActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
									finish();
									// Uses a static reference to the first registration screen so
									// the whole registration flow closes at once.
									RegisterActivity.registerActivity.finish();
								}else{
									Toast.makeText(RegisterSecondaryPageActivity.this,strMsg, Toast.LENGTH_SHORT).show();
								}
							} else if(strState.equals("error")){
								Toast.makeText(RegisterSecondaryPageActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(RegisterSecondaryPageActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT)
						.show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
					Toast.makeText(RegisterSecondaryPageActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
					.show();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * 检测密码是否符合要求
	 */
	private void checkRegister(String strPhone){
		String strPwd = edtPwd.getText().toString();
		String strPwdOk = edtPwdOk.getText().toString();		

		// Allows 6 to 16 characters drawn from letters, digits, space and the listed symbols; for
		// example "abc12" fails with 5 characters, while "abc123" passes.
		String strCheckPwd = "^[A-Za-z0-9 !_@#$%^&*.~]{6,16}$";
		boolean bRegulationPwd = strPwd.matches(strCheckPwd);

		// The empty case is tested first so it gets its own message, even though an empty string
		// would also fail the pattern.
		if(strPwd.equals("")){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(!bRegulationPwd){
				Toast.makeText(this, "密码格式为6-16位字母数字及常用符号组成", Toast.LENGTH_SHORT).show();
			}else{
				if (strPwd.equals(strPwdOk)) { //两次密码输入一致 
					// The nickname is not checked, so an empty nickname is sent as is.
					String strNickName = edtNickName.getText().toString();

					getByAsyncHttpClientPost(strPhone, strPwd, strNickName);
				} else {
					Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
