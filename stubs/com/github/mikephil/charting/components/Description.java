// Stand-in for MPAndroidChart's Description: the chart's description text, which BarChart does not draw.
package com.github.mikephil.charting.components;

public class Description {
}
