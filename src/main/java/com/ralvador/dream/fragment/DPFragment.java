/*
 * Tab host that shows one of two child fragments in R.id.flyt_content. It switches tabs by hiding
 * both children, then showing or adding the chosen one. Children are tagged "0" and "1", so
 * initView can recover the ones restored after recreation before it selects the first tab. onClick
 * clears both tab highlights before setSelect marks the chosen tab, and onActivityResult forwards
 * results to a child picked by resultCode.
 */
package com.ralvador.dream.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.dream.R;

public class DPFragment extends Fragment implements View.OnClickListener {

	private FragmentManager fm;
	private FragmentTransaction ft;

	private View view = null;
	private TextView tvNearby = null;
	private TextView tvAll = null;

	private DPNearbyFragment nearbyFragment;
	private DPAllFragment allFragment;

	private View vNearbyLine;
	private View vAttentionLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dream_pool, null);
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.e("rr", "DPFragment--------------"+hidden );
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before initEvent, since the listeners go on the views it looks up.
		initView();
		initEvent();
	}

	/**
	 * 事件绑定
	 */
	private void initEvent() {
		tvNearby.setOnClickListener(this);
		tvAll.setOnClickListener(this);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {

		tvNearby = (TextView) view.findViewById(R.id.tv_nearby);
		tvAll = (TextView) view.findViewById(R.id.tv_all);
		vNearbyLine = view.findViewById(R.id.v_nearby_line);
		vAttentionLine = view.findViewById(R.id.v_attention_line);
		// The child manager keeps the tab fragments inside this fragment and restores them with
		// it.
		fm = getChildFragmentManager();
		// A recreated fragment gets back the children its manager restored, so none is added twice.
		nearbyFragment = (DPNearbyFragment) fm.findFragmentByTag("0");
		allFragment = (DPAllFragment) fm.findFragmentByTag("1");
		setSelect(0);
	}

	/**
	 * 设置显示页面
	 */
	private void setSelect(int item) {
		// A new transaction each call; the manager applies committed changes asynchronously.
		ft = fm.beginTransaction();
		// Both existing children are hidden first, so the selected one becomes the only visible
		// child.
		setHide(ft);
		switch (item) {
		case 0:
			// Created on first selection; later selections only show the existing instance, which
			// keeps its views and loaded data.
			if (nearbyFragment == null) {
				nearbyFragment = new DPNearbyFragment();
				ft.add(R.id.flyt_content, nearbyFragment,"0");
			} else {
				ft.show(nearbyFragment);
			}
			vNearbyLine.setVisibility(View.VISIBLE);
			tvNearby.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 1:
			if (allFragment == null) {
				allFragment = new DPAllFragment();
				ft.add(R.id.flyt_content, allFragment,"1");
			} else {
				ft.show(allFragment);
			}
			vAttentionLine.setVisibility(View.VISIBLE);
			tvAll.setTextColor(getResources()
					.getColor(R.color.com_theme));
			break;

		default:
			break;
		}
		ft.commit();
	}

	/**
	 * 页面隐藏
	 */
	private void setHide(FragmentTransaction ft) {
		if (nearbyFragment != null) {
			ft.hide(nearbyFragment);
		}
		if (allFragment != null) {
			ft.hide(allFragment);
		}
	}

	/**
	 * 选项卡状态还原
	 */
	private void resetImg() {
		// Only clears the highlights; a following setSelect marks the chosen tab.
		vNearbyLine.setVisibility(View.INVISIBLE);
		vAttentionLine.setVisibility(View.INVISIBLE);
		tvNearby.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvAll.setTextColor(getResources()
				.getColor(R.color.com_black_gray));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nearby:
			resetImg();
			setSelect(0);
			break;
		case R.id.tv_all:
			resetImg();
			setSelect(1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("rr", "DPFragment------------------requestCode---"+requestCode);
		Log.e("rr", "DPFragment------------------resultCode---"+resultCode);
		// Dispatched on resultCode, not requestCode: 1 goes to the nearby tab, 2 to the all tab,
		// and any other code is only logged.
		switch(resultCode){
			case 1:
				nearbyFragment.onActivityResult(requestCode, resultCode, data);
				break;
			case 2:
				allFragment.onActivityResult(requestCode, resultCode, data);
				break;
		}
		
	}

}
