/*
 * Small working replacement of MPAndroidChart's easing options (outside code, not served): the
 * one curve the app animates its pie chart with.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

	/** Easing curves, usable as animation interpolators. */
	public enum EasingOption implements TimeInterpolator {

		/** Accelerates through the first half, decelerates through the second. */
		EaseInOutQuad;

		@Override
		public float getInterpolation(float t) {
			if (t < 0.5f) {
				return 2 * t * t;
			}
			float u = 2 - 2 * t;
			return 1 - u * u / 2;
		}
	}
}
