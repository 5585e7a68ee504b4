/*
 * Opens the feedback screen, whose header has a back area that closes the activity and a
 * right-hand area refilled with a single icon.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvador.dream.R;
import com.ralvador.dream.util.UintTools;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener{
    private LinearLayout llytLeft = null;
    private LinearLayout llytRight = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        initEvent();
    }

    /**
     * 点击事件
     */
    private void initEvent() {
        llytLeft.setOnClickListener(this);
    }

    /**
     * 初始化UI
     */
    private void initView(){
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        llytRight = (LinearLayout) findViewById(R.id.llyt_right);

        // The right area is made visible and emptied before the icon is added, so it ends up
        // holding exactly one child whatever the layout placed there.
        llytRight.setVisibility(View.VISIBLE);
        llytRight.removeAllViews();
        // Width and height both come from UintTools.dip2px with 25, which gives a square icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UintTools.dip2px(
                FeedBackActivity.this, 25), UintTools.dip2px(
                FeedBackActivity.this, 25));
        ImageView ivRelease = new ImageView(FeedBackActivity.this);
        ivRelease.setLayoutParams(lp);
        ivRelease.setBackgroundResource(R.drawable.ic_select);
        llytRight.addView(ivRelease);
    }

    @Override
    public void onClick(View v) {
        // Only llytLeft has this listener, so the back case is the only one that acts.
        switch (v.getId()){
            case R.id.llyt_left:
                finish();
                break;
            default:
                break;

        }
    }
}
