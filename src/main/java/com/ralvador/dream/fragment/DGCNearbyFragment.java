/*
 * Shows a pull-to-refresh feed of nearby posts loaded from the "findDreamCircle" endpoint.
 * initView starts a Baidu location client, and its location callback sends a JSON POST with the
 * stored user id, latitude, longitude, page size and offset; a failed location read keeps the
 * default coordinates. Each reply is parsed into DreamGuestCircle rows that either replace the
 * adapter's contents (offset "0") or are appended (later offsets). Three panels swap visibility: a
 * loading panel with jumping text, the list, and a network-error panel whose refresh icon resends
 * the request. The strTotal field holds the paging offset: pull-down resets it, pull-up adds 10,
 * and the reply handler reads the offset sent with its own request.
 */
package com.ralvador.dream.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvador.dream.R;
import com.ralvador.dream.adapter.DGCNearbyAdapter;
import com.ralvador.dream.bean.DreamGuestCircle;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.JumpingBeans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 梦想宾客圈---附近
 */

public class DGCNearbyFragment extends Fragment {

    /**
     * Static handle to the instance whose view was most recently inflated; it is set in
     * onCreateView and not reset anywhere in this class.
     */
    public static DGCNearbyFragment dgcNearbyFragment=null;
    private View view=null;

    private PullToRefreshListView lvRefresh=null;
    private ListView LvActual=null;

    private LinearLayout llytLoading=null;

    private TextView tvLoading=null;

    private JumpingBeans jumpingBeans=null;

    private DGCNearbyAdapter adapter=null;

    private List<DreamGuestCircle> list=null;

    private LocationClient mLocClient=null;
    private LocationClientOption locationClientOption=null;

    /**
     * Request parameters are kept as strings because they go straight into the JSON body; strCount
     * is the page size and strTotal the offset of the first row requested.
     */
    private String strUrl="findDreamCircle";
    private String strCount="10";
    private String strTotal="0";
    /**
     * Default coordinates that are sent until a location callback overwrites them.
     */
    private String strLat="10.22223";
    private String strLng="4.00001";

    private List<String> listImgs=null;

    private SharedPreferences sp=null;
    private String strUserId="";
    
