/*
 * Signs a user in with a phone number and password, then logs the same account into the Easemob
 * chat service. checkLogin validates the input and shows a loading dialog.
 * getByAsyncHttpClientPost posts the credentials to the "userLogin" endpoint and stores the
 * returned profile in the "User" preferences. initLogin then performs the chat login and decides
 * where to go next. The dialog field is shared by these steps and is dismissed by whichever
 * callback ends the attempt. After a successful login the "login" intent extra picks the exit: "1"
 * starts MainActivity with the update extras passed on, and any other value sets result code 2 for
 * the caller.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.application.MainApplication;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.StyleDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
	private LinearLayout llytRoot = null;
	private LinearLayout llytContent = null;
	private TextView tvLogin = null;
	private TextView tvRegister = null;
	private LinearLayout llytItem = null;
	private TextView tvRegisterView = null;
	private TextView tvLoginView = null;
	private TextView tvBack = null;
	private TextView tvResetPwd = null;
	
	/**
	 * Endpoint path passed to RestClient.post for the credential request.
	 */
	private String strUrl = "userLogin";
	private String strPhone = "";
	private EditText edtPhone = null;
	private EditText edtPwd = null;
	
	/**
	 * Copy of the "login" intent extra, re-read at the moment it is needed; the value "1" makes
	 * the screen open MainActivity on leaving instead of only closing.
	 */
	private String strState = "";
	
	/**
	 * Loading dialog created anew on each valid submit in checkLogin; every callback checks
	 * isShowing before dismissing, so overlapping dismiss paths do no harm.
	 */
	private Dialog dialog = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * The four update fields are only carried through: they are read from the launching intent in
	 * initView and copied unchanged onto the MainActivity intent.
	 */
	private String strUpdateMsg = "";
	/**
	 * The default of 1 is overwritten in initView, either by the extra or by the installed
	 * versionCode when the extra is absent.
	 */
	private int updateCode = 1;
	private String strUpdate = "";
	private String strUpdateName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();
		initEvent();
	}
	private void initEvent() {
		tvLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tvLoginView.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvRegisterView.setOnClickListener(this);
		tvResetPwd.setOnClickListener(this);
		// A View keeps a single OnClickListener, so this call replaces the empty one set at the
		// top of this method, and login clicks reach onClick.
		tvLogin.setOnClickListener(this);
	}
	private void initView() {
		Intent intent = getIntent();
		strUpdateMsg = intent.getStringExtra("updateMsg");
		strUpdate = intent.getStringExtra("update");
		// Without an "updateCode" extra the installed app's versionCode is used, or 0 if
		// getAppCode cannot read it.
		updateCode = intent.getIntExtra("updateCode", getAppCode());
		strUpdateName = intent.getStringExtra("updateName");
		llytRoot = (LinearLayout)findViewById(R.id.llyt_root);
		llytContent = (LinearLayout)findViewById(R.id.llyt_content);
		llytItem = (LinearLayout)findViewById(R.id.llyt_item);
		tvLogin = (TextView)findViewById(R.id.tv_login);
		tvRegister = (TextView)findViewById(R.id.tv_register);
		tvLoginView = (TextView)findViewById(R.id.tv_login_view);
		tvRegisterView = (TextView)findViewById(R.id.tv_register_view);
		tvBack = (TextView)findViewById(R.id.tv_back);
		tvResetPwd = (TextView)findViewById(R.id.tv_reset_pwd);
		edtPhone = (EditText)findViewById(R.id.edt_phone);
		edtPwd = (EditText)findViewById(R.id.edt_pwd);
		
		// The screen starts on the choice panel (llytItem); the login form in llytRoot appears
		// only after tv_login_view is tapped.
		llytRoot.setVisibility(View.GONE);
		llytItem.setVisibility(View.VISIBLE);
		
		// Registers the keyboard listener on the form container so that llytContent is scrolled
		// into view whenever the soft keyboard covers it.
		controlKeyboardLayout(llytRoot,llytContent);
	}
	private void controlKeyboardLayout(final View root,
	        final View scrollToView) {
	    root.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {

	                @Override
	                public void onGlobalLayout() {
	                    // Runs on every global layout pass, so the scroll is recomputed whenever
	                    // the window's visible frame changes. Example: with a root view 1920 px
	                    // tall and a visible frame whose bottom is 1100, 820 px are hidden, which
	                    // exceeds 100, so the keyboard counts as shown. If llytContent sits at y
	                    // 1000 and is 300 tall, the scroll is 1000 + 300 - 1100 = 200, plus the
	                    // margin added below.
	                    Rect rect = new Rect();
	                    // 获取root在窗体的可视区域
	                    root.getWindowVisibleDisplayFrame(rect);
	                    // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
	                    int rootInvisibleHeight = root.getRootView()
	                            .getHeight() - rect.bottom;
	                    // 若不可视区域高度大于100，则键盘显示
	                    if (rootInvisibleHeight > 100) {
	                        int[] location = new int[2];
	                        // 获取scrollToView在窗体的坐标
	                        scrollToView.getLocationInWindow(location);
	                        // 计算root滚动高度，使scrollToView在可见区域的底部
	                        int srollHeight = (location[1] + scrollToView
	                                .getHeight()) - rect.bottom;
	                        // The extra 10 px leave a small gap between the bottom of the content
	                        // and the top of the keyboard.
	                        root.scrollTo(0, srollHeight + 10);
	                    } else {
	                        // 键盘隐藏
	                        root.scrollTo(0, 0);
	                    }
	                }
	                
	            });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Handles clicks from the views registered in initEvent; ids without a case are ignored.
		case R.id.tv_login:
			checkLogin();
			break;
		case R.id.tv_reset_pwd:
			Intent resetPwd = new Intent(this,ResetPasswordActivity.class);
			startActivity(resetPwd);
			break;
		case R.id.tv_register:
			Intent register = new Intent(this,RegisterActivity.class);
			startActivity(register);
			break;
		// Swaps the choice panel for the login form without leaving the activity.
		case R.id.tv_login_view:
			llytRoot.setVisibility(View.VISIBLE);
			llytItem.setVisibility(View.GONE);
			break;
		case R.id.tv_register_view:
			Intent registerView = new Intent(this,RegisterActivity.class);
			startActivity(registerView);
			break;
		// Back button: with "login" equal to "1" the app continues to MainActivity without a
		// login, first storing isFirst as "false" and forwarding the update extras; the activity
		// finishes in every case.
		case R.id.tv_back:
			strState = getIntent().getStringExtra("login");
			if(strState.equals("1")){
				SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isFirst", "false");
				// commit writes synchronously, so the flag is stored before MainActivity starts.
				editor.commit();
				Intent main = new Intent(this,MainActivity.class);
				main.putExtra("updateCode", updateCode);
				main.putExtra("update", strUpdate);
				main.putExtra("updateMsg", strUpdateMsg);
				main.putExtra("updateName", strUpdateName);
				startActivity(main);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
	 * phone, then phone format, then empty password. Only when all three pass is the loading
	 * dialog shown and the request sent; the dialog stays up until a network or chat callback
	 * dismisses it.
	 */
	private void checkLogin() {
		strPhone = edtPhone.getText().toString();
		// Accepts exactly 11 characters: a leading 1, one character from the bracket class, then
		// nine digits; a 10-digit entry therefore gets the format toast.
		String strRegExp = "^1[3|4|5|7|8][0-9]\\d{8}$";
		boolean isPhone = strPhone.matches(strRegExp);
		// The empty check comes first, so a blank field gets the "cannot be empty" message rather
		// than the format message, even though the pattern would also reject it.
		if(strPhone.equals("")){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(isPhone == false){
			Toast.makeText(this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
		}else{
			final String strPwd = edtPwd.getText().toString();
			if(strPwd.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				dialog = StyleDialog.createLoadingDialog(LoginActivity.this,"加载中...");
				dialog.show();
				getByAsyncHttpClientPost(strPhone,strPwd);
			}
		}
	}
	
	/**
	 * Sends {"phone", "password"} as a JSON string body. On HTTP 200 the reply's "state" and "msg"
	 * are read. "success" with data.result "1" stores the user object's fields and hands over to
	 * initLogin, which keeps the dialog open. A different result, or an "error" state, dismisses
	 * the dialog and shows msg.
	 */
	private void getByAsyncHttpClientPost(String strPhone, final String strPwd) {
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", strPhone);
			jsonObject.put("password", strPwd);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						String str = new String(responseBody);
						Log.e("str", "str--"+str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							if(strState.equals("success")){
								JSONObject object = jsonObject.getJSONObject("data");
								// The user id from the reply, not the phone number, becomes the
								// chat login name.
								if(object.getString("result").equals("1")){
									JSONObject obj = object.getJSONObject("user");
									SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("userId", obj.getString("userid"));
									editor.putString("userImg", obj.getString("userimg"));
									editor.putString("userIntegral", obj.getString("userintegral"));
									editor.putString("hobbies", obj.getString("hobbies"));
									editor.putString("birthday", obj.getString("birthday"));
									// isFirst is cleared here just as on the back path, so both
									// ways out of this screen record it.
									editor.putString("isFirst", "false");
									editor.commit();
									// The typed password is passed on unchanged as the chat
									// password.
									initLogin(obj.getString("userid"),strPwd);
								}else{
									if(dialog!=null && dialog.isShowing())
										dialog.dismiss();
									Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
								}
							}else if(strState.equals("error")){
								if(dialog!=null && dialog.isShowing())
									dialog.dismiss();
								Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						if(dialog!=null && dialog.isShowing())
							dialog.dismiss();
						// Shows the raw status in the toast; for example, a 204 reply yields
						// "statusCode204".
						Toast.makeText(LoginActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Transport errors end here; dismissing the dialog lets the user submit again.
					if(dialog!=null && dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(LoginActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Logs into EMChatManager with the server's user id and the typed password. onSuccess saves
	 * both on MainApplication and pushes the trimmed MainApplication.currentUserNick as the chat
	 * nickname. It then dismisses the dialog and leaves the screen. onError switches to the UI
	 * thread through runOnUiThread before touching the dialog and the toast, and shows the chat
	 * error message.
	 */
	private void initLogin(final String strUserName,final String strUserPwd) {
	    EMChatManager.getInstance().login(strUserName, strUserPwd, new EMCallBack() {//回调
	        @Override
	        public void onSuccess() {
	        	Log.e("rr", "onSuccess");
	            // 登陆成功，保存用户名密码
	            MainApplication.getInstance().setUserName(strUserName);
	            MainApplication.getInstance().setPassword(strUserPwd);
	            // A failed nickname update is only logged; the login still completes.
	            boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MainApplication.currentUserNick.trim());  
                if (!updatenick) {  
                    Log.e("LoginActivity", "update current user nick fail");  
                }
				if(dialog!=null && dialog.isShowing())
					dialog.dismiss();
				Intent intent = getIntent();
				strState = intent.getStringExtra("login");
				// "1" starts MainActivity carrying the update extras; otherwise result code 2 is
				// set for the caller, and this happens only on the successful chat login path.
				if(strState.equals("1")){
					Intent main = new Intent(LoginActivity.this,MainActivity.class);
					main.putExtra("updateCode", updateCode);
					main.putExtra("update", strUpdate);
					main.putExtra("updateMsg", strUpdateMsg);
					main.putExtra("updateName", strUpdateName);
					startActivity(main);
				}else{
					setResult(2);
				}
				finish();
	        }

	        @Override
	        public void onProgress(int progress, String status) {
	        	
	        }

	        @Override
	        public void onError(int code, final String message) {
	        		LoginActivity.this.runOnUiThread(new Runnable() {
	        			public void run() {
							if(dialog!=null && dialog.isShowing())
								dialog.dismiss();
	                        Toast.makeText(getApplicationContext(), "登录失败---"+message, Toast.LENGTH_SHORT).show();
	                    }
	                });
	        }
	    });
	}
	/**
	 * Returns the installed package's versionCode; any lookup exception is swallowed and 0 is
	 * returned.
	 */
	private int getAppCode() {
		int i = 0;
		try {
			String pkName = this.getPackageName();
			i = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
		}
		return i;
	}
}
