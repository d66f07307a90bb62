// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// The chart's legend settings, only kept (the stand-in PieChart lists its slices as text anyway).
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { BELOW_CHART_CENTER }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float formSize = 8, textSize = 10, xEntrySpace = 6;
    private boolean enabled = true;

    public void setPosition(LegendPosition position) { this.position = position; }
    public void setFormSize(float size) { formSize = size; }
    public void setTextSize(float size) { textSize = size; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