    private LinearLayout llytNetWork=null;
    private ImageView ivRefresh=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_dgc_nearby, null);
        dgcNearbyFragment=this;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initEvent uses lvRefresh, mLocClient and ivRefresh, which initView assigns, so calling
        // them in the other order would throw a NullPointerException.
        initView();
        initEvent();
    }

    private void initEvent() {

        lvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting the offset to "0" makes the reply handler call updateList, so the list
                // is replaced instead of appended to.
                strTotal="0";
                getByAsyncHttpClientPost(strUserId,strLat,strLng,strCount,strTotal);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The offset steps by the page size: "0" becomes "10", then "20". It is advanced
                // before the request is sent and is not rolled back if that request fails.
                strTotal=String.valueOf(Integer.valueOf(strTotal)+10);
                getByAsyncHttpClientPost(strUserId,strLat,strLng,strCount,strTotal);
            }
        });

        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                try {

                    // If the callback delivers no location, this throws; the catch shows a toast
                    // and both coordinates keep their earlier values.
                    strLat=String.valueOf(bdLocation.getLatitude());
                    strLng=String.valueOf(bdLocation.getLongitude());
                }
                catch (Exception e) {

                    Toast.makeText(getActivity(), "获取不到您的位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                Log.e("rr", "1---------------" + strLat);
                Log.e("rr", "2---------------" + strLng);

                // Stopping the client after the first callback means later position updates do not
                // send more requests; the request uses whatever offset strTotal holds at that
                // point.
                mLocClient.stop();
                getByAsyncHttpClientPost(strUserId,strLat,strLng,strCount,strTotal);
            }
        });
        
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first build animates the text before the first '加'; the second build adds
                // jumping dots and replaces the reference, so stopJumping later acts on the dots
                // animation only.
                jumpingBeans= JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false)
                        .setLoopDuration(1000).build();
                jumpingBeans=JumpingBeans.with(tvLoading).appendJumpingDots().build();

                llytLoading.setVisibility(View.VISIBLE);
                lvRefresh.setVisibility(View.GONE);
                llytNetWork.setVisibility(View.GONE);

                // The retry resends the current offset, so a failed pull-up is retried for the
                // same page.
                getByAsyncHttpClientPost(strUserId,strLat,strLng,strCount,strTotal);
            }
        });
    }

    private void initView() {

        lvRefresh= (PullToRefreshListView) view.findViewById(R.id.lv_refresh);
        LvActual=lvRefresh.getRefreshableView();

        llytLoading= (LinearLayout) view.findViewById(R.id.llyt_loading);

        tvLoading= (TextView) view.findViewById(R.id.tv_loading);
        
        llytNetWork= (LinearLayout) view.findViewById(R.id.llyt_refresh);
        ivRefresh= (ImageView) view.findViewById(R.id.iv_refresh);

        // The screen starts in the loading state, and only a reply handler switches it to the list
        // or the error panel.
        llytLoading.setVisibility(View.VISIBLE);
        lvRefresh.setVisibility(View.GONE);
        llytNetWork.setVisibility(View.GONE);

        jumpingBeans= JumpingBeans.with(tvLoading).makeTextJump(0, tvLoading.getText().toString().indexOf('加')).setIsWave(false)
                .setLoopDuration(1000).build();
        jumpingBeans=JumpingBeans.with(tvLoading).appendJumpingDots().build();

        // The reply handler clears and refills this same list and then passes it to updateList or
        // loadMoreList.
        list=new ArrayList<DreamGuestCircle>();
        adapter=new DGCNearbyAdapter(getActivity(),list);
        LvActual.setAdapter(adapter);

        locationClientOption=new LocationClientOption();
        locationClientOption.setOpenGps(true);// 打开GPS
        locationClientOption.setCoorType("bd09ll"); // 设置定位结果类型为百度经纬度坐标系
        locationClientOption.setScanSpan(1); // 设置刷新位置间隔时间

        // The client is started here, but its listener is only registered in initEvent, which runs
        // right after.
        mLocClient=new LocationClient(getActivity(),locationClientOption);
        mLocClient.start();

        sp=getActivity().getSharedPreferences("User",getActivity().MODE_PRIVATE);
        // "0" is sent as the user id when no "userId" has been stored in the "User" preferences.
        strUserId=sp.getString("userId","0");

    }

    /**
     * The parameters shadow the fields of the same names, so the handler below captures the offset
     * given for this call. For example, a pull-up that sends "10" leads to loadMoreList even if a
     * pull-down resets the field before the reply arrives.
     */
    private void getByAsyncHttpClientPost(String strUserId,String strLat,String strLng,String strCount,String strTotal){

        Log.e("rr","strUserId--------------"+strUserId);
        Log.e("rr","strLat--------------"+strLat);
        Log.e("rr","strLng--------------"+strLng);
        Log.e("str","strTotal---"+strTotal);

        try {

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userid",strUserId);
            jsonObject.put("lat",strLat);
            jsonObject.put("lng",strLng);
            jsonObject.put("count",strCount);
            jsonObject.put("total",strTotal);

            StringEntity stringEntity=null;
            stringEntity=new StringEntity(jsonObject.toString());

            RestClient.post(getActivity(), strUrl, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // The screen may have been left before the reply came.
                    if(getActivity()==null){
                        return;
                    }
                    // Any other status code is handled in the else branch below, which shows the
                    // network-error panel.
                    if( statusCode==HttpStatus.SC_OK){

                        String str=new String(responseBody);
                        Log.e("str","str--"+str);

                        try {

                            JSONObject jsonObject=new JSONObject(str);

                            // getString throws JSONException when "state" or "msg" is missing; the
                            // catch below only prints it, so the loading panel stays visible and
                            // the pull is not completed.
                            String strState=jsonObject.getString("state");
                            String strMsg=jsonObject.getString("msg");

                            // The loading view is hidden for both "success" and "error" states. On
                            // "error" the list keeps its previous rows; a toast is shown and the pull
                            // completes.
                            llytLoading.setVisibility(View.GONE);
                            jumpingBeans.stopJumping();
                            lvRefresh.setVisibility(View.VISIBLE);
                            llytNetWork.setVisibility(View.GONE);

                            // A state other than "success" or "error" switches the panels but
                            // neither fills the list nor completes the pull.
                            if(strState.equals("success")){

                                JSONObject object=jsonObject.getJSONObject("data");
                                JSONArray array=object.getJSONArray("dream");

                                // After clearing, the list holds only the rows of this reply, and
                                // the adapter call below decides whether they replace or extend
                                // what is shown.
                                list.clear();

                                for(int i=0;i<array.length();i++){

                                    JSONObject obj=(JSONObject)array.opt(i);

                                    DreamGuestCircle dreamGuestCircle=new DreamGuestCircle();

                                    dreamGuestCircle.setId(obj.getString("id"));
                                    dreamGuestCircle.setBrowseCount(obj.getString("browseCount"));
                                    dreamGuestCircle.setCommentCount(obj.getString("commentCount"));
                                    dreamGuestCircle.setContent(obj.getString("content"));
                                    dreamGuestCircle.setDistance(obj.getString("distance"));
                                    dreamGuestCircle.setReleaseTime(obj.getString("releaseTime"));
                                    dreamGuestCircle.setUserid(obj.getString("userid"));
                                    dreamGuestCircle.setUserimg(obj.getString("userimg"));
                                    dreamGuestCircle.setUserName(obj.getString("username"));
                                    dreamGuestCircle.setIsConcern(obj.getString("isConcern"));

                                    // Each row must have an "imgList" array. A missing one throws
                                    // JSONException, which stops parsing the page after the list
                                    // has already been cleared.
                                    JSONArray jsonArray=obj.getJSONArray("imgList");

                                    List<String> listImgs=new ArrayList<String>();

                                    //遍历json数组
                                    for (int j = 0; j < jsonArray. length(); j++){

                                        //将遍历的结果加入list集合中。
                                        listImgs. add(jsonArray. getString(j));
                                    }

                                    dreamGuestCircle.setImgs(listImgs);
                                    // The item type is the image count: a post with three image
                                    // URLs gets type 3.
                                    dreamGuestCircle.setItemType(jsonArray.length());
                                    list.add(dreamGuestCircle);
                                }

                                // This compares the offset sent with this request, not the current
                                // field value.
                                if(strTotal.equals("0")){
                                    adapter.updateList(list);
                                }
                                else{
                                    adapter.loadMoreList(list);
                                }

                                lvRefresh.onRefreshComplete();
                            }
                            else if(strState.equals("error")){

                                Toast.makeText(getActivity(),strMsg,Toast.LENGTH_SHORT).show();
                                lvRefresh.onRefreshComplete();
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    else{

                        // For a non-200 reply the list is hidden and the error panel is shown, so
                        // the refresh icon becomes the way to retry.
                        llytLoading.setVisibility(View.GONE);
                        jumpingBeans.stopJumping();
                        lvRefresh.setVisibility(View.GONE);
                        llytNetWork.setVisibility(View.VISIBLE);

                        Toast.makeText(getActivity(),"statusCode"+statusCode,Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // This is the same guard as in onSuccess; without it, the toast below would be
                    // given a null context after the fragment is detached.
                    if(getActivity()==null){
                        return;
                    }
                    llytLoading.setVisibility(View.GONE);
                    jumpingBeans.stopJumping();
                    lvRefresh.setVisibility(View.GONE);
                    llytNetWork.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(),"网络连接失败，请检测网络！",Toast.LENGTH_SHORT).show();
                    lvRefresh.onRefreshComplete();
                }
            });
        }
        catch (Exception e){

            e.printStackTrace();
        }

    }

    /**
     * DGCFragment hands on result 1 of ReleaseDGActivity: a post was published, so the feed
     * reloads from offset 0, as a pull-down does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every request and result code, and resets the offset so the reply replaces
        // the whole list.
        strTotal="0";
        getByAsyncHttpClientPost(strUserId,strLat,strLng,strCount,strTotal);
    }

    /**
     * Replaces the adapter's rows with the caller's list without a network request; it needs
     * initView to have run, because adapter is null before that.
     */
    public void refreshData(List<DreamGuestCircle> list){
        adapter.updateList(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dots animation and location updates so neither keeps running after the
        // fragment is gone.
        jumpingBeans.stopJumping();
        mLocClient.stop();
    }

}
