package com.ralvador.dream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.fragment.DGCFragment;
import com.ralvador.dream.fragment.DPFragment;
import com.ralvador.dream.fragment.HomePageFragment;
import com.ralvador.dream.fragment.IndianaFragment;
import com.ralvador.dream.fragment.PersonalCenterFragment;
import com.ralvador.dream.util.UpdateManager;

import cn.jpush.android.api.JPushInterface;

/**
 * The main screen: a bottom bar over the five sections (home, dream pool, lottery, guest circle,
 * personal centre). Each section's fragment is added on first selection and afterwards hidden or
 * shown, so it keeps its state and hears onHiddenChanged. Results of screens the sections start
 * through this activity are handed on by request code. A newer version passed in the extras is
 * offered through UpdateManager.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tvHome = null;
	private TextView tvPool = null;
	private TextView tvIndiana = null;
	private TextView tvCircle = null;
	private TextView tvMine = null;
	private FragmentManager fm = null;
	private HomePageFragment homePageFragment = null;
	private DPFragment dpFragment = null;
	private IndianaFragment indianaFragment = null;
	private DGCFragment dgcFragment = null;
	private PersonalCenterFragment personalCenterFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initEvent();
		checkUpdate();
	}

	private void initView() {
		tvHome = (TextView) findViewById(R.id.tv_home);
		tvPool = (TextView) findViewById(R.id.tv_pool);
		tvIndiana = (TextView) findViewById(R.id.tv_indiana);
		tvCircle = (TextView) findViewById(R.id.tv_circle);
		tvMine = (TextView) findViewById(R.id.tv_mine);
		fm = getSupportFragmentManager();
		setSelect(0);
	}

	private void initEvent() {
		tvHome.setOnClickListener(this);
		tvPool.setOnClickListener(this);
		tvIndiana.setOnClickListener(this);
		tvCircle.setOnClickListener(this);
		tvMine.setOnClickListener(this);
	}

	/**
	 * Offers the update when the version code passed by the splash or login screen is newer than
	 * the installed one.
	 */
	private void checkUpdate() {
		Intent intent = getIntent();
		int updateCode = intent.getIntExtra("updateCode", getAppCode());
		String strUpdate = intent.getStringExtra("update");
		if (getAppCode() < updateCode && strUpdate != null && !strUpdate.equals("")) {
			UpdateManager manager = new UpdateManager(MainActivity.this);
			manager.showNoticeDialog(intent.getStringExtra("updateMsg"), strUpdate, intent.getStringExtra("updateName"));
		}
	}

	/**
	 * @param item 0 home, 1 dream pool, 2 lottery, 3 guest circle, 4 personal centre
	 */
	private void setSelect(int item) {
		FragmentTransaction ft = fm.beginTransaction();
		setHide(ft);
		resetText();
		switch (item) {
		case 0:
			if (homePageFragment == null) {
				homePageFragment = new HomePageFragment();
				ft.add(R.id.flyt_main, homePageFragment);
			} else {
				ft.show(homePageFragment);
			}
			tvHome.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 1:
			if (dpFragment == null) {
				dpFragment = new DPFragment();
				ft.add(R.id.flyt_main, dpFragment);
			} else {
				ft.show(dpFragment);
			}
			tvPool.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 2:
			if (indianaFragment == null) {
				indianaFragment = new IndianaFragment();
				ft.add(R.id.flyt_main, indianaFragment);
			} else {
				ft.show(indianaFragment);
			}
			tvIndiana.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 3:
			if (dgcFragment == null) {
				dgcFragment = new DGCFragment();
				ft.add(R.id.flyt_main, dgcFragment);
			} else {
				ft.show(dgcFragment);
			}
			tvCircle.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 4:
			if (personalCenterFragment == null) {
				personalCenterFragment = new PersonalCenterFragment();
				ft.add(R.id.flyt_main, personalCenterFragment);
			} else {
				ft.show(personalCenterFragment);
			}
			tvMine.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		default:
			break;
		}
		ft.commit();
	}

	private void setHide(FragmentTransaction ft) {
		if (homePageFragment != null) {
			ft.hide(homePageFragment);
		}
		if (dpFragment != null) {
			ft.hide(dpFragment);
		}
		if (indianaFragment != null) {
			ft.hide(indianaFragment);
		}
		if (dgcFragment != null) {
			ft.hide(dgcFragment);
		}
		if (personalCenterFragment != null) {
			ft.hide(personalCenterFragment);
		}
	}

	private void resetText() {
		tvHome.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvPool.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvIndiana.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvCircle.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvMine.setTextColor(getResources().getColor(R.color.com_black_gray));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home:
			setSelect(0);
			break;
		case R.id.tv_pool:
			setSelect(1);
			break;
		case R.id.tv_indiana:
			setSelect(2);
			break;
		case R.id.tv_circle:
			setSelect(3);
			break;
		case R.id.tv_mine:
			setSelect(4);
			break;
		default:
			break;
		}
	}

	/**
	 * The sections start screens through this activity with plain request codes, which the
	 * support library does not hand on, so they are routed here: 1 to the dream pool, 2 to the
	 * guest circle, 10 to 14 to the personal centre.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			dpFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 2 && dgcFragment != null) {
			dgcFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode >= 10 && requestCode <= 14) {
			personalCenterFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private int getAppCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return 0;
	}
}
