// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// The slices of a pie with their colours (used in turn) and value text style (kept).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float valueTextSize = 17;
    private int valueTextColor = Color.BLACK;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColors(int... colors) { this.colors = colors.clone(); }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueTextColor(int color) { valueTextColor = color; }

    public List<PieEntry> getValues() { return values; }
    public int getColor(int index) { return colors[index % colors.length]; }
}
