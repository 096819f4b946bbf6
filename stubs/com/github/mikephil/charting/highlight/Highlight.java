// Stand-in for MPAndroidChart's Highlight: handed to OnChartValueSelectedListener with the tapped bar.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
