/*
 * Small working replacement of the multi-image-selector picture picker (outside code, not
 * served), its views built in code. It lists the .jpg/.jpeg/.png files under the external
 * storage (and the public Pictures and DCIM folders), newest first, skipping hidden ones. In
 * multi mode the user ticks up to the count asked and confirms; in single mode a tap picks. A
 * camera button (when asked for) takes a photo with the device's camera app and returns it with
 * the ticked ones. The result is RESULT_OK with the paths as an ArrayList<String> under
 * EXTRA_RESULT; back returns nothing.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MultiImageSelectorActivity extends Activity {

	/** boolean: offer the camera button (default true). */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** int: the most pictures that may be picked (default 9). */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** int: MODE_SINGLE or MODE_MULTI (default). */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** ArrayList&lt;String&gt;: paths ticked at the start. */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** ArrayList&lt;String&gt; in the result: the picked paths. */
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private int maxCount = 0;
	private int mode = MODE_MULTI;
	private int cellSize = 0;
	private ArrayList<String> images = null;
	private ArrayList<String> selected = null;
	private Button btnDone = null;
	private TextView tvEmpty = null;
	private BaseAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		images = new ArrayList<String>();
		selected = new ArrayList<String>();
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			selected.addAll(defaults);
		}
		initView(intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> found = findImages();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images.addAll(found);
						tvEmpty.setText("没有找到图片");
						tvEmpty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void initView(boolean showCamera) {
		int pad = dp(8);
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(this);
		tvTitle.setText("选择图片");
		tvTitle.setTextSize(18);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (showCamera) {
			Button btnCamera = new Button(this);
			btnCamera.setText("拍照");
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
				}
			});
			bar.addView(btnCamera);
		}
		btnDone = new Button(this);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(selected);
			}
		});
		if (mode == MODE_MULTI) {
			bar.addView(btnDone);
		}
		updateDone();
		root.addView(bar);
		tvEmpty = new TextView(this);
		tvEmpty.setText("正在查找图片…");
		tvEmpty.setPadding(pad, pad, pad, pad);
		root.addView(tvEmpty);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(images.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/** Single mode returns the picture; multi mode ticks or unticks it. */
	private void pick(String path) {
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			finishWith(selected);
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	private void updateDone() {
		btnDone.setText("完成(" + selected.size() + "/" + maxCount + ")");
		btnDone.setEnabled(!selected.isEmpty());
	}

	private void finishWith(List<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(paths));
		setResult(RESULT_OK, data);
		finish();
	}

	private void takePhoto() {
		if (mode == MODE_MULTI && selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} catch (ActivityNotFoundException | SecurityException e) {
			// no camera app, or the manifest asks for CAMERA and it was not granted
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	/** The camera app's picture is saved as a JPEG file and returned with the ticked ones. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null
				|| data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap)) {
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mode == MODE_SINGLE) {
			selected.clear();
		}
		selected.add(file.getPath());
		finishWith(selected);
	}

	/** Picture files under the storage roots, newest first. */
	private static List<String> findImages() {
		List<File> files = new ArrayList<File>();
		Set<String> dirs = new HashSet<String>();
		collect(Environment.getExternalStorageDirectory(), files, dirs);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, dirs);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, dirs);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	/** Walks a folder once (by its real path), skipping hidden entries. */
	private static void collect(File dir, List<File> files, Set<String> dirs) {
		File[] children = dir == null ? null : dir.listFiles();
		try {
			if (children == null || !dirs.add(dir.getCanonicalPath())) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		for (File child : children) {
			String name = child.getName().toLowerCase(Locale.US);
			if (name.startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				collect(child, files, dirs);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				files.add(child);
			}
		}
	}

	/** Decodes a picture at about the given size, or null. */
	private static Bitmap decodeThumb(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** One square cell per picture, with a tick mark when it is picked. */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
				ImageView ivImage = new ImageView(MultiImageSelectorActivity.this);
				ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(ivImage, new FrameLayout.LayoutParams(cellSize, cellSize));
				TextView tvCheck = new TextView(MultiImageSelectorActivity.this);
				tvCheck.setText("✓");
				tvCheck.setTextColor(Color.WHITE);
				tvCheck.setBackgroundColor(0xAA33B5E5);
				tvCheck.setPadding(dp(6), 0, dp(6), 0);
				cell.addView(tvCheck, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			String path = images.get(position);
			if (!path.equals(cell.getTag())) {
				((ImageView) cell.getChildAt(0)).setImageBitmap(decodeThumb(path, cellSize));
				cell.setTag(path);
			}
			cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
