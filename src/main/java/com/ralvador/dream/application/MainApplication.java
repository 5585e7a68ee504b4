package com.ralvador.dream.application;

import android.app.Application;
import android.os.Environment;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The app's Application: starts the image loader, whose disk cache lives in
 * "imageloader/Cache" on the external storage (the folder the settings screen measures and
 * clears), and the chat service, and keeps the chat account of the signed-in user.
 */
public class MainApplication extends Application {

	private static MainApplication instance = null;
	/** The nickname given to the chat service after login. */
	public static String currentUserNick = "";
	public static boolean isRefresh = false;

	private String userName = null;
	private String password = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "imageloader/Cache");
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
		DemoHXSDKHelper.getInstance().onInit(this);
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Signs out of the chat service and forgets the account. */
	public void logout(EMCallBack callBack) {
		userName = null;
		password = null;
		DemoHXSDKHelper.getInstance().logout(callBack);
	}
}
