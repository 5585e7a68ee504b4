/*
 * Shows the details of one draw period. A detail request fills the header image carousel, the
 * prize figures and the winner area, and a paged request fills the participant record list below.
 * Both requests start from initView with the id passed in the intent; pull-down repeats both from
 * offset zero, while pull-up asks only for the next ten records. The detail reply's state picks
 * the layout: in progress shows a progress bar, waiting starts a countdown that is given
 * handlerTimer, and any other state shows the drawn result. The carousel advances through
 * ImageHandler, and the loaded period stays in the indiana field for the click handlers that open
 * follow-up screens.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.CycleAdapter;
import com.ralvador.dream.adapter.IndianaDetailRecordAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.CycleViewPager;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.NoScrollLv;
import com.ralvador.dream.widget.TimerTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝详情
 *
 */
public class IndianaDetailActivity extends Activity implements View.OnClickListener{

    //左上角图标
    private LinearLayout llytLeft = null;

    //标题
    private TextView tvTitle = null;

    //获取夺宝详情URL
    private String strUrl = "duobaoDetails";

    //计算夺宝结果的handler
    private Handler handlerTimer = new Handler() {
        // Runs on the main thread and handles only what 1, whose obj must hold the period id as a
        // String. showContent hands this handler and the id to the countdown view, and receiving
        // the message starts the winner request for that id.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    getByAsyncHttpClientPostByTimer((String) msg.obj);
                    break;
            }
        }
    };

    //提示信息
    private TextView tvLoading = null;

    //网络异常
    private LinearLayout llytNetWork = null;

    //刷新按钮
    private ImageView ivRefresh = null;

    //loading
    private LinearLayout llytLoading = null;

    //动态文字
    private JumpingBeans jumpingBeans = null;

    //刷新控件
    private PullToRefreshScrollView svRefresh = null;

    //创建一个真实的展示页面,设定刷新监听器
    private ScrollView svActual = null;

    //头部ViewPager
    private CycleViewPager vpCycle = null;

    //头部切换动画指示点Layout
    private LinearLayout llytPoints = null;

    //头部广告位
    private FrameLayout flytAd = null;

    //头部轮播条目适配器
    private CycleAdapter adapterCycle = null;

    //头部轮播Handler
    private ImageHandler handlerAd = null;

    //头部切换动画指示点List
    private List<ImageView> listIv = null;

    //头部图片List
    private List<Ad> listAd;

    //用户信息
    private List<Indiana> list = null;

    //imageLoader
    private ImageLoader imageLoader = null;

    //imageLoader参数
    private DisplayImageOptions options = null;

    //listener
    private ImageLoadingListener animateFirstListener;

    //上一页传递参数
    private String strId = "";

    //详情
    private Indiana indiana = null;

    //详情标题
    private TextView tvDetailTitle = null;

    //奖品总价值
    private TextView tvAllValue = null;

    //当前价值
    private TextView tvCurrentValue = null;

    //剩余次数
    private TextView tvRemainingCount = null;

    //参与进度
    private ProgressBar pbIndiana = null;

    //中奖标志
    private ImageView ivWinnerFlag = null;

    //中奖状态标志
    private ImageView ivWinnerState = null;

    //得宝用户头像
    private ImageView ivImg = null;

    //得宝用户姓名
    private TextView tvName = null;

    //参与次数
    private TextView tvJoinCount = null;

    //揭晓时间
    private TextView tvLotteryTime = null;

    //倒计时文本
    private TimerTextView tvTimer = null;

    //幸运号码
    private TextView tvLuckyNumber = null;

    //商品晒单数量
    private TextView tvGoods = null;

    //火热进行中
    private TextView tvHotting = null;

    //商品晒单
    private LinearLayout llytBask = null;

    //进度条Layout
    private LinearLayout llytProgress = null;

    //倒计时Layout
    private LinearLayout llytTimer = null;

    //幸运号码Layout
    private LinearLayout llytLuckyNumber = null;

    //往期夺宝入口
    private LinearLayout llytOld = null;

    //在计时中直接调用的URL
    private String strUrlWinner = "duobaoWinning";
    /**
     * Path of the paged participant-record request; it is sent with strCount as the page size and
     * strTotal as the offset, both as strings.
     */
    private String strUrlAllUser = "allParticipant";

    //每次加载10条记录
    private String strCount = "10";

    //加载的总条数
    private String strTotal = "0";

    //用户自适应ListView
    private NoScrollLv noScrollLv;

    //用户夺宝个数
    private TextView tvNumber = null;

    //参加夺宝的信息
    private IndianaDetailRecordAdapter indianaDetailRecordAdapter;

    //内容布局
    private FrameLayout flytContent = null;

    //我要夺宝和计算规则
    private TextView tvPay = null;
    private TextView tvRules = null;

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initEvent, because initEvent registers listeners on views and on handlerAd that initView
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indiana_detail);

        initView();
        initEvent();
    }

    private void initEvent() {

        // Each of these views goes to onClick, which tells them apart by view id.
        llytLeft.setOnClickListener(this);
        llytOld.setOnClickListener(this);
        llytBask.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvRules.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);

        // Pager positions are treated as one ahead of the indicator dots, with position 0 and
        // position dot-count + 1 wrapping to the last and the first dot.
        vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With no images setPoint made no dots, so this guard skips all indexing. Sending
                // MSG_PAGE_CHANGED tells ImageHandler which page the pager is now on, so the next
                // automatic step starts from the page the user or the autoplay reached.
                if (listAd.size() > 0 && listIv.size() > 0) {
                    handlerAd.sendMessage(Message.obtain(handlerAd, ImageHandler.MSG_PAGE_CHANGED, position, 0));

                    // listAd and listIv have the same size because setPoint is called with
                    // listAd.size(), so this loop resets every dot.
                    for (int i = 0; i < listAd.size(); i ++) {
                        listIv.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }

                    // Example with three images: positions run from 0 to 4; position 0 focuses dot
                    // 2, position 4 focuses dot 0, and position 2 focuses dot 1.
                    if (position == 0) {
                        listIv.get(listIv.size() - 1).setBackgroundResource(R.drawable.page_indicator_focused);
                    } else if (position == listIv.size() + 1) {
                        listIv.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        listIv.get(position - 1).setBackgroundResource(R.drawable.page_indicator_focused);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Dragging pauses autoplay while the user holds the pager; idle resumes it
                    // after the normal delay.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handlerAd.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        handlerAd.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                        break;
                }
            }
        });

        // Pull-down reloads the detail and the first page of records; pull-up fetches only the
        // next page of records.
        svRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The countdown is stopped first because showContent starts a new one if the
                // reloaded period is still waiting. Resetting strTotal to "0" makes the record
                // reply replace the list instead of appending to it.
                tvTimer.stopRun();
                strTotal = "0";
                //重新加载最新信息
                getByAsyncHttpClientPost(strId);
                // The two requests run independently, so either reply may arrive first.
                getByAsyncHttpClientPost(strId, strCount, strTotal);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //加载剩余信息
                strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
                // The offset was just advanced by ten, so after the first page this sends total
                // "10", and then "20" on the next pull. The record handlers take it back by ten if
                // the request fails.
                getByAsyncHttpClientPost(strId, strCount, strTotal);
            }
        });
    }

    /**
     * Looks up every view, sets the initial loading state and the image options, creates the
     * shared lists and the handler, then starts both requests. strId comes from the intent's "id"
     * extra and is null if the caller did not put one.
     */
    private void initView() {

        //上个界面传递的id
        strId = getIntent().getStringExtra("id");
        Log.e("rr","strId-------------------" + strId);

        Log.e("rr","time-------------------" + UintTools.getInterval("2015-09-22 15:19:00"));

        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

        svRefresh = (PullToRefreshScrollView) findViewById(R.id.sv_refresh);
        // The ScrollView hosted inside the pull-to-refresh wrapper.
        svActual = svRefresh.getRefreshableView();

        flytContent = (FrameLayout) findViewById(R.id.flyt_content);
        tvHotting = (TextView) findViewById(R.id.tv_hotting);

        tvTitle.setText("夺宝详情");

        tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
        tvAllValue = (TextView) findViewById(R.id.tv_all_price);
        pbIndiana = (ProgressBar) findViewById(R.id.pb_indiana);
        tvCurrentValue = (TextView) findViewById(R.id.tv_current_value);
        tvRemainingCount = (TextView) findViewById(R.id.tv_remaining_count);
        tvName = (TextView) findViewById(R.id.tv_winner_name);
        tvJoinCount = (TextView) findViewById(R.id.tv_join_count);
        tvLotteryTime = (TextView) findViewById(R.id.tv_lottery_time);
        tvTimer = (TimerTextView) findViewById(R.id.tv_countdown);
        tvLuckyNumber = (TextView) findViewById(R.id.tv_lucky_number);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvRules = (TextView) findViewById(R.id.tv_rules);

        ivImg = (ImageView) findViewById(R.id.iv_img);
        ivWinnerFlag = (ImageView) findViewById(R.id.iv_winner_flag);
        ivWinnerState = (ImageView) findViewById(R.id.iv_winner_state);

        llytOld = (LinearLayout) findViewById(R.id.llyt_old);
        llytBask = (LinearLayout) findViewById(R.id.llyt_bask);
        llytProgress = (LinearLayout) findViewById(R.id.llyt_progress);
        llytTimer = (LinearLayout) findViewById(R.id.llyt_timer);
        llytLuckyNumber = (LinearLayout) findViewById(R.id.llyt_lucky_number);

        vpCycle = (CycleViewPager) findViewById(R.id.cViewPager);
        llytPoints = (LinearLayout) findViewById(R.id.llyt_points);
        flytAd = (FrameLayout) findViewById(R.id.flyt_top_ad);

        // The header frame is as wide as the screen minus a margin converted from 0 dp, and half
        // as tall. With no margin, a screen 1080 px wide gives a 1080 by 540 frame.
        int width = UintTools.getScreenWidth(this) - UintTools.dip2px(IndianaDetailActivity.this, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width / 2);
        flytAd.setLayoutParams(lp);

        //加载动画
        jumpingBeans = JumpingBeans.with(tvLoading)
                .makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
                .setIsWave(false)
                .setLoopDuration(1000)
                .build();
        jumpingBeans = JumpingBeans.with(tvLoading)
                .appendJumpingDots()
                .build();

        // Only the loading layout shows until the detail request answers; the response handlers
        // then show either the content or the retry layout.
        llytLoading.setVisibility(View.VISIBLE);
        flytContent.setVisibility(View.GONE);
        llytNetWork.setVisibility(View.GONE);

        // Empty or failed image URIs show the error drawable. Images are cached in memory and on
        // disk, decoded as RGB_565 and not scaled, and each load waits 100 ms before it starts.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error_1028)
                .showImageOnFail(R.drawable.ic_error_1028)
                .cacheInMemory(true).cacheOnDisk(true)    //设置缓存
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)      //设置压缩格式
                .delayBeforeLoading(100)
                .build();
        // Shared by every image shown here, so each URI fades in only the first time it appears.
        animateFirstListener = new AnimateFirstDisplayListener();

        // 获取 imageloader 实例
        imageLoader = ImageLoader.getInstance();

        // The handler holds the activity only weakly and drops its messages once the activity is
        // gone.
        handlerAd = new ImageHandler(new WeakReference<IndianaDetailActivity>(this));

        listAd = new ArrayList<>();

        listIv = new ArrayList<>();

        // This is the same list instance handed to the record adapter; the record reply clears and
        // refills it each time.
        list = new ArrayList<>();

        noScrollLv = (NoScrollLv) findViewById(R.id.lv_content);
        indianaDetailRecordAdapter = new IndianaDetailRecordAdapter(IndianaDetailActivity.this, list);
        noScrollLv.setAdapter(indianaDetailRecordAdapter);

        // The detail and the first ten records, at offset "0", are requested together.
        getByAsyncHttpClientPost(strId);

        getByAsyncHttpClientPost(strId, strCount, strTotal);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //我要夺宝
            case R.id.tv_pay:
                Intent pay = new Intent(IndianaDetailActivity.this, PayGrabActivity.class);
                pay.putExtra("id", indiana.getId());
                pay.putExtra("title", indiana.getName());
                pay.putExtra("total", indiana.getAllPrice());
                // The remaining count is the total minus the current participation, both parsed as
                // integers. For example, price "120" and currentPrice "37" send "83". showContent
                // has already replaced a blank currentPrice with "0".
                pay.putExtra("remaining", (String.valueOf(Integer.valueOf(indiana.getAllPrice()) - Integer.valueOf(indiana.getCurrentPrice()))));
                pay.putExtra("picture", indiana.getPicture());

                startActivity(pay);

                break;

            //计算规则
            case R.id.tv_rules:
                Intent rules = new Intent(IndianaDetailActivity.this, CalculateRulesActivity.class);
                rules.putExtra("id", indiana.getId());
                rules.putExtra("price", indiana.getAllPrice());

                startActivity(rules);

                break;

            case R.id.llyt_old:
                Intent old = new Intent(IndianaDetailActivity.this, IndianaOldActivity.class);
                old.putExtra("id", indiana.getId());

                startActivity(old);

                break;

            case R.id.llyt_bask:
                Intent bask = new Intent(IndianaDetailActivity.this, IndianaFlauntActivity.class);
                bask.putExtra("id", indiana.getId());

                startActivity(bask);

                break;
            case R.id.llyt_left:
                finish();
                break;
            // The refresh button sits in the retry layout. It brings back the loading state and
            // requests only the detail again, not the records.
            case R.id.iv_refresh:
                //加载动画
                jumpingBeans = JumpingBeans.with(tvLoading)
                        .makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
                        .setIsWave(false)
                        .setLoopDuration(1000)
                        .build();
                jumpingBeans = JumpingBeans.with(tvLoading)
                        .appendJumpingDots()
                        .build();

                llytLoading.setVisibility(View.VISIBLE);
                flytContent.setVisibility(View.GONE);
                llytNetWork.setVisibility(View.GONE);

                //刷新
                getByAsyncHttpClientPost(strId);
                break;
        }
    }

    /**
     * Rebuilds the indicator dots from scratch, one per image, with the first one focused; the
     * margins are in pixels. With lenght 0 the row and listIv are left empty.
     */
    private void setPoint(int lenght)
    {
        listIv.clear();
        llytPoints.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);

        for (int i = 0; i < lenght; i ++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(lp);
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            listIv.add(iv);
            llytPoints.addView(iv);
        }
    }

    /**
     * Drives the autoplay. Every message it handles first drops any queued MSG_UPDATE_IMAGE, so
     * after it runs no other update is waiting. Each step's page change then schedules the next
     * step.
     */
    private static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE  = 1;
        /**
         * 请求暂停轮播。
         */
        protected static final int MSG_KEEP_SILENT   = 2;
        /**
         * 请求恢复轮播。
         */
        protected static final int MSG_BREAK_SILENT  = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
         * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
         * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
         */
        protected static final int MSG_PAGE_CHANGED = 4;

        //轮播间隔时间
        protected static final long MSG_DELAY = 5000;

        //使用弱引用避免Handler泄露.
        private WeakReference<IndianaDetailActivity> weakReference;
        /**
         * Starts at 1, the position that onPageSelected maps to dot 0.
         */
        private int currentItem = 1;

        protected ImageHandler(WeakReference<IndianaDetailActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            IndianaDetailActivity activity = weakReference.get();

            if (activity == null) {
                //Activity已经回收，无需再处理UI了
                return ;
            }

            //检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (activity.handlerAd.hasMessages(MSG_UPDATE_IMAGE)) {
                activity.handlerAd.removeMessages(MSG_UPDATE_IMAGE);
            }

            // After the removal above, only the cases below decide whether another update is
            // queued.
            switch (msg.what) {
                case MSG_BREAK_SILENT:
                    activity.handlerAd.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    //记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    activity.handlerAd.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;

                case MSG_UPDATE_IMAGE:
                    // Moving the pager makes it call onPageSelected, which sends MSG_PAGE_CHANGED
                    // and so queues the following step after MSG_DELAY. That echo is what keeps
                    // the loop going.
                    currentItem ++;
                    activity.vpCycle.setCurrentItem(currentItem);
                    break;

                case MSG_KEEP_SILENT:
                    //只要不发送消息就暂停了
                    break;
            }
        }
    }

    /**
     * Fades an image in over 500 ms the first time its URI is shown. displayedImages is static, so
     * the record of shown URIs lasts across instances of this screen for the life of the process.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing loaded, so nothing is animated or recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Posts {"id": strId} as a JSON body to the detail path. The reply decides which of the
     * loading, content and retry layouts shows. A parsed success stores the period in indiana and
     * renders it through showContent.
     */
    private void getByAsyncHttpClientPost(String strId) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("id", strId);    // 夺宝ID

            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("rr", "str--" + str);

                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // Both state and msg must be present; a reply without them goes to the
                            // catch below.
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");

                            // Any 200 response whose JSON parses reveals the content, even when
                            // state is "error" or the details can't be read. The previous content
                            // then stays on screen; with none loaded yet, the retry layout is
                            // shown instead.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();

                            flytContent.setVisibility(View.VISIBLE);
                            llytNetWork.setVisibility(View.GONE);

                            if(strState.equals("success")) {

                                // Every key read here must be present, or getString throws and the
                                // catch treats the reply as unreadable.
                                JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("duobao");

                                Indiana indiana = new Indiana();

                                indiana.setId(obj.getString("id"));
                                indiana.setUsername(obj.getString("username"));
                                indiana.setUserimg(obj.getString("userimg"));
                                indiana.setUserid(obj.getString("userid"));
                                indiana.setState(obj.getString("state"));
                                indiana.setName(obj.getString("name"));
                                indiana.setCurrentPrice(obj.getString("currentPrice"));
                                indiana.setWinningNumber(obj.getString("winningNumber"));
                                indiana.setLotteryTime(obj.getString("lotteryTime"));
                                indiana.setCount(obj.getString("shaidanCount"));
                                indiana.setAllPrice(obj.getString("price"));
                                indiana.setNumber(obj.getString("number"));
                                indiana.setParticipantId(obj.getString("participantId"));

                                JSONArray array = obj.getJSONArray("imgList");

                                // listAd is the list the indicator dots and onPageSelected read,
                                // so it is cleared and refilled in place rather than replaced.
                                listAd.clear();

                                //跳过第一张图片
                                for(int i = 1; i < array.length(); i ++) {

                                    // Example: an imgList of four URLs gives three ads and three
                                    // indicator dots; with a single URL the carousel gets none.
                                    Ad ad = new Ad();
                                    ad.setPicture(array.getString(i));

                                    listAd.add(ad);
                                }

                                indiana.setImgs(listAd);

                                // The field is set before showContent so that anything started
                                // from it, such as the countdown's winner request and the number
                                // button, sees this period.
                                IndianaDetailActivity.this.indiana = indiana;

                                showContent(indiana);

                                //加载完成
                                svRefresh.onRefreshComplete();

                            } else if (strState.equals("error")) {

                                // Content already on screen stays on an error reply; the retry
                                // layout replaces it only when nothing has loaded yet.
                                if (IndianaDetailActivity.this.indiana == null) {
                                    flytContent.setVisibility(View.GONE);
                                    llytNetWork.setVisibility(View.VISIBLE);
                                }

                                Toast.makeText(IndianaDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // An unreadable reply is handled as an "error" state.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();
                            if (IndianaDetailActivity.this.indiana == null) {
                                flytContent.setVisibility(View.GONE);
                                llytNetWork.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {

                        // Unlike the error state, a non-200 status always swaps the content for
                        // the retry layout.
                        llytLoading.setVisibility(View.GONE);
                        jumpingBeans.stopJumping();

                        flytContent.setVisibility(View.GONE);
                        llytNetWork.setVisibility(View.VISIBLE);

                        //加载完成
                        svRefresh.onRefreshComplete();

                        Toast.makeText(IndianaDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    llytLoading.setVisibility(View.GONE);
                    jumpingBeans.stopJumping();

                    flytContent.setVisibility(View.GONE);
                    llytNetWork.setVisibility(View.VISIBLE);

                    Toast.makeText(IndianaDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

                    //加载完成
                    svRefresh.onRefreshComplete();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through handlerTimer message 1. It posts {"id": strId} to the winner path and, on
     * success, writes the winner fields into the indiana already loaded and switches to the
     * revealed layout. It relies on indiana having been set by the detail load whose showContent
     * started the countdown.
     */
    private void getByAsyncHttpClientPostByTimer(String strId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("id", strId);

            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            RestClient.post(this, strUrlWinner, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("rr", "str--" + str);

                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");

                            // The countdown is stopped on any parsed reply, whether its state is
                            // success or error.
                            tvTimer.stopRun();

                            if (strState.equals("success")) {

                                JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("duobaoGoods");

                                Indiana indiana = IndianaDetailActivity.this.indiana;

                                indiana.setUsername(obj.getString("username"));
                                indiana.setUserimg(obj.getString("userimg"));
                                indiana.setUserid(obj.getString("userid"));
                                indiana.setWinningNumber(obj.getString("winningNumber"));
                                indiana.setLotteryTime(obj.getString("lotteryTime"));
                                indiana.setNumber(obj.getString("number"));

                                // These settings match the finished branch of showContent, except
                                // that the state badge is hidden with GONE instead of INVISIBLE.
                                llytProgress.setVisibility(View.GONE);
                                llytTimer.setVisibility(View.GONE);
                                llytLuckyNumber.setVisibility(View.VISIBLE);
                                ivWinnerFlag.setVisibility(View.VISIBLE);
                                ivWinnerState.setVisibility(View.GONE);

                                imageLoader.displayImage(indiana.getUserimg(), ivImg, options, animateFirstListener);
                                tvName.setText(indiana.getUsername());
                                tvJoinCount.setText(indiana.getNumber() + "次");
                                tvLotteryTime.setText(indiana.getLotteryTime());
                                tvLuckyNumber.setText(indiana.getWinningNumber());

                                // The winner fields are written into the shown period itself, so its
                                // id, name and prices stay for the click handlers.
                                IndianaDetailActivity.this.indiana = indiana;

                            } else if (strState.equals("error")) {

                                Toast.makeText(IndianaDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        Toast.makeText(IndianaDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Toast.makeText(IndianaDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a loaded period and picks one of three layouts from its state string: "1" shows
     * progress, "2" shows a countdown, and anything else shows the drawn result. It also rebuilds
     * the carousel and the dots from the period's images and queues the first autoplay step.
     */
    private void showContent(Indiana indiana) {

        tvDetailTitle.setText(indiana.getName());
        tvGoods.setText("商品晒单（" + indiana.getCount() + "）");
        tvHotting.setText("[" + indiana.getName() + "火热进行中]");

        // 头部ViewPager
        adapterCycle = new CycleAdapter(this, indiana.getImgs());
        // A new adapter is made on each load, so a pull-down refresh replaces the carousel pages.
        vpCycle.setAdapter(adapterCycle);

        setPoint(listAd.size());

        // Queues the first autoplay step; ImageHandler then keeps the loop going through page
        // changes.
        handlerAd.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);

        Log.e("rr","state-------------------" + indiana.getState());

        //当前参与数为空时按0处理
        if (indiana.getCurrentPrice().equals("null") || indiana.getCurrentPrice().equals("") || indiana.getCurrentPrice().equals(" ")) {
            // The string "null" is checked because a JSON null read with getString arrives as that
            // text, and the integer parses below need a number.
            indiana.setCurrentPrice("0");
        }

        if (indiana.getState().equals("1")) {
            //夺宝中
            llytProgress.setVisibility(View.VISIBLE);
            llytTimer.setVisibility(View.GONE);
            llytLuckyNumber.setVisibility(View.VISIBLE);
            tvNumber.setVisibility(View.GONE);

            ivWinnerFlag.setVisibility(View.VISIBLE);
            ivWinnerState.setBackgroundResource(R.drawable.ic_old_winner);

            tvAllValue.setText("总需：" + indiana.getAllPrice());
            tvCurrentValue.setText(indiana.getCurrentPrice() + "参与");
            tvRemainingCount.setText("剩余" + String.valueOf(Integer.valueOf(indiana.getAllPrice()) - Integer.valueOf(indiana.getCurrentPrice())));

            // Integer division gives whole percent. For example, price "120" and currentPrice "37"
            // show a remaining count of 83 and a progress of 3700 / 120 = 30.
            pbIndiana.setProgress(Integer.parseInt(indiana.getCurrentPrice()) * 100 / Integer.parseInt(indiana.getAllPrice()));

            imageLoader.displayImage(indiana.getUserimg(), ivImg, options, animateFirstListener);

            // With an empty username every winner field shows question marks and the number button
            // stays hidden.
            if (indiana.getUsername().equals("")) {
                tvName.setText("？？？");
                tvJoinCount.setText("？？？");
                tvLotteryTime.setText("？？？");
                tvLuckyNumber.setText("？？？");

            } else {
                // tvNumber was hidden above and is shown only when a username came back.
                tvNumber.setVisibility(View.VISIBLE);

                tvName.setText(indiana.getUsername());
                tvJoinCount.setText(indiana.getNumber() + "次");
                tvLotteryTime.setText(indiana.getLotteryTime());
                tvLuckyNumber.setText(indiana.getWinningNumber());
            }

        } else if (indiana.getState().equals("2")) {
            //等待揭晓，显示倒计时
            llytProgress.setVisibility(View.GONE);
            llytTimer.setVisibility(View.VISIBLE);
            llytLuckyNumber.setVisibility(View.GONE);
            tvNumber.setVisibility(View.GONE);

            ivWinnerFlag.setVisibility(View.GONE);
            ivWinnerState.setBackgroundResource(R.drawable.ic_now_winner);

            imageLoader.displayImage(indiana.getUserimg(), ivImg, options, animateFirstListener);
            tvName.setText("？？？");
            tvJoinCount.setText("？？？");
            tvLotteryTime.setText("？？？");

            //揭晓时间后5分钟开奖，计算剩余时间
            long remainingTime = 300000 - UintTools.getInterval(indiana.getLotteryTime());

            // Example: if getInterval returns 75,250 ms since the lottery time, remainingTime is
            // 224,750, giving 3 minutes, 44 seconds and 75 in the last slot, which holds
            // hundredths of a second.
            long min = (remainingTime/1000/60);      //分
            long second = (remainingTime/1000%60);   //秒
            long minSecond = (remainingTime%1000/10);   //毫秒

            long[] times = {min, second, minSecond};
            tvTimer.setTimes(times);
            // The countdown view gets handlerTimer and this period's id, which is the pair that
            // handlerTimer's message 1 needs to request the winner.
            tvTimer.setHandler(handlerTimer, indiana.getId());
            tvTimer.beginRun();

        } else {
            //已结束
            llytProgress.setVisibility(View.GONE);
            llytTimer.setVisibility(View.GONE);
            llytLuckyNumber.setVisibility(View.VISIBLE);
            tvNumber.setVisibility(View.VISIBLE);

            ivWinnerFlag.setVisibility(View.VISIBLE);
            ivWinnerState.setVisibility(View.INVISIBLE);

            imageLoader.displayImage(indiana.getUserimg(), ivImg, options, animateFirstListener);
            tvName.setText(indiana.getUsername());
            tvJoinCount.setText(indiana.getNumber() + "次");
            tvLotteryTime.setText(indiana.getLotteryTime());
            tvLuckyNumber.setText(indiana.getWinningNumber());
        }

        // The listener reads the indiana field at click time and sends its participant id and name
        // to MyNumberActivity.
        tvNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myNumber = new Intent(IndianaDetailActivity.this, MyNumberActivity.class);

                //参与者ID
                myNumber.putExtra("id", IndianaDetailActivity.this.indiana.getParticipantId());
                myNumber.putExtra("name", IndianaDetailActivity.this.indiana.getName());

                IndianaDetailActivity.this.startActivity(myNumber);

            }
        });
    }

    /**
     * Stops the loading animation and the countdown when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        jumpingBeans.stopJumping();     //加载动画停止
        tvTimer.stopRun();
    }

    /**
     * Requests one page of participant records, where count is the page size and total is the
     * number already loaded. A reply for total "0" replaces the adapter's list, any other reply
     * appends to it, and a failed page rolls the offset field back.
     */
    private void getByAsyncHttpClientPost(String strId, String strCount, String strTotal) {

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", strId);    // 夺宝ID
                jsonObject.put("count", strCount);  // 每次请求加载的消息条数
                jsonObject.put("total", strTotal);  // 已经加载的消息的条数

                StringEntity stringEntity = new StringEntity(jsonObject.toString());

                RestClient.post(this, strUrlAllUser, stringEntity, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        if (statusCode == 200) {
                            String str = new String(responseBody);
                            Log.e("rr", "str--" + str);

                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String strState = jsonObject.getString("state");
                                String strMsg = jsonObject.getString("msg");

                                if (strState.equals("success")) {

                                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("participant");

                                    // list is cleared first, so it only holds the page just
                                    // received; appending across pages is left to the adapter's
                                    // loadMoreList.
                                    list.clear();

                                    for (int i = 0; i < array.length(); i ++) {
                                        JSONObject obj = (JSONObject) array.opt(i);

                                        Indiana indiana = new Indiana();

                                        indiana.setId(obj.getString("id"));
                                        indiana.setUsername(obj.getString("username"));
                                        indiana.setUserimg(obj.getString("userimg"));
                                        indiana.setCreateDate(obj.getString("createDate"));
                                        indiana.setNumber(obj.getString("number"));

                                        list.add(indiana);
                                    }

                                    // The parameter decides this, not the field, so the choice
                                    // matches the offset actually sent even if a later pull has
                                    // changed the field.
                                    if (strTotal.equals("0")) {
                                        indianaDetailRecordAdapter.updateList(list);
                                    } else {
                                        indianaDetailRecordAdapter.loadMoreList(list);
                                    }

                                    //加载完成
                                    svRefresh.onRefreshComplete();

                                } else if (strState.equals("error")) {

                                    // The failed page's offset is taken back, so the next
                                    // pull-up asks for it again.
                                    if (!strTotal.equals("0")) {
                                        // For example, a request sent with "20" that gets an error
                                        // sets the field back to "10".
                                        IndianaDetailActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
                                    }
                                    svRefresh.onRefreshComplete();
                                    Toast.makeText(IndianaDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            Toast.makeText(IndianaDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        // Same rollback as the error state; a first page, sent at offset "0", has
                        // nothing to take back.
                        if (!strTotal.equals("0")) {
                            IndianaDetailActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
                        }
                        svRefresh.onRefreshComplete();
                        Toast.makeText(IndianaDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
