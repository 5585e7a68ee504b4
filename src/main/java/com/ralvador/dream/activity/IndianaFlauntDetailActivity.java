/*
 * Shows the show-off detail layout with a back area that closes the activity. initView must look
 * up that area before initEvent attaches this activity as its click listener.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvador.dream.R;

/**
 * 疯抢夺宝（晒单详情）
 */

public class IndianaFlauntDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private String strUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indiana_flaunt_detail);

		initView();
		initEvent();
	}

	/**
	 * 绑定监听事件
	 */
	private void initEvent() {
		llytLeft.setOnClickListener(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is registered here, so its id is the one case that acts.
		switch (v.getId()) {
		case R.id.llyt_left:
			finish();
			break;
		default:
			break;
		}
	}

}
