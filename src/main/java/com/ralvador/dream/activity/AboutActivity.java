/*
 * Shows a fixed title and the installed version name read from the package manager, with a left
 * bar that closes the screen.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;

/**
 * "About us": the app's name and installed version, opened from the settings.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private TextView tvVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		llytLeft.setOnClickListener(this);
	}

	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvTitle.setText("关于我们");
		// Any failure of the package lookup is swallowed, so the version text keeps whatever the
		// layout gives it.
		try {
			tvVersion.setText("当前版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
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
