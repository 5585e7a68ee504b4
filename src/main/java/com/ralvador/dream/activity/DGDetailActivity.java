/*
 * Shows one circle post, passed in through the Intent, above a paged list of its comments, and
 * lets the user whose id is stored in SharedPreferences add a comment. Pages come from
 * findCircleComment with id, count and total, where total is the offset. The first response after
 * creation or onRestart puts a row built from the Intent extras at the top, and later pages only
 * append comment rows. Posting goes to circleComment, and on success the returned comments replace
 * the whole list and paging restarts from "0" with a count of 10. The two getByAsyncHttpClientPost
 * overloads are told apart by their number of arguments.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.DGCDetailAdapter;
import com.ralvador.dream.bean.Discuss;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.ralvador.dream.widget.StyleDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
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
 * The activity is its own click listener for the back container and the comment-send container.
 */
public class DGDetailActivity extends Activity implements View.OnClickListener {

    private LinearLayout llytContent = null;
    private LinearLayout llytLoading = null;
    private TextView tvLoading = null;
    private JumpingBeans jumpingBeans = null;

    private LinearLayout llytLeft = null;
    private TextView tvTitle = null;
    /**
     * Tapping this container sends the text in edtContent through submitComment.
     */
    private LinearLayout llytComment = null;

    private String strId = "";
    /**
     * Page size for the list request. Pull-up advances strTotal by the same size.
     */
    private String strCount = "8";
    private String strTotal = "0";

    private PullToRefreshListView lvRefresh = null;
    private ListView LvActual = null;
    /**
     * strDetailUrl fetches pages of comments, and strUrl below posts a new one.
     */
    private String strDetailUrl = "findCircleComment";
    private String strUrl = "circleComment";
    /**
     * Rows for the adapter, marked by item type: 0 is the post built from the Intent extras, 1 a
     * comment and 2 the empty-list placeholder. It is cleared and refilled on each handled
     * response.
     */
    private List<Discuss> listDiscuss = null;
    private DGCDetailAdapter adapter = null;


    /**
     * Read from the "User" preferences, with "" when absent, and sent as userid with a new
     * comment.
     */
    private String strUserId = "";
    private String strUserImg = "";
    private String strReleaseTime = "";
    private String strDistance = "";
    private String strContent = "";
    private String strName = "";
    /**
     * Filled from the Intent's "userId" extra, not from preferences, and sent as replyUser with a
     * new comment.
     */
    private String strReplyUser = "";
    /**
     * Image list of the post, attached to the type-0 row.
     */
    private ArrayList<String> listImgs = null;


    private TextView tvComment = null;

