/*
 * Drives a screen with two pull-to-refresh lists: goods types, fetched by a POST to "duobaoType",
 * and goods of one type, fetched in pages by a POST to "hotMore". onCreate builds the views and
 * starts the type request, and the first successful type response chains into the goods request
 * for the first type. Tapping a type, pulling down or tapping the retry image reloads goods from
 * offset "0", while pulling up moves the shared strTotal offset forward by 10. Each list has its
 * own loading panel, retry panel and JumpingBeans animation, which every response handler hides or
 * shows before touching the data.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.adapter.IndianaHotContentAdapter;
import com.ralvador.dream.adapter.IndianaHotTypeAdapter;
import com.ralvador.dream.bean.Ad;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndianaHotActivity extends Activity implements View.OnClickListener {
	/**
	 * 返回
	 */
	private LinearLayout llytLeft = null;
	/**
	 * Relative endpoint names handed to RestClient.post: the first for the type list, the second
	 * for the paged goods list.
	 */
	private String strUrl = "duobaoType";
	private String strUrlContent = "hotMore";
	/**
	 * 标题
	 */
	private TextView tvTitle = null;

	/**
	 * 加载
	 */
	private LinearLayout llytNetWork = null;
	/**
	 * The retry image and loading panel for the type request; the fields below with a Content
	 * suffix are the same set for the goods request.
	 */
	private ImageView ivRefresh = null;
	private LinearLayout llytLoading = null;
	private TextView tvLoading = null;
	private JumpingBeans jumpingBeans = null;

	private LinearLayout llytNetWorkContent = null;
	private ImageView ivRefreshContent = null;
	private LinearLayout llytLoadingContent = null;
	private TextView tvLoadingContent = null;
	private JumpingBeans jumpingBeansContent = null;

    /**
     * Each PullToRefreshListView wraps the ListView kept beside it, which holds the adapter and
     * the item click listener.
     */
    private PullToRefreshListView lvType = null;
	private ListView lvActualType = null;

	private PullToRefreshListView lvContent = null;
    private ListView lvActualContent = null;

    private List<Ad> listType = null;
    private IndianaHotTypeAdapter indianaHotTypeAdapter;

    private List<Indiana> listContent = null;
    private IndianaHotContentAdapter indianaHotContentAdapter;

	private LinearLayout llytContent = null;

    /**
     * Page size sent as "count". The pull-up step and its rollback on error add and subtract a
     * literal 10, so the offsets line up with pages only while this stays "10".
     */
    private String strCount = "10";
    /**
     * Offset sent as "total", kept as a decimal string; "0" marks a first page, which the goods
     * handler uses to replace the list rather than append to it.
     */
    private String strTotal = "0";

    /**
     * Cleared by the first type response that has at least one type, so later type reloads don't
     * reload goods.
     */
    private boolean isFirst = true;

    private int position = 1;

    /**
     * Type id used by the pull refreshes and the content retry. It keeps "1" until a type row is
     * tapped, because the automatic first-type load passes that type's id directly and does not
     * store it here.
     */
    private String strType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indiana_hot);

		initView();
		initEvent();
	}

	private void initEvent() {
        llytLeft.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		ivRefreshContent.setOnClickListener(this);

        // Row indexes include the list's header row, so i-1 is the index into listType; tapping
        // the top type gives i = 1 and index 0.
        lvActualType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("rr","rr------------------" + i);
                // Offset goes back to "0" so the response replaces the shown goods instead of
                // appending to them.
                strTotal = "0";

                strType = listType.get(i-1).getId();

                position = i-1;

                // Hides the goods list behind the loading panel until the request's handler
                // answers.
                llytLoadingContent.setVisibility(View.VISIBLE);
                lvContent.setVisibility(View.GONE);
                llytNetWorkContent.setVisibility(View.GONE);

                // The first builder animates the loading text up to the character 加. The field is
                // then reassigned to the dots animation, so only that second instance is stopped
                // later.
                jumpingBeansContent = JumpingBeans
                        .with(tvLoadingContent)
                        .makeTextJump(
                                0,
                                tvLoadingContent.getText().toString()
                                        .indexOf('加')).setIsWave(false)
                        .setLoopDuration(1000).build();

                jumpingBeansContent = JumpingBeans.with(tvLoadingContent)
                        .appendJumpingDots().build();

                getByAsyncHttpClientPost(strCount, strTotal, listType.get(i-1).getId());
            }
        });

        lvActualContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("rr","position----------------" + position);
                Intent detail = new Intent(IndianaHotActivity.this,IndianaDetailActivity.class);
                // The same one-row header offset as the type list applies here: row 1 maps to
                // the adapter's item 0 (listContent holds only the last page).
                detail.putExtra("id",((Indiana) indianaHotContentAdapter.getItem(position-1)).getId());
                startActivity(detail);
            }
        });

        // OnRefreshListener2 gives pull-down and pull-up separate callbacks; each callback sends
        // the request, and that request's handler calls onRefreshComplete.
        lvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                strTotal = "0";
                getByAsyncHttpClientPost(strCount,strTotal,strType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Moves the offset one page on, e.g. "0" becomes "10" and then "20"; the goods
                // handler takes it back by 10 if the server answers with state error.
                strTotal = String.valueOf((Integer.valueOf(strTotal) + 10));
                getByAsyncHttpClientPost(strCount,strTotal,strType);
            }
        });
	}

	private void initView() {

		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		llytLoading = (LinearLayout) findViewById(R.id.llyt_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		llytNetWork = (LinearLayout) findViewById(R.id.llyt_refresh);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		llytLoadingContent = (LinearLayout) findViewById(R.id.llyt_loading_content);
		tvLoadingContent = (TextView) findViewById(R.id.tv_loading_content);
		llytNetWorkContent = (LinearLayout) findViewById(R.id.llyt_refresh_content);
		ivRefreshContent = (ImageView) findViewById(R.id.iv_refresh_content);

		lvType = (PullToRefreshListView) findViewById(R.id.lv_type);
        // Adapters and click listeners go on the inner ListView, not on the pull-to-refresh
        // wrapper.
        lvActualType = lvType.getRefreshableView();

		llytContent = (LinearLayout) findViewById(R.id.llyt_content);
		
		tvTitle.setText("全部商品");

		lvContent = (PullToRefreshListView) findViewById(R.id.lv_content);
        lvActualContent = lvContent.getRefreshableView();

		// Same two-step animation setup as on a type tap: the text jump is built, then the field
		// is replaced by the dots animation.
		jumpingBeans = JumpingBeans
				.with(tvLoading)
				.makeTextJump(
						0,
						tvLoading.getText().toString()
								.indexOf('加')).setIsWave(false)
				.setLoopDuration(1000).build();

        jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

		// The screen opens on the type loading panel; the whole content area, which includes the
		// goods list, stays hidden until the type request succeeds.
		llytLoading.setVisibility(View.VISIBLE);
		llytContent.setVisibility(View.GONE);
		llytNetWork.setVisibility(View.GONE);

        listType = new ArrayList<Ad>();

        listContent = new ArrayList<Indiana>();

        // Each adapter gets the list that its response handler clears and refills, and the handler
        // then passes that list to updateList.
        indianaHotTypeAdapter = new IndianaHotTypeAdapter(this,listType);
        lvActualType.setAdapter(indianaHotTypeAdapter);

        indianaHotContentAdapter = new IndianaHotContentAdapter(this,listContent);
        lvActualContent.setAdapter(indianaHotContentAdapter);

		// Only the type request starts here; the goods request is started from its success
		// handler.
		getByAsyncHttpClientPost();
	}

	@Override
	public void onClick(View v) {
		// Handles the back area, the type retry image and the goods retry image.
		switch (v.getId()) {
            case R.id.llyt_left:
                finish();

                break;
            case R.id.iv_refresh:
                // Retrying the type list rebuilds the animation and returns to the loading panel,
                // as initView does.
                jumpingBeans = JumpingBeans
                        .with(tvLoading)
                        .makeTextJump(
                                0,
                                tvLoading.getText().toString()
                                        .indexOf('加')).setIsWave(false)
                        .setLoopDuration(1000).build();

                jumpingBeans = JumpingBeans.with(tvLoading).appendJumpingDots().build();

                llytLoading.setVisibility(View.VISIBLE);
                llytContent.setVisibility(View.GONE);
                llytNetWork.setVisibility(View.GONE);

                getByAsyncHttpClientPost();
                break;
            case R.id.iv_refresh_content:
                // Reloads the first page of the current type.
                strTotal = "0";

                // The goods list is hidden while it reloads.
                llytLoadingContent.setVisibility(View.VISIBLE);
                lvContent.setVisibility(View.GONE);
                llytNetWorkContent.setVisibility(View.GONE);

                jumpingBeansContent = JumpingBeans.with(tvLoadingContent).appendJumpingDots().build();

                getByAsyncHttpClientPost(strCount, strTotal, strType);
                break;
            default:
                break;
		}
	}

	/**
	 * 获得数据
	 */
	private void getByAsyncHttpClientPost() {
		try {
			// Sends no parameters; the handler reads the status code, then the JSON fields state,
			// msg and data.duobaoType.
			RestClient.post(strUrl, null, new AsyncHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// Only 200 is parsed; any other status reaching onSuccess shows the retry
					// panel and a toast with the code.
					if (statusCode == 200) {
						String str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
							// If the body is not JSON or lacks state or msg, the JSONException is
							// only printed and the loading panel stays shown.
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");

                            // The content area appears for both success and error states; error
                            // only adds a toast with the server's msg.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();

                            llytContent.setVisibility(View.VISIBLE);
                            llytNetWork.setVisibility(View.GONE);

                            if(strState.equals("success")){
                                // Each entry must have "id" and "name"; a missing key throws
                                // partway through, leaving listType partly refilled and the
                                // adapter not told.
                                JSONArray arrayHot = jsonObject.getJSONObject("data").getJSONArray("duobaoType");

                                // Cleared first so a retry replaces the types instead of adding a
                                // second copy.
                                listType.clear();

                                for(int i=0;i<arrayHot.length();i++){
                                    JSONObject obj = (JSONObject)arrayHot.opt(i);

                                    Ad ad = new Ad();
                                    ad.setId(obj.getString("id"));
                                    ad.setName(obj.getString("name"));

                                    listType.add(ad);
                                }

                                indianaHotTypeAdapter.updateList(listType);
                                lvType.onRefreshComplete();

                                // Only the first successful type load starts the goods load, for
                                // the first type. A later type reload from the retry image leaves
                                // the goods list as it is. A failed first load, or one with no
                                // types, keeps isFirst true, so a retry still starts it.
                                if(isFirst && listType.size() > 0){

                                    isFirst = false;

                                    llytLoadingContent.setVisibility(View.VISIBLE);
                                    lvContent.setVisibility(View.GONE);
                                    llytNetWorkContent.setVisibility(View.GONE);

                                    jumpingBeansContent = JumpingBeans
                                            .with(tvLoadingContent)
                                            .makeTextJump(
                                                    0,
                                                    tvLoadingContent.getText().toString()
                                                            .indexOf('加')).setIsWave(false)
                                            .setLoopDuration(1000).build();

                                    jumpingBeansContent = JumpingBeans.with(tvLoadingContent).appendJumpingDots().build();

                                    // strTotal is still "0" here unless a pull-up already moved
                                    // it, so this normally fetches the first page of the first
                                    // type.
                                    getByAsyncHttpClientPost(strCount, strTotal, listType.get(0).getId());
                                }
                            }else if(strState.equals("error")){
                                Toast.makeText(IndianaHotActivity.this,strMsg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A non-200 status keeps the content area hidden and offers the retry
						// image instead.
						llytLoading.setVisibility(View.GONE);
                        jumpingBeans.stopJumping();

                        llytContent.setVisibility(View.GONE);
                        llytNetWork.setVisibility(View.VISIBLE);

						Toast.makeText(IndianaHotActivity.this,
								"statusCode" + statusCode, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					// Network failure gets the same retry panel as a non-200 status, plus a fixed
					// toast.
					llytLoading.setVisibility(View.GONE);
                    jumpingBeans.stopJumping();

                    llytContent.setVisibility(View.GONE);
                    llytNetWork.setVisibility(View.VISIBLE);

                    Toast.makeText(IndianaHotActivity.this, "网络连接失败，请检测网络！",Toast.LENGTH_SHORT).show();

                    // Stops the type list's refresh header.
                    lvType.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取全部商品
     */
    private void getByAsyncHttpClientPost(String strCount,String strTotal,String strTypeId) {
        try {

            // Body sent as JSON of three strings, e.g. {"count":"10","total":"20","typeId":"3"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("count",strCount);
            jsonObject.put("total",strTotal);
            jsonObject.put("typeId",strTypeId);

            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            // The handler reads this method's strTotal parameter, which shadows the field, so each
            // response is judged by the offset its own request sent even if the field changed
            // since.
            RestClient.post(IndianaHotActivity.this, strUrlContent, stringEntity, new AsyncHttpResponseHandler() {

                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
					if (statusCode == 200) {
						String str = new String(responseBody);
                        Log.e("rr", "str--" + str);
                        try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");

                            llytLoadingContent.setVisibility(View.GONE);
                            jumpingBeansContent.stopJumping();

                            lvContent.setVisibility(View.VISIBLE);
                            llytNetWorkContent.setVisibility(View.GONE);

                            if(strState.equals("success")){
                                // Each hotList entry must carry id, picture, praise, name,
                                // currentPrice and state as strings.
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("hotList");
                                listContent.clear();

                                for(int i=0;i<array.length();i++){
                                    JSONObject obj = (JSONObject)array.opt(i);
                                    Indiana indiana = new Indiana();
                                    indiana.setId(obj.getString("id"));
                                    indiana.setPicture(obj.getString("picture"));
                                    // The "praise" key is stored as the item's all-price value.
                                    indiana.setAllPrice(obj.getString("praise"));
                                    indiana.setName(obj.getString("name"));
                                    indiana.setCurrentPrice(obj.getString("currentPrice"));
                                    indiana.setState(obj.getString("state"));
                                    listContent.add(indiana);
                                }

                                // Offset "0" replaces the adapter's items; any other offset passes
                                // this page to loadMoreList.
                                if(strTotal.equals("0")){
                                    indianaHotContentAdapter.updateList(listContent);
                                }else{
                                    indianaHotContentAdapter.loadMoreList(listContent);
                                }

                                // Stops the pull header or footer that started this request.
                                lvContent.onRefreshComplete();
                            }else if(strState.equals("error")){
                                // The failed page's offset is taken back, so the next pull-up
                                // asks for it again.
                                if(!strTotal.equals("0")){
                                    // Writes the field through IndianaHotActivity.this because the
                                    // parameter hides it; a failed pull-up from "10" to "20" sets
                                    // it back to "10".
                                    IndianaHotActivity.this.strTotal = String.valueOf(Integer.valueOf(strTotal) - 10);
                                }
                                lvContent.onRefreshComplete();
                                Toast.makeText(IndianaHotActivity.this,strMsg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
                        // A non-200 status hides the goods list and shows its retry image, which
                        // reloads from offset "0".
                        llytLoadingContent.setVisibility(View.GONE);
                        jumpingBeansContent.stopJumping();

                        lvContent.setVisibility(View.GONE);
                        llytNetWorkContent.setVisibility(View.VISIBLE);

						Toast.makeText(IndianaHotActivity.this,
                                "statusCode" + statusCode,Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
                    llytLoadingContent.setVisibility(View.GONE);
                    jumpingBeansContent.stopJumping();

                    lvContent.setVisibility(View.GONE);
                    llytNetWorkContent.setVisibility(View.VISIBLE);

                    Toast.makeText(IndianaHotActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();

                    // Also stops a pull refresh, or its spinner would keep showing after the
                    // failure.
                    lvContent.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // jumpingBeans is always set in initView, so it needs no null check.
        jumpingBeans.stopJumping();
        // The content loader only exists once a type list has been loaded
        if (jumpingBeansContent != null) {
            jumpingBeansContent.stopJumping();
        }
    }
}
