/*
 * Lets a user compose a post with a title, content, total amount, a chosen category, per-row
 * amount allocations and up to six images, then uploads it. On creation a location client starts,
 * and its listener records one latitude/longitude fix and stops. A GET request also loads category
 * data: the first-level names fill the grid, and the matching second-level list becomes editable
 * key/amount rows in llytType. Saving validates the fields and checks that the row amounts add up
 * to the total. It then writes each selected image to a compressed temp JPEG and computes an MD5
 * for it, and posts everything as one multipart request. On success the server's record is
 * returned to the caller through the launching intent. onDestroy deletes the temp files from the
 * last save.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvador.dream.R;
import com.ralvador.dream.adapter.GridItemAdapter;
import com.ralvador.dream.adapter.PubSelectedImgsAdapter;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.MD5Util;
import com.ralvador.dream.util.PictureUtil;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.NoScrollGv;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick dispatches on the view id of each registered view.
 */
public class ReleaseDPActivity extends Activity implements View.OnClickListener {
    private LinearLayout llytLeft = null;
    private LinearLayout llytRight = null;
    private TextView tvTitle = null;
    private NoScrollGv noScrollGv = null;
    private NoScrollGv noScrollGvPic;
    private LinearLayout llytAddMore = null;
    private LinearLayout llytType = null;
    private LinearLayout llytTypeSelect = null;
    private LinearLayout llytTypeDetail = null;
    private LinearLayout llytSelect = null;
    private ImageView ivSelect = null;
    private TextView tvSelect = null;
    private EditText edtTitle = null;
    private EditText edtContent = null;
    private EditText edtMoney = null;

    /**
     * Relative endpoint names passed to RestClient: the first is the upload POST, the second is
     * the category GET.
     */
    private String strUrl = "postUserDream";
    private String strUrlType = "dreamType";
    private String strUserId = "";
    private String strContent = "";
    /**
     * Stay "0" until the location listener stores a fix, so a post sent before any fix carries "0"
     * for both coordinates.
     */
    private String strLng="0";
    private String strLat="0";
    private String strTitle = "";
    private String strMoney = "";
    private String strType = "";

    /**
     * Parallel lists filled together in save(): the MD5 at index i becomes the multipart part name
     * for the file at index i.
     */
    private List<File> listFile = null;
    private List<String> listMD5 = null;
    /**
     * The grid click handler indexes listTypeSecond by grid position, so it relies on the server's
     * list2 having one inner list per list1 name, in the same order.
     */
    private List<String> listTypeFirst = null;
    private List<List<String>> listTypeSecond = null;
    private GridItemAdapter gridItemAdapter;
    /**
     * Backing list of the category grid adapter; it starts empty and showType appends to it.
     */
    private List<String> listItemType;
    /**
     * Rebuilt from the rows in llytType on every save; index i of listKeys pairs with index i of
     * listDescribes.
     */
    private List<String> listKeys = null;
    private List<String> listDescribes = null;

    /**
     * Stays false until a grid category is tapped; onClick ignores the select toggle while it is
     * false.
     */
    private boolean isFirst = false;
    private TextView tvAddPic = null;
    private Dialog dialog = null;
    /**
     * The intent that launched this screen; after a successful upload it is filled with the
     * server's record and handed back through setResult.
     */
    private Intent intent = null;
    private LocationClient mLocClient;
    private LocationClientOption locationClientOption;


    /**
     * Request code used for the image picker and checked in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Holds the picked image paths; onActivityResult replaces it, and the thumbnail delete
     * callback removes from it, so save() sees exactly what the grid shows.
     */
    private ArrayList<String> mSelectPath;

