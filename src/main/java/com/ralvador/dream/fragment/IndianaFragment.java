/*
 * Shows a lucky-draw home page: one POST to strUrl fills a grid of hot items, three latest-draw
 * slots and an ad carousel, and toggles between the loading, content and network-retry views.
 * onActivityCreated runs initView, which finds views, builds the lists, adapter and image options,
 * and sends the first request; initEvent then attaches the listeners. A successful response
 * refills listHot, listNew and listAd, and showIndiana renders them. Each slot still counting down
 * runs a TimerTextView wired to one of three Handlers, which on a what-1 message posts the item id
 * to strUrlWinner and shows the winner's name in that slot. The carousel auto-advances through
 * ImageHandler, which the pager's page-change callbacks keep in step.
 */
package com.ralvador.dream.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.IndianaDetailActivity;
import com.ralvador.dream.activity.IndianaHotActivity;
import com.ralvador.dream.activity.IndianaNewActivity;
import com.ralvador.dream.activity.NoticeActivity;
import com.ralvador.dream.adapter.CycleAdapter;
import com.ralvador.dream.adapter.IndianaAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.CycleViewPager;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.NoScrollGv;
import com.ralvador.dream.widget.TimerTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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

public class IndianaFragment extends Fragment implements View.OnClickListener {

    /**
     * listHot is the same list object the grid adapter holds, listNew feeds the three latest-draw
     * slots by index 0 to 2, and listAd drives the carousel; each is cleared and refilled on every
     * successful load.
     */
    private List<Indiana> listHot, listNew;
    private List<Ad> listAd;
    private NoScrollGv gvContent = null;
    private IndianaAdapter indianaAdapter = null;

    private TimerTextView tvTimer1st, tvTimer2nd, tvTimer3rd;
    private TextView tvName1st, tvName2nd, tvName3rd;

