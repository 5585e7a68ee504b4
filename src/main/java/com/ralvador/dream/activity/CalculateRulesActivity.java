/*
 * Shows how the result is calculated for the item whose "id" comes in the launching intent. The id
 * is POSTed to "rules", and each entry of data.rules becomes an Indiana row holding date, time,
 * basis and username. The adapter also receives data.sum, data.divisor and the "price" extra.
 * Three panels (loading, list, network failure) are toggled so that each outcome shows one of
 * them. Data loads once when the screen is created, and the back area closes it.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.CalculateRulesAdapter;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算规则
 */
public class CalculateRulesActivity extends Activity implements View.OnClickListener{
    private LinearLayout llytLeft = null;
    private TextView tvTitle = null;
    private List<Indiana> list = null;
    // 下拉刷新
    private PullToRefreshListView lvRefresh = null;
    private ListView LvActual = null;
    private CalculateRulesAdapter calculateRulesAdapter = null;
    /**
     * Endpoint name passed to RestClient.post.
     */
    private String strUrl = "rules";
    // 网络连接失败
    private LinearLayout llytNetWork = null;
    private ImageView ivRefresh = null;
    // 正在加载
    private LinearLayout llytLoading = null;
    private TextView tvLoading = null;
    private JumpingBeans jumpingBeans = null;
    /**
     * Both come from intent extras and are null when absent. Android's JSONObject.put drops a key
     * whose value is null, so a missing id sends "{}".
     */
    private String strId = "";
    /**
     * Never sent to the server; only passed to the adapter with sum and divisor.
     */
    private String strPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_rules);
        initView();
        initEvent();
    }

    private void initEvent() {
        llytLeft.setOnClickListener(this);
    }

    /**
     * Reads the extras before building the request, and assigns llytLeft, which initEvent later
     * needs.
     */
    private void initView() {
        Intent intent = getIntent();
        strId = intent.getStringExtra("id");
        strPrice = intent.getStringExtra("price");
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        // 网络连接失败
        llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
        LvActual = lvRefresh.getRefreshableView();

        tvTitle.setText("计算规则");
        list = new ArrayList<Indiana>();

        // 文字动画
        jumpingBeans = JumpingBeans
                .with(tvLoading)
                .makeTextJump(0,
                        tvLoading.getText().toString().indexOf('加'))
                .setIsWave(false).setLoopDuration(1000).build();
        // The dots animation replaces the first one and is the instance the handlers stop.
        jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots()
                .build();

        // The starting state shows only the loading panel.
        llytLoading.setVisibility(View.VISIBLE);
        lvRefresh.setVisibility(View.GONE);
        llytNetWork.setVisibility(View.GONE);

        calculateRulesAdapter = new CalculateRulesAdapter(this, list);
        LvActual.setAdapter(calculateRulesAdapter);

        getByAsyncHttpClientPost(strId);
    }

    /**
     * Only the back area is handled; clicks on other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llyt_left:
                finish();
                break;
        }
    }

    /**
     * Post 请求
     */
    private void getByAsyncHttpClientPost(String strId) {
        // Any exception thrown while building the request is only logged. No callback then runs,
        // so the loading panel stays visible.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(CalculateRulesActivity.this, strUrl,
                    stringEntity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            if (statusCode == 200) {

                                String str = new String(responseBody);
                                Log.e("rr", "str--" + str);
                                try {
                                    JSONObject jsonObject = new JSONObject(str);
                                    String strState = jsonObject
                                            .getString("state");
                                    String strMsg = jsonObject.getString("msg");

                                    // The panels switch before the state check, so an "error"
                                    // state shows the list area with a toast.
                                    llytLoading.setVisibility(View.GONE);
                                    jumpingBeans.stopJumping();
                                    lvRefresh.setVisibility(View.VISIBLE);
                                    llytNetWork.setVisibility(View.GONE);

                                    if (strState.equals("success")) {
                                        JSONObject dataObj = jsonObject
                                                .getJSONObject("data");
                                        JSONArray ruleAary = dataObj
                                                .getJSONArray("rules");
                                        // Clears the list so that refilled rows replace the old
                                        // ones.
                                        list.clear();
                                        for (int i = 0; i < ruleAary.length(); i++) {
                                            JSONObject listObj = (JSONObject) ruleAary
                                                    .opt(i);
                                            Indiana indiana = new Indiana();
                                            indiana.setUserDate(listObj
                                                    .getString("date"));
                                            indiana.setUserTime(listObj
                                                    .getString("time"));
                                            indiana.setUserNumber(listObj
                                                    .getString("basis"));
                                            indiana.setUsername(listObj
                                                    .getString("username"));

                                            list.add(indiana);
                                        }

                                        // Both keys are required. A missing one throws
                                        // JSONException, which is caught below, so updateList is
                                        // skipped.
                                        String strSum = dataObj.getString("sum");
                                        String strDivisor = dataObj.getString("divisor");

                                        // Passes the rows with the totals and the price so the
                                        // adapter can show the calculation.
                                        calculateRulesAdapter.updateList(list, strSum, strDivisor, strPrice);

                                        lvRefresh.onRefreshComplete();
                                    } else if (strState.equals("error")) {
                                        Toast.makeText(CalculateRulesActivity.this,
                                                strMsg, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A status other than 200 is treated like a network failure: the
                                // list is hidden and the retry panel is shown.
                                llytLoading.setVisibility(View.GONE);
                                jumpingBeans.stopJumping();
                                lvRefresh.setVisibility(View.GONE);
                                llytNetWork.setVisibility(View.VISIBLE);
                                lvRefresh.onRefreshComplete();

                                // For example, a 500 response shows the text "statusCode500".
                                Toast.makeText(CalculateRulesActivity.this,
                                        "statusCode" + statusCode,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // Failure swaps the loading panel for the network-failure panel and
                            // then ends any refresh indicator.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();
                            lvRefresh.setVisibility(View.GONE);
                            llytNetWork.setVisibility(View.VISIBLE);
                            Toast.makeText(CalculateRulesActivity.this,
                                    "网络连接失败，请检测网络！", Toast.LENGTH_SHORT)
                                    .show();
                            lvRefresh.onRefreshComplete();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
