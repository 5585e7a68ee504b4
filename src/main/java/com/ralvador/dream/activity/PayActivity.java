/*
 * Takes a payment for the item named in the launching Intent, either as cash through a separate
 * pay screen or as the user's points, and then posts a comment on the resulting order. onCreate
 * runs initView before initEvent, because initEvent attaches listeners to the view fields that
 * initView fills. Tapping the pay button calls initPay, which checks the agreement toggle and the
 * chosen mode and then sends one of two requests to the "pay" endpoint. A cash reply opens the pay
 * screen for a result. onActivityResult, or a successful points reply, leads to the comment
 * request, and a successful comment finishes the activity with result 1. All the async callbacks
 * share the loading dialog field and the pay button's click listener.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay Activity
 */
public class PayActivity extends Activity implements View.OnClickListener{

	/**
	 * Passed to startActivityForResult when the pay screen opens, and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Endpoint path that RestClient.post receives for both the cash request and the points
	 * request.
	 */
	private String strUrl = "pay";
	
	private LinearLayout llytLeft = null;
	private LinearLayout llytRight = null;
	private TextView tvTitle = null;
	
	/**
	 * Read from the "User" preferences in initView, and empty when no id is stored there.
	 */
	private String strUserId = "";
	/**
	 * Item id from the "id" extra, sent as "id" in both pay requests.
	 */
	private String strId = "";
	
	private LinearLayout llytSelectMoney = null;
	private LinearLayout llytSelectIntegral = null;
	private ImageView ivMoney = null;
	private ImageView ivIntegral = null;
	
	private LinearLayout llytMoney = null;
	private LinearLayout llytIntegral = null;
	
	/**
	 * 0 selects cash and 1 selects points, and initPay branches on it. The selector taps and the
	 * text watchers set it together with payMode.
	 */
	private int payWhat = 0;
	
	private LinearLayout llytWXPay = null;
	private LinearLayout llytAliPay = null;
	private ImageView ivWXPay = null;
	private ImageView ivAliPay = null;
	
	/**
	 * Sent as "channel": "wx" or "alipay" for cash and "integral" for points. Tapping the cash
	 * selector or typing an amount resets it to "wx".
	 */
	private String payMode = "wx";
	
	/**
	 * From the "type" extra. "3" lets the user type the cash amount, and on the points path "2"
	 * asks for comment text instead of posting a blank comment. initView calls equals on it, so
	 * the extra has to be present.
	 */
	private String strType = "";
	
	private String strName = "";
	private TextView tvName = null;
	
	/**
	 * Amount in whole units as text. initPay replaces it with the typed amount for type "3" and
	 * multiplies it by 100 before sending.
	 */
	private String strDefaultAmount = "";
	
	private TextView tvPay = null;
	
	/**
	 * One loading dialog shared by every request. Each new one replaces the reference, so handlers
	 * dismiss whichever dialog is current.
	 */
	private Dialog dialog = null;
	private EditText edtIntegral = null;
	/**
	 * Points balance as text. initPay compares entries against it, and the points reply handler
	 * lowers the stored copy after a successful payment.
	 */
	private String strUserIntegral = "";
	private TextView tvMyIntegral = null;
	private TextView tvMoney = null;
	
	private String strCommentUrl = "postComment";
	/**
	 * Order number from the last pay reply ("orderNo" for cash, "order_no" for points). It becomes
	 * the "id" of the comment request.
	 */
	private String strCommentId = "";
	
	private ImageView ivCheck = null;
	
	/**
	 * Starts false, so the agreement counts as accepted until the check image is first tapped.
	 */
	private boolean isUnchecked = false;
	
	private EditText edtMoney = null;
	
