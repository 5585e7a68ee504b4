/*
 * Small working replacement of MPAndroidChart's data entry (outside code, not served): one value
 * at an x index (for a pie, one slice).
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float val = 0;
	private int xIndex = 0;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}
}
