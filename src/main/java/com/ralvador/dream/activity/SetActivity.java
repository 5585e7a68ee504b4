/*
 * Settings screen that shows the image-cache size and the current version name, checks the server
 * for a newer version on open, and routes taps to feedback, about, update, cache cleaning and
 * logout. initView starts the version request, and its reply fills the strUpdate* fields and
 * toggles the new-version badge. A later update tap reads those same fields to decide whether to
 * open UpdateManager's notice. Cache cleaning and logout both go through one yes/no dialog picked
 * by a mode string. Logout waits for MainApplication's callback, then clears the "User"
 * preferences, sets result 1 and finishes.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.application.MainApplication;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UpdateManager;
import com.ralvador.dream.widget.StyleDialog;
import com.easemob.EMCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener{

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private LinearLayout llytLogout = null;
	private SharedPreferences sp = null;
	private Dialog dialog = null;
	private LinearLayout llytFeedBack = null;
	private LinearLayout llytAbout = null;
	private LinearLayout llytUpdate = null;
	private LinearLayout llytClean = null;
	private TextView tvClean = null;
	private ImageLoader imageLoader = null;
	private String strUrl = "version";
	private String strUpdate = "";// 更新地址
	private String strUpdateMsg = "";// 描述
	private String strUpdateName = "";// 名称
	/**
	 * Server version code kept as a string; with the default "0" the update tap opens nothing,
	 * because getAppCode minus 0 is never negative for a non-negative app code.
	 */
	private String strUpdateCode = "0";// 版本号
	private TextView tvCode = null;
	private ImageView ivUpdate = null;
	
	/**
	 * Directory measured for the cache-size label; the label only reflects cleaning if the image
	 * loader's disk cache lives here.
	 */
	private File appDir = new File(Environment.getExternalStorageDirectory(), "imageloader/Cache");
	private Long size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytLeft.setOnClickListener(this);
		llytLogout.setOnClickListener(this);
		llytFeedBack.setOnClickListener(this);
		llytAbout.setOnClickListener(this);
		llytClean.setOnClickListener(this);
		llytUpdate.setOnClickListener(this);
	}

	private void initView() {
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.setting));
		llytLogout = (LinearLayout) findViewById(R.id.llyt_logout);
		llytFeedBack = (LinearLayout) findViewById(R.id.llyt_feedback);
		llytAbout = (LinearLayout) findViewById(R.id.llyt_about);
		llytUpdate = (LinearLayout) findViewById(R.id.llyt_update);
		llytClean = (LinearLayout) findViewById(R.id.llyt_clean);
		imageLoader = ImageLoader.getInstance();
		tvClean = (TextView) findViewById(R.id.tv_clean);
		try {
			DecimalFormat decimalFormat = new DecimalFormat("0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
			// Bytes become megabytes with two decimals: 3,670,016 bytes / 1024 / 1024 = 3.5, shown
			// as "3.50M".
			String strCacheSize = decimalFormat.format(getFolderSize(appDir) / 1024.0 / 1024.0);
			tvClean.setText(strCacheSize + "M");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvCode = (TextView) findViewById(R.id.tv_code);
		// getAppName yields null when the package lookup fails, and the label then reads "当前版本
		// null".
		tvCode.setText("当前版本 " + getAppName());
		ivUpdate = (ImageView) findViewById(R.id.iv_update);
		ivUpdate.setVisibility(View.GONE);
		// The installed versionCode is sent once per screen creation, and the handler below fills
		// the update fields when the reply arrives.
		getByAsyncHttpClientPost(String.valueOf(getAppCode()));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.llyt_left:// 上一步
				finish();
				break;
			case R.id.llyt_feedback:// 意见反馈
				Intent feedback = new Intent(this, FeedBackActivity.class);
				startActivity(feedback);
				break;
			case R.id.llyt_about:// 关于我们
				Intent about = new Intent(this, AboutActivity.class);
				startActivity(about);
				break;
			case R.id.llyt_update:// 更新版本
				Log.e("rr", "getAppCode()----------------" + getAppCode());
				Log.e("rr", "strUpdateCode----------------" + strUpdateCode);
				// Integer.valueOf needs strUpdateCode to be an integer string. It is filled only
				// by the version reply and is "0" until then.
				if ((getAppCode() - Integer.valueOf(strUpdateCode)) < 0) {
					// Reached only when the server code is higher: installed 12 and server "13"
					// give -1, so the notice opens with the stored message, URL and name.
					UpdateManager manager = new UpdateManager(SetActivity.this);
					manager.showNoticeDialog(strUpdateMsg, strUpdate, strUpdateName);
				}
				break;
			case R.id.llyt_clean:// 清理缓存
				// The mode string chooses the branch inside showDialog's Yes handler.
				showDialog("是否清除缓存？", "clean");
				break;
			case R.id.llyt_logout:// 退出登录
				showDialog("是否退出登录？", "logout");
				break;
		}
	}
	
	private void showDialog(String strMsg, final String strMode){
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(strMsg)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {//添加"Yes"按钮
              public void onClick(DialogInterface dialog, int whichButton) {
            	// The mode must equal one of the two literals passed from onClick; any other value
            	// makes Yes do nothing.
            	if(strMode.equals("logout")){// 退出登录
            		logout();
            	}else if(strMode.equals("clean")){// 清除缓存
            		// Disk and memory caches are both cleared before remeasuring, so the label
            		// shows what is left in appDir afterwards.
            		imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					try {
						DecimalFormat decimalFormat = new DecimalFormat("0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
						String strCacheSize = decimalFormat.format(getFolderSize(appDir) / 1024.0 / 1024.0);
						tvClean.setText(strCacheSize + "M");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(SetActivity.this, "缓存已清理", Toast.LENGTH_SHORT).show();
            	}
              }
         })
         .setNegativeButton("否", new DialogInterface.OnClickListener() {//添加取消
             public void onClick(DialogInterface dialog, int whichButton){
            	 dialog.dismiss();
             }
         })
         .show();//在按键响应事件中显示此对话框
	}
	
	private void logout(){
		// The dialog field is reused here, and the callback dismisses whatever it holds when it
		// fires.
		dialog = StyleDialog.createLoadingDialog(this, "加载中...");
		dialog.show();
		MainApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// UI work is posted with runOnUiThread so it runs on the main thread whichever
				// thread calls back.
				runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						sp = getSharedPreferences("User", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Clearing the whole "User" file removes userId, the value
						// ReplyCommentActivity sends as the poster's id.
						editor.clear();
						editor.commit();
						// Result code 1 tells a caller that started this screen for a result that
						// the user logged out.
						setResult(1);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// On error the preferences are left as they were and the screen stays
						// open.
						Toast.makeText(SetActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	private void getByAsyncHttpClientPost(String strCode) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", strCode);
			// The body holds only the numeric version string, built without a charset argument.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(SetActivity.this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("str", "str--" + str);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(str);
							String strState = jsonObject.getString("state");
							String strMsg = jsonObject.getString("msg");
							if(strState.equals("success")){
								JSONObject jsonObject2 = jsonObject.getJSONObject("data");
								JSONObject obj = jsonObject2.getJSONObject("version");
								// The four fields are assigned one after another, so if a later
								// key is missing, getString throws JSONException after the earlier
								// fields are already set, and the badge is not updated.
								strUpdateCode = obj.getString("versionCode");
								strUpdate = obj.getString("url");
								strUpdateMsg = obj.getString("content");
								strUpdateName = obj.getString("name");
								update(strUpdateMsg, strUpdate, strUpdateName, strUpdateCode);
							}else if(strState.equals("error")){
								Toast.makeText(SetActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(SetActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(SetActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void update(String strUpdateMsg, String strUpdate, String strUpdateName, String strUpdateCode){
		// The badge shows only for a strictly newer server code: "13" against installed 12 shows
		// it, and "12" hides it.
		if (Integer.parseInt(strUpdateCode) > getAppCode()) {
			ivUpdate.setVisibility(View.VISIBLE);
		}else{
			ivUpdate.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 获取版本号名称
	 */
	private String getAppName(){
		// Stays null if the package lookup throws; the exception is swallowed.
		String s = null;
		try {
			String pkName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(pkName, 0);
			s = info.versionName;
		} catch (Exception e) {
			
		}
		return s;
	}

	/*
	 * 获取版本号
	 */
	private int getAppCode(){
		// Stays 0 when the package lookup fails, which makes any positive server code look newer.
		int i = 0;
		try {
			String pkName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(pkName, 0);
			i = info.versionCode;
		} catch (Exception e) {
			
		}
		return i;
	}
	
	/**
	 * Recursive sum of file lengths in bytes; a subdirectory adds the total of its contents, not a
	 * length of its own.
	 */
	public static long getFolderSize(File file)throws Exception{ 
        long size = 0; 
        try { 
            // listFiles returns null for a missing or unreadable directory; the loop then throws,
            // the catch logs it, and the running total is returned, which is 0 for a missing
            // cache.
            File[] fileList = file.listFiles(); 
            for (int i = 0; i < fileList.length; i++) 
            {
                if (fileList[i].isDirectory()) 
                { 
                    size = size + getFolderSize(fileList[i]); 

                } else{ 
                    size = size + fileList[i].length();
                } 
            }
        } catch (Exception e) { 
            e.printStackTrace();
        } 
        return size;
    }
}
