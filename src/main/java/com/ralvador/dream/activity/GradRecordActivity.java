/*
 * Shows the grab-record screen as three swipeable pages (all, in progress and winning), with a tab
 * strip above them and a back area that closes the activity. initView creates the three fragments
 * and places them in a list whose order matches the title array passed to TabAdapter. It then sets
 * that adapter on the ViewPager and binds the tab strip to the pager.
 */
package com.ralvador.dream.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.TabAdapter;
import com.ralvador.dream.fragment.RecordAllFragment;
import com.ralvador.dream.fragment.RecordNowFragment;
import com.ralvador.dream.fragment.RecordWinningFragment;
import com.ralvador.dream.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单记录
 */
public class GradRecordActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout llytLeft = null;
    private PagerSlidingTabStrip vpTab = null;
    private ViewPager vpContent = null;
    /**
     * Entry i in this list pairs with title i in the array given to TabAdapter, so reordering one
     * without the other mislabels the tabs.
     */
    private List<Fragment> listFragment = null;
    private RecordAllFragment recordAllFragment = null;
    private RecordNowFragment recordNowFragment = null;
    private RecordWinningFragment recordWinningFragment = null;
    private TextView tvTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grad_record);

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
     * 初始化控件
     */
    private void initView() {
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("抢单记录");

        recordAllFragment = new RecordAllFragment();
        recordNowFragment = new RecordNowFragment();
        recordWinningFragment = new RecordWinningFragment();
        vpTab = (PagerSlidingTabStrip) findViewById(R.id.vp_tab);
        vpContent = (ViewPager) findViewById(R.id.vp_content);
        // The limit counts pages on each side of the current one. With three pages the farthest
        // distance is 2, so a limit of 3 keeps every fragment alive while the user swipes.
        vpContent.setOffscreenPageLimit(3);
        listFragment = new ArrayList<Fragment>();
        listFragment.add(recordAllFragment);
        listFragment.add(recordNowFragment);
        listFragment.add(recordWinningFragment);
        vpContent.setAdapter(new TabAdapter(getSupportFragmentManager(), listFragment, new String[]{"全部", "进行中", "中奖"}));
        // The strip is bound after setAdapter, so it attaches to a pager that already has its
        // pages and titles.
        vpTab.setViewPager(vpContent);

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