    private PubSelectedImgsAdapter pubSelectedImgsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dp);
        // initView must run first, because initEvent attaches listeners to views and to the
        // location client that initView creates.
        initView();
        initEvent();
    }

    private void initEvent() {
        llytLeft.setOnClickListener(this);
        llytRight.setOnClickListener(this);
        llytAddMore.setOnClickListener(this);
        llytSelect.setOnClickListener(this);
        tvAddPic.setOnClickListener(this);

        // Stores the fix as strings and then stops the client, so only the first delivered
        // location is kept unless the client is started again.
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                try {
                    strLat = String.valueOf(bdLocation.getLatitude());
                    strLng = String.valueOf(bdLocation.getLongitude());
                } catch (Exception e) {
                    // Any exception while reading the fix leaves the previous coordinates, by
                    // default "0", in place and only shows a toast.
                    Toast.makeText(ReleaseDPActivity.this, "获取不到您的位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                mLocClient.stop();
            }
        });
        noScrollGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks that a category now exists, which enables the show/hide toggle on
                // llytSelect.
                isFirst = true;
                ivSelect.setBackgroundResource(R.drawable.ic_select_off);
                String strSelectType = gridItemAdapter.getItem(i);
                tvSelect.setText(strSelectType);
                llytTypeSelect.setVisibility(View.GONE);
                llytTypeDetail.setVisibility(View.VISIBLE);
                // Drops every existing row, including ones added with the add-more button, so the
                // rows match only the newly chosen category.
                llytType.removeAllViews();
                // Builds one key/amount row per second-level name of the tapped category, using
                // the same index as the grid position.
                addType(listTypeSecond.get(i), ReleaseDPActivity.this);
            }
        });
    }

    private void initView() {
        // Falls back to "0" when no user id is stored, and that value is sent as the post's
        // userid.
        strUserId = getSharedPreferences("User", MODE_PRIVATE).getString("userId", "0");// 用户id，默认为"0"
        intent=getIntent();

        // Requests GPS and bd09ll coordinates, and starts the client right away so a fix can
        // arrive while the user fills in the form.
        locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);//可选，默认false,设置是否使用gps
        locationClientOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        locationClientOption.setScanSpan(1);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        mLocClient = new LocationClient(ReleaseDPActivity.this, locationClientOption);//声明LocationClient类
        mLocClient.start();


        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        llytRight = (LinearLayout) findViewById(R.id.llyt_right);
        llytRight.setVisibility(View.VISIBLE);
        // Clears whatever the layout put in the right header slot and puts a 25dp icon there;
        // tapping this slot triggers save().
        llytRight.removeAllViews();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UintTools.dip2px(this, 25), UintTools.dip2px(this, 25));
        ImageView ivRelease = new ImageView(this);
        ivRelease.setLayoutParams(lp);
        ivRelease.setBackgroundResource(R.drawable.ic_select);
        llytRight.addView(ivRelease);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.release_dream_guest));

        noScrollGv = (NoScrollGv) findViewById(R.id.no_scroll_gv);
        noScrollGvPic=(NoScrollGv)findViewById(R.id.no_scroll_gv_pic);
        llytAddMore = (LinearLayout) findViewById(R.id.llyt_add_more);
        llytType = (LinearLayout) findViewById(R.id.llyt_type);
        llytTypeSelect = (LinearLayout) findViewById(R.id.llyt_type_select);
        llytTypeDetail = (LinearLayout) findViewById(R.id.llyt_type_detail);
        // Initial state: the category grid is shown and the row area is hidden until a category is
        // picked.
        llytTypeSelect.setVisibility(View.VISIBLE);
        llytTypeDetail.setVisibility(View.GONE);

        llytSelect = (LinearLayout) findViewById(R.id.llyt_select);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        ivSelect = (ImageView) findViewById(R.id.iv_select);

        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtContent = (EditText) findViewById(R.id.edt_content);
        edtMoney = (EditText) findViewById(R.id.edt_money);
        tvAddPic = (TextView) findViewById(R.id.tv_add_pic);

        listTypeFirst = new ArrayList<String>();
        listTypeSecond = new ArrayList<List<String>>();
        listItemType = new ArrayList<String>();
        listFile = new ArrayList<File>();
        listMD5 = new ArrayList<String>();

        listDescribes = new ArrayList<String>();
        listKeys = new ArrayList<String>();
        mSelectPath = new ArrayList<String>();

        // The adapter starts with an empty list and gets filled by showType once the category
        // request returns.
        gridItemAdapter = new GridItemAdapter(this, listItemType);
        noScrollGv.setAdapter(gridItemAdapter);
        noScrollGv.setFocusableInTouchMode(false);
        noScrollGv.setFocusable(false);

        // Asynchronous; the grid stays empty until the response arrives, and stays empty for good
        // if the request fails.
        getByAsyncHttpClientGet();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llyt_left:
                finish();
                break;
            case R.id.tv_add_pic:
                showAlbum();
                break;
            case R.id.llyt_select:
                // Before any category is picked this tap does nothing; afterwards it swaps between
                // the grid and the rows and changes the arrow icon to match.
                if (isFirst) {
                    if (llytTypeSelect.getVisibility() == View.VISIBLE) {
                        llytTypeSelect.setVisibility(View.GONE);
                        llytTypeDetail.setVisibility(View.VISIBLE);
                        ivSelect.setBackgroundResource(R.drawable.ic_select_off);
                    } else {
                        llytTypeSelect.setVisibility(View.VISIBLE);
                        llytTypeDetail.setVisibility(View.GONE);
                        ivSelect.setBackgroundResource(R.drawable.ic_select_on);
                    }
                }
                break;
            case R.id.llyt_add_more:
                // Appends one more row under a fixed label, so its amount also counts toward the
                // total checked in save().
                addItem(this, llytType, "附加");
                break;
            case R.id.llyt_right:
                save();
                break;
        }
    }

    private void showAlbum(){
        // Opens the multi-image picker with the camera option, a six-image cap and multi-select
        // mode; the chosen paths come back in onActivityResult under REQUEST_IMAGE.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);        // whether show camera
        intent.putExtra("max_select_count", 6);// max select image amount
        intent.putExtra(
                "select_count_mode",
                MultiImageSelectorActivity.MODE_MULTI);// select mode (multi)
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void save() {
        strTitle = edtTitle.getText().toString();
        strContent = edtContent.getText().toString();
        strMoney = edtMoney.getText().toString();
        strType = tvSelect.getText().toString();
        Log.e("rr", "strTitle-------" + strTitle);
        Log.e("rr", "strContent-------" + strContent);
        Log.e("rr", "strMoney-------" + strMoney);
        Log.e("rr", "strType-------" + strType);

        // Checks run in order and only the first empty field produces a toast; nothing is sent
        // until title, content, total, category and at least one image are all present.
        if (strTitle.equals("")) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
        } else if (strContent.equals("")) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (strMoney.equals("")) {
            Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
        } else if (strType.equals("")) {
            Toast.makeText(this, "请选择一个类型", Toast.LENGTH_SHORT).show();
        } else if (mSelectPath.size()<1) {
            Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
        } else {
            // Cleared first so pressing save again after a failed attempt does not duplicate
            // entries.
            listDescribes.clear();
            listKeys.clear();
            // Every child is a row built by addItem: child 0 holds the key text and child 1 the
            // amount EditText, which is also a TextView, so the cast works.
            for (int i = 0; i < llytType.getChildCount(); i++) {
                LinearLayout llytTypeRow = (LinearLayout) llytType.getChildAt(i);
                TextView keys = (TextView) llytTypeRow.getChildAt(0);
                TextView describes = (TextView) llytTypeRow.getChildAt(1);
                listKeys.add(keys.getText().toString());
                listDescribes.add(describes.getText().toString());
                Log.e("rr", "listKeys-------" + listKeys.get(i).toString());
                Log.e("rr", "listDescribes-------" + listDescribes.get(i).toString());
            }

            // No rows means no category was picked, so the same prompt as for a missing type is
            // shown.
            if (listKeys.size() < 1) {
                Toast.makeText(this, "请选择一个类型", Toast.LENGTH_SHORT).show();
            } else {
                // Each row adds one entry to each list, so the two lists always have the same size
                // here.
                if (listDescribes.size() >= 1) {
                    int totalDescribe=0;
                    // Returns on the first empty amount; otherwise it adds the parsed amounts,
                    // which the numeric input type of the row fields limits to digits.
                    for (int i = 0; i < listDescribes.size(); i++) {
                        if(listDescribes.get(i).equals("")){
                            Toast.makeText(this, "请填写描述金额", Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            totalDescribe=totalDescribe+Integer.valueOf(listDescribes.get(i).toString());// 分配金额总和
                        }
                    }
                    // The allocations must add up exactly to the total. For example, a total of
                    // 100 with rows of 60 and 40 sums to 100, the difference is 0 and the code
                    // goes on; rows of 60 and 30 sum to 90 and the save is rejected.
                    if((totalDescribe-Integer.valueOf(strMoney))!=0){// 验证分配金额跟总金额是不是一样
                        Toast.makeText(this, "金额分配有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Temp files and hashes from any earlier attempt are forgotten before the new
                    // ones are built.
                    listFile.clear();
                    listMD5.clear();

                    // The loading dialog stays up until one of the network callbacks, or an image
                    // error below, dismisses it.
                    dialog = StyleDialog.createLoadingDialog(this, "加载中...");
                    dialog.show();

                    for (int i = 0; i < mSelectPath.size(); i++) {
                        if(mSelectPath.get(i)!=null){
                            try {
                                new File(mSelectPath.get(i));
                                Bitmap bmp = PictureUtil.getSmallBitmap(mSelectPath.get(i));
                                // Each temp file is named after the current time in milliseconds
                                // and stored in the album directory that PictureUtil supplies.
                                File file = new File(PictureUtil.getAlbumDir(), System.currentTimeMillis() + ".jpg");
                                FileOutputStream fos = new FileOutputStream(file);
                                // Writes the bitmap as JPEG at quality 40 to the temp file that
                                // gets uploaded.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 40, fos);// 把位图的压缩信息写入到磁盘中，需要一个输出流实现，把位图的信息写到字节数组中

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();// 创建字节输出流
                                // Encodes the same bitmap again in memory with the same format and
                                // quality, so the MD5 is taken over bytes encoded with the
                                // settings used for the uploaded file.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                                byte[] bytes = baos.toByteArray();
                                // The file and its hash are added together only after both
                                // encodings succeed, which keeps the two lists the same length.
                                listFile.add(file);
                                listMD5.add(MD5Util.getMD5String(bytes));
                            } catch (Exception e) {
                                if (dialog != null&&dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.e("rr", "error", e);
                            }
                        }else {
                            if (dialog != null&&dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(ReleaseDPActivity.this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Sends the validated fields, the coordinates from the location listener, and
                    // the parallel file/hash and key/amount lists.
                    getByAsyncHttpClientPost(strUserId, strContent,strLng,strLat, strTitle, strMoney, strType, listFile, listMD5, listDescribes, listKeys);
                } else {
                    Toast.makeText(this, "请填写描述金额", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Adds one row to llytType for each name in the list, in list order.
     */
    private void addType(List<String> type, Context context) {
        for (int i = 0; i < type.size(); i++) {
            addItem(context, llytType, type.get(i));
        }
    }

    /**
     * Appends instead of replacing, so calling it again would add the same names to the grid a
     * second time.
     */
    private void showType(List<String> type) {
        for (int i = 0; i < type.size(); i++) {
            listItemType.add(type.get(i));
        }
        gridItemAdapter.updateList(listItemType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the picked paths replace mSelectPath and a new thumbnail adapter is built
        // over that list.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                pubSelectedImgsAdapter = new PubSelectedImgsAdapter(getApplicationContext(), mSelectPath,
                        new PubSelectedImgsAdapter.OnItemClickClass() {
                            @Override
                            public void OnItemClick(View v, String filepath) {
                                // Removes the first entry equal to the tapped path from the shared
                                // list, so the removal also affects the check and upload in
                                // save().
                                mSelectPath.remove(filepath);
                                pubSelectedImgsAdapter.notifyDataSetChanged();
                            }
                        });
            }
            noScrollGvPic.setAdapter(pubSelectedImgsAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the compressed temp files made by the most recent save; files from earlier
        // attempts were already dropped from listFile.
        for (int i = 0; i < listFile.size(); i++) {
            Log.e("rr", "i------------" + listFile.get(i).getPath());
            PictureUtil.deleteTempFile(listFile.get(i).getPath());
        }
        // Stops location updates so the client does not keep running after the screen is gone.
        mLocClient.stop();
    }

    private void getByAsyncHttpClientPost(String strUserId,
                                          String strContent,
                                          String strLng,
                                          String strLat,
                                          String strTitle,
                                          String strMoney,
                                          String strType,
                                          List<File> listFile,
                                          List<String> listMD5,
                                          List<String> listDescribes,
                                          List<String> listKeys) {
        for (int i = 0; i < listFile.size(); i++) {
            Log.e("rr", "listMD5.get(i)-----" + listMD5.get(i));
            Log.e("rr", "listMD5.get(i)-----" + listFile.get(i));
        }
        Log.e("rr", "strLat-------------" + strLat);
        Log.e("rr", "strLng-------------" + strLng);
        try {
            // The request has one "data" part holding the JSON string, plus one file part per
            // image whose part name is that image's MD5.
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", strUserId);
            jsonObject.put("content", strContent);
            jsonObject.put("lng", strLng);
            jsonObject.put("lat", strLat);
            jsonObject.put("title", strTitle);
            jsonObject.put("expectedValue", strMoney);
            jsonObject.put("type", strType);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listDescribes.size(); i++) {
                // Each allocation becomes "key,amount"; for example, a row labelled A with 60
                // gives "A,60".
                jsonArray.put(i, listKeys.get(i).toString() + "," + listDescribes.get(i).toString());
            }
            // The key is not present yet, so accumulate just stores the array under "allot".
            jsonObject.accumulate("allot", jsonArray);
            params.put("data", jsonObject.toString());
            for (int i = 0; i < listFile.size(); i++) {
                // Putting a File can throw FileNotFoundException, which the outer catch handles,
                // and then no request is sent.
                params.put(listMD5.get(i), listFile.get(i));
            }
            Log.e("rr", "rr---------------------" + jsonObject.toString());
            RestClient.post(strUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only HTTP 200 bodies are parsed; any other code shows the status in a toast.
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            // Success needs both state "success" and data.result "1"; any other
                            // result shows a failure toast and leaves the form open.
                            if (strState.equals("success")) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                String strResult = jsonObjectData.getString("result");
                                if (strResult.equals("1")) {

                                    if (dialog != null&&dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    JSONObject jsonObjectUserDream=jsonObjectData.getJSONObject("userDream");
                                    Toast.makeText(ReleaseDPActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                    // Copies the server's userDream fields and its image URL list
                                    // into the launching intent, then returns it with result code
                                    // 1 and closes the screen.
                                    intent.putExtra("id",jsonObjectUserDream.getString("id"));
                                    intent.putExtra("title",jsonObjectUserDream.getString("title"));
                                    intent.putExtra("expectedValue",jsonObjectUserDream.getString("expectedValue"));
                                    intent.putExtra("releaseTime",jsonObjectUserDream.getString("releaseTime"));
                                    intent.putExtra("content",jsonObjectUserDream.getString("content"));
                                    intent.putExtra("username",jsonObjectUserDream.getString("username"));
                                    intent.putExtra("userid",jsonObjectUserDream.getString("userid"));
                                    intent.putExtra("userimg",jsonObjectUserDream.getString("userimg"));
                                    intent.putExtra("content",jsonObjectUserDream.getString("content"));
                                    intent.putExtra("praiseCount",jsonObjectUserDream.getString("praiseCount"));
                                    intent.putExtra("daty",jsonObjectUserDream.getString("daty"));
                                    JSONArray jsonArray=jsonObjectUserDream.getJSONArray("imgList");
                                    ArrayList<String> imgs=new ArrayList<String>();
                                    for(int i=0;i<jsonArray.length();i++){
                                        imgs.add(jsonArray.getString(i));
                                    }
                                    intent.putStringArrayListExtra("imgs",imgs);
                                    setResult(1,intent);
                                    finish();
                                } else {
                                    if (dialog != null&&dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(ReleaseDPActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                if (dialog != null&&dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(ReleaseDPActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ReleaseDPActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On a network failure the dialog is closed and a toast asks the user to check
                    // the connection; the form keeps its input so the user can retry.
                    if (dialog != null&&dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(ReleaseDPActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getByAsyncHttpClientGet() {
        RestClient.get(strUrlType, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    Log.e("str", "str--" + str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String strState = jsonObject.getString("state");
                        String strMsg=jsonObject.getString("msg");
                        if (strState.equals("success")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // list1 holds the first-level category names, and list2 holds one
                            // array of second-level names per first-level entry.
                            JSONArray arrayL1 = jsonObjectData.getJSONArray("list1");
                            // Both lists are cleared before filling so they stay index-aligned
                            // with each other and with the grid.
                            listTypeFirst.clear();
                            listTypeSecond.clear();
                            for (int i = 0; i < arrayL1.length(); i++) {
                                listTypeFirst.add(arrayL1.getString(i));
                            }
                            JSONArray arrayL2 = jsonObjectData.getJSONArray("list2");
                            for (int i = 0; i < arrayL2.length(); i++) {
                                JSONArray arrayListL2 = arrayL2.getJSONArray(i);
                                List<String> listString = new ArrayList<String>();
                                for (int j = 0; j < arrayListL2.length(); j++) {
                                    listString.add(arrayListL2.getString(j));
                                }
                                listTypeSecond.add(listString);
                            }
                            // Pushes the first-level names into the grid adapter so the categories
                            // become tappable.
                            showType(listTypeFirst);
                        }else if(strState.equals("error")){
                            Toast.makeText(ReleaseDPActivity.this,strMsg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }


    /**
     * Builds one horizontal row and appends it to llyt; save() reads rows back by child position,
     * so the key TextView must stay first and the EditText second.
     */
    private void addItem(Context context, LinearLayout llyt, String str) {
        LinearLayout.LayoutParams layoutParamsFirst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout llytFirst = new LinearLayout(context);
        llytFirst.setLayoutParams(layoutParamsFirst);
        llytFirst.setOrientation(LinearLayout.HORIZONTAL);
        llytFirst.setPadding(0, UintTools.dip2px(context, 8), 0, 0);

        LinearLayout.LayoutParams layoutParamsTextkeys = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textViewkeys = new TextView(context);
        textViewkeys.setLayoutParams(layoutParamsTextkeys);
        textViewkeys.setPadding(0, UintTools.dip2px(context, 8), 0, UintTools.dip2px(context, 8));
        textViewkeys.setGravity(Gravity.CENTER);
        textViewkeys.setBackgroundResource(R.drawable.item_type_nm);
        textViewkeys.setMinWidth(UintTools.dip2px(context, 80));
        textViewkeys.setTextColor(getResources().getColor(R.color.com_black_gray));
        textViewkeys.setTextSize(14);
        textViewkeys.setText(str);

        // Zero width with weight 1 makes the amount field take all the width left of the row after
        // the key label.
        LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsEditText.weight = 1;
        layoutParamsEditText.setMargins(UintTools.dip2px(context, 8), 0, 0, 0);

        EditText editTextDescribes = new EditText(context);
        editTextDescribes.setLayoutParams(layoutParamsEditText);
        editTextDescribes.setPadding(UintTools.dip2px(context, 8), UintTools.dip2px(context, 8), 0, UintTools.dip2px(context, 8));
        editTextDescribes.setGravity(Gravity.LEFT);
        editTextDescribes.setBackgroundResource(R.drawable.item_type_nm);
        editTextDescribes.setMinWidth(UintTools.dip2px(context, 80));
        editTextDescribes.setTextColor(getResources().getColor(R.color.com_black_gray));
        editTextDescribes.setTextSize(14);
        // Number-only input keeps the amounts as digits, which the Integer.valueOf sum in save()
        // depends on.
        editTextDescribes.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextDescribes.setHint("预计金额");


        llytFirst.addView(textViewkeys);
        llytFirst.addView(editTextDescribes);
        llyt.addView(llytFirst);
    }

}
