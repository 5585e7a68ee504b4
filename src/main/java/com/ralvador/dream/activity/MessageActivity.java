/*
 * Shows three fixed rows (system, mengke circle and personal page messages) whose "new" flags come
 * from the launching intent, and opens SystemMsgActivity for a tapped row. Before opening it, the
 * current time is stored in the "User" preferences under a key for that row. A result for request
 * code 1 clears the matching row's flag. The left header button returns result 1 with a "refresh"
 * extra that records whether any row was opened.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.DGMessageAdapter;
import com.ralvador.dream.bean.Message;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageActivity extends Activity implements View.OnClickListener{
	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private PullToRefreshListView lvRefresh = null;
	private ListView LvActual = null;
	
	private DGMessageAdapter adapter = null;
	
	private List<Message> list = null;
	
	private String strSystemMessage = "";
	private String strMengkeMessage = "";
	private String strUserMessage = "";
	
	/**
	 * Preferences and editor are opened once in initView and reused for each tap's commit.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private SimpleDateFormat formatter ;
	/**
	 * Stays "0" until any row is tapped, then becomes "1"; it is handed back as the "refresh"
	 * extra.
	 */
	private String isRefresh = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		initEvent();
	}
	private void initEvent() {
		llytLeft.setOnClickListener(this);
		LvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 maps to the first row and 2 to the second; every other position,
				// including 0, opens the personal page type. The type codes sent are "1" for
				// system, "3" for mengke circle and "2" for personal page.
				isRefresh = "1";
				if(position == 1){
					Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间
					// The timestamp uses the yyyy-MM-dd HH:mm:ss pattern set up in initView.
					editor.putString("systemMessageTime", formatter.format(curDate));
					editor.commit();
					Intent system = new Intent(MessageActivity.this,SystemMsgActivity.class);
					system.putExtra("type", "1");
					// All three rows share request code 1; onActivityResult tells them apart by
					// resultCode.
					startActivityForResult(system, 1);
				}else if(position == 2){
					Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间
					editor.putString("mengkeMessageTime", formatter.format(curDate));
					editor.commit();
					Intent system = new Intent(MessageActivity.this,SystemMsgActivity.class);
					system.putExtra("type", "3");
					startActivityForResult(system, 1);
				}else{
					Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间
					editor.putString("userMessageTime", formatter.format(curDate));
					editor.commit();
					Intent system = new Intent(MessageActivity.this,SystemMsgActivity.class);
					system.putExtra("type", "2");
					startActivityForResult(system, 1);
				}
			}
		});
	}
	private void initView() {
		Intent intent = getIntent();
		strSystemMessage = intent.getStringExtra("systemMessage");
		strMengkeMessage = intent.getStringExtra("mengkeMessage");
		strUserMessage = intent.getStringExtra("userMessage");
		sp = this.getSharedPreferences("User", Activity.MODE_PRIVATE);
		editor = sp.edit();
		formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		llytLeft = (LinearLayout)findViewById(R.id.llyt_left);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.message));
		lvRefresh = (PullToRefreshListView)findViewById(R.id.lv_refresh);
		LvActual = lvRefresh.getRefreshableView();
		
		// Row order matters: indices 0, 1 and 2 are the rows that onActivityResult clears for
		// result codes 1, 2 and 3.
		list = new ArrayList<Message>();
		Message msg = new Message();
		msg.setTitle("系统消息");
		msg.setIsNew(strSystemMessage);
		Message msg2 = new Message();
		msg2.setTitle("梦客圈消息");
		msg2.setIsNew(strMengkeMessage);
		Message msg3 = new Message();
		msg3.setTitle("个人主页消息");
		msg3.setIsNew(strUserMessage);
		list.add(msg);
		list.add(msg2);
		list.add(msg3);
		adapter = new DGMessageAdapter(this, list);
		LvActual.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			Intent intent = getIntent();
			// The launching intent is reused as the result intent, so its original extras go back
			// along with "refresh".
			intent.putExtra("refresh", isRefresh);
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1, 2 and 3 clear the flag of rows 0, 1 and 2 and redraw the list; any other
		// code, such as a cancelled return, leaves the flags as they are.
		if (requestCode == 1) {
			switch (resultCode) {
			case 1:
				list.get(0).setIsNew("0");
				adapter.notifyDataSetChanged();
				break;
			case 2:
				list.get(1).setIsNew("0");
				adapter.notifyDataSetChanged();
				break;
			case 3:
				list.get(2).setIsNew("0");
				adapter.notifyDataSetChanged();
				break;
			}
			
	    }
	}
}
