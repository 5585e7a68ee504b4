/*
 * Hosts the dream-circle screen with two tabs, nearby and followed, shown as child fragments in
 * flyt_content, plus a button that opens ReleaseDGActivity. initView picks up tabs already
 * restored under tags "0" and "1" and opens tab 0. Each tap first resets both tab indicators to
 * gray and hidden. setSelect then hides every existing tab and either adds the chosen one on first
 * use or shows it. Activity results are passed to a tab according to their result code.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.ReleaseDGActivity;

import java.util.List;

/**
 * @discription 发现->梦想来宾圈
 */
public class DGCFragment extends Fragment implements View.OnClickListener {

	private View view = null;
	private ImageView ivRelease = null;
	private FragmentTransaction ft;
	private DGCNearbyFragment nearbyFragment;
	private DGCAttentionFragment attentionFragment;
	private FragmentManager fm;
	private TextView tvNearBy = null;
	private TextView tvAttention = null;
	private View vNearbyLine;
	private View vAttentionLine;
	private List<Fragment> list = null;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dream_guest_circle, null);
		// 初始化View
		initView();
		// 初始化事件方法
		initEvent();
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.e("rr", "DGCFragment--------------" + hidden);
	}

	/**
	 * 初始化事件方法
	 */
	private void initEvent() {
		ivRelease.setOnClickListener(this);
		tvNearBy.setOnClickListener(this);
		tvAttention.setOnClickListener(this);
	}

	public void initView() {
		ivRelease = (ImageView) view.findViewById(R.id.iv_release);
		tvNearBy = (TextView) view.findViewById(R.id.tv_my_nearby);
		tvAttention = (TextView) view.findViewById(R.id.tv_my_attention);
		vNearbyLine = view.findViewById(R.id.v_nearby_line);
		vAttentionLine = view.findViewById(R.id.v_attention_line);
		// Child manager, so the tab fragments belong to this fragment rather than the activity. After
		// a recreate it already holds the restored tabs, which are taken up again by their tags.
		fm = this.getChildFragmentManager();
		nearbyFragment = (DGCNearbyFragment) fm.findFragmentByTag("0");
		attentionFragment = (DGCAttentionFragment) fm.findFragmentByTag("1");
		// Tab 0 is shown first; tab 1 is created only when it is first tapped or restored.
		setSelect(0);
	}

	/**
	 * 根据传入的item参数来设置选中的tab页。
	 * @param item 每个tab页对应的下标。0表示附近，1表示关注
	 */
	private void setSelect(int item) {
		// 开启一个Fragment事务
		ft = fm.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		setHide(ft);
		switch (item) {
		case 0:
			if (nearbyFragment == null) {
				nearbyFragment = new DGCNearbyFragment();
				// The tag matches the lookup in initView, so after a recreate the restored tab is
				// shown instead of a second copy being added.
				ft.add(R.id.flyt_content, nearbyFragment, "0");
			} else {
				ft.show(nearbyFragment);
			}
			vNearbyLine.setVisibility(View.VISIBLE);
			tvNearBy.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		case 1:
			if (attentionFragment == null) {
				attentionFragment = new DGCAttentionFragment();
				ft.add(R.id.flyt_content, attentionFragment, "1");
			} else {
				ft.show(attentionFragment);
			}
			vAttentionLine.setVisibility(View.VISIBLE);
			tvAttention.setTextColor(getResources().getColor(R.color.com_theme));
			break;
		default:
			break;
		}
		// A single commit applies the hides and the add or show together as one transaction.
		ft.commit();
	}

	/**
	 * 隐藏所有的Fragment
	 * @param ft
	 */
	private void setHide(FragmentTransaction ft) {
		// The null checks are needed because a tab exists only after its first selection or a
		// restore.
		if (nearbyFragment != null) {
			ft.hide(nearbyFragment);
		}
		if (attentionFragment != null) {
			ft.hide(attentionFragment);
		}
	}

	/**
	 * Clears both indicators, after which setSelect marks only the chosen one, so onClick calls
	 * this first.
	 */
	private void resetImg() {
		vNearbyLine.setVisibility(View.INVISIBLE);
		vAttentionLine.setVisibility(View.INVISIBLE);
		tvNearBy.setTextColor(getResources().getColor(R.color.com_black_gray));
		tvAttention.setTextColor(getResources().getColor(R.color.com_black_gray));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_nearby:
			resetImg();
			setSelect(0);
			break;
		case R.id.tv_my_attention:
			resetImg();
			setSelect(1);
			break;
		case R.id.iv_release:
			// 发布梦想来宾圈
			Intent release = new Intent(getActivity(), ReleaseDGActivity.class);
			// Started from the activity rather than the fragment, with request code 2, so the
			// result goes to the activity's onActivityResult.
			getActivity().startActivityForResult(release, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("rr", "DGCFragment------------------requestCode---" + requestCode);
		Log.e("rr", "DGCFragment------------------resultCode---" + resultCode);

		// Routing uses resultCode, not requestCode: 1 goes to the nearby tab and 2 to the
		// attention tab, which reloads from offset 0; other codes are ignored. The target tab must
		// already exist, since a tab field is non-null only after that tab was selected or
		// restored.
		switch (resultCode) {
		case 1:
			nearbyFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 2:
			attentionFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

}
