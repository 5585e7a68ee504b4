/*
 * Small working replacement of MPAndroidChart's colour palettes (outside code, not served). The
 * palette names are the library's; the colours are this replacement's own choice.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	/** Soft pastel tints. */
	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(186, 230, 150), Color.rgb(250, 236, 150), Color.rgb(250, 200, 150),
			Color.rgb(150, 215, 240), Color.rgb(240, 160, 175) };
	/** Bright, warm colours. */
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(230, 90, 140), Color.rgb(250, 150, 30), Color.rgb(245, 225, 90),
			Color.rgb(100, 175, 130), Color.rgb(60, 180, 210) };
	/** Strong, saturated colours. */
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(200, 40, 70), Color.rgb(245, 110, 20), Color.rgb(235, 190, 20),
			Color.rgb(90, 150, 40), Color.rgb(170, 95, 55) };
	/** Cool blues and teals. */
	public static final int[] LIBERTY_COLORS = {
			Color.rgb(205, 240, 240), Color.rgb(155, 210, 215), Color.rgb(125, 180, 190),
			Color.rgb(95, 150, 165), Color.rgb(45, 105, 125) };
	/** Muted, dusty colours. */
	public static final int[] PASTEL_COLORS = {
			Color.rgb(70, 95, 135), Color.rgb(150, 170, 130), Color.rgb(215, 185, 160),
			Color.rgb(190, 140, 140), Color.rgb(170, 60, 90) };

	/** Android's holo light blue. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
