/*
 * Lets the logged-in user post a reply to another user's comment. The intent supplies the record
 * id and the replied-to user's id and name, and the poster's id comes from the "User" preferences.
 * Tapping the right header button runs submitComment, which shows a loading dialog and hands the
 * text to getByAsyncHttpClientPost. That method posts a JSON body to the "circleComment" endpoint
 * through RestClient, and its handler reads state and data.result, shows a toast for the outcome
 * and closes the screen only on success. The dialog field is shared between the submit step and
 * the response callbacks.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentActivity extends Activity implements View.OnClickListener{

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private LinearLayout llytRight = null;
	private EditText edtContent = null;
	/**
	 * Poster's id from the "User" preferences; it is an empty string when nothing is stored, for
	 * example after logout clears that file.
	 */
	private String strUserId = "";
	private String strReplyUser = "";// 被回复用户
	/**
	 * A new loading dialog is created on each submit, and the callbacks dismiss whichever instance
	 * this field holds when they run.
	 */
	private Dialog dialog = null;
	private String strComment = "";// 评论
	private String strId = "";// 经验id
	/**
	 * Endpoint name passed to RestClient.post for every reply.
	 */
	private String strUrl = "circleComment";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		llytRight.setOnClickListener(this);
	}

	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		llytRight = (LinearLayout) findViewById(R.id.llyt_right);
		// The right header slot is emptied and refilled with one 25dp square icon so it works as
		// the send button; dip2px turns the dp size into pixels for this screen.
		llytRight.setVisibility(View.VISIBLE);
		llytRight.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UintTools.dip2px(this, 25), UintTools.dip2px(this, 25));
		ImageView ivRelease = new ImageView(this);
		ivRelease.setLayoutParams(lp);
		ivRelease.setBackgroundResource(R.drawable.ic_select);
		llytRight.addView(ivRelease);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.comment));
		strUserId = getSharedPreferences("User", MODE_PRIVATE).getString("userId", "");
		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra, and string concatenation then turns a
		// missing name into the hint "@null:".
		String strHint = intent.getStringExtra("userName");
		strReplyUser = intent.getStringExtra("userId");
		strId = intent.getStringExtra("id");
		edtContent = (EditText) findViewById(R.id.edt_content);
		edtContent.setHint("@" + strHint + ":");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.llyt_left:// 上一步
				finish();
				break;
			case R.id.llyt_right:// 提交评论
				submitComment();
				break;
		}
	}
	
	/**
	 * The loading dialog is shown before the request and is dismissed once the request ends,
	 * whatever its outcome.
	 */
	private void submitComment(){
		dialog = StyleDialog.createLoadingDialog(ReplyCommentActivity.this, "加载中...");
		dialog.show();
		// The text is taken exactly as typed, including an empty string, at the moment of the tap.
		strComment = edtContent.getText().toString();
		getByAsyncHttpClientPost(strId, strUserId, strComment, strReplyUser);
	}
	
	private void getByAsyncHttpClientPost(String strId, String strUserId, String strComment, String strReplyUser) {
		Log.e("rr", "id-----------------" + strId);
		Log.e("rr", "strUserId--------------" + strUserId);
		Log.e("rr", "replyUser--------------" + strReplyUser);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);
			jsonObject.put("userid", strUserId);
			jsonObject.put("content", strComment);
			jsonObject.put("replyUser", strReplyUser);
			StringEntity stringEntity = null;
			// The body is encoded as UTF-8 so non-ASCII comment text keeps its bytes; the
			// UnsupportedEncodingException catch below exists for this constructor.
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			RestClient.post(ReplyCommentActivity.this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only status 200 is parsed; any other code that reaches onSuccess is shown as
					// a raw "statusCode" toast.
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(str);
							// getString throws JSONException when state or msg is missing; the
							// catch below only logs it, and onFinish still closes the dialog.
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							if(strState.equals("success")){
								JSONObject object = jsonObject.getJSONObject("data");
								// The dialog is dismissed here before the toast as well as in
								// onFinish, and the isShowing check makes the second dismissal do
								// nothing.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// 1为成功
								if(object.getString("result").equals("1")){
									// For example, data {"result":"1"} shows the success toast and
									// closes the screen, while "0" or any other value shows the
									// failure toast and keeps the typed text for another try.
									Toast.makeText(ReplyCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(ReplyCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
								}
							}else if(strState.equals("error")){
								// On "error" the server's msg is shown; any other state value
								// produces no toast at all.
								Toast.makeText(ReplyCommentActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(ReplyCommentActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Transport errors and non-2xx replies come here; the text box keeps its
					// contents.
					Toast.makeText(ReplyCommentActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
