package com.ralvador.dream.widget;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Makes characters of a TextView jump, e.g. the dots of "正在加载...". Each jumping character gets a
 * span whose baseline a looping ValueAnimator moves. stopJumping removes every jumping span from
 * the TextView (also those of an earlier build on it) and stops their animators.
 */
public class JumpingBeans {

	private static final String DOTS = "...";

	private TextView textView = null;

	private JumpingBeans(TextView textView) {
		this.textView = textView;
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	/**
	 * Stops and removes all jumping characters of the TextView. Calling it again does nothing.
	 */
	public void stopJumping() {
		CharSequence text = textView.getText();
		if (!(text instanceof Spanned)) {
			return;
		}
		JumpingSpan[] spans = ((Spanned) text).getSpans(0, text.length(), JumpingSpan.class);
		if (spans.length == 0) {
			return;
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (JumpingSpan span : spans) {
			span.stop();
			sb.removeSpan(span);
		}
		textView.setText(sb);
	}

	public static class Builder {

		private TextView textView = null;
		private int startPos = 0;
		private int endPos = 0;
		private boolean isWave = true;
		private int loopDuration = 1300;
		private boolean appendDots = false;

		private Builder(TextView textView) {
			this.textView = textView;
		}

		/**
		 * The characters from startPos (inclusive) to endPos (exclusive) jump. A range outside the
		 * text is clamped; an empty one (e.g. endPos -1) makes nothing jump.
		 */
		public Builder makeTextJump(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
			return this;
		}

		/**
		 * Appends "..." to the text (unless it already ends with it) and makes the dots jump.
		 */
		public Builder appendJumpingDots() {
			appendDots = true;
			return this;
		}

		/**
		 * true: the characters jump one after the other; false: all together.
		 */
		public Builder setIsWave(boolean isWave) {
			this.isWave = isWave;
			return this;
		}

		public Builder setLoopDuration(int loopDuration) {
			this.loopDuration = loopDuration;
			return this;
		}

		public JumpingBeans build() {
			SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
			if (appendDots) {
				if (!sb.toString().endsWith(DOTS)) {
					sb.append(DOTS);
				}
				startPos = sb.length() - DOTS.length();
				endPos = sb.length();
			}
			int start = Math.max(0, startPos);
			int end = Math.min(endPos, sb.length());
			if (start < end) {
				// Characters already jumping from an earlier build are taken over by this one.
				for (JumpingSpan old : sb.getSpans(start, end, JumpingSpan.class)) {
					old.stop();
					sb.removeSpan(old);
				}
				int height = (int) (textView.getTextSize() / 3);
				for (int i = start; i < end; i++) {
					int delay = isWave ? (i - start) * loopDuration / (2 * (end - start)) : 0;
					sb.setSpan(new JumpingSpan(textView, height, loopDuration, delay), i, i + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(sb);
			return new JumpingBeans(textView);
		}
	}

	/**
	 * Shifts one character up and down: up and back in the first half of each loop, still in the
	 * second half.
	 */
	private static class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {

		private TextView textView = null;
		private ValueAnimator animator = null;
		private int height = 0;
		private int shift = 0;

		JumpingSpan(TextView textView, int height, int loopDuration, int delay) {
			this.textView = textView;
			this.height = height;
			animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(loopDuration);
			animator.setStartDelay(delay);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(this);
			animator.start();
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float t = animation.getAnimatedFraction();
			shift = t < 0.5f ? -(int) (Math.sin(Math.PI * t * 2) * height) : 0;
			textView.invalidate();
		}

		void stop() {
			animator.removeAllUpdateListeners();
			animator.cancel();
			shift = 0;
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}
	}
}
