/*
 * Small working replacement of MPAndroidChart's pie data set (outside code, not served): the
 * slice values with their colours, the gap between slices (degrees) and the room kept around the
 * pie (dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private List<Entry> yVals = null;
	private String label = null;
	private List<Integer> colors = null;
	private float sliceSpace = 0;
	private float selectionShift = 18f;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	/** Gap between neighbouring slices, in degrees. */
	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** Room kept between the pie and the view's edge, in dp. */
	public void setSelectionShift(float dp) {
		selectionShift = dp;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** The colour of slice i; colours repeat when there are more slices than colours. */
	public int getColor(int i) {
		if (colors == null || colors.isEmpty()) {
			return Color.GRAY;
		}
		return colors.get(i % colors.size());
	}
}