    /**
     * Loading dialog created by submitComment and onRestart. Every handler dismisses it only if it
     * exists and is still showing, so a response to the first load, before any dialog exists,
     * passes safely through those checks.
     */
    private Dialog dialog = null;
    private String strComment = "";
    private EditText edtContent = null;
    /**
     * True until the first successful page is handled. onRestart sets it again so the post row is
     * rebuilt at the top.
     */
    private boolean isFirst = true;
    private LinearLayout llytMsg = null;
    private TextView tvMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dgc_detail);

        initView();
        initEvent();
    }

    private void initEvent() {
        llytLeft.setOnClickListener(this);
        llytComment.setOnClickListener(this);
        lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example with the initial count "8": "0" becomes "8", then "16". After onRestart
                // or a posted comment the count is "10", so the step becomes 10.
                strTotal = String.valueOf(Integer.valueOf(strTotal) + Integer.valueOf(strCount));
                getByAsyncHttpClientPost(strId, strCount, strTotal);
            }
        });
    }

    /**
     * Any missing extra is stored as null, and a missing preference as an empty string.
     */
    private void initView() {
        Intent intent = getIntent();
        strId = intent.getStringExtra("id");
        strReplyUser = intent.getStringExtra("userId");
        strUserImg = intent.getStringExtra("userImg");
        strReleaseTime = intent.getStringExtra("releaseTime");
        strDistance = intent.getStringExtra("distance");
        strContent = intent.getStringExtra("content");
        strName = intent.getStringExtra("userName");
        listImgs = intent.getStringArrayListExtra("imgs");
        listDiscuss = new ArrayList<Discuss>();
        SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
        strUserId = preferences.getString("userId", "");

        llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        llytContent = (LinearLayout) findViewById(R.id.llyt_content);
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_refresh);
        LvActual = lvRefresh.getRefreshableView();
        llytComment = (LinearLayout) findViewById(R.id.llyt_comment);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        edtContent = (EditText) findViewById(R.id.edt_content);
        jumpingBeans = JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false).setLoopDuration(1000).build();
        jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();
        // The loading view covers the content until a page response is handled.
        llytLoading.setVisibility(View.VISIBLE);
        llytContent.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.detail));

        // The adapter also receives the post id.
        adapter = new DGCDetailAdapter(DGDetailActivity.this, listDiscuss, strId);
        LvActual.setAdapter(adapter);
        // The first page is asked from offset "0" with the initial count "8".
        getByAsyncHttpClientPost(strId, strCount, strTotal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_left:
                finish();
                break;
            case R.id.llyt_comment:
                submitComment();
                break;
        }
    }

    /**
     * Posts the text in edtContent. Only a posted comment resets strTotal to "0" (in the response
     * handler, which reads the field; seeing "0", it replaces the adapter contents with the returned
     * list instead of appending), so a comment that fails leaves the paging as it was.
     */
    private void submitComment() {
        // Shown before the request and dismissed by whichever handler answers it.
        dialog = StyleDialog.createLoadingDialog(DGDetailActivity.this, "加载中...");
        dialog.show();
        // The text is sent as it stands, including when it is empty.
        strComment = edtContent.getText().toString();
        // Four arguments select the posting overload: post id, current user id, text and the user
        // id from the Intent.
        getByAsyncHttpClientPost(strId, strUserId, strComment, strReplyUser);
    }

    /**
     * Fetches one page of comments. The anonymous handler reads these parameters, so the offset it
     * compares with "0" is the one this request carried.
     */
    private void getByAsyncHttpClientPost(String strId, String strCount, String strTotal) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            jsonObject.put("count", strCount);
            jsonObject.put("total", strTotal);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(DGDetailActivity.this, strDetailUrl, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200) {
                        final String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");

                            // Any body that parses to state and msg hides the loading view and
                            // shows the content, whether the state is success or error. A parse
                            // failure leaves the loading view up.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();
                            llytContent.setVisibility(View.VISIBLE);
                            if (strState.equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                JSONArray array = jsonData.getJSONArray("list");
                                // The dialog exists only after submitComment or onRestart. It is
                                // dismissed once a response or a failure arrives.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                listDiscuss.clear();
                                // The all-shown toast is skipped on the first page, where an empty
                                // list gets the placeholder row instead.
                                if (array.length() == 0 && !isFirst) {
                                    Toast.makeText(DGDetailActivity.this, "已显示全部", Toast.LENGTH_SHORT).show();
                                }
                                // Example: a first response with 3 comments gives 4 rows, the post
                                // row (type 0) and 3 comment rows. A first response with none
                                // gives the post row and the placeholder (type 2).
                                if (isFirst) {
                                    isFirst = false;
                                    Discuss dis = new Discuss();
                                    dis.setUserImg(strUserImg);
                                    dis.setReleaseTime(strReleaseTime);
                                    dis.setDistance(strDistance);
                                    dis.setContent(strContent);
                                    dis.setUserName(strName);
                                    dis.setImgs(listImgs);
                                    dis.setItemType(0);
                                    listDiscuss.add(dis);
                                    if (array.length() == 0) {
                                        Discuss discuss = new Discuss();
                                        discuss.setContent("暂时还没有评论，快去抢个沙发吧~");
                                        discuss.setItemType(2);
                                        listDiscuss.add(discuss);
                                    }
                                }
                                // A missing key in any entry throws JSONException, which abandons
                                // the page before the adapter is updated.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.opt(i);
                                    Discuss discuss = new Discuss();
                                    discuss.setId(obj.getString("id"));
                                    discuss.setCommentHead(obj.getString("commentHead"));
                                    discuss.setCommentId(obj.getString("commentId"));
                                    discuss.setCommentName(obj.getString("commentName"));
                                    discuss.setContent(obj.getString("commentContent"));
                                    discuss.setMoney(obj.getString("id"));
                                    discuss.setReleaseTime(obj.getString("commentTime"));
                                    discuss.setType(obj.getString("type"));
                                    discuss.setUserId(obj.getString("userid"));
                                    discuss.setUserImg(obj.getString("userimg"));
                                    discuss.setUserName(obj.getString("username"));
                                    discuss.setItemType(1);
                                    listDiscuss.add(discuss);
                                }
                                // Because isFirst adds the post row only on a load from "0",
                                // replacing keeps it at the top, while appended pages add comment
                                // rows only.
                                if (strTotal.equals("0")) {
                                    adapter.updateList(listDiscuss);

                                } else {
                                    adapter.loadMoreList(listDiscuss);
                                }
                                lvRefresh.onRefreshComplete();
                            } else if (strState.equals("error")) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(DGDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                                lvRefresh.onRefreshComplete();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 status closes the dialog and ends the refresh, but the loading
                        // view stays as it was.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(DGDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                        lvRefresh.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(DGDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                    jumpingBeans.stopJumping();
                    lvRefresh.onRefreshComplete();
                    // Steps the offset back before the failed page, so the next pull-up asks for it
                    // again (a failed reload from "0" is asked again from "0").
                    DGDetailActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - Integer.valueOf(strCount));
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a new comment with id, userid, content and replyUser. On success the whole list is
     * rebuilt from the response rather than appended to, so the new comment shows without another
     * page request.
     */
    private void getByAsyncHttpClientPost(String strId, String strUserId, String strComment, String strReplyUser) {
        JSONObject jsonObject = null;
        Log.e("rr", "id-----------------" + strId);
        Log.e("rr", "strUserId--------------" + strUserId);
        Log.e("rr", "replyUser--------------" + strReplyUser);
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            jsonObject.put("userid", strUserId);
            jsonObject.put("content", strComment);
            jsonObject.put("replyUser", strReplyUser);
            // The body is encoded as UTF-8, so the comment text reaches the server in that
            // charset.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            RestClient.post(DGDetailActivity.this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        final String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");

                            // A state of success means only that the request was handled. The
                            // dialog is closed before the result is checked.
                            if (strState.equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                String strResult = jsonData.getString("result");
                                // A result of "1" marks a stored comment. Any other value shows
                                // the failure toast and leaves the list and paging as they were.
                                if (strResult.equals("1")) {
                                    JSONArray array = jsonData.getJSONArray("list");
                                    // The list is rebuilt from scratch, with the post row first
                                    // and then every returned comment as type 1. isFirst is left
                                    // alone, so a later pull-up still appends without a post row.
                                    listDiscuss.clear();
                                    Discuss dis = new Discuss();
                                    dis.setUserImg(strUserImg);
                                    dis.setReleaseTime(strReleaseTime);
                                    dis.setDistance(strDistance);
                                    dis.setContent(strContent);
                                    dis.setUserName(strName);
                                    dis.setImgs(listImgs);
                                    dis.setItemType(0);
                                    listDiscuss.add(dis);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = (JSONObject) array.opt(i);
                                        Discuss discuss = new Discuss();
                                        discuss.setId(obj.getString("id"));
                                        discuss.setCommentHead(obj.getString("commentHead"));
                                        discuss.setCommentId(obj.getString("commentId"));
                                        discuss.setCommentName(obj.getString("commentName"));
                                        discuss.setContent(obj.getString("commentContent"));
                                        discuss.setMoney(obj.getString("id"));
                                        discuss.setReleaseTime(obj.getString("commentTime"));
                                        discuss.setType(obj.getString("type"));
                                        discuss.setUserId(obj.getString("userid"));
                                        discuss.setUserImg(obj.getString("userimg"));
                                        discuss.setUserName(obj.getString("username"));
                                        discuss.setItemType(1);
                                        listDiscuss.add(discuss);
                                    }
                                    // Here strTotal is the field, not a parameter. The returned
                                    // list is the first ten comments, so paging starts again from
                                    // "0", which takes the replace path.
                                    strTotal = "0";
                                    // With count "10", the next pull-up asks from offset "10".
                                    strCount = "10";
                                    if (strTotal.equals("0")) {
                                        adapter.updateList(listDiscuss);

                                    } else {
                                        adapter.loadMoreList(listDiscuss);
                                    }
                                    Toast.makeText(DGDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DGDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(DGDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(DGDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A failed post leaves the list and paging untouched, and the text stays in
                    // edtContent.
                    Toast.makeText(DGDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the activity comes back after being stopped, so returning from another screen
     * reloads from the start. isFirst brings back the post row, offset "0" makes the handler
     * replace the rows, and the step becomes 10.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isFirst = true;
        // A new dialog is created on each restart and dismissed by the page handler.
        dialog = StyleDialog.createLoadingDialog(DGDetailActivity.this, "加载中...");
        dialog.show();
        strTotal = "0";
        strCount = "10";
        getByAsyncHttpClientPost(strId, strCount, strTotal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading animation that the field refers to.
        jumpingBeans.stopJumping();
    }


    /**
     * Image-loading listener that fades an image in over 500 ms only the first time its URI
     * finishes loading in this process. Later loads of the same URI show without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by all instances of the listener and outlives
         * any one activity. It grows by one entry per distinct URI.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored and its URI is not recorded, so a later successful load
            // still fades in.
            if (loadedImage != null) {
                // The cast requires the target view to be an ImageView and throws
                // ClassCastException otherwise.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