    /**
     * Receives messages for slot 1: a message with what 1 carries the item id as a String in obj,
     * and it triggers the winner lookup that fills tvName1st.
     */
    private Handler handlerTimer = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getByAsyncHttpClientPost((String) msg.obj);
            }
        }

    };

    /**
     * Same as handlerTimer but for slot 2: a what-1 message with the id in obj runs
     * getByAsyncHttpClientPost2, which fills tvName2nd.
     */
    private Handler handlerTimer2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getByAsyncHttpClientPost2((String) msg.obj);
            }
        }

    };

    /**
     * Same as handlerTimer but for slot 3: a what-1 message with the id in obj runs
     * getByAsyncHttpClientPost3, which fills tvName3rd.
     */
    private Handler handlerTimer3 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getByAsyncHttpClientPost3((String) msg.obj);
            }
        }

    };

    /**
     * Relative endpoint passed to RestClient.post for the home page data.
     */
    private String strUrl = "duobaoIndex";

    private View view;

    private LinearLayout llytNetWork = null;
    private ImageView ivRefresh = null;
    private LinearLayout llytLoading = null;
    private TextView tvLoading = null;
    private JumpingBeans jumpingBeans = null;
    private PullToRefreshScrollView svRefresh = null;
    private ScrollView svActual = null;

    private ImageView ivImg1st = null;
    private ImageView ivImg2nd = null;
    private ImageView ivImg3rd = null;

    private TextView tvTitle1st = null;
    private TextView tvTitle2nd = null;
    private TextView tvTitle3rd = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private ImageLoadingListener animateFirstListener;
    private CycleViewPager vpCycle = null;
    private LinearLayout llytPoints = null;
    private FrameLayout flytAd = null;
    private CycleAdapter adapterCycle = null;
    /**
     * Drives the carousel auto-advance; it is created in initView, so the pager callbacks in
     * initEvent depend on initView having run first.
     */
    private ImageHandler handlerAd = null;
    /**
     * One indicator dot per ad, rebuilt by setPoint; the pager callback indexes into it to move
     * the focused dot.
     */
    private List<ImageView> listIv = null;
    private LinearLayout llytItem1st;
    private LinearLayout llytItem2nd;
    private LinearLayout llytItem3rd;
    private LinearLayout llytHot;
    private LinearLayout llytNew;
    /**
     * Endpoint used by the three winner lookups, each posting a JSON body with the item id.
     */
    private String strUrlWinner = "duobaoWinning";
    private ImageView ivNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_indiana, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initEvent because initEvent attaches listeners to the views and
        // handler that initView assigns.
        initView();
        initEvent();
    }

    private void initEvent() {
        vpCycle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 切换图片指示器
                if (listAd.size() > 0 && listIv.size() > 0) {
                    // Tells ImageHandler the new position so its counter continues from the page
                    // the user or the timer landed on, and so it queues the next advance.
                    handlerAd.sendMessage(Message.obtain(handlerAd, ImageHandler.MSG_PAGE_CHANGED, position, 0));

                    // Every dot is reset before one is focused, so exactly one dot stays
                    // highlighted.
                    for (int i = 0; i < listAd.size(); i++) {
                        listIv.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                    // Pager positions are offset by one from ad indexes. With 3 ads, position 0
                    // focuses dot 2, position 4 focuses dot 0, and position 2 focuses dot 1.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle (0) queues the next auto-advance after MSG_DELAY. Dragging (1) sends
                // MSG_KEEP_SILENT, which ImageHandler handles only by dropping any pending
                // advance, so the carousel stops while the user swipes.
                switch (state) {
                case 0:// No operation
                    handlerAd.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                    break;
                case 1:// Start Sliding
                    handlerAd.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                    break;
                case 2:// End Sliding

                    break;
                default:
                    break;
                }
            }
        });

        svRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // All three countdowns stop before reloading; showIndiana restarts only those
                // slots that are still counting down in the fresh data.
                tvTimer1st.stopRun();
                tvTimer2nd.stopRun();
                tvTimer3rd.stopRun();
                getByAsyncHttpClientPost();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // There is no paging, so pulling up only closes the refresh indicator.
                svRefresh.onRefreshComplete();
            }
        });

        gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("rr", "position----------------" + position);
                // The grid position indexes listHot directly, since the adapter was built on that
                // same list.
                Intent detail = new Intent(getActivity(), IndianaDetailActivity.class);
                detail.putExtra("id", listHot.get(position).getId());
                startActivity(detail);
            }
        });

        // All four views share this fragment's onClick, which switches on the view id.
        ivRefresh.setOnClickListener(this);
        llytNew.setOnClickListener(this);
        llytHot.setOnClickListener(this);
        ivNotice.setOnClickListener(this);
    }

    private void initView() {
        gvContent = (NoScrollGv) view.findViewById(R.id.gv_content);

        tvTimer1st = (TimerTextView) view.findViewById(R.id.tv_timer_1st);
        tvTimer2nd = (TimerTextView) view.findViewById(R.id.tv_timer_2nd);
        tvTimer3rd = (TimerTextView) view.findViewById(R.id.tv_timer_3rd);

        tvName1st = (TextView) view.findViewById(R.id.tv_name_1st);
        tvName2nd = (TextView) view.findViewById(R.id.tv_name_2nd);
        tvName3rd = (TextView) view.findViewById(R.id.tv_name_3rd);

        tvTitle1st = (TextView) view.findViewById(R.id.tv_title_1st);
        tvTitle2nd = (TextView) view.findViewById(R.id.tv_title_2nd);
        tvTitle3rd = (TextView) view.findViewById(R.id.tv_title_3rd);

        ivImg1st = (ImageView) view.findViewById(R.id.iv_img_1st);
        ivImg2nd = (ImageView) view.findViewById(R.id.iv_img_2nd);
        ivImg3rd = (ImageView) view.findViewById(R.id.iv_img_3rd);

        llytItem1st = (LinearLayout) view.findViewById(R.id.llyt_item_1st);
        llytItem2nd = (LinearLayout) view.findViewById(R.id.llyt_item_2nd);
        llytItem3rd = (LinearLayout) view.findViewById(R.id.llyt_item_3rd);

        llytLoading = (LinearLayout) view.findViewById(R.id.llyt_loading);
        tvLoading = (TextView) view.findViewById(R.id.tv_loading);
        llytNetWork = (LinearLayout) view.findViewById(R.id.llyt_refresh);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
        svRefresh = (PullToRefreshScrollView) view.findViewById(R.id.sv_refresh);
        svActual = svRefresh.getRefreshableView();
        vpCycle = (CycleViewPager) view.findViewById(R.id.cViewPager);
        llytPoints = (LinearLayout) view.findViewById(R.id.llyt_points);
        flytAd = (FrameLayout) view.findViewById(R.id.flyt_top_ad);
        llytHot = (LinearLayout) view.findViewById(R.id.llyt_hot);
        llytNew = (LinearLayout) view.findViewById(R.id.llyt_new);
        ivNotice = (ImageView) view.findViewById(R.id.iv_notice);

        // The banner fills the screen width and is one third as tall; on a 1080 px wide screen it
        // is 1080 × 360 px.
        int width = UintTools.getScreenWidth(getActivity()) - UintTools.dip2px(getActivity(), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width / 3);
        flytAd.setLayoutParams(lp);

        // 创建字符串动态显示界面对象
        jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
                .setIsWave(false).setLoopDuration(1000).build();
        // This second build replaces the reference, so the field keeps the dots animation, and
        // that is the one the response callbacks later stop.
        jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

        // Only the loading view shows until the first response arrives; the callbacks then show
        // either the content or the retry view.
        llytLoading.setVisibility(View.VISIBLE);
        svRefresh.setVisibility(View.GONE);
        llytNetWork.setVisibility(View.GONE);
        // The lists must exist before the adapter is built and before any response callback can
        // clear and refill them.
        listHot = new ArrayList<Indiana>();
        listNew = new ArrayList<Indiana>();
        listAd = new ArrayList<Ad>();
        listIv = new ArrayList<ImageView>();

        // A missing URI or a failed load shows the error drawable; images are cached in memory and
        // on disk, decoded as RGB_565 and loaded after a 100 ms delay.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_1028)
                .showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        imageLoader = ImageLoader.getInstance();

        // The handler holds the fragment only through a WeakReference and ignores messages once
        // the fragment has been collected.
        handlerAd = new ImageHandler(new WeakReference<IndianaFragment>(this));

        // The adapter gets the listHot instance itself, so refilling that list and calling
        // updateList is how the grid refreshes.
        indianaAdapter = new IndianaAdapter(getActivity(), listHot);
        gvContent.setAdapter(indianaAdapter);

        gvContent.setFocusableInTouchMode(false);
        gvContent.setFocusable(false);
        // 请求服务器数据
        getByAsyncHttpClientPost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llyt_new:
            Intent newIndiana = new Intent(getActivity(), IndianaNewActivity.class);
            startActivity(newIndiana);
            break;
        case R.id.llyt_hot:
            Intent hot = new Intent(getActivity(), IndianaHotActivity.class);
            startActivity(hot);
            break;
        // 点击刷新
        case R.id.iv_refresh:
            // A retry rebuilds the loading animation, since the callbacks stopped the previous
            // one, then shows the loading view and repeats the home request.
            jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加'))
                    .setIsWave(false).setLoopDuration(1000).build();
            jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
            llytLoading.setVisibility(View.VISIBLE);
            svRefresh.setVisibility(View.GONE);
            llytNetWork.setVisibility(View.GONE);
            getByAsyncHttpClientPost();
            break;
        // 系統公告
        case R.id.iv_notice:
            Intent notice = new Intent(getActivity(), NoticeActivity.class);
            startActivity(notice);

        default:
            break;
        }
    }

    /*
     * 添加指示器
     */
    private void setPoint(int lenght) {
        // Clears the old dots from both the list and the layout, so each load shows exactly lenght
        // dots, each with a 10 px left margin and the first one focused; 0 leaves no dots.
        listIv.clear();
        llytPoints.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);
        for (int i = 0; i < lenght; i++) {
            ImageView iv = new ImageView(getActivity());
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

    /** 夺宝首页 **/
    private void getByAsyncHttpClientPost() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", "1");
            RequestParams params = new RequestParams();
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            // The callbacks change views directly; loopj delivers them on the thread that created
            // the response handler, which here is the UI thread.
            RestClient.post(strUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str;
                    String strState, strMsg;
                    // Only HTTP 200 is parsed. Any other code shows the retry view and a toast
                    // that contains the code.
                    if (statusCode == 200) {
                        // 下面是String类型的返回
                        str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            strState = jsonObject.getString("state");
                            strMsg = jsonObject.getString("msg");

                            // Once state and msg parse, the loading view gives way to the content
                            // view whether the server returned success or error.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();

                            svRefresh.setVisibility(View.VISIBLE);
                            llytNetWork.setVisibility(View.GONE);
                            // Only "success" refills the lists and redraws; "error" shows the
                            // server's msg in a toast and leaves the lists and views as they were.
                            if (strState.equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // 添加热搜到List
                                JSONArray arrayHot = object.getJSONArray("hot");
                                // Clearing before refilling makes a pull-to-refresh replace the
                                // grid data instead of appending to it. The praise field is stored
                                // through setAllPrice.
                                listHot.clear();
                                if (arrayHot.length() != 0) {
                                    for (int i = 0; i < arrayHot.length(); i++) {
                                        JSONObject obj = (JSONObject) arrayHot.opt(i);
                                        Indiana indiana = new Indiana();
                                        indiana.setId(obj.getString("id"));
                                        indiana.setPicture(obj.getString("picture"));
                                        indiana.setAllPrice(obj.getString("praise"));
                                        indiana.setName(obj.getString("name"));
                                        indiana.setCurrentPrice(obj.getString("currentPrice"));
                                        indiana.setState(obj.getString("state"));

                                        listHot.add(indiana);
                                    }
                                }

                                // 添加幸运揭晓
                                JSONArray arrayNewest = object.getJSONArray("newest");
                                // Latest-draw entries also carry username, winningNumber and
                                // lotteryTime, which showIndiana uses for the winner text and the
                                // countdown.
                                listNew.clear();
                                if (arrayNewest.length() != 0) {
                                    for (int i = 0; i < arrayNewest.length(); i++) {
                                        JSONObject obj = (JSONObject) arrayNewest.opt(i);
                                        Indiana indiana = new Indiana();
                                        indiana.setId(obj.getString("id"));
                                        indiana.setPicture(obj.getString("picture"));
                                        indiana.setUsername(obj.getString("username"));
                                        indiana.setState(obj.getString("state"));
                                        indiana.setName(obj.getString("name"));
                                        indiana.setWinningNumber(obj.getString("winningNumber"));
                                        indiana.setLotteryTime(obj.getString("lotteryTime"));

                                        listNew.add(indiana);
                                    }
                                }

                                // 广告集合
                                JSONArray arrayAd = object.getJSONArray("guanggao");
                                // Each element of the ad array is the picture value itself, stored
                                // as its string form.
                                listAd.clear();
                                if (arrayAd.length() != 0) {
                                    for (int i = 0; i < arrayAd.length(); i++) {
                                        Ad ad = new Ad();
                                        ad.setPicture(arrayAd.get(i).toString());
                                        listAd.add(ad);
                                    }
                                }
                                // The view is rendered before the pull-to-refresh indicator is
                                // closed.
                                showIndiana(listHot, listNew, listAd);
                                svRefresh.onRefreshComplete();

                            } else if (strState.equals("error")) {
                                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key is only logged; the views stay as
                            // they were when parsing stopped.
                            e.printStackTrace();
                        }
                    } else {
                        // Status codes other than 200 swap the content view for the retry view,
                        // where iv_refresh starts a new request.
                        llytLoading.setVisibility(View.GONE);
                        jumpingBeans.stopJumping();
                        svRefresh.setVisibility(View.GONE);
                        llytNetWork.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On a transport failure the retry view is shown and the pull indicator is
                    // closed, so a pull-down does not stay stuck spinning.
                    llytLoading.setVisibility(View.GONE);
                    jumpingBeans.stopJumping();
                    svRefresh.setVisibility(View.GONE);
                    llytNetWork.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

                    svRefresh.onRefreshComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every successful load. It rebuilds the carousel adapter and dots, queues an
     * auto-advance and refreshes the grid. When newest holds at least three entries, it fills the
     * three slots from listNew entries 0, 1 and 2; with fewer it leaves them as they are.
     */
    private void showIndiana(final List<Indiana> listHot, final List<Indiana> listNew, final List<Ad> listAd) {

        // 创建轮播适配器
        adapterCycle = new CycleAdapter(getActivity(), listAd);
        // A new CycleAdapter is built on each load, so the carousel always reflects the current
        // listAd.
        vpCycle.setAdapter(adapterCycle);

        setPoint(listAd.size());
        // Queues the first auto-advance MSG_DELAY after each load; ImageHandler drops any earlier
        // pending advance when it handles the next message.
        handlerAd.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);

        // Passes the same listHot the adapter already holds, so this call is what makes the grid
        // redraw.
        indianaAdapter.updateList(listHot);

        if (listNew.size() >= 3) {
            tvTitle1st.setText(listNew.get(0).getName());
            tvTitle2nd.setText(listNew.get(1).getName());
            tvTitle3rd.setText(listNew.get(2).getName());

            imageLoader.displayImage(listNew.get(0).getPicture(), ivImg1st, options, animateFirstListener);
            imageLoader.displayImage(listNew.get(1).getPicture(), ivImg2nd, options, animateFirstListener);
            imageLoader.displayImage(listNew.get(2).getPicture(), ivImg3rd, options, animateFirstListener);

            // 揭晓时间为五分钟（300000MS）
            // 1st
            if (listNew.get(0).getState().equals("2")) {
                tvTimer1st.setVisibility(View.VISIBLE);
                tvName1st.setVisibility(View.GONE);

                // State "2" means the draw is still counting down. The value that
                // UintTools.getInterval returns for lotteryTime is subtracted from a 300000 ms
                // (five-minute) window.
                long remainingTime = 300000 - UintTools.getInterval(listNew.get(0).getLotteryTime());

                if (remainingTime > 0) {
                    // Splits the remaining time into minutes, seconds and hundredths of a second;
                    // for 125430 ms that gives 2, 5 and 43.
                    long min = remainingTime / 1000 / 60;
                    long second = (remainingTime / 1000) % 60;
                    long minSecond = (remainingTime % 1000) / 10;
                    long[] times = { min, second, minSecond };
                    // setTimes and setHandler run before beginRun, so the timer starts from the
                    // computed time and already knows which handler and id to report when it ends.
                    tvTimer1st.setTimes(times);
                    // 结束倒计时，请求服务器获取中奖用户名
                    tvTimer1st.setHandler(handlerTimer, listNew.get(0).getId());
                    tvTimer1st.beginRun();
                } else {
                    // If the window has already passed, the slot shows zeros, and neither a
                    // countdown nor a winner lookup is started.
                    tvTimer1st.setText("00:00:00");
                }
            } else if (listNew.get(0).getState().equals("3")) {
                // State "3" means the winner is known: the timer is hidden and the username is
                // shown coloured through HTML. Any other state leaves both views as they were.
                tvTimer1st.setVisibility(View.GONE);
                tvName1st.setVisibility(View.VISIBLE);
                tvName1st.setText(Html.fromHtml("恭喜<font color=\"#b48bcd\">" + listNew.get(0).getUsername() + "</font>获得"));
            }

            // 2st
            if (listNew.get(1).getState().equals("2")) {
                // Same rules as slot 1, using tvTimer2nd and handlerTimer2, so a finished
                // countdown looks up the winner for listNew.get(1).
                tvTimer2nd.setVisibility(View.VISIBLE);
                tvName2nd.setVisibility(View.GONE);
                long remainingTime = 300000 - UintTools.getInterval(listNew.get(1).getLotteryTime());

                if (remainingTime > 0) {
                    long min = remainingTime / 1000 / 60;
                    long second = (remainingTime / 1000) % 60;
                    long minSecond = (remainingTime % 1000) / 10;
                    long[] times = { min, second, minSecond };
                    tvTimer2nd.setTimes(times);
                    // 结束倒计时，请求服务器获取中奖用户名
                    tvTimer2nd.setHandler(handlerTimer2, listNew.get(1).getId());
                    tvTimer2nd.beginRun();
                } else {
                    tvTimer2nd.setText("00:00:00");
                }
            } else if (listNew.get(1).getState().equals("3")) {
                tvTimer2nd.setVisibility(View.GONE);
                tvName2nd.setVisibility(View.VISIBLE);
                tvName2nd.setText(Html.fromHtml("恭喜<font color=\"#b48bcd\">" + listNew.get(1).getUsername() + "</font>获得"));
            }

            // 3st
            if (listNew.get(2).getState().equals("2")) {
                // Same rules as slot 1, using tvTimer3rd and handlerTimer3, so a finished
                // countdown looks up the winner for listNew.get(2).
                tvTimer3rd.setVisibility(View.VISIBLE);
                tvName3rd.setVisibility(View.GONE);
                long remainingTime = 300000 - UintTools.getInterval(listNew.get(2).getLotteryTime());
                if (remainingTime > 0) {
                    long min = remainingTime / 1000 / 60;
                    long second = (remainingTime / 1000) % 60;
                    long minSecond = (remainingTime % 1000) / 10;
                    long[] times = { min, second, minSecond };
                    tvTimer3rd.setTimes(times);
                    // 结束倒计时，请求服务器获取中奖用户名
                    tvTimer3rd.setHandler(handlerTimer3, listNew.get(2).getId());
                    tvTimer3rd.beginRun();
                } else {
                    tvTimer3rd.setText("00:00:00");
                }
            } else if (listNew.get(2).getState().equals("3")) {
                tvTimer3rd.setVisibility(View.GONE);
                tvName3rd.setVisibility(View.VISIBLE);
                tvName3rd.setText(Html.fromHtml("恭喜<font color=\"#b48bcd\">" + listNew.get(2).getUsername() + "</font>获得"));
            }

            // 进入详情
            llytItem1st.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener reads listNew when it is clicked, not when it is set, so after
                    // a later refresh it opens whichever id is then at index 0; the other two
                    // slots work the same way.
                    Intent detail = new Intent(getActivity(), IndianaDetailActivity.class);
                    detail.putExtra("id", listNew.get(0).getId());
                    startActivity(detail);
                }
            });

            // 进入详情
            llytItem2nd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent detail = new Intent(getActivity(), IndianaDetailActivity.class);
                    detail.putExtra("id", listNew.get(1).getId());
                    startActivity(detail);
                }
            });

            // 进入详情
            llytItem3rd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent detail = new Intent(getActivity(), IndianaDetailActivity.class);
                    detail.putExtra("id", listNew.get(2).getId());
                    startActivity(detail);
                }
            });
        }
    }

    /** 根据商品ID获取中奖用户 **/
    private void getByAsyncHttpClientPost(final String strId) {
        try {
            // Posts {"id": strId} to strUrlWinner. On success it reads data.duobaoGoods.username
            // and replaces the slot-1 timer with the name as plain text, without the HTML colour
            // used elsewhere.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(getActivity(), strUrlWinner, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str;
                    String strState, strMsg;
                    if (statusCode == 200) {
                        // 下面是String类型的返回
                        str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            strState = jsonObject.getString("state");
                            strMsg = jsonObject.getString("msg");

                            if (strState.equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // 中奖用户
                                String username = object.getJSONObject("duobaoGoods").getString("username");

                                // The timer is hidden and the name shown in its place, matching
                                // what showIndiana does for state "3".
                                tvTimer1st.setVisibility(View.GONE);
                                tvName1st.setVisibility(View.VISIBLE);
                                tvName1st.setText("恭喜" + username + "获得");

                            } else if (strState.equals("error")) {
                                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // A failed lookup only shows a toast; slot 1 keeps whatever the timer view
                    // displays.
                    Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 根据商品ID获取中奖用户 **/
    private void getByAsyncHttpClientPost2(final String strId) {
        try {
            // Same lookup as the slot-1 version, except that the winner name goes into tvName2nd
            // as plain text.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(getActivity(), strUrlWinner, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str;
                    String strState, strMsg;
                    if (statusCode == 200) {
                        // 下面是String类型的返回
                        str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            strState = jsonObject.getString("state");
                            strMsg = jsonObject.getString("msg");

                            if (strState.equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // 中奖用户
                                String username = object.getJSONObject("duobaoGoods").getString("username");

                                tvTimer2nd.setVisibility(View.GONE);
                                tvName2nd.setVisibility(View.VISIBLE);
                                tvName2nd.setText("恭喜" + username + "获得");

                            } else if (strState.equals("error")) {
                                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 根据商品ID获取中奖用户 **/
    private void getByAsyncHttpClientPost3(final String strId) {
        try {
            // Same lookup as the slot-1 version, except that the winner name goes into tvName3rd
            // with the same coloured HTML that showIndiana uses.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(getActivity(), strUrlWinner, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str;
                    String strState, strMsg;
                    if (statusCode == 200) {
                        // 下面是String类型的返回
                        str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            strState = jsonObject.getString("state");
                            strMsg = jsonObject.getString("msg");

                            if (strState.equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // 中奖用户
                                String username = object.getJSONObject("duobaoGoods").getString("username");

                                tvTimer3rd.setVisibility(View.GONE);
                                tvName3rd.setVisibility(View.VISIBLE);
                                tvName3rd.setText(Html.fromHtml("恭喜<font color=\"#b48bcd\">" + username + "</font>获得"));

                            } else if (strState.equals("error")) {
                                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Toast.makeText(getActivity(), "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Nothing is paused here; the countdowns and the carousel handler keep their pending work
        // until onDestroy or collection.
        super.onPause();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading in this process.
     * The static synchronized list is shared by all instances and grows by one entry for each
     * distinct URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is neither animated nor recorded, so a later successful load of that
            // URI still fades in.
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

    private static class ImageHandler extends Handler {

        /**
         * Message codes: UPDATE advances one page, KEEP_SILENT has no case and so only cancels
         * pending advances, BREAK_SILENT re-queues an advance, and PAGE_CHANGED resyncs the
         * position from arg1.
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;

        /**
         * Delay between automatic page advances, in milliseconds.
         */
        protected static final long MSG_DELAY = 5000;

        /**
         * Starts at 1 because pager position 1 maps to the first ad's dot in the page-change
         * callback.
         */
        private int currentItem = 1; // 当前Item
        private WeakReference<IndianaFragment> weakReference;

        /**
         * 持有Fragment的弱引用。
         * 
         * @param wk
         */
        protected ImageHandler(WeakReference<IndianaFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IndianaFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            // Every message first removes any queued advance, so at most one auto-advance is
            // pending at a time.
            if (fragment.handlerAd.hasMessages(MSG_UPDATE_IMAGE)) {
                fragment.handlerAd.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // Advances one page. When the pager then reports the page change, onPageSelected
                // sends MSG_PAGE_CHANGED, which resyncs currentItem and queues the next advance;
                // that loop keeps the carousel moving.
                currentItem++;
                fragment.vpCycle.setCurrentItem(currentItem);
                break;
            case MSG_BREAK_SILENT:
                fragment.handlerAd.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // Takes the position the pager reported, so manual swipes and automatic advances
                // share the same counter.
                currentItem = msg.arg1;
                fragment.handlerAd.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the three countdowns so none keeps running after the fragment is destroyed.
        tvTimer1st.stopRun();
        tvTimer2nd.stopRun();
        tvTimer3rd.stopRun();
    }
}
