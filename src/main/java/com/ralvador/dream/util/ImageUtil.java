package com.ralvador.dream.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

/**
 * Decodes a picture resized for display and upload.
 */
public class ImageUtil {

	/**
	 * Decodes data, or the file at path when data is null, scaled down so that its width (byWidth
	 * true) or height is at most toSize pixels, keeping the aspect ratio, then rotated by rotation
	 * degrees. Smaller pictures keep their size.
	 *
	 * @throws IOException when the picture can't be decoded
	 */
	public static Bitmap getResizedImage(String path, byte[] data, int toSize, boolean byWidth, int rotation)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, data, options);
		int side = byWidth ? options.outWidth : options.outHeight;
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= toSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(path, data, options);
		if (bitmap == null) {
			throw new IOException("cannot decode picture " + path);
		}

		side = byWidth ? bitmap.getWidth() : bitmap.getHeight();
		float scale = side > toSize ? (float) toSize / side : 1f;
		if (scale == 1f && rotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
