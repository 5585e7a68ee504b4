/*
 * Small working replacement of MPAndroidChart's chart legend (outside code, not served). The
 * replacement PieChart draws no legend; the app switches it off anyway.
 */
package com.github.mikephil.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
