package com.ralvador.dream.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card cover: draws the scratch Drawable over whatever lies beneath, and the finger
 * scratches it away. While scratching it reports the scratched share of the card, 0 to 100, to
 * onScratch; when the finger lifts it calls onDetach(true). setScratchAll(true) takes the whole
 * cover away.
 */
public class WScratchView extends View {

	/**
	 * Told how far the card is scratched.
	 */
	public interface OnScratchCallback {
		/**
		 * @param percentage the scratched share of the card, 0 to 100
		 */
		void onScratch(float percentage);

		void onDetach(boolean fingerDetach);
	}

	private OnScratchCallback callback = null;
	private Drawable scratchDrawable = null;
	private boolean scratchAll = false;
	// 覆盖层，刮过的地方被擦成透明
	private Bitmap bitmap = null;
	private Canvas bitmapCanvas = null;
	private Paint erasePaint = null;
	private Path path = null;
	private float lastX = 0;
	private float lastY = 0;
	// 刮过的格子，每格边长为笔画宽度，用来计算刮开的比例
	private float cellSize = 0;
	private boolean[][] cells = null;
	private int scratchedCells = 0;

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellSize = 30 * getResources().getDisplayMetrics().density;
		erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeWidth(cellSize);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		path = new Path();
	}

	public void setOnScratchCallback(OnScratchCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets the cover picture; the card is covered again, nothing scratched.
	 */
	public void setScratchDrawable(Drawable drawable) {
		scratchDrawable = drawable;
		resetCover();
	}

	/**
	 * true takes the whole cover away; false puts it back.
	 */
	public void setScratchAll(boolean scratchAll) {
		this.scratchAll = scratchAll;
		resetCover();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			resetCover();
		}
	}

	private void resetCover() {
		if (bitmap == null) {
			return;
		}
		bitmap.eraseColor(0);
		if (!scratchAll && scratchDrawable != null) {
			scratchDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			scratchDrawable.draw(bitmapCanvas);
		}
		cells = new boolean[(int) Math.ceil(bitmap.getHeight() / cellSize)][(int) Math.ceil(bitmap.getWidth() / cellSize)];
		scratchedCells = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 全部刮开后不再拦截点击
		if (scratchAll || bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			scratchTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			scratchTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			scratchTo(x, y);
			if (callback != null) {
				callback.onDetach(true);
			}
			break;
		}
		return true;
	}

	/**
	 * Erases the stroke so far, marks the cells from the last point to (x, y) and reports the
	 * scratched share.
	 */
	private void scratchTo(float x, float y) {
		bitmapCanvas.drawPath(path, erasePaint);
		// 半格一步，连续的笔画不会漏格
		int steps = (int) (Math.hypot(x - lastX, y - lastY) / (cellSize / 2)) + 1;
		for (int i = 0; i <= steps; i++) {
			int row = (int) ((lastY + (y - lastY) * i / steps) / cellSize);
			int col = (int) ((lastX + (x - lastX) * i / steps) / cellSize);
			if (row >= 0 && col >= 0 && row < cells.length && col < cells[0].length && !cells[row][col]) {
				cells[row][col] = true;
				scratchedCells++;
			}
		}
		lastX = x;
		lastY = y;
		invalidate();
		if (callback != null) {
			callback.onScratch(scratchedCells * 100f / (cells.length * cells[0].length));
		}
	}
}