	private TextView tvPayRules = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pay);
	    initView();
	    initEvent();
	}
	/**
	 * Any edit in either input box switches the mode, the same as tapping the matching selector:
	 * the points box selects points, and the money box selects cash on the "wx" channel.
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		llytRight.setOnClickListener(this);
		tvPay.setOnClickListener(this);
		llytSelectMoney.setOnClickListener(this);
		llytSelectIntegral.setOnClickListener(this);
		llytWXPay.setOnClickListener(this);
		llytAliPay.setOnClickListener(this);
		ivCheck.setOnClickListener(this);
		tvPayRules.setOnClickListener(this);
		edtIntegral.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change, including the setText("") calls that initPay uses to
				// clear a rejected entry, so points mode stays selected after a rejection.
				ivMoney.setBackgroundResource(R.drawable.ic_circle_select_nm);
    			ivIntegral.setBackgroundResource(R.drawable.ic_circle_select_on);
    			payMode = "integral";
    			payWhat = 1;
    			llytMoney.setVisibility(View.GONE);
    			llytIntegral.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Does the same as the llyt_select_money click case, so typing an amount always
				// resets the channel indicator to "wx".
				payMode = "wx";
				payWhat = 0;
				ivMoney.setBackgroundResource(R.drawable.ic_circle_select_on);
				ivIntegral.setBackgroundResource(R.drawable.ic_circle_select_nm);
				ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_on);
				ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_nm);
				llytMoney.setVisibility(View.VISIBLE);
				llytIntegral.setVisibility(View.GONE);
			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Reads the extras, fills the title bar, and sets the starting selection: cash, "wx" channel,
	 * money panel shown and points panel hidden.
	 */
	private void initView() {
		Intent intent = this.getIntent();
		strId = intent.getStringExtra("id");
		strType = intent.getStringExtra("type");
		strName = intent.getStringExtra("name");
		strDefaultAmount = intent.getStringExtra("defaultAmount");
		
		llytLeft = (LinearLayout) this.findViewById(R.id.llyt_left);
		// Empties the right slot of the title bar and gives it one underlined label reading
		// "detailed rules". Tapping the slot is handled as llyt_right in onClick.
		LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		llytRight = (LinearLayout) this.findViewById(R.id.llyt_right);
		llytRight.setLayoutParams(lpRight);
		llytRight.setPadding(UintTools.dip2px(this, 8), 0, UintTools.dip2px(this, 8), 0);
		llytRight.setGravity(Gravity.CENTER);
		llytRight.setVisibility(View.VISIBLE);
		llytRight.removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		TextView tvRules = new TextView(PayActivity.this);
		tvRules.setLayoutParams(lp);
		tvRules.setText(Html.fromHtml("<u>详细规则</u>"));
		tvRules.setTextColor(getResources().getColor(R.color.com_theme));
		tvRules.setTextSize(12);
		llytRight.addView(tvRules);
		
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("在线支付");
		
		ivCheck = (ImageView) this.findViewById(R.id.iv_check);
		
		tvName = (TextView) this.findViewById(R.id.tv_name);
		tvName.setText(strName);
		
		llytSelectMoney = (LinearLayout) this.findViewById(R.id.llyt_select_money);
		llytSelectIntegral = (LinearLayout) this.findViewById(R.id.llyt_select_integral);
		ivMoney = (ImageView) this.findViewById(R.id.iv_money);
		ivIntegral = (ImageView) this.findViewById(R.id.iv_integral);
		
		tvMyIntegral = (TextView) this.findViewById(R.id.tv_my_integral);
		
		tvMoney = (TextView) this.findViewById(R.id.tv_money);
		
		edtMoney = (EditText) this.findViewById(R.id.edt_money);
		// Type "3" shows an editable amount with the hint "not less than 1 yuan". Every other type
		// shows the fixed default amount followed by the yuan unit.
		if(strType.equals("3")){
			edtMoney.setVisibility(View.VISIBLE);
			tvMoney.setVisibility(View.GONE);
			edtMoney.setHint("不低于1元");
		}else{
			edtMoney.setVisibility(View.GONE);
			tvMoney.setVisibility(View.VISIBLE);
			tvMoney.setText(strDefaultAmount+"元");
		}
		
		
		ivMoney.setBackgroundResource(R.drawable.ic_circle_select_on);
		ivIntegral.setBackgroundResource(R.drawable.ic_circle_select_nm);
		
		llytWXPay = (LinearLayout) this.findViewById(R.id.llyt_wx_pay);
		llytAliPay = (LinearLayout) this.findViewById(R.id.llyt_alipay);
		
		ivWXPay = (ImageView) this.findViewById(R.id.iv_wx_pay);
		ivAliPay = (ImageView) this.findViewById(R.id.iv_alipay);
		
		llytMoney = (LinearLayout) this.findViewById(R.id.llyt_money);
		llytIntegral = (LinearLayout) this.findViewById(R.id.llyt_integral);
		
		llytMoney.setVisibility(View.VISIBLE);
		llytIntegral.setVisibility(View.GONE);
		
		ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_on);
		ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_nm);
		
		tvPay = (TextView) this.findViewById(R.id.tv_pay);
		
		edtIntegral = (EditText) this.findViewById(R.id.edt_integral);
		
		// Both values default to empty strings when they are not stored.
		SharedPreferences sp = this.getSharedPreferences("User", Context.MODE_PRIVATE);
		strUserId = sp.getString("userId", "");
		strUserIntegral = sp.getString("userIntegral", "");
		tvMyIntegral.setText(strUserIntegral);
		
		tvPayRules = (TextView) this.findViewById(R.id.tv_pay_rules);
	}
	/**
	 * Each case is picked by view id. The selection cases only change payMode, payWhat, the
	 * indicator images and the panels; nothing is sent until tv_pay is tapped.
	 */
	@Override
	public void onClick(View v) {
		Intent intentRules = null;
		switch (v.getId()) {
		case R.id.tv_pay:
			
			this.initPay();
			
		    break;
		    
		case R.id.llyt_select_money:
			
		    payMode = "wx";
		    payWhat = 0;
			ivMoney.setBackgroundResource(R.drawable.ic_circle_select_on);
			ivIntegral.setBackgroundResource(R.drawable.ic_circle_select_nm);
			ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_on);
			ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_nm);
			llytMoney.setVisibility(View.VISIBLE);
			llytIntegral.setVisibility(View.GONE);
		    break;
		    
		case R.id.llyt_select_integral:
			
			payMode = "integral";
			payWhat = 1;
			ivMoney.setBackgroundResource(R.drawable.ic_circle_select_nm);
			ivIntegral.setBackgroundResource(R.drawable.ic_circle_select_on);
			llytMoney.setVisibility(View.GONE);
			llytIntegral.setVisibility(View.VISIBLE);
		    break;
		// A channel tap changes payMode alone and leaves payWhat and the visible panel as they
		// are.
		case R.id.llyt_wx_pay:
			
			payMode = "wx";
			ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_on);
			ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_nm);
		    break;
		    
		case R.id.llyt_alipay:
			
			payMode = "alipay";
			ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_nm);
			ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_on);
		    break;
		case R.id.iv_check:
			// isUnchecked flips on each tap. The "nm" image is shown while it is true, and the "on"
			// image while it is false.
			if(isUnchecked == false){
				isUnchecked = true;
				ivCheck.setBackgroundResource(R.drawable.ic_check_nm);
			}else{
				isUnchecked = false;
				ivCheck.setBackgroundResource(R.drawable.ic_check_on);
			}
		    break;
		// Both rule links open RulesActivity. This one passes "payRules", and the title-bar link
		// passes "rules" with the current type as "mode".
		case R.id.tv_pay_rules:
			intentRules = new Intent(PayActivity.this, RulesActivity.class);
			intentRules.putExtra("type", "payRules");
			startActivity(intentRules);
		    break;
		case R.id.llyt_left:
		    this.finish();
		    break;
		    
		case R.id.llyt_right:
			intentRules = new Intent(PayActivity.this, RulesActivity.class);
			intentRules.putExtra("type", "rules");
			intentRules.putExtra("mode", strType);
			startActivity(intentRules);
		    break;
		}
	}
	/**
	 * Builds a non-cancelable input dialog whose two buttons have empty handlers, so either button
	 * only closes it.
	 */
	private void showDialog(){
		LayoutInflater factory = LayoutInflater.from(this);  //  创建一个  LayoutInflater 对象
		final View textEntryView = factory.inflate(R.layout.dialog_edit, null);
		final EditText text = (EditText) textEntryView.findViewById(R.id.edt_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("请输入积分");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new Dialog.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setNegativeButton("取消", new Dialog.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	} 
	
	/**
	 * Validates the input for the selected mode, shows the loading dialog, detaches the pay button
	 * and sends one request. When the agreement is unchecked it only shows a toast asking the user
	 * to accept the payment agreement.
	 */
	private void initPay(){
		// isUnchecked is true while the agreement is not accepted
		if(isUnchecked == false){
			if(payWhat == 0){
				if(edtMoney.getVisibility() == View.VISIBLE){
						String strMoney = edtMoney.getText().toString();
						// The user amount must be 1 to 6 digits, so it can reach 999999. Times
						// 100 that is 99999900, which still fits in an int.
						if(strMoney.length()==0 || strMoney.length()>6 || !strMoney.matches("\\d+")){
							Toast.makeText(PayActivity.this, "输入金额有误", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The checked text becomes the amount. For other types the default from
						// the extra is sent unchanged.
						strDefaultAmount = strMoney;
				}
				dialog = StyleDialog.createLoadingDialog(PayActivity.this, "加载中..."); 
				dialog.show();
				// The pay button is detached to block a second submit while a request is in
				// flight. onActivityResult, a failed or unreadable pay reply and the integral and
				// comment reply handlers attach it again.
				tvPay.setOnClickListener(null);
				// Converts whole units to the smallest unit: an entry of 25 becomes 2500 and is
				// sent as "2500".
				int amount = Integer.parseInt(strDefaultAmount) * 100;
				getByAsyncHttpClientPost(strId,strUserId,String.valueOf(amount),payMode,strType);
			}else{
				// Checks run in order: empty, below 20, more than the balance, then the pattern.
				// With a balance of "100", "15" fails the minimum check and "150" fails the
				// balance check and clears the box. "020" passes both numeric checks but fails the
				// pattern because of its leading zero. "30" passes every check and is sent as
				// typed.
				String strIntegral = edtIntegral.getText().toString();
				String strRegExp = "^[1-9]\\d*$";
				boolean isIntegral = strIntegral.matches(strRegExp);
				if(strIntegral.equals("")){
					Toast.makeText(this, "积分为空", Toast.LENGTH_SHORT).show();
				}else if(Double.parseDouble(strIntegral)-20<0){
					Toast.makeText(this, "不低于20积分", Toast.LENGTH_SHORT).show();
				}else if(Double.parseDouble(strIntegral) - Double.parseDouble(strUserIntegral)>0){
					edtIntegral.setText("");
					Toast.makeText(this, "积分不足", Toast.LENGTH_SHORT).show();
				}else if(!isIntegral){
					edtIntegral.setText("");
					Toast.makeText(this, "输入错误", Toast.LENGTH_SHORT).show();
				}else{
					dialog = StyleDialog.createLoadingDialog(PayActivity.this, "加载中..."); 
					dialog.show();
					Log.e("rr","strIntegral----------------"+strIntegral);
					// The points reply handler reattaches the button on any readable reply, on an
					// unreadable reply and on network failure.
					tvPay.setOnClickListener(null);
					getByAsyncHttpClientPostByIntegral(strId,strUserId,strIntegral,payMode,strType);
				}
				
			}
		}else{
			Toast.makeText(PayActivity.this, "必须同意梦客支付协议", Toast.LENGTH_SHORT).show();
		}
	}
	
	//HTTP : pay 点击支付按钮的时候调用 
	private void getByAsyncHttpClientPost(String strId,String strUserId,String strAmount,String strChannel,String strType){   
		// Posts a JSON body with id, userid, the amount in the smallest unit, channel and type.
		// Its reply carries the order number and the charge data for the pay screen.
		try {  
		    final JSONObject jsonObject = new JSONObject();  
		    jsonObject.put("id", strId);
		    jsonObject.put("userid", strUserId);
		    jsonObject.put("amount", strAmount);
		    jsonObject.put("channel", strChannel);
		    jsonObject.put("type", strType);
		    
		    StringEntity stringEntity = new StringEntity(jsonObject.toString());  
		      
		    RestClient.post(this,strUrl, stringEntity, new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	if(statusCode==200){
		        		try {
		        			// The whole reply body is parsed for "orderNo" and is also passed
		        			// unchanged as the charge extra to the pay screen.
		        			String str = new String(responseBody);
		        			Log.e("str", "str--"+str);
		        			JSONObject jsonObject = new JSONObject(str);
		        			strCommentId = jsonObject.getString("orderNo");
		        			
		        			if(dialog!=null  && dialog.isShowing()){
		        				dialog.dismiss();
		        			}
		        			// A fresh loading dialog stays up while the pay screen runs, and
		        			// onActivityResult dismisses it.
		        			dialog = StyleDialog.createLoadingDialog(PayActivity.this, "加载中..."); 
		        			dialog.show();
		        			
		        				Intent intent = new Intent();  
		        				String packageName = getPackageName();  
		        				// Targets WXPayEntryActivity in the app's own package by component
		        				// name, whichever cash channel was chosen.
		        				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");  
		        				intent.setComponent(componentName);  
		        				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", str);  
		        				startActivityForResult(intent, REQUEST_CODE_PAYMENT);  
		        		}catch (JSONException e) {
		        			e.printStackTrace();
		        			if(dialog!=null  && dialog.isShowing()){
		        				dialog.dismiss();
		        			}
		        			tvPay.setOnClickListener(PayActivity.this);
		        		}
		        	}else{
		        		// A status other than 200 that reaches onSuccess is only reported as a
		        		// toast with its code.
		        		Toast.makeText(PayActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
		        	}
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        	if(dialog!=null  && dialog.isShowing()){
        				dialog.dismiss();
        			}
		        	tvPay.setOnClickListener(PayActivity.this);
		        	Toast.makeText(PayActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
		        }
		    });       
		} catch (Exception e) {  
			// put and StringEntity failures end up here; no request is sent in that case.
			e.printStackTrace();  
		}  
	}
	//积分支付
	private void getByAsyncHttpClientPostByIntegral(String strId,String strUserId,String strAmount,String strChannel,String strType){   
		// Builds the same body shape as the cash request, but the amount is the number of points,
		// not scaled, and the channel is the current payMode.
		try {  
		    final JSONObject jsonObject = new JSONObject(); 
		    jsonObject.put("id", strId);
		    jsonObject.put("userid", strUserId);
		    jsonObject.put("amount", strAmount);
		    jsonObject.put("channel", strChannel);
		    jsonObject.put("type", strType);
		
		    StringEntity stringEntity = new StringEntity(jsonObject.toString());  
		      
		    RestClient.post(this,strUrl, stringEntity, new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	if(statusCode==200){
		        		String str = new String(responseBody);
		        		Log.e("str", "str--"+str);
		        		JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(str);
							// The reply must contain "state" and "msg". A missing key throws
							// JSONException and falls into the catch below.
							String strState = jsonObject.getString("state");
				        	String strMsg = jsonObject.getString("msg");
				        	// The button is reattached before branching, so it is usable again
				        	// whatever the state turns out to be.
				        	tvPay.setOnClickListener(PayActivity.this);
				        	if(strState.equals("success")){
								SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								// Lowers the stored balance by the points spent: a balance of
								// "100" minus "30" stores "70". The in-memory strUserIntegral is
								// not updated.
								editor.putString("userIntegral", String.valueOf(Integer.valueOf(strUserIntegral)-Integer.valueOf(strAmount)));
								editor.commit();
								strCommentId = jsonObject.getString("order_no");
								// Type "2" asks the user for comment text first. Other types post
								// a comment at once with a single-space title.
								if(strType.equals("2")){
									showMsg();
								}else{
									getByAsyncHttpClientPostByComment(strCommentId," ",strType);
								}
				        	}else if(strState.equals("error")){
				        		// An "error" state dismisses the dialog and shows the server's
				        		// message.
				        		if(dialog!=null  && dialog.isShowing()){
				        			dialog.dismiss();
				        		}
				        		Toast.makeText(PayActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				        	}
						} catch (JSONException e2) {
							e2.printStackTrace();
							if(dialog!=null  && dialog.isShowing()){
								dialog.dismiss();
							}
							tvPay.setOnClickListener(PayActivity.this);
						}
		        	}else{
		        		Toast.makeText(PayActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
		        	}
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        	if(dialog!=null  && dialog.isShowing()){
        				dialog.dismiss();
        			}
		        	tvPay.setOnClickListener(PayActivity.this);
		        	Toast.makeText(PayActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
		        }
		    });       
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}
	
	/**
	 * Non-cancelable prompt asking for a word of encouragement. The positive button posts the
	 * typed text as the comment on strCommentId. The negative button dismisses the loading dialog,
	 * sets result 1 and finishes without posting a comment.
	 */
	private void showMsg(){
		LayoutInflater factory = LayoutInflater.from(this);  //  创建一个  LayoutInflater 对象
		final View textEntryView = factory.inflate(R.layout.dialog_edit, null);
		final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edt_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("说句鼓励的话吧？");
		builder.setView(textEntryView);
		builder.setPositiveButton("发布评价", new Dialog.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getByAsyncHttpClientPostByComment(strCommentId, edtInput.getText().toString(),strType);
			}
		});
		builder.setNegativeButton("低调飘过", new Dialog.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the outer dialog field through PayActivity.this because the listener
				// parameter named dialog hides it.
				if(PayActivity.this.dialog!=null  && PayActivity.this.dialog.isShowing()){
    				PayActivity.this.dialog.dismiss();
    			}
				setResult(1);
				PayActivity.this.finish();
			}
		});
		builder.show();
	}
	
	
	
	//HTTP : postComment 发表评价
	private void getByAsyncHttpClientPostByComment(String strId,String strTitle,String strType){   
		// Body: id is the order number from the pay reply, title is the comment text, and type is
		// the item type.
		try {  
		    final JSONObject jsonObject = new JSONObject(); 
		    jsonObject.put("id", strId);
		    jsonObject.put("title", strTitle);
		    jsonObject.put("type", strType);
		
		    // Encoded as UTF-8 so non-ASCII comment text keeps its characters. The two pay
		    // requests use StringEntity's default charset.
		    StringEntity stringEntity = new StringEntity(jsonObject.toString(),"utf-8");  
		      
		    RestClient.post(this,strCommentUrl, stringEntity, new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	if(statusCode==200){
		        		String str = new String(responseBody);
		        		// Dismissed before parsing, so any readable or unreadable reply closes the
		        		// loading dialog.
		        		if(dialog!=null  && dialog.isShowing()){
	        				dialog.dismiss();
	        			}
		        		Log.e("str", "str--"+str);
		        		JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
				        	String strMsg = jsonObject.getString("msg");
				        	tvPay.setOnClickListener(PayActivity.this);
				        	// Success thanks the user, sets result 1 and closes the activity. An
				        	// "error" state only shows the server message, so the user stays on
				        	// this screen.
				        	if(strState.equals("success")){
				        		Toast.makeText(PayActivity.this, "感谢您的参与", Toast.LENGTH_SHORT).show();
				        		setResult(1);
								PayActivity.this.finish();
				        	}else if(strState.equals("error")){
				        		Toast.makeText(PayActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				        	}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
		        	}else{
		        		Toast.makeText(PayActivity.this, "statusCode"+statusCode, Toast.LENGTH_SHORT).show();
		        	}
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        	if(dialog!=null  && dialog.isShowing()){
        				dialog.dismiss();
        			}
		        	Toast.makeText(PayActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
		        }
		    });       
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// The button is restored and the dialog dismissed for every request code and result code,
		// before the result is checked.
		tvPay.setOnClickListener(this);
		if(dialog!=null  && dialog.isShowing()){
			dialog.dismiss();
		}
        /** 
         * 处理返回的支付结果 
         */  
        if (requestCode == REQUEST_CODE_PAYMENT) {  
            // Only RESULT_OK is examined. Its "pay_result" extra is matched against "success",
            // "fail" and "cancel", and any other value shows a toast saying the pay plugin is not
            // installed.
            if (resultCode == Activity.RESULT_OK) {  
                String result = data.getExtras().getString("pay_result");  
                if (result.equals("success")) { 
                	Toast.makeText(PayActivity.this, "交易成功", Toast.LENGTH_SHORT).show(); 
                	// A successful cash payment posts a comment with a single-space title, like
                	// the points path does for types other than "2".
                	getByAsyncHttpClientPostByComment(strCommentId," ",strType);
                } else if (result.equals("fail")) {
                	Toast.makeText(PayActivity.this, "交易失败", Toast.LENGTH_SHORT).show(); 
                } else if (result.equals("cancel")) {  
                	 Toast.makeText(PayActivity.this, "用户取消交易", Toast.LENGTH_SHORT).show(); 
                } else {  
                	Toast.makeText(PayActivity.this, "支付插件没有安装", Toast.LENGTH_SHORT).show();
                }  
            }  
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
