/*
 * Small working replacement of MPAndroidChart's pie data (outside code, not served): the slice
 * names, the data set, and how the value labels are written (formatter, size in dp, colour).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

public class PieData {

	private List<String> xVals = null;
	private PieDataSet dataSet = null;
	private PercentFormatter valueFormatter = null;
	private float valueTextSize = 13f;
	private int valueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public void setValueFormatter(PercentFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** Null when no formatter is set. */
	public PercentFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
