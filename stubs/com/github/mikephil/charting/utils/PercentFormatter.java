/*
 * Small working replacement of MPAndroidChart's percent formatter (outside code, not served):
 * writes a value label as a percentage with one decimal, e.g. "30.0 %".
 */
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class PercentFormatter {

	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
