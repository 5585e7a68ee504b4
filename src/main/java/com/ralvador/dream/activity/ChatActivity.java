/*
 * Opens the chat service's conversation with the other user, lists its messages and sends typed
 * text to that user as a text message. refresh() points the shared list field at the
 * conversation's current messages. The inner adapter reads that field on every call, so the new
 * list plus notifyDataSetChanged is all it needs. initView must run before any send, because it
 * fetches the conversation and builds the adapter that refresh() uses. A successful send clears
 * the box and reloads the list on the UI thread; a failed one only shows a toast.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvador.dream.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one private messages with another user through the chat service. The other user's id
 * is also their chat name. Extras: userId, chatName, chatImg (the other user), userName, userImg
 * (oneself).
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private ListView lvChat = null;
	private EditText edtContent = null;
	private TextView tvSend = null;

	private String strChatId = "";
	private String strChatName = "";
	private String strChatImg = "";
	private String strUserName = "";
	private String strUserImg = "";
	private EMConversation conversation = null;
	private List<EMMessage> list = new ArrayList<EMMessage>();
	private ChatAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		initEvent();
	}

	private void initView() {
		strChatId = getIntent().getStringExtra("userId");
		strChatName = getIntent().getStringExtra("chatName");
		strChatImg = getIntent().getStringExtra("chatImg");
		strUserName = getIntent().getStringExtra("userName");
		strUserImg = getIntent().getStringExtra("userImg");
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvChat = (ListView) findViewById(R.id.lv_chat);
		edtContent = (EditText) findViewById(R.id.edt_content);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvTitle.setText(strChatName);
		// Keyed by the other user's id; refresh() reads every message from this object, so it must
		// be set before the first refresh below.
		conversation = EMChatManager.getInstance().getConversation(strChatId);
		adapter = new ChatAdapter();
		lvChat.setAdapter(adapter);
		refresh();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	private void refresh() {
		// Points the field at a new list instead of filling the old one; ChatAdapter reads the
		// field on each call, so it picks up the new list.
		list = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, the last one in the list.
		lvChat.setSelection(list.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		case R.id.tv_send:
			String strContent = edtContent.getText().toString().trim();
			// Blank or whitespace-only input is refused with a toast; the break leaves the switch,
			// so nothing is sent.
			if (strContent.equals("")) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Addressed to strChatId, the same id the conversation was opened with, so the later
			// refresh reads from that conversation.
			EMMessage message = EMMessage.createTxtSendMessage(strContent, strChatId);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The callback may run off the main thread, and views may only be changed on
					// the UI thread, so the work is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							edtContent.setText("");
							refresh();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

	/** A row per message: the sender's avatar and name, then the text; one's own on the right. */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused without a holder, so each view is looked up and set again on
				// every call; the cast below needs adapter_chat's root to be a LinearLayout.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.adapter_chat, null);
			}
			EMMessage message = list.get(position);
			// A message counts as one's own whenever its sender is anyone but the other user; this
			// one flag picks the alignment, name and avatar below.
			boolean mine = !message.getFrom().equals(strChatId);
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(mine ? strUserName : strChatName);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getText());
			ImageLoader.getInstance().displayImage(mine ? strUserImg : strChatImg, (ImageView) convertView.findViewById(R.id.iv_head));
			return convertView;
		}
	}
}
