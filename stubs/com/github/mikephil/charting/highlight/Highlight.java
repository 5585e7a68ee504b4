/*
 * Small working replacement of MPAndroidChart's highlight (outside code, not served): the type
 * PieChart.highlightValues takes. The app only passes null, to clear highlights.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
