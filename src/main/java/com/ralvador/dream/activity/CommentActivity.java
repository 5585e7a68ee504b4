/*
 * Shows a paged list of comments for the item whose id and type arrive in the launching Intent.
 * Each page is fetched by posting a JSON body with id, count, total and type to the detailsComment
 * endpoint through RestClient. total is the offset, kept as a decimal string. Pull-down resets the
 * offset to "0" and reloads, and pull-up moves it forward by 10. The response handler replaces the
 * adapter's rows when the request was sent with "0" and appends them otherwise, and a loading view
 * covers the list until the first usable answer arrives.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.CommentAdapter;
import com.ralvador.dream.bean.Discuss;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and the back container is the only view wired to it.
 */
public class CommentActivity extends Activity implements View.OnClickListener{

    private LinearLayout llytLeft = null;
    private LinearLayout llytLoading = null;
    private TextView tvLoading = null;
    private TextView tvTitle = null;
    private JumpingBeans jumpingBeans = null;
    /**
     * The pull-to-refresh wrapper; LvActual below is the ListView inside it that holds the
     * adapter.
     */
    private PullToRefreshListView lvRefresh = null;
    private ListView LvActual = null;

    private CommentAdapter adapter = null;
    private List<Discuss> list = null;
    /**
     * Endpoint path handed to RestClient.post for every page request.
     */
    private String strUrl = "detailsComment";
    private String strId = "";
    /**
     * Page size sent as count. Pull-up and the error path add or subtract a literal 10 rather than
     * this value, so the step and this value must be changed together.
     */
    private String strCount = "10";
    /**
     * Offset of the next page, parsed with Integer.valueOf on each pull-up or error: "0", "10",
     * "20" and so on. A request sent with "0" also tells the handler to replace the rows instead
     * of appending.
     */
    private String strTotal = "0";
    /**
     * strId and strType are overwritten from the Intent in initView. A missing extra leaves them
     * null, and org.json's put with a null value drops that key from the body.
     */
    private String strType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        initEvent();
    }

    /**
     * Must run after initView, because it uses the views found there.
     */
    private void initEvent() {
        llytLeft.setOnClickListener(this);
        lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A reload always starts at offset "0", which makes the response handler replace
                // the rows instead of appending.
                strTotal = "0";
                getByAsyncHttpClientPost(strId, strCount, strTotal, strType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: "10" becomes "20", so the next request skips the 20 rows already
                // loaded.
                strTotal = String.valueOf(Integer.valueOf(strTotal) + 10);
                getByAsyncHttpClientPost(strId, strCount, strTotal, strType);
            }
        });
    }

    /**
     * Reads the extras, finds the views, binds an empty list to the adapter and sends the first
     * request with offset "0". The list stays hidden behind the loading view until a response is
     * handled.
     */
    private void initView() {
        Intent intent = getIntent();
        strId = intent.getStringExtra("id");
        strType = intent.getStringExtra("type");
        /**根据不同的类型查不同的数据*/
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        llytLoading.setVisibility(View.VISIBLE);
        lvRefresh.setVisibility(View.GONE);
        jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
        // The second build overwrites the field, so later stopJumping calls reach only the
        // instance built here.
        jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
        tvTitle.setText(getResources().getString(R.string.comment));
        LvActual = lvRefresh.getRefreshableView();
        list = new ArrayList<Discuss>();
        // The adapter gets the same list object that the response handler clears and refills on
        // each page.
        adapter = new CommentAdapter(CommentActivity.this, list);
        LvActual.setAdapter(adapter);
        getByAsyncHttpClientPost(strId, strCount, strTotal, strType);
    }

    /**
     * 请求评论列表，total 为 "0" 时刷新，否则追加
     */
    private void getByAsyncHttpClientPost(String strId, String strCount, String strTotal, String strType){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            jsonObject.put("count", strCount);
            jsonObject.put("total", strTotal);
            jsonObject.put("type", strType);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            // The handler runs later and reads this method's parameters, so strTotal inside it is
            // the offset this request was sent with, even if the field has changed since.
            RestClient.post(CommentActivity.this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        // Decoded with the platform default charset.
                        final String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // getString throws JSONException when state or msg is missing, which
                            // skips everything below to the catch and leaves the loading view up.
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            // The loading view gives way to the list for any body that parses to
                            // state and msg, whether the state is success or error, and for a
                            // failed request. A non-200 status or an unparseable body leaves it
                            // showing.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();
                            lvRefresh.setVisibility(View.VISIBLE);
                            if (strState.equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                JSONArray array = jsonData.getJSONArray("comment");
                                // The shared list is cleared before each page, so it holds only
                                // the rows of the latest response.
                                list.clear();
                                if (array.length() == 0) {
                                    Toast.makeText(CommentActivity.this, "已显示全部", Toast.LENGTH_SHORT).show();
                                    lvRefresh.onRefreshComplete();
                                } else {
                                    for (int i = 0; i < array.length(); i++) {
                                        // A missing key in any entry throws and ends the loop, and
                                        // the rows already added never reach the adapter.
                                        JSONObject obj = (JSONObject) array.opt(i);
                                        Discuss discuss = new Discuss();
                                        discuss.setId(obj.getString("id"));
                                        discuss.setCommentName(obj.getString("commentName"));
                                        // The row's content is taken from the title key.
                                        discuss.setContent(obj.getString("title"));
                                        discuss.setReleaseTime(obj.getString("releaseTime"));
                                        discuss.setMoney(obj.getString("money"));
                                        discuss.setCommentHead(obj.getString("commentHead"));
                                        discuss.setType(obj.getString("type"));
                                        list.add(discuss);
                                    }
                                    // This is the parameter, not the field: a page asked from "0"
                                    // replaces the shown rows, and any other offset appends them.
                                    if (strTotal.equals("0")) {
                                        adapter.updateList(list);
                                    } else {
                                        adapter.loadMoreList(list);
                                    }
                                    lvRefresh.onRefreshComplete();
                                }
                            } else if (strState.equals("error")) {
                                Toast.makeText(CommentActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                                // Example: an error for the page at "20" sets the field back to
                                // "10", and Math.max keeps a page at "0" from going to "-10".
                                CommentActivity.this.strTotal = String.valueOf(Math.max(0, Integer.valueOf(strTotal) - 10));
                                lvRefresh.onRefreshComplete();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The toast shows the raw status code.
                        Toast.makeText(CommentActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(CommentActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                    llytLoading.setVisibility(View.GONE);
                    jumpingBeans.stopJumping();
                    lvRefresh.setVisibility(View.VISIBLE);
                    // A page that failed gives its offset back, so the next pull-up asks for it again.
                    CommentActivity.this.strTotal = String.valueOf(Math.max(0, Integer.valueOf(strTotal) - 10));
                    lvRefresh.onRefreshComplete();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        // Only the back container is registered, so any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.llyt_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
