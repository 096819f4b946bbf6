// Stand-in for MPAndroidChart's AxisBase: settings shared by XAxis and YAxis. Grid and label-count
// settings only change looks and are accepted without effect.
package com.github.mikephil.charting.components;

public class AxisBase {
    public int textColor = 0xff000000;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
