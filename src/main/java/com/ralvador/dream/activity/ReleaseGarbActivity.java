/*
 * Lets a user write a post and attach pictures, then uploads the text and compressed images to the
 * "ShaiDan" target through RestClient. Pictures arrive two ways: the add-pictures text opens a
 * multi-image selector whose paths fill mSelectPath and a grid, while the tiles in llytAddPic open
 * a gallery-or-camera popup, and each result there is resized, compressed to about 500 KB, written
 * to a "mengke" folder and tagged onto its tile. The header's right icon runs save(), which checks
 * the text and mSelectPath, re-encodes each selected image, hashes it with MD5 and posts
 * everything; only mSelectPath feeds that upload. A Baidu LocationClient started in initView
 * updates strLat and strLng, the dialog field is shared by the chooser popup and the loading
 * dialog, and onDestroy deletes the files save() wrote and stops location updates.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvador.dream.R;
import com.ralvador.dream.adapter.PubSelectedImgsAdapter;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.FileUtil;
import com.ralvador.dream.util.ImageUtil;
import com.ralvador.dream.util.MD5Util;
import com.ralvador.dream.util.PhotoPicker;
import com.ralvador.dream.util.PictureUtil;
import com.ralvador.dream.util.PopupUtil;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.NoScrollGv;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布晒单界面
 */
public class ReleaseGarbActivity extends Activity implements OnClickListener {

    // 声明布局控件
    private LinearLayout llytLeft = null;
    private LinearLayout llytRight = null;
    private TextView tvTitle = null;
    /**
     * Passed unchanged to RestClient.post as the request target.
     */
    private String strUrl = "ShaiDan";// 接口地址
    private LinearLayout llytAddPic = null;// 添加图片布局
    /**
     * Holds whichever dialog is current: popup() stores the gallery/camera chooser here and save()
     * overwrites it with the loading dialog. Every dismiss goes through this field, so only the
     * most recently created dialog can be closed by this code.
     */
    private Dialog dialog = null;
    /**
     * Set by ButtonClick just before the camera is launched and read back in onActivityResult,
     * which passes this File to onCaptureComplete rather than reading anything from the returned
     * Intent.
     */
    protected File captureFile = null;// 拍照文件
    private ImageView ivAddPic = null;
    /**
     * Count of pictures placed in tiles: onGalleryComplete and onCaptureComplete raise it, each
     * tile's delete icon lowers it, and after a raise a new empty tile is appended only while it
     * lies between 1 and 6.
     */
    private int length = 0;
    private ImageView ivDelete = null;
    /**
     * Parallel lists filled by save(): entry i of listFile is a compressed JPEG and entry i of
     * listMD5 is its hash. The upload indexes both with the same i, so they must grow together.
     * onDestroy deletes the files this list still holds.
     */
    private List<File> listFile = null;
    private List<String> listMD5 = null;
    private String strUserId = "";
    private String strContent = "";
    /**
     * Both stay "0" until the location listener's first callback replaces them with bd09ll
     * coordinates.
     */
    private String strLng = "0";
    private String strLat = "0";// 经纬度
    private EditText edtContent = null;
    private FrameLayout flytAddPic = null;
    private TextView tvAddPic = null;
    private String strTitle = "";
    private TextView tvGrabTitle = null;
    private String strGrabTitle = "";

    // 拍照缩放比例
    private static final int SCALE = 5;

    // 获取当前位置
    private LocationClient mLocClient;
    private LocationClientOption locationClientOption;

    /**
     * Request code for the multi-image selector; the popup's gallery and camera flows use their
     * own literal codes, and onActivityResult tells the three results apart by these values.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Paths returned by the multi-image selector. Each new selector result replaces the whole
     * list, and the grid adapter removes entries from this same list, so save() sees the user's
     * removals.
     */
    private ArrayList<String> mSelectPath;
    private PubSelectedImgsAdapter pubSelectedImgsAdapter;
    private NoScrollGv noScrollGv;

