package com.ralvador.dream.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File locations for pictures.
 */
public class FileUtil {

	/**
	 * Returns a new, not yet existing JPEG file in the app's external pictures directory for the
	 * camera to write into.
	 */
	public static File getCaptureFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
