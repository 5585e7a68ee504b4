/*
 * Shows a fixed notice screen titled from the notice string resource, with a left bar that closes
 * it.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;

/**
 * 系统公告：夺宝的公告，文字来自字符串资源（没有公告接口）
 */
public class NoticeActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
	}

	/**
	 * Must run before initEvent, since llytLeft stays null until it is looked up here.
	 */
	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.notice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		default:
			break;
		}
	}
}