    /**
     * initView must run before initEvent: it finds the views and creates mLocClient, and initEvent
     * dereferences both to attach listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_grab);

        initView();// 调用findViewById事件
        initEvent();// 调用setOnClickListener事件
    }

    /**
     * 调用setOnClickListener事件
     */
    private void initEvent() {
        llytLeft.setOnClickListener(this);// 返回事件监听
        // llyt_right is the icon built in initView; onClick routes it to save(), which starts the
        // upload.
        llytRight.setOnClickListener(this); // 选择事件监听

        // 获取经纬度
        mLocClient.registerLocationListener(new BDLocationListener() {

            // Runs on each fix the client delivers and overwrites the two coordinate strings, so
            // the last values received before an upload are what get logged. An exception while
            // reading the fix shows a toast and keeps the previous values.
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                try {
                    strLat = String.valueOf(bdLocation.getLatitude());
                    strLng = String.valueOf(bdLocation.getLongitude());
                } catch (Exception e) {
                    Toast.makeText(ReleaseGarbActivity.this, "获取不到您的位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        });
        // The text button opens the multi-image selector, the only source save() uploads from.
        tvAddPic.setOnClickListener(this);
    }

    /**
     * 执行findViewById事件
     */
    private void initView() {
        // getStringExtra returns null for a missing extra, and setText(null) below then shows an
        // empty label.
        Intent intent = getIntent();
        strTitle = intent.getStringExtra("title");
        strGrabTitle = intent.getStringExtra("grabTitle");
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);

        tvGrabTitle = (TextView) findViewById(R.id.tv_grab_title);
        tvGrabTitle.setText(strGrabTitle);

        // 获取布局控件的ID值，并强制转换为LinearLayout类型
        llytRight = (LinearLayout) findViewById(R.id.llyt_right);
        // The right header slot is emptied and rebuilt with a single 25-by-25 select icon sized
        // through UintTools.dip2px.
        llytRight.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams mParams = null;// 创建选择按钮图片
        ImageView mImageView = null;

        // 移除所有子控件
        llytRight.removeAllViews();

        // 图片控件
        mParams = new LinearLayout.LayoutParams(// 图片的大小
                UintTools.dip2px(this, 25), UintTools.dip2px(this, 25));
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(mParams);
        mImageView.setBackgroundResource(R.drawable.ic_select);
        llytRight.addView(mImageView);

        // 标题
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("晒单");

        // 获取内容
        edtContent = (EditText) findViewById(R.id.edt_content);

        // 添加图片按钮
        llytAddPic = (LinearLayout) findViewById(R.id.llyt_add_pic);
        // The picture strip starts with one empty tile: a FrameLayout holding an 80-by-80 add
        // button and a hidden delete icon pinned to its right edge. The fields flytAddPic,
        // ivAddPic and ivDelete are pointed at this newest tile, and the completion handlers fill
        // whatever tile they point at.
        llytAddPic.removeAllViews();

        ImageView ivAddPic;

        LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final FrameLayout flytAddPic = new FrameLayout(this);
        flytAddPic.setLayoutParams(lpFl);
        this.flytAddPic = flytAddPic;

        // 图片控件
        FrameLayout.LayoutParams lpIVPirture = new FrameLayout.LayoutParams(
                UintTools.dip2px(this, 80), UintTools.dip2px(this, 80));
        lpIVPirture.setMargins(UintTools.dip2px(this, 5),
                UintTools.dip2px(this, 5), UintTools.dip2px(this, 5),
                UintTools.dip2px(this, 5));
        ivAddPic = new ImageView(this);
        this.ivAddPic = ivAddPic;
        ivAddPic.setLayoutParams(lpIVPirture);
        ivAddPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
        ivAddPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tile needs no count check, since length is 0 until a picture is
                // placed.
                popup(ReleaseGarbActivity.this);
            }
        });

        FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpIvDelete.gravity = Gravity.RIGHT;
        ImageView ivDelete = new ImageView(this);
        ivDelete.setLayoutParams(lpIvDelete);
        ivDelete.setVisibility(View.GONE);
        this.ivDelete = ivDelete;
        ivDelete.setTag("0");
        ivDelete.setBackgroundResource(R.drawable.ic_delete);

        ivDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the frame captured in this closure, not whatever the flytAddPic field
                // points to now, and lowers the picture count to match.
                llytAddPic.removeView(flytAddPic);
                length--;
            }
        });

        flytAddPic.addView(ivAddPic);
        flytAddPic.addView(ivDelete);
        llytAddPic.addView(flytAddPic);

        // 保存图片连接，以便上传服务器进行加载图片
        listFile = new ArrayList<File>();
        listMD5 = new ArrayList<String>();
        mSelectPath = new ArrayList<String>();

        // 获取本地唯一用户id
        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id is stored; that value is sent as the post's id
        // unchanged.
        strUserId = sp.getString("userId", "0");

        // 获取地理位置
        // 通过LocationClientOption设置LocationClient相关参数
        locationClientOption = new LocationClientOption();
        // GPS is on and coordinates are bd09ll. The client starts here, before initEvent registers
        // the listener, and is stopped in onDestroy.
        locationClientOption.setOpenGps(true); // 打开Gps
        locationClientOption.setCoorType("bd09ll"); // 设置坐标类型
        locationClientOption.setScanSpan(1);// 定位请求

        // 初始化百度定位对象
        mLocClient = new LocationClient(ReleaseGarbActivity.this,
                locationClientOption);
        // 开始定位
        mLocClient.start();

        tvAddPic = (TextView) findViewById(R.id.tv_add_pic);
        noScrollGv = (NoScrollGv) findViewById(R.id.no_scroll_gv);
    }

    /**
     * 弹出选择图片方式的对话框
     *
     * @param context
     */
    protected void popup(Context context) {
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_popup_button, null, false);
        // All three popup buttons share one ButtonClick, which tells them apart by id; the
        // resulting Dialog is kept in the dialog field so ButtonClick can close it.
        View btnPhoto = v.findViewById(R.id.btnPhoto);
        View btnCapture = v.findViewById(R.id.btnCapture);
        View btnCanel = v.findViewById(R.id.btnCanel);
        ButtonClick btnclick = new ButtonClick(this);
        btnPhoto.setOnClickListener(btnclick);
        btnCapture.setOnClickListener(btnclick);
        btnCanel.setOnClickListener(btnclick);
        dialog = PopupUtil.makePopup(context, v);
        dialog.show();
    }

    /**
     * 按钮监听事件
     *
     */
    public class ButtonClick implements OnClickListener {
        private Activity activity = null;

        public ButtonClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {

            // The chooser closes on any of the three buttons, so Cancel needs no branch of its own
            // below.
            if (dialog != null) {
                dialog.dismiss();
            }

            if (v.getId() == R.id.btnPhoto) {
                PhotoPicker.launchGallery(activity, 663572);
            }
            if (v.getId() == R.id.btnCapture) {
                // The target file is fixed before launch and kept in captureFile, so
                // onActivityResult can hand the same File to onCaptureComplete when the camera
                // returns.
                captureFile = FileUtil.getCaptureFile(activity);
                PhotoPicker.launchCamera(activity,
                        663573, captureFile);
            }
        }
    }

    /**
     * 重写onClick方法
     */
    @Override
    public void onClick(View v) {
        // Only the back area, the add-pictures text and the header icon are registered here; the
        // tiles and popup buttons have their own listeners.
        switch (v.getId()) {
            case R.id.llyt_left:// 返回
                finish();
                break;
            case R.id.tv_add_pic:
                showAlbum();
                break;
            case R.id.llyt_right:// 上传
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 打开系统相册
     */
    private void showAlbum() {
        // Asks for a camera entry, up to 6 picks and multi-select mode. The chosen paths come back
        // in onActivityResult under "select_result" with REQUEST_IMAGE; earlier picks are not
        // passed in, so a new selection replaces the old one.
        Intent intent = new Intent(ReleaseGarbActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 6);
        // 设置模式为多选
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * 提交服务器
     */
    private void submit() {
        strContent = edtContent.getText().toString();
        listFile.clear();
        listMD5.clear();
        for (int i = 0; i < llytAddPic.getChildCount() -1; i++) {
            listFile.add((File) llytAddPic.getChildAt(i).getTag(
                    R.id.tag_first));
            listMD5.add((String) llytAddPic.getChildAt(i).getTag(
                    R.id.tag_second));
        }
        getByAsyncHttpClientPost(strUserId, strContent, strLng, strLat,
                listFile, listMD5);
    }

    /**
     * Checks run in order: empty text is reported first, then an empty mSelectPath; only when both
     * pass is the loading dialog shown and the upload started. The lists are cleared first so a
     * second tap rebuilds them instead of appending duplicates.
     */
    private void save() {
        listFile.clear();
        listMD5.clear();
        strContent = edtContent.getText().toString();
        if(strContent.equals("")){
            Toast.makeText(ReleaseGarbActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (mSelectPath.size() < 1) {
            Toast.makeText(ReleaseGarbActivity.this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog replaces whatever the field held. The exception path, the
            // null-path path, the server result and a failed request all dismiss it through this
            // same field.
            dialog = StyleDialog.createLoadingDialog(ReleaseGarbActivity.this, "加载中...");
            dialog.show();
            // For each path, PictureUtil.getSmallBitmap decodes the image, which is written as a
            // quality-40 JPEG to a new file in the album directory named by the current
            // millisecond. The file and its hash join the lists together, only after both encodes
            // succeed.
            for (int i = 0; i < mSelectPath.size(); i++) {
                if (mSelectPath.get(i) != null) {
                    try {
                        File file = new File(mSelectPath.get(i));
                        // 获取Bigmap图片
                        Bitmap bm = PictureUtil.getSmallBitmap(mSelectPath.get(i));
                        File mFile = new File(PictureUtil.getAlbumDir(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(mFile);
                        // 压缩图片质量
                        bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);

                        // The second encode, with the same settings, exists only to get bytes for
                        // MD5Util; that hash becomes this file's multipart part name in the
                        // upload.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // 读取图片到ByteArrayOutputStream
                        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                        byte[] b = baos.toByteArray();

                        String strMD5 = MD5Util.getMD5String(b);
                        // 将MD5加密后的字符串保存
                        listFile.add(mFile);
                        listMD5.add(strMD5);
                    } catch (Exception e) {
                        // A failing image closes the loading dialog and is logged, but the loop
                        // goes on and the post below is still sent with the images that succeeded.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("rr", "error", e);
                    }
                } else {
                    // A null path likewise closes the dialog and shows a toast without stopping
                    // the loop.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(ReleaseGarbActivity.this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
                }

            }
            // Runs after the loop whatever happened inside it; with no successful image the
            // request carries only the text.
            getByAsyncHttpClientPost(strUserId, strContent, strLng, strLat,
                    listFile, listMD5);
        }
    }

    /**
     * 发布
     */
    private void release() {
        int per = 100;

        for (int i = 0; i < mSelectPath.size(); i++) {
            try {
                /*
                 * 读取SDCard中的图片
				 */
                Bitmap bitmap = ImageUtil.getResizedImage(pubSelectedImgsAdapter.getItem(i), null, 500, true, 0);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                while ((baos.toByteArray().length / 1024) > 500) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, per, baos);
                    per -= 10;
                }

				/*
                 * 创建图片保存目录
				 */
                File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);

                // 创建字节输入流对象
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());

                // 创建字节输出流对象
                FileOutputStream os = new FileOutputStream(file);

                // 创建一个字节数组
                byte[] buf = new byte[1024 * 4];
                int len = 0;
                // 读取到数组中
                while ((len = isBm.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                isBm.close();
                os.flush();
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 拍照与相册获取到图片进行显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == RESULT_OK) {
                    // 获取返回的图片列表
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    pubSelectedImgsAdapter = new PubSelectedImgsAdapter(getApplicationContext(), mSelectPath, new PubSelectedImgsAdapter.OnItemClickClass() {
                        @Override
                        public void OnItemClick(View v, String filepath) {
                            mSelectPath.remove(filepath);
                            pubSelectedImgsAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Sits outside the RESULT_OK check: on cancel the grid is bound again to the last
                // adapter built, or to null if none exists yet.
                noScrollGv.setAdapter(pubSelectedImgsAdapter);
                break;
            case 663572:
                if (resultCode == RESULT_OK) {
                    // PhotoPicker.getPath turns the returned Intent into a path; for a null path
                    // onGalleryComplete only unhooks the tile's click and shows its delete icon.
                    onGalleryComplete(PhotoPicker.getPath(this, data));
                }
                break;
            case 663573:
                if (resultCode == RESULT_OK) {
                    // The result Intent is not read; the File prepared in ButtonClick is handed
                    // over instead.
                    onCaptureComplete(captureFile);
                }
                break;
        }
    }

    /**
     * 相册选择图片成功
     *
     * @param path
     */
    protected void onGalleryComplete(String path) {
        // Removing the click listener stops a filled picture from reopening the chooser, and the
        // delete icon lets the user remove it. Both happen even when path is null or decoding
        // fails, leaving that tile with no add action.
        ivAddPic.setOnClickListener(null);
        ivDelete.setVisibility(View.VISIBLE);
        if (path != null) {
            try {
                /*
                 * 读取SDCard中的图片
                 */
                Bitmap bitmap = ImageUtil.getResizedImage(path, null, 500, true, 0);
                // The resized bitmap is shown in the tile, and length rises only after that
                // succeeds.
                ivAddPic.setImageBitmap(bitmap);
                ivAddPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                length++;

                // Encodes at quality 100, then while the size in whole kilobytes exceeds 500
                // re-encodes at per and lowers per by 10; per drops after use, so the qualities
                // tried are 100, 100, 90, 80 and so on. Integer division makes 513,000 bytes count
                // as 500 and end the loop, while 513,024 bytes counts as 501 and goes on.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int per = 100;
                while ((baos.toByteArray().length / 1024) > 500) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, per, baos);
                    per -= 10;
                }

				/*
                 * 创建图片保存目录
				 */
                File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
                // The copy lands in a "mengke" folder at the external storage root, created with
                // mkdir when missing, and is named by the current millisecond.
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);

                // 创建字节输入流对象
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());

                // 创建字节输出流对象
                FileOutputStream os = new FileOutputStream(file);

                // 创建一个字节数组
                byte[] buf = new byte[1024 * 4];
                int len = 0;
                // 读取到数组中
                while ((len = isBm.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }

                // The file and the MD5 of the same compressed bytes are stored as tags on the
                // frame being filled, under tag_first and tag_second.
                flytAddPic.setTag(R.id.tag_first, file);// 将图片文件保存至flytAddPic控件，便于在上传服务器时获取到该文件
                flytAddPic.setTag(R.id.tag_second,
                        MD5Util.getMD5String(baos.toByteArray()));

                isBm.close();
                os.flush();
                os.close();

                // A new empty tile follows only while length is 1 to 6; for example the third
                // picture makes length 3, so a fourth tile appears.
                if (length <= 6 && length > 0) {

                    LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    final FrameLayout flytAddPic = new FrameLayout(
                            this);
                    flytAddPic.setLayoutParams(lpFl);
                    // The fields now point at the new empty tile, so the next gallery or camera
                    // result fills it and not the tile just completed.
                    this.flytAddPic = flytAddPic;

                    // 图片控件
                    FrameLayout.LayoutParams lpIVPirture = new FrameLayout.LayoutParams(
                            UintTools.dip2px(this, 80),
                            UintTools.dip2px(this, 80));

                    lpIVPirture.setMargins(UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5));
                    ImageView ivAddPic = new ImageView(
                            this);
                    this.ivAddPic = ivAddPic;
                    ivAddPic.setLayoutParams(lpIVPirture);
                    ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
                    ivAddPic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // length is read at click time, so deleting pictures earlier lets the
                            // chooser open again.
                            if (length > 6) {
                                Toast.makeText(ReleaseGarbActivity.this,
                                        "最多上传6张图片", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                popup(ReleaseGarbActivity.this);
                            }
                        }
                    });

                    FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lpIvDelete.gravity = Gravity.RIGHT;
                    ImageView ivDelete = new ImageView(this);
                    ivDelete.setVisibility(View.GONE);
                    this.ivDelete = ivDelete;
                    ivDelete.setLayoutParams(lpIvDelete);
                    ivDelete.setTag(length);
                    ivDelete.setBackgroundResource(R.drawable.ic_delete);

                    ivDelete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses the captured final frame, removing exactly this tile even after
                            // the fields have moved to a newer one.
                            llytAddPic.removeView(flytAddPic);
                            length--;
                        }
                    });

                    flytAddPic.addView(ivAddPic);
                    flytAddPic.addView(ivDelete);
                    llytAddPic.addView(flytAddPic);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片裁剪完成
     *
     * @param bitmap
     */
    protected void onCropComplete(final Bitmap bitmap) {
    }

    /**
     * 相机拍摄成功
     *
     * @param captureFile
     */
    protected void onCaptureComplete(final File captureFile) {
        // Follows onGalleryComplete step for step, reading the camera's output file instead of a
        // gallery path; the same tile, compression, tagging and new-tile rules apply.
        ivAddPic.setOnClickListener(null);
        ivDelete.setVisibility(View.VISIBLE);
        if (captureFile != null) {
            try {
                /*
                 * 读取SDCard中的图片
                 */
                Bitmap bitmap = ImageUtil.getResizedImage(
                        captureFile.getAbsolutePath(), null, 500, true, 0);
                ivAddPic.setImageBitmap(bitmap);
                ivAddPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                length++;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int per = 100;
                // Same quality ladder as the gallery path: 100, 100, 90, 80 and so on until the
                // size in whole kilobytes is 500 or less.
                while ((baos.toByteArray().length / 1024) > 500) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, per, baos);
                    per -= 10;
                }

				/*
                 * 创建图片保存目录
				 */
                File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);

                // 创建字节输入流对象
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());

                // 创建字节输出流对象
                FileOutputStream os = new FileOutputStream(file);

                // 创建一个字节数组
                byte[] buf = new byte[1024 * 4];
                int len = 0;
                // 读取到数组中
                while ((len = isBm.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }

                // The camera copy's file and hash go onto the current frame's tags exactly as for
                // a gallery pick.
                flytAddPic.setTag(R.id.tag_first, file);// 将图片文件保存至flytAddPic控件，便于在上传服务器时获取到该文件
                flytAddPic.setTag(R.id.tag_second,
                        MD5Util.getMD5String(baos.toByteArray()));

                isBm.close();
                os.flush();
                os.close();

                if (length <= 6 && length > 0) {

                    LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    final FrameLayout flytAddPic = new FrameLayout(
                            this);
                    flytAddPic.setLayoutParams(lpFl);
                    // The fields move to the new empty tile so the next result fills it.
                    this.flytAddPic = flytAddPic;

                    // 图片控件
                    FrameLayout.LayoutParams lpIVPirture = new FrameLayout.LayoutParams(
                            UintTools.dip2px(this, 80),
                            UintTools.dip2px(this, 80));

                    lpIVPirture.setMargins(UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5),
                            UintTools.dip2px(this, 5));
                    ImageView ivAddPic = new ImageView(
                            this);
                    this.ivAddPic = ivAddPic;
                    ivAddPic.setLayoutParams(lpIVPirture);
                    ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
                    ivAddPic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (length > 6) {
                                Toast.makeText(ReleaseGarbActivity.this,
                                        "最多上传6张图片", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                popup(ReleaseGarbActivity.this);
                            }
                        }
                    });

                    FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lpIvDelete.gravity = Gravity.RIGHT;
                    ImageView ivDelete = new ImageView(this);
                    ivDelete.setVisibility(View.GONE);
                    this.ivDelete = ivDelete;
                    ivDelete.setLayoutParams(lpIvDelete);
                    ivDelete.setTag(length);
                    ivDelete.setBackgroundResource(R.drawable.ic_delete);

                    ivDelete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            llytAddPic.removeView(flytAddPic);
                            length--;
                        }
                    });

                    flytAddPic.addView(ivAddPic);
                    flytAddPic.addView(ivDelete);
                    llytAddPic.addView(flytAddPic);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除临时图片文件
        for (int i = 0; i < listFile.size(); i++) {
            // Only files recorded by the latest save() are deleted; the copies the tile handlers
            // wrote under "mengke" are not in listFile.
            Log.e("rr", "i------------" + listFile.get(i).getPath());
            PictureUtil.deleteTempFile(listFile.get(i).getPath());
        }
        // Stops the client started in initView so no more location callbacks reach the finished
        // activity.
        mLocClient.stop();
    }

    /**
     * 使用AsyncHttpClientPost方式上传服务器
     *
     * @param strUserId
     * @param strContent
     * @param strLng
     * @param strLat
     * @param listFile
     * @param listMD5
     */
    private void getByAsyncHttpClientPost(String strUserId, String strContent,
            String strLng, String strLat, List<File> listFile, List<String> listMD5) {
        // listMD5 is indexed up to listFile's size, so the two lists must have equal length.
        for (int i = 0; i < listFile.size(); i++) {
            Log.e("rr", "listMD5.get(i)-----" + listMD5.get(i));
            Log.e("rr", "listMD5.get(i)-----" + listFile.get(i));
        }
        // The coordinates are only logged; the request below carries the user id, the text and the
        // files.
        Log.e("rr", "strLat-------------" + strLat);
        Log.e("rr", "strLng-------------" + strLng);
        try {
            RequestParams params = new RequestParams();

            // The text fields travel as one JSON string in the "data" part, shaped as {"id": user
            // id, "content": text}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strUserId);
            jsonObject.put("content", strContent);
            params.put("data", jsonObject.toString());

            // 以MD5字符串为键上传图片文件
            for (int i = 0; i < listFile.size(); i++) {
                // Each file becomes a multipart part named by its MD5 string, so two identical
                // images produce the same part name.
                params.put(listMD5.get(i), listFile.get(i));
            }

            RestClient.post(strUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // onSuccess can still carry a code other than 200; only 200 is parsed, and any
                    // other code is shown raw in a toast.
                    if (statusCode == 200) {
                        String str = new String(responseBody);

                        Log.e("str", "str--" + str);

                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // msg is read before state is checked, so a reply lacking msg jumps to
                            // the catch with no toast, and the dismiss after the try still closes
                            // the dialog.
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            // Success needs state "success" and data.result "1"; then the caller
                            // receives result code 1 and the activity finishes. State "error"
                            // shows the server's msg, and any other state shows nothing.
                            if (strState.equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                String strResult = jsonData.getString("result");
                                if (strResult.equals("1")) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(ReleaseGarbActivity.this,
                                            "上传成功", Toast.LENGTH_SHORT).show();
                                    setResult(1);
                                    finish();
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(ReleaseGarbActivity.this,
                                            "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                Toast.makeText(ReleaseGarbActivity.this,
                                        strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whatever the reply said, the upload is over.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(ReleaseGarbActivity.this,
                                "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // Any transport failure closes the loading dialog and shows the network toast;
                    // nothing is retried.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(ReleaseGarbActivity.this, "网络连接失败，请检测网络！",
                            Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // RequestParams.put with a File throws FileNotFoundException when the file is missing,
            // which leaves this method before RestClient.post is reached.
            e.printStackTrace();
        }
    }
}
