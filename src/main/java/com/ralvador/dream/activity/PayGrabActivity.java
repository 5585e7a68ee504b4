/*
 * Runs a payment screen for one item whose id, title, total, remaining count and picture arrive as
 * Intent extras. The user sets an amount with the field or the minus and plus buttons, picks one
 * of two channels and keeps the agreement ticked. Paying posts an order to the "pay" endpoint,
 * then hands the whole reply to a payment activity inside this app's package. A "success" result
 * posts a comment under the returned order number and finishes with result 1. The amount lives in
 * tvMoney's tag, and the single dialog field is reused as the loading indicator at every step.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PayGrabActivity extends Activity implements View.OnClickListener {

	private String strUrl = "pay";
	private String strUserId = "";

	// 发布评论地址
	private String strCommentUrl = "postComment";

	/**
	 * Holds the orderNo from the order reply and is sent as the id of the later comment post, so
	 * it stays empty until an order succeeds.
	 */
	private String strCommentId = "";

	private LinearLayout llytLeft = null;
	private LinearLayout llytRight = null;
	private TextView tvTitle = null;
	private TextView tvDetailTitle = null;
	private TextView tvAllCount = null;
	private ImageView ivCheck = null;
	private TextView tvMoney = null;
	private EditText edtCount = null;
	private TextView tvPay = null;
	private TextView tvAllPrice = null;
	private TextView tvPayRules = null;
	private TextView tvRemainingCount = null;

	private LinearLayout llytWXPay = null;
	private LinearLayout llytAliPay = null;
	private ImageView ivWXPay = null;
	private ImageView ivAliPay = null;
	private ImageView ivImg = null;

	private Dialog dialog = null;

	private boolean isUnchecked = false;
	/**
	 * Channel string sent with the order; starts as "wx" to match the selected icon set in
	 * initView.
	 */
	private String payMode = "wx";
	private String strTitle = "";
	private String strTotal = "";
	private String strRemaining = "";
	private String strId = "";

	/**
	 * Sent as "type" with both the order and the comment requests.
	 */
	private String strType = "4";
	private String picture = "";
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private TextView tvMinus = null;
	private TextView tvPlus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_grab);
		// initView must run first: initEvent attaches listeners to the views it looks up, and they
		// are null before then.
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		llytRight.setOnClickListener(this);
		tvPay.setOnClickListener(this);
		llytWXPay.setOnClickListener(this);
		llytAliPay.setOnClickListener(this);
		ivCheck.setOnClickListener(this);
		tvPayRules.setOnClickListener(this);
		tvMinus.setOnClickListener(this);
		tvPlus.setOnClickListener(this);

		edtCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit copies the raw text into the display and the tag of both price views.
				// initPay reads the amount from tvMoney's tag, so the tag must stay in step with
				// the field. An empty field counts as 0 there.
				tvMoney.setText(edtCount.getText().toString() + "元");
				tvMoney.setTag(edtCount.length() == 0 ? "0" : edtCount.getText().toString());
				tvAllPrice.setText("¥" + edtCount.getText().toString());
				tvAllPrice.setTag(edtCount.getText().toString());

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

	private void initView() {
		Intent intent = getIntent();
		strId = intent.getStringExtra("id");
		strTitle = intent.getStringExtra("title");
		strTotal = intent.getStringExtra("total");
		strRemaining = intent.getStringExtra("remaining");
		picture = intent.getStringExtra("picture");

		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llytRight = (LinearLayout) findViewById(R.id.llyt_right);
		llytRight.setLayoutParams(lpRight);
		llytRight
				.setPadding(UintTools.dip2px(this, 8), 0,
						UintTools.dip2px(this, 8), 0);
		llytRight.setGravity(Gravity.CENTER);
		llytRight.setVisibility(View.VISIBLE);
		llytRight.removeAllViews();
		// The right header slot is filled with an underlined rules link and then hidden, so the
		// slot keeps its size but shows nothing.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tvRules = new TextView(this);
		tvRules.setLayoutParams(lp);
		tvRules.setText(Html.fromHtml("<u>" + "详细规则" + "</u>"));
		tvRules.setTextColor(getResources().getColor(R.color.com_theme));
		tvRules.setTextSize(12);
		llytRight.addView(tvRules);
		llytRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("在线支付");

		ivCheck = (ImageView) findViewById(R.id.iv_check);
		tvPayRules = (TextView) findViewById(R.id.tv_pay_rules);

		tvMoney = (TextView) findViewById(R.id.tv_money);
		// Starting amount before any edit: paying without touching the field sends 1 × 100 = 100.
		tvMoney.setTag("1");
		edtCount = (EditText) findViewById(R.id.edt_count);
		tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);

		llytWXPay = (LinearLayout) findViewById(R.id.llyt_wx_pay);
		llytAliPay = (LinearLayout) findViewById(R.id.llyt_alipay);
		ivWXPay = (ImageView) findViewById(R.id.iv_wx_pay);
		ivAliPay = (ImageView) findViewById(R.id.iv_alipay);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
		tvAllPrice.setTag("1");

		tvAllCount = (TextView) findViewById(R.id.tv_all_count);
		tvRemainingCount = (TextView) findViewById(R.id.tv_remaining_count);

		ivImg = (ImageView) findViewById(R.id.iv_img);
		tvMinus = (TextView) findViewById(R.id.tv_minus);
		tvPlus = (TextView) findViewById(R.id.tv_plus);

		ivWXPay.setBackgroundResource(R.drawable.ic_circle_select_on);
		ivAliPay.setBackgroundResource(R.drawable.ic_circle_select_nm);

		tvDetailTitle.setText(strTitle);
		tvAllCount.setText("总需:" + strTotal);
		tvRemainingCount.setText("剩余：" + strRemaining);

		SharedPreferences spfUserId = getSharedPreferences("User",
				MODE_PRIVATE);
		// An empty string when no user id was stored; it is sent as-is as "userid" in the order
		// request.
		strUserId = spfUserId.getString("userId", "");

		// 图片显示
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error_1028)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.NONE)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.delayBeforeLoading(100)// 载入图片前稍做延时
				.build();// 构建完成

		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		// The listener fades the image in only the first time its URI is shown.
		imageLoader.displayImage(picture, ivImg, options, animateFirstListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay:
			// 金额乘以100后提交
			initPay(String.valueOf(Integer.valueOf(tvMoney.getTag().toString())
					* 100));
			break;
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
			// True means the agreement is unticked and blocks payment in
			// initPay, so the "off" icon is shown when it becomes true. It starts false, so the
			// agreement counts as accepted on entry.
			if (!isUnchecked) {
				isUnchecked = true;
				ivCheck.setBackgroundResource(R.drawable.ic_check_nm);
			} else {
				isUnchecked = false;
				ivCheck.setBackgroundResource(R.drawable.ic_check_on);
			}
			break;
		case R.id.tv_pay_rules:
			Intent payRules = new Intent(this, RulesActivity.class);
			payRules.putExtra("type", "payRules");
			startActivity(payRules);
			break;
		case R.id.tv_minus:
			// An empty field counts as 0. The helper writes its result back into the field, and
			// the text watcher then updates both price views and the tag.
			initMinus(edtCount.length() == 0 ? 0 : Integer.valueOf(edtCount.getText().toString()));
			break;
		case R.id.tv_plus:
			initPlus(edtCount.length() == 0 ? 0 : Integer.valueOf(edtCount.getText().toString()));
			break;

		case R.id.llyt_left:
			finish();
			break;
		case R.id.llyt_right:
			Intent rules = new Intent(this, RulesActivity.class);
			rules.putExtra("type", "rules");
			rules.putExtra("mode", "payRules");
			startActivity(rules);
			break;
		default:
			break;
		}

	}

	private void initPlus(int count) {
		// The amount is capped at the item's total. With strTotal "10", a count of 10 stays 10 and
		// a count of 3 becomes 4.
		if ((count + 1) > Integer.valueOf(strTotal)) {
			count = Integer.valueOf(strTotal);
		} else {
			count++;
		}
		edtCount.setText(String.valueOf(count));
	}

	private void initMinus(int count) {
		// The amount never goes below 0. A count of 1 or 0 gives 0, and a count of 5 gives 4.
		if ((count - 1) <= 0) {
			count = 0;
		} else {
			count--;
		}
		edtCount.setText(String.valueOf(count));
	}

	/**
	 * 支付
	 */
	private void initPay(String strPrice) {
		Log.e("rr", "price----------------" + strPrice);
		// The flag is set only by tapping iv_check, so the agreement counts as accepted until the
		// user unticks it.
		if (isUnchecked) {
			Toast.makeText(this, "必须同意梦客支付协议", Toast.LENGTH_SHORT).show();
		} else {
			dialog = StyleDialog.createLoadingDialog(this, "加载中...");
			dialog.show();
			// Detaching the listener stops a second order being placed while this one is in
			// flight. It is reattached in onActivityResult, after the comment post answers or when
			// the order request fails or its reply carries no order.
			tvPay.setOnClickListener(null);
			getByAsyncHttpClientPost(strId, strUserId, strPrice, payMode,
					strType);

		}
	}

	/**
	 * 获取充值凭据
	 */
	private void getByAsyncHttpClientPost(String strId, String strUserId,
			String strAmount, String strChannel, String strType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("userid", strUserId);
			jsonObject.put("amount", strAmount);
			jsonObject.put("channel", strChannel);
			jsonObject.put("type", strType);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// 异步post请求
			RestClient.post(this, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							tvPay.setOnClickListener(PayGrabActivity.this);
							Toast.makeText(PayGrabActivity.this, "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// 返回200为正确
							if (statusCode == 200) {
								try {
									String str = new String(responseBody);
									Log.e("str", "str--" + str);
									// A reply without "orderNo" throws here, and the catch below
									// closes the dialog and re-enables paying.
									JSONObject jsonObject = new JSONObject(str);
									strCommentId = jsonObject
											.getString("orderNo");

									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									// The first loading dialog is replaced by a fresh one that
									// stays open while the payment activity runs; onActivityResult
									// closes it.
									dialog = StyleDialog.createLoadingDialog(
											PayGrabActivity.this, "加载中...");

									dialog.show();
									// 启动WXPayEntryActivity进行支付
									Intent intent = new Intent();
									String packageName = getPackageName();
									// The target class is named relative to this app's own
									// package, and the raw reply JSON is passed as the charge
									// under the fixed extra key.
									ComponentName componentName = new ComponentName(
											packageName, packageName
													+ ".wxapi.WXPayEntryActivity");
									intent.setComponent(componentName);
									intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
											str);
									// The request code links this launch to the check in
									// onActivityResult.
									startActivityForResult(intent, REQUEST_CODE_PAYMENT);

								} catch (JSONException e) {
									e.printStackTrace();
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									tvPay.setOnClickListener(PayGrabActivity.this);
								}
							} else {
								Toast.makeText(PayGrabActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a short comment in a dialog that cannot be cancelled. The positive button posts the
	 * text under the stored order number. The negative button closes the loading dialog, sets
	 * result 1 and finishes without posting.
	 */
	private void showMsg() {
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View view = factory.inflate(R.layout.dialog_edit, null);
		// The field is final so the button listener below can read the text when it is tapped.
		final EditText edtInput = (EditText) view.findViewById(R.id.edt_input);// 获得输入框对象

		// 设置AlertDialog属性
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("说句鼓励的话吧？");
		builder.setView(view);
		builder.setPositiveButton("发布评价",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						getByAsyncHttpClientPostByComment(strCommentId,
								edtInput.getText().toString(), strType);
					}
				});
		builder.setNegativeButton("低调飘过",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (PayGrabActivity.this.dialog != null
								&& PayGrabActivity.this.dialog.isShowing()) {
							PayGrabActivity.this.dialog.dismiss();
						}
						PayGrabActivity.this.setResult(1);
						finish();
					}
				});
		builder.show();
	}

	/**
	 * 发布评论
	 */
	private void getByAsyncHttpClientPostByComment(String strId,
			String strTitle, String strType) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("title", strTitle);
			jsonObject.put("type", strType);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
			// 异步post请求
			RestClient.post(this, strCommentUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(PayGrabActivity.this, "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// 返回200为正确
							if (statusCode == 200) {
								// The body is read before the dialog closes, and the pay button is
								// re-enabled only after "state" and "msg" parse; if either key is
								// missing, the button stays off.
								String str = new String(responseBody);

								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);

									String strState = jsonObject
											.getString("state");
									String strMsg = jsonObject.getString("msg");
									tvPay.setOnClickListener(PayGrabActivity.this);
									// On "success", result 1 is returned to the caller and the
									// screen closes. On "error", the server's msg is shown and the
									// screen stays. Any other state does nothing.
									if (strState.equals("success")) {
										Toast.makeText(PayGrabActivity.this,
												"感谢您的参与", Toast.LENGTH_SHORT).show();
										PayGrabActivity.this.setResult(1);
										finish();
									} else if (strState.equals("error")) {
										Toast.makeText(PayGrabActivity.this,
												strMsg, Toast.LENGTH_SHORT)
												.show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(PayGrabActivity.this,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tvPay.setOnClickListener(PayGrabActivity.this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The outcome is read from the "pay_result" extra; a RESULT_OK return is expected
				// to carry it.
				String result = data.getExtras().getString("pay_result");
				// 处理返回值
				if (result.equals("success")) {
					Toast.makeText(this, "交易成功", Toast.LENGTH_SHORT).show();
					// After a successful payment a comment made of one space is posted
					// automatically, and a "success" reply from that post closes the screen with
					// result 1.
					getByAsyncHttpClientPostByComment(strCommentId, " ",
							strType);
				} else if (result.equals("fail")) {
					Toast.makeText(this, "交易失败", Toast.LENGTH_SHORT).show();

				} else if (result.equals("cancel")) {
					Toast.makeText(this, "用户取消交易", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "支付插件没有安装", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading, and shows it without
	 * animation afterwards.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * The list is static, so it is shared by every listener instance and remembers URIs for as
		 * long as the process lives. It is synchronized so that concurrent reads and adds are
		 * serialized.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * The value used both when launching the payment activity and when matching its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
}
