/*
 * Asks whether to update, then downloads the package at apkUrl into the "download" directory on
 * external storage. The download runs on a background thread, posts percentages to mHandler, and,
 * when complete, closes the progress dialog and opens the saved file with the package installer.
 * showNoticeDialog must come first because it stores apkUrl. The cancel button sets cancelUpdate,
 * which the download loop checks before each read.
 */
package com.ralvador.dream.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app: asks first, then downloads the package with a progress bar
 * and hands the file to the package installer.
 */
public class UpdateManager {

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext = null;
	private String apkUrl = "";
	private File apkFile = null;
	private ProgressBar mProgress = null;
	private Dialog downloadDialog = null;
	private boolean cancelUpdate = false;

	/**
	 * Created without a Looper, this Handler runs on the thread that constructs the UpdateManager,
	 * so that thread's looper carries the progress-bar and dialog updates sent from the download
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void showNoticeDialog(String updateMsg, String apkUrl, String name) {
		this.apkUrl = apkUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本 " + name);
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		builder.setView(mProgress);
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download thread reads this flag before each read, so the loop stops at its
				// next pass.
				cancelUpdate = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			dir.mkdirs();
			// The file is named after the URL's last path segment, e.g. ".../app.apk" gives
			// download/app.apk.
			apkFile = new File(dir, Uri.parse(apkUrl).getLastPathSegment());
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// This is -1 when the server sends no length; the check below then skips all progress
			// messages.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				count += numread;
				fos.write(buf, 0, numread);
				if (length > 0) {
					// For example, 512000 of 1024000 bytes read gives 512000 * 100 / 1024000 = 50.
					mHandler.obtainMessage(DOWNLOAD, count * 100 / length, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			// Only a download that ran to the end of the stream without being cancelled leads to
			// installation.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// This flag is needed because mContext may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
