// Stand-in for MPAndroidChart's IBarDataSet: the entries of one bar series, as BarChart reads them.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getHighLightColor();
}
