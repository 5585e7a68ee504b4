/*
 * First step of the password-reset flow: the back area closes the screen, and the next-step text
 * opens UpdatePasswordActivity without passing any data.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;

public class ResetPasswordActivity extends Activity implements View.OnClickListener{

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private TextView tvNextStep = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		tvNextStep.setOnClickListener(this);
	}

	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNextStep = (TextView) findViewById(R.id.tv_next_step);
		tvTitle.setText(getResources().getString(R.string.reset_password));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.llyt_left:// 上一步
				finish();
				break;
			case R.id.tv_next_step:// 下一步
				Intent update = new Intent(this, UpdatePasswordActivity.class);
				// No extras are sent and no result is requested, so this screen stays on the back
				// stack under the update screen.
				startActivity(update);
				break;
		}
	}
}
