/*
 * Small working replacement of MPAndroidChart's PieChart (outside code, not served): a View that
 * draws the PieData slices as arcs in their colours, optionally as a ring around a hole, with a
 * value label per slice, the centre text and the description. animateY sweeps the slices in.
 * It has no touch handling (no rotation, no highlight) and draws no legend.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {

	private PieData data = null;
	private Legend legend = null;
	private String description = null;
	private String centerText = null;
	private boolean usePercentValues = false;
	private boolean drawHole = true;
	private boolean holeTransparent = false;
	private boolean drawCenterText = true;
	private int transparentCircleColor = Color.WHITE;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private float rotationAngle = 270f;
	private float phase = 1f;
	private Paint paint = null;
	private RectF box = null;

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		legend = new Legend();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		box = new RectF();
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	/** Value labels show each slice's share of the total in percent instead of its value. */
	public void setUsePercentValues(boolean usePercentValues) {
		this.usePercentValues = usePercentValues;
	}

	/** Drawn at the bottom right when not empty. */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawHoleEnabled(boolean drawHole) {
		this.drawHole = drawHole;
	}

	/** A transparent hole shows what lies behind the chart; otherwise it is filled white. */
	public void setHoleColorTransparent(boolean holeTransparent) {
		this.holeTransparent = holeTransparent;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	/** In percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	/** A half-transparent ring around the hole, in percent of the radius; none unless above the hole. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean drawCenterText) {
		this.drawCenterText = drawCenterText;
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float degrees) {
		rotationAngle = degrees;
	}

	/** This replacement has no touch rotation, so the flag changes nothing. */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public Legend getLegend() {
		return legend;
	}

	/** This replacement draws no highlights; it only redraws. */
	public void highlightValues(Highlight[] highs) {
		invalidate();
	}

	/** Sweeps the slices in from nothing over the given time along the easing curve. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.setInterpolator(easing);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		phase = 0f;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (data != null && data.getDataSet() != null) {
			drawSlices(canvas, data.getDataSet(), cx, cy);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		if (drawCenterText && centerText != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(dp(12));
			canvas.drawText(centerText, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
		if (description != null && description.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(dp(9));
			canvas.drawText(description, getWidth() - dp(5), getHeight() - dp(5), paint);
		}
	}

	private void drawSlices(Canvas canvas, PieDataSet set, float cx, float cy) {
		List<Entry> entries = set.getYVals();
		float total = 0;
		for (int i = 0; i < entries.size(); i++) {
			total += entries.get(i).getVal();
		}
		float radius = Math.min(cx, cy) - dp(set.getSelectionShift());
		if (total <= 0 || radius <= 0) {
			return;
		}
		float inner = drawHole ? radius * holeRadius / 100f : 0;
		// with a hole each slice is a thick arc, so the hole stays see-through
		float arcRadius = inner > 0 ? (radius + inner) / 2 : radius;
		box.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
		paint.setStyle(inner > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(radius - inner);
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).getVal() / total * 360f * phase;
			float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
			paint.setColor(set.getColor(i));
			canvas.drawArc(box, angle + space / 2, sweep - space, inner == 0, paint);
			angle += sweep;
		}
		if (drawHole && transparentCircleRadius > holeRadius) {
			float outer = radius * transparentCircleRadius / 100f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(transparentCircleColor);
			paint.setAlpha(100);
			paint.setStrokeWidth(outer - inner);
			canvas.drawCircle(cx, cy, (outer + inner) / 2, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		if (drawHole && !holeTransparent) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, inner, paint);
		}
		drawValues(canvas, entries, total, cx, cy, inner > 0 ? arcRadius : radius * 0.7f);
	}

	private void drawValues(Canvas canvas, List<Entry> entries,
			float total, float cx, float cy, float labelRadius) {
		paint.setColor(data.getValueTextColor());
		paint.setTextSize(dp(data.getValueTextSize()));
		paint.setTextAlign(Paint.Align.CENTER);
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float value = entries.get(i).getVal();
			float sweep = value / total * 360f * phase;
			double middle = Math.toRadians(angle + sweep / 2);
			float shown = usePercentValues ? value / total * 100f : value;
			String text = data.getValueFormatter() != null
					? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
			canvas.drawText(text, cx + labelRadius * (float) Math.cos(middle),
					cy + labelRadius * (float) Math.sin(middle) - (paint.ascent() + paint.descent()) / 2, paint);
			angle += sweep;
		}
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
