/*
 * A post-composing screen collects text, up to six pictures and the current coordinates, then
 * uploads them as one multipart POST. Pictures arrive two ways: the multi-image selector fills
 * mSelectPath and the grid adapter, while gallery or camera picks fill a growing row of tiles that
 * each carry a saved file and its MD5 as view tags. save() compresses every path in mSelectPath
 * into a file plus an MD5 of the same compression, and hands both lists to
 * getByAsyncHttpClientPost. The location listener rewrites strLat/strLng in the background, so a
 * post sends whatever the last fix was. onDestroy deletes the files in listFile and stops the
 * location client.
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
import android.widget.ImageView.ScaleType;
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
 * 说明：发布界面
 * */
public class ReleaseDGActivity extends Activity implements OnClickListener {

	private LinearLayout llytLeft = null;//左侧按钮的容器
	private LinearLayout llytRight = null;//右侧按钮的容器
	private TextView tvTitle = null;//页面标题
	private LocationClient mLocClient;//用于获取当前位置经纬度
	private LocationClientOption locationClientOption;//用于获取当前位置经纬度参数配置
	/**
	 * Relative endpoint passed to RestClient.post for the upload.
	 */
	private String strUrl = "postDreamCircle";//发布接口地址
	private LinearLayout llytAddPic = null;
	/**
	 * Shared by the picture-source popup and the loading dialog; whichever was created last is
	 * what ButtonClick and the upload callbacks dismiss.
	 */
	private Dialog dialog = null;
	/**
	 * Set by ButtonClick just before the camera launches and read back in onActivityResult, so it
	 * must still hold the same file when the result returns.
	 */
	protected File captureFile = null;
	/**
	 * Always the image of the newest tile; reassigned whenever onGalleryComplete or
	 * onCaptureComplete appends a tile.
	 */
	private ImageView ivAddPic = null;
	/**
	 * Count of filled tiles: raised by each gallery or camera result, lowered by each tile delete;
	 * a new empty tile is appended only while it is between 1 and 6.
	 */
	private int length = 0;
	/**
	 * Delete button of the newest tile; it stays hidden until that tile receives a picture.
	 */
	private ImageView ivDelete = null;
	/**
	 * Parallel to listMD5: index i of one describes the same image as index i of the other. Both
	 * are rebuilt by save/submit, and onDestroy deletes every file in this list.
	 */
	private List<File> listFile = null;
	private List<String> listMD5 = null;
	private String strUserId = "";//用户Id
	private String strContent = "";//发布的内容
	/**
	 * Stays "0" until the first location fix arrives, and is sent as "0" if none has.
	 */
	private String strLng = "0";//经度
	private String strLat = "0";//纬度	
	private EditText edtContent = null;//内容 
	private FrameLayout flytAddPic = null ;//添加图片的容器 
	private TextView tvAddPic = null;//addpic文本
	private String strTitle = "";//title文本
	/**
	 * Request code that tells the multi-image selector's result apart from the gallery and camera
	 * results.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Replaced as a whole by each selector result and shrunk by the grid's remove callback; save()
	 * requires at least one entry.
	 */
	private ArrayList<String> mSelectPath;//选择图片的路径保存在这个集合中
	private static final int SCALE = 5;
	private PubSelectedImgsAdapter pubSelectedImgsAdapter;
	private NoScrollGv noScrollGv;//自定义GridView控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_dg);
		// initView must run first: it creates the views and mLocClient that initEvent attaches
		// listeners to.
		initView();
		initEvent();
	}
	
	private void initEvent() {
		//给左侧控件注册事件
		llytLeft.setOnClickListener(this);
		llytRight.setOnClickListener(this);
		//获取当前位置经纬度
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {				 
				try {
					strLat = String.valueOf(bdLocation.getLatitude());
					strLng = String.valueOf(bdLocation.getLongitude());
				} catch (Exception e) {
					Toast.makeText(
							ReleaseDGActivity.this, "获取不到您的位置信息，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});
		// Tapping this text opens the multi-image selector through onClick.
		tvAddPic.setOnClickListener(this);;
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {		
		strTitle = getIntent().getStringExtra("title");
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left) ;
		llytRight = (LinearLayout) findViewById(R.id.llyt_right) ;
		llytRight.setVisibility(View.VISIBLE);
		// Clears whatever the layout put in the right container so that it holds only the 25dp
		// confirm icon added below.
		llytRight.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UintTools.dip2px(ReleaseDGActivity.this, 25), UintTools.dip2px(ReleaseDGActivity.this, 25));
		ImageView ivRelease = new ImageView(ReleaseDGActivity.this);
		ivRelease.setLayoutParams(lp);
		ivRelease.setBackgroundResource(R.drawable.ic_select);
		llytRight.addView(ivRelease);
		tvTitle = (TextView) findViewById(R.id.tv_title) ;
		tvTitle.setText(getResources().getString(R.string.release_dream_guest));
		edtContent = (EditText) findViewById(R.id.edt_content);
		llytAddPic = (LinearLayout) findViewById(R.id.llyt_add_pic);
		// The row starts with exactly one empty tile: an 80dp image with 5dp margins and a hidden
		// delete button at its top right.
		llytAddPic.removeAllViews();
		LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout flytAddPic =  new FrameLayout(ReleaseDGActivity.this);
		flytAddPic.setLayoutParams(lpFl);	
		this.flytAddPic = flytAddPic;
		FrameLayout.LayoutParams lpIv = new FrameLayout.LayoutParams(UintTools.dip2px(ReleaseDGActivity.this, 80), UintTools.dip2px(ReleaseDGActivity.this, 80));
		lpIv.setMargins(UintTools.dip2px(ReleaseDGActivity.this, 5), UintTools.dip2px(ReleaseDGActivity.this, 5), UintTools.dip2px(ReleaseDGActivity.this, 5), UintTools.dip2px(ReleaseDGActivity.this, 5));
		ImageView ivAddPic = new ImageView(ReleaseDGActivity.this);
		this.ivAddPic = ivAddPic;
		ivAddPic.setLayoutParams(lpIv);
		ivAddPic.setScaleType(ScaleType.CENTER_CROP);
		ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
		// No limit check is needed on the first tile because length is still 0.
		ivAddPic.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
 				popup(ReleaseDGActivity.this);
			}
		});
		
		FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpIvDelete.gravity=Gravity.RIGHT;
		ImageView ivDelete = new ImageView(ReleaseDGActivity.this);
		ivDelete.setLayoutParams(lpIvDelete);
		ivDelete.setVisibility(View.GONE);
		this.ivDelete = ivDelete;
		ivDelete.setTag("0");
		ivDelete.setBackgroundResource(R.drawable.ic_delete);
		
		ivDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Removes the tile this listener was built with, not whichever tile is newest, and
				// decrements the filled count.
				llytAddPic.removeView(flytAddPic);
				length--;
			}
		});
		flytAddPic.addView(ivAddPic);
		flytAddPic.addView(ivDelete);
		llytAddPic.addView(flytAddPic);//往布局中添加添加图片的布局
		listFile = new ArrayList<File>();
		listMD5 = new ArrayList<String>();
		mSelectPath = new ArrayList<String>();
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored.
		strUserId = sp.getString("userId", "0");
		locationClientOption = new LocationClientOption(); 
		locationClientOption.setOpenGps(true); // 打开gps  
		locationClientOption.setCoorType("bd09ll"); // 设置坐标类型  
		locationClientOption.setScanSpan(1); // 设置发起定位请求的间隔时间  
		mLocClient = new LocationClient(this, locationClientOption);
		// Starts fix delivery; results go to the listener that initEvent registers.
		mLocClient.start();
		tvAddPic =(TextView) findViewById(R.id.tv_add_pic);
		noScrollGv =(NoScrollGv) findViewById(R.id.no_scroll_gv);
	
	}
	
	/***
	 * 说明：弹出选择图片来源的提示框
	 * @param activity
	 * @return void
	 */
	protected void popup(Context activity) {
		// Inflates the three-button chooser, gives all three buttons one ButtonClick, and keeps
		// the dialog in the field so ButtonClick can dismiss it.
		View popview = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.view_popup_button, null, false);
		View btnPhoto = popview.findViewById(R.id.btnPhoto);
		View btnCapture = popview.findViewById(R.id.btnCapture);
		View btnCanel = popview.findViewById(R.id.btnCanel);
		ButtonClick btnListener = new ButtonClick(this);
		btnPhoto.setOnClickListener(btnListener);
		btnCapture.setOnClickListener(btnListener);
		btnCanel.setOnClickListener(btnListener);
		dialog = PopupUtil.makePopup(activity, popview);
		dialog.show();
	}

	//点击事件监听
	@Override
	public void onClick(View v) {
		// Dispatches by view id: left closes the screen, right validates and uploads, and the text
		// opens the selector.
		switch (v.getId()) {
		case R.id.llyt_left:
			this.finish();//销毁当前界面
			break;
		case R.id.tv_add_pic:
			showAlbum();//调用第三方的类库去选择照片
			break;
		case R.id.llyt_right:
			save();
			break;
		}
	}
	
	private void showAlbum(){
		// Requests multi-select with a camera entry and at most 6 pictures; the chosen paths come
		// back in onActivityResult as "select_result".
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 6);
		intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
		startActivityForResult(intent, REQUEST_IMAGE);
	}
	
	/***
	 * 说明：提交发布的帖子
	 * @return void
	 */
	private void submit(){
		strContent = edtContent.getText().toString();
		listFile.clear();
		listMD5.clear();
		// Skips the last child because the row always ends with the empty add tile. With three
		// filled tiles the child count is 4, so i runs 0..2 and reads the file and MD5 that the
		// completion handlers stored under tag_first and tag_second.
		for (int i = 0; i <llytAddPic.getChildCount()-1; i++) {
			listFile.add((File) llytAddPic.getChildAt(i).getTag(R.id.tag_first));
			listMD5.add((String) llytAddPic.getChildAt(i).getTag(R.id.tag_second));
		}
		getByAsyncHttpClientPost(strUserId, strContent, strLng, strLat, listFile, listMD5);
	}
	
	/*
	 * 保存按钮：
	 * 1.检查是否有内容
	 * 2.是否插入了图片
	 */
	private void save(){
		listFile.clear();
		listMD5.clear();
		strContent = edtContent.getText().toString();
		// Empty text is checked before the picture count, so only one toast is shown per tap.
		if (strContent.equals("")) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (mSelectPath.size() < 1) {
			Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
		} else {
			// 展示等待框
			dialog = StyleDialog.createLoadingDialog(this, "加载中...");
			dialog.show();
			// Each path is downscaled by PictureUtil, written as a JPEG at quality 40 to a
			// timestamp-named file in the album directory, then compressed again with the same
			// settings into memory so the MD5 comes from the same encoding as the file.
			for (int i = 0; i < mSelectPath.size(); i++) {
				if (mSelectPath.get(i) != null) {
					try {
						new File(mSelectPath.get(i));
						Bitmap bm = PictureUtil.getSmallBitmap(mSelectPath.get(i));
						File file= new File(PictureUtil.getAlbumDir(),System.currentTimeMillis()+".jpg");
						FileOutputStream fos= new FileOutputStream(file);
						bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
						byte[] b=baos.toByteArray();
						listFile.add(file);
						listMD5.add(MD5Util.getMD5String(b));
					} catch (Exception e) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						Log.e("rr", "error", e);
					}
				} else {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					Toast.makeText(ReleaseDGActivity.this,"请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after the loop whatever happened inside it; the lists hold only successfully
			// written pictures.
			getByAsyncHttpClientPost(strUserId, strContent, strLng, strLat, listFile, listMD5);
		}

	}
	
	/**
	 * 说明：压缩所选图片并保存到mengke目录
	 */
	private void release() {
		// Quality starts at 100 and drops 10 per pass until the JPEG is at most 500 KB. Because
		// per is lowered after compressing, the first pass repeats quality 100. Example: 800 KB at
		// 100 leads to passes at 100, then 90, and so on.
		int per = 100;
		for (int i = 0; i < mSelectPath.size(); i++) { // 加入图片
			try {
				// Reads paths from the grid adapter, so onActivityResult must already have built
				// pubSelectedImgsAdapter; any exception is swallowed.
				Bitmap bitmap = ImageUtil.getResizedImage(pubSelectedImgsAdapter.getItem(i), null, 500, true, 0);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				int length = baos.toByteArray().length / 1024;
				while (length > 500) {
					baos.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, per, baos);
					per -= 10;
					length = baos.toByteArray().length / 1024;
				}

				String fileName = System.currentTimeMillis() + ".jpg";
				// Files go into a directory named "mengke" under external storage and are named
				// with the current milliseconds.
				File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
				if (!appDir.exists()) { // 创建文件夹
					appDir.mkdir();
				}
				File file = new File(appDir, fileName);
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				FileOutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len = -1;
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
	// 监听封装
	public class ButtonClick implements OnClickListener {
		/**
		 * Keeps the activity used to launch the gallery or camera.
		 */
		private Activity activity;

		public ButtonClick(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// Closes the chooser before either picker opens; a cancel tap only reaches this
			// dismissal.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (v.getId() == R.id.btnPhoto) {
				PhotoPicker.launchGallery(activity, 663572);
			}
			if (v.getId() == R.id.btnCapture) {
				// The target file is created and stored in the field before launch, because the
				// camera result does not carry it back.
				captureFile = FileUtil.getCaptureFile(activity);
				PhotoPicker.launchCamera(activity, 663573, captureFile);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// On success the old selection is replaced, and a new adapter is built whose item
				// tap removes that path from mSelectPath and refreshes the grid.
				mSelectPath = data.getStringArrayListExtra("select_result");
				pubSelectedImgsAdapter = new PubSelectedImgsAdapter(getApplicationContext(), mSelectPath, new PubSelectedImgsAdapter.OnItemClickClass() {
					@Override
					public void OnItemClick(View v, String filepath) {
						mSelectPath.remove(filepath);
						pubSelectedImgsAdapter.notifyDataSetChanged();
					}
				});
			}
			// Runs even when the selector was cancelled; it re-attaches the previous adapter,
			// which is null if nothing was ever selected.
			noScrollGv.setAdapter(pubSelectedImgsAdapter);
		} else if (requestCode == 663572 && resultCode == RESULT_OK) {
			onGalleryComplete(PhotoPicker.getPath(this, data));
		} else if (requestCode == 663573 && resultCode == RESULT_OK) {
			onCaptureComplete(captureFile);
		}
	}
	protected void onGalleryComplete(String path) {

		// Disables the current tile's add action and shows its delete button, so a filled tile
		// cannot reopen the chooser; this happens even when path is null.
		this.ivAddPic.setOnClickListener(null);
		this.ivDelete.setVisibility(ImageView.VISIBLE);
		
		if (path == null) {
		} else {
			Bitmap bmp;

			try {
				bmp = ImageUtil.getResizedImage(path, null, 500, true, 0);

				ivAddPic.setImageBitmap(bmp);
				ivAddPic.setScaleType(ScaleType.CENTER_CROP);
				length++;
				int per = 100;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Same shrink loop as release(): quality stays 100 on the first pass, then drops
				// by 10 per pass until the JPEG is at most 500 KB.
				while (baos.toByteArray().length / 1024 > 500) {
					baos.reset();
					bmp.compress(Bitmap.CompressFormat.JPEG, per, baos);
					per -= 10;
				} 

				String fileName = System.currentTimeMillis()+ ".jpg";
				File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
				if (!appDir.exists()) { // 创建文件夹
					appDir.mkdir();
				}
				File file = new File(appDir, fileName);
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				FileOutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len = -1;
				while ((len = isBm.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				// Stores the saved file and its MD5 on the tile container so that submit can read
				// them from the tile later.
				flytAddPic.setTag(R.id.tag_first, file);
				flytAddPic.setTag(R.id.tag_second, MD5Util.getMD5String(baos.toByteArray()));

				isBm.close();
				os.flush();
				os.close();

				// Appends a fresh empty tile. After the sixth picture length is 6, so a seventh
				// tile still appears; its tap shows the limit toast only once length exceeds 6.
				if (length <= 6 && length > 0) {
					LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout flytAddPic = new FrameLayout(this);
					flytAddPic.setLayoutParams(lpFl);
					this.flytAddPic = flytAddPic;
					FrameLayout.LayoutParams lpIv = new FrameLayout.LayoutParams(UintTools.dip2px(this, 80), UintTools.dip2px(this, 80));
					lpIv.setMargins(UintTools.dip2px(this, 5), UintTools.dip2px(this, 5), UintTools.dip2px(this, 5), UintTools.dip2px(this, 5));
					ImageView ivAddPic = new ImageView(this);
					this.ivAddPic = ivAddPic;
					ivAddPic.setLayoutParams(lpIv);
					ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
					ivAddPic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (length > 6) {
								Toast.makeText(ReleaseDGActivity.this,"最多上传6张图片", Toast.LENGTH_SHORT).show();
							} else {
								popup(ReleaseDGActivity.this);
							}
						}
					});
					FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lpIvDelete.gravity = Gravity.RIGHT;
					ImageView ivDelete = new ImageView(this);
					ivDelete.setVisibility(View.GONE);
					this.ivDelete = ivDelete;
					ivDelete.setLayoutParams(lpIvDelete);
					// Tagged with the filled count at the moment this tile was created.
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

	protected void onCropComplete(Bitmap bitmap) {
	}

	// 拍摄照片后调用
	protected void onCaptureComplete(File captureFile) {
		// Mirrors onGalleryComplete, except that the picture is read from the file the camera
		// wrote into captureFile.
		this.ivAddPic.setOnClickListener(null);
		this.ivDelete.setVisibility(ImageView.VISIBLE);

		if (captureFile == null) {
		} else {
			Bitmap bmp;

			try {
				bmp = ImageUtil.getResizedImage(captureFile.getAbsolutePath(),null, 500,true, 0);

				ivAddPic.setImageBitmap(bmp);
				ivAddPic.setScaleType(ScaleType.CENTER_CROP);
				length++;
				int per = 100;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Shrinks by quality until the JPEG is at most 500 KB, as in onGalleryComplete.
				while (baos.toByteArray().length / 1024 > 500) {
					baos.reset();
					bmp.compress(Bitmap.CompressFormat.JPEG, per, baos);
					per -= 10;
				}

				String fileName = System.currentTimeMillis()+ ".jpg";
				File appDir = new File(Environment.getExternalStorageDirectory(), "mengke");
				if (!appDir.exists()) { // 创建文件夹
					appDir.mkdir();
				}
				File file = new File(appDir, fileName);
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				FileOutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len = -1;
				while ((len = isBm.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				// Tags the tile with the saved file and its MD5 for submit.
				flytAddPic.setTag(R.id.tag_first, file);
				flytAddPic.setTag(R.id.tag_second,MD5Util.getMD5String(baos.toByteArray()));

				isBm.close();
				os.flush();
				os.close();

				// Adds the next empty tile while the filled count is between 1 and 6, as in
				// onGalleryComplete.
				if (length <= 6 && length > 0) {
					LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout flytAddPic = new FrameLayout(this);
					flytAddPic.setLayoutParams(lpFl);
					this.flytAddPic = flytAddPic;
					FrameLayout.LayoutParams lpIv = new FrameLayout.LayoutParams(UintTools.dip2px(this, 80), UintTools.dip2px(this, 80));
					lpIv.setMargins(UintTools.dip2px(this, 5), UintTools.dip2px(this, 5), UintTools.dip2px(this, 5), UintTools.dip2px(this, 5));
					ImageView ivAddPic = new ImageView(this);
					this.ivAddPic = ivAddPic;
					ivAddPic.setLayoutParams(lpIv);
					ivAddPic.setBackgroundResource(R.drawable.ic_add_pic);
					ivAddPic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (length > 6) {
								Toast.makeText(ReleaseDGActivity.this,"最多上传6张图片", Toast.LENGTH_SHORT).show();
							} else {
								popup(ReleaseDGActivity.this);
							}
						}
					});
					FrameLayout.LayoutParams lpIvDelete = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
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
		// Only files listed in listFile are deleted, and only save or submit fill that list; files
		// written by the tile handlers are not in it.
		for (int i = 0; i < listFile.size(); i++) {
			Log.e("rr", "i------------" + listFile.get(i).getPath());
			PictureUtil.deleteTempFile(listFile.get(i).getPath());
		}
		// Stops location updates so no fix reaches the listener after teardown.
		mLocClient.stop();
	};

	
	/**
	 * 说明：上传发布内容及图片，图片以其MD5值为参数名
	 */
	private void getByAsyncHttpClientPost(String strUserId,
			String strContent, String strLng,String strLat,
			List<File> listFile, List<String> listMD5) {
		for (int i = 0; i < listFile.size(); i++) { 
			Log.e("rr", "listMD5.get(i)-----"+listMD5.get(i));
			Log.e("rr", "listMD5.get(i)-----"+listFile.get(i));
		}
		Log.e("rr", "strLat-------------"+strLat);
		Log.e("rr", "strLng-------------"+strLng);
		RequestParams params;
		try {
			params = new RequestParams();
			// Text fields travel as one JSON string in the "data" part.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("content", strContent);
			jsonObject.put("lng", strLng);
			jsonObject.put("lat", strLat);
			params.put("data", jsonObject.toString());
			// Each file is added as its own part, named by its MD5, and matched to its MD5 by
			// index in the parallel lists.
			for (int i = 0; i < listFile.size(); i++) {
				params.put(listMD5.get(i), listFile.get(i));
			}
			// Success needs HTTP 200, state "success" and data.result "1"; in that case the screen
			// returns result code 1 and closes. Any other result shows a failure toast, and state
			// "error" shows the server's msg.
			RestClient.post(strUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						@SuppressWarnings("deprecation")
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");

							if (strState.equals("success")) {
								JSONObject jsonObjectResult = jsonObject.getJSONObject("data");
								String strResult = jsonObjectResult.getString("result");
								if (strResult.equals("1")) {
									if (dialog != null) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
									Toast.makeText(ReleaseDGActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
									ReleaseDGActivity.this.setResult(1);
									ReleaseDGActivity.this.finish();
								} else {
									if (dialog != null) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
									Toast.makeText(ReleaseDGActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
								}
							} else if (strState.equals("error")) {
								Toast.makeText(ReleaseDGActivity.this, strMsg,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A non-200 status delivered as success shows the raw status code.
						Toast.makeText(ReleaseDGActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// Transport failures show a generic network toast; onFinish still closes the
					// dialog.
					Toast.makeText(ReleaseDGActivity.this, "网络连接失败，请检测网络！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					// Runs after success and failure alike, so the loading dialog closes however
					// the request ends.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
}
