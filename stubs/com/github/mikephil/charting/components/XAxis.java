// Stand-in for MPAndroidChart's XAxis: the labels under the bars, made by its IAxisValueFormatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public float textSize = 10f;
    public boolean drawLabels = true;
    IAxisValueFormatter formatter;

    public void setPosition(XAxisPosition position) {
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        formatter = f;
    }

    /** Label for the bar at position x: the formatter's text, or the number itself. */
    public String getLabel(float x) {
        return formatter != null ? formatter.getFormattedValue(x, this) : String.valueOf(x);
    }
}
