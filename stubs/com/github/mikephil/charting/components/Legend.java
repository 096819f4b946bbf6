// Stand-in for MPAndroidChart's Legend: when enabled, BarChart writes the series label above the bars.
// Form, alignment and orientation only change looks and are accepted without effect.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { LINE }
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { HORIZONTAL }

    public boolean enabled = true;
    public float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment a) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) {
    }

    public void setOrientation(LegendOrientation o) {
    }

    public void setDrawInside(boolean inside) {
    }
}
