/*
 * Home screen holding three child fragments in a ViewPager under a tab strip, one page per title.
 * Pages and adapter are built in onCreateView from the inflated view, and activity results are
 * forwarded by hand to one child chosen by result code.
 */
package com.ralvador.dream.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.TabAdapter;
import com.ralvador.dream.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页碎片
 */
public class HomePageFragment extends Fragment {

	private View view = null;// 当前视图
	private PagerSlidingTabStrip vpTab = null;// 标签（官方活动、个人梦想、公益项目）
	private ViewPager vpContent = null;// 标签对应内容区域

	// 标题标签对应的碎片集合
	private List<Fragment> listFragment = null;
	// 首页标签对应官方活动碎片
	private OfficialFragment officialFragment = null;
	// 首页标签对应个人梦想碎片
	private PersonalFragment personalFragment = null;
	// 首页标签对应公益项目碎片
	private PublicFragment publicFragment = null;

	// 重写碎片视图函数
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 绑定当前碎片布局
		view = inflater.inflate(R.layout.fragment_home_page, null);
		// 初始化控件
		initView();
		// 初始化监听事件
		initEvent();
		return view;
	}

	// 重写碎片激活函数
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Setup already happened in onCreateView, so nothing is left for this stage.
		super.onActivityCreated(savedInstanceState);

	}

	// 碎片显示/隐藏状态变化时记录日志
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only logs; runs when a transaction shows or hides this fragment, not on its first
		// display.
		Log.e("rr", "HomePageFragment--------------" + hidden);
	}

	/**
	 * 初始化碎片里控件的监听事件
	 * 
	 */
	private void initEvent() {

	}

	/**
	 * 初始化碎片里控件
	 * 
	 */
	private void initView() {
		// 实例化
		officialFragment = new OfficialFragment();
		personalFragment = new PersonalFragment();
		publicFragment = new PublicFragment();

		// 获取标签控件
		vpTab = (PagerSlidingTabStrip) view.findViewById(R.id.vp_tab);
		// 获取标签对应内容控件
		vpContent = (ViewPager) view.findViewById(R.id.vp_content);
		// 设置ViewPager的缓存界面数
		vpContent.setOffscreenPageLimit(3);
		// With the offscreen limit of 3 set above and only three pages, every child stays alive
		// while tabs are switched.
		listFragment = new ArrayList<Fragment>();
		// 标签对应的碎片添加到适配器的碎片集合里
		listFragment.add(officialFragment);
		// Order of adds fixes page order and must match the title array: the first title goes with
		// officialFragment, then personalFragment, then publicFragment.
		listFragment.add(personalFragment);
		listFragment.add(publicFragment);
		// 适配器实例化，传递参数（子碎片管理器，标签对应碎片集合，标签名称数组）
		TabAdapter adapter = new TabAdapter(getChildFragmentManager(),
				listFragment, new String[] { "官方活动", "个人梦想", "公益项目" });

		// 控件ViewPager设置适配器
		vpContent.setAdapter(adapter);
		// The tab strip reads the pager's adapter to build its tabs, so this follows setAdapter.
		vpTab.setViewPager(vpContent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("rr", "HomePageFragment------------------requestCode---"
				+ requestCode);
		Log.e("rr", "HomePageFragment------------------resultCode---"
				+ resultCode);
		// Dispatch is by resultCode, not requestCode: 1, 2 and 3 pick the child, any other code
		// such as 0 is dropped, and the requestCode is passed on unchanged.
		switch (resultCode) {
		case 1: // 官方活动
			officialFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 2: // 个人梦想
			personalFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 3: // 公益项目
			publicFragment.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
