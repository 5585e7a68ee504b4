package com.ralvador.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.CycleAdapter;
import com.ralvador.dream.adapter.DreamAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.widget.CycleViewPager;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.NoScrollLv;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Declares the same fields as PersonalFragment, but none are assigned here, so all views, lists
 * and loaders keep their initial values.
 */
public class PublicFragment extends Fragment {
	private ImageLoadingListener animateFirstListener;
	private View view = null;
	private ScrollView svHomePage;// 滚动视图容器
	private FrameLayout flytAd;// 广告位容器
	private String strUrl = "channelList";
	private CycleViewPager vpCycle;// 广告轮播位
	private CycleAdapter adapterCycle;
	private LinearLayout llytPoints;// 点容器
	private List<ImageView> listIv;// imageView列表
	private List<Ad> ListAd = null;// 广告数据源
	private List<Dream> listDream = null;// 置顶数据
	private List<Dream> listNewDream = null;// 实际数据
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinearLayout llytLoading;// 加载中VIEW
	private TextView tvLoading;
	private JumpingBeans jumpingBeans;// 加载中文本动画
	// 置顶内容
	private ImageView ivImgFirst;// 置顶图片1ST
	private TextView tvNameFirst;// 置顶资金名字1ST
	private TextView tvMoneyFirst;// 置顶金额1ST
	private ProgressBar pbFirst;// 置顶百分比1ST
	private ImageView ivImgSecond;// 置顶图片2ND
	private TextView tvNameSecond;// 置顶资金名字2ND
	private TextView tvMoneySecond;// 置顶金额2ND
	private ProgressBar pbSecond;// 置顶百分比2ND
	private NoScrollLv lvContent;// 内容
	private DreamAdapter dreamAdapter;
	private int width = 0;
	private boolean isVisible = true;
	private LinearLayout llytMore;// 更多
	private LinearLayout llytNetWork;// 网络异常
	private ImageView ivRefresh;// 刷新
	private String strUserId = "";// 用户ID

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from fragment_public are not
		// applied from the container.
		view = inflater.inflate(R.layout.fragment_public, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Binds no views and sends no request; the layout is shown as inflated.
		super.onActivityCreated(savedInstanceState);
	}

	/****
	 * show and gone
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only logs the hidden state, under the same tag text as PersonalFragment.
		Log.e("rr", "HomePageFragment--------------"+hidden);
	}

}
